// Stand-in for the licence and payment server of the licensing SDK (com.welritro.mtrussliband), which can't be had.
// It listens on 127.0.0.1 only; the SDK reaches it through the setting mtruss.server (system property,
// "127.0.0.1:<port>/mtruss"). It answers every call the SDK makes and ALWAYS refuses: it offers its options, but
// confirms no payment and grants no licence. Bodies are in the SDK's own MsisdnCodec form.
package standin.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welritro.mtrussliband.lib.MsisdnCodec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicenceServer {
	/** Parameters every SDK call carries (MTrussSDK.getParams); any other one on MTrussOp asks for a licence. */
	private static final List<String> COMMON = Arrays.asList("UIDMSN", "apid", "cid", "smsc", "ver", "build",
			"platform", "mcc", "mnc", "imei", "imsi", "uuid", "PIN", "gcmid", "ctname", "ctpkg", "ctvern", "ctverid",
			"tplver", "lang", "iaptxn", "mtpg");
	/** The offer: lines in the one form the SDK reads (tag:sub:id:title:action:icon). */
	public static final String OPTIONS = "MT:R:1:Full game/Pay online:BON:\nMT:R:2:Full game/Pay with a PIN:BPNW:\n"
			+ "MT:R:3:Full game/Google Play:BGPO/full_game:\nMT:R:4:More games:ODP:";
	public static final String REFUSAL = "ALR:No licence: the payment is not confirmed.";

	private final HttpServer server;
	/** "mtpg" (and "act") of each call, in order. */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public LicenceServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/mtruss", this::handle);
		server.start();
	}

	/** The value of the setting mtruss.server for this server. */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort() + "/mtruss";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
		String page = String.valueOf(p.get("mtpg"));
		String act = String.valueOf(p.get("act"));
		calls.add(p.containsKey("act") ? page + "/" + act : page);
		String body;
		if (page.equals("MTrussOp")) {
			boolean licenceAsked = false;
			for (String key : p.keySet())
				licenceAsked |= !COMMON.contains(key);
			body = MsisdnCodec.encode(licenceAsked ? REFUSAL : OPTIONS);
		} else if (page.equals("MTrussIAP3")) {
			body = act.equals("gettoken") ? "{\"ERROR\":\"payment not confirmed\"}"
					: act.equals("conspurchase") ? "NOK" : "{\"items\":[]}";
		} else if (page.equals("MtrussRedirect")) {
			body = "<html><body>No such app here.</body></html>";
		} else if (page.startsWith("MTrussBON")) {
			body = "<html><body onload=\"mtrussinterface.updateLic('" + MsisdnCodec.encode(REFUSAL)
					+ "')\">Payment not confirmed.</body></html>";
		} else {
			body = MsisdnCodec.encode(REFUSAL);
		}
		byte[] out = body.getBytes("UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parse(String query, Map<String, String> into) throws java.io.IOException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		return buf.toByteArray();
	}

	/** Runs the stand-in on its own: java standin.licence.LicenceServer [port]. */
	public static void main(String[] args) throws Exception {
		LicenceServer s = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("mtruss.server=" + s.address());
	}
}
