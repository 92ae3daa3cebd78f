/*
 * Stand-in for the app's content server (CMS), which can't be had. A plain JDK HTTP server on 127.0.0.1 that answers,
 * from its catalogue data file catalogue.json (beside this class), everything the app calls:
 *  - the encrypted CMS API at API_PATH (POST p=<AES envelope>, reply = envelope on the first line): appdetails, mget,
 *    tabs, more, recommend, search, userstatus, wishlist and playlist acts, gcmreg/gcmtoken, downloadstatus, postrate;
 *  - the subscription GETs (/sub/msisdn sends an OTP by "SMS", /sub/otp checks it, /sub/status, /sub/unsub) and pages
 *    (header enrichment at /sub/msisdn by POST, the consent page at a GET of API_PATH; its Subscribe, /sub/subscribe,
 *    answers unpaid: only a test's own call of subscribe(msisdn) makes a subscriber);
 *  - placeholder PNGs (*.png), short WAV tracks with Range support (/media/, /download/), the upgrade file (/files/),
 *    small web pages (/page/), analytics events posted to /mod_cms/event (listed by GET /events), sent SMS (GET /sms).
 * Start: CmsServer.start(port) (0 = any free port) or main(port). The app finds it through the SharedPreferences file
 * "SERVER", key "baseUrl" = baseUrl(), e.g. http://127.0.0.1:8080/mod_cms/api/appr/v.music.php.
 */
package com.welritro.cms.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tornero.analytics.AesEncryptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class CmsServer {

    public static final String API_PATH = "/mod_cms/api/appr/v.music.php";
    static final String KEY = "YOUR_AES_KEY_HERE", IV = "fedcba9876543210";
    static final int PAGE = 10;

    final HttpServer http;
    final String root;
    final JSONObject data;
    final Map<String, JSONObject> groups = new LinkedHashMap<>(), contents = new LinkedHashMap<>();
    final Map<String, Integer> subs = new HashMap<>();            // msisdn -> 0 none, 1 active, 2 inactive
    final Map<String, Long> subDates = new HashMap<>();
    final Map<String, String> otps = new HashMap<>(), sms = new HashMap<>();
    final Map<String, List<String>> wishlists = new HashMap<>();   // phno -> content ids
    final Map<String, Playlist> playlists = new LinkedHashMap<>(); // iplaylistid -> playlist
    final List<Map<String, String>> calls = new ArrayList<>(), events = new ArrayList<>();
    final Random random = new Random();
    int nextId = 1;

    static class Playlist {
        String phno, name;
        Map<String, String> items = new LinkedHashMap<>(); // iplayid -> content id
    }

    CmsServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(CmsServer.class.getResourceAsStream("catalogue.json").readAllBytes(), "UTF-8");
        data = new JSONObject(text.replace("{root}", root));
        JSONArray arr = data.getJSONArray("groups");
        for (int i = 0; i < arr.length(); i++) groups.put(arr.getJSONObject(i).getString("groupid"), arr.getJSONObject(i));
        arr = data.getJSONArray("contents");
        for (int i = 0; i < arr.length(); i++) contents.put(arr.getJSONObject(i).getString("contentid"), arr.getJSONObject(i));
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", new byte[0]);
            }
        });
    }

    public static CmsServer start(int port) throws Exception {
        CmsServer server = new CmsServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** e.g. http://127.0.0.1:8080 */
    public String root() {
        return root;
    }

    public String baseUrl() {
        return root + API_PATH;
    }

    /** The last SMS text sent to a number (it carries the OTP), or null. */
    public synchronized String sms(String msisdn) {
        return sms.get(msisdn);
    }

    /** Recorded gcmreg / gcmtoken / downloadstatus / postrate calls with all their parameters, oldest first. */
    public synchronized List<Map<String, String>> calls() {
        return new ArrayList<>(calls);
    }

    /** Analytics requests posted to the event URL, as their parameters ("body" for a JSON body), oldest first. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    /** For tests only: makes the number a paying subscriber from now (state 1), as a paid subscription would. */
    public synchronized void subscribe(String msisdn) {
        subs.put(msisdn, 1);
        subDates.put(msisdn, System.currentTimeMillis());
    }

    public static void main(String[] args) throws Exception {
        CmsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("CMS stand-in at " + server.baseUrl() + " (app setting: prefs SERVER, key baseUrl)");
    }

    synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        Map<String, String> q = params(ex.getRequestURI().getRawQuery(), true);
        boolean post = ex.getRequestMethod().equals("POST");
        if (path.equals(API_PATH) && post) {
            String p = params(body, false).get("p");
            String reply = p == null ? "" : api(params(AesEncryptor.decrypt(KEY, p), false)).toString();
            send(ex, 200, "text/plain", (AesEncryptor.encrypt(KEY, IV, reply) + "\n").getBytes("UTF-8"));
        } else if (path.equals(API_PATH)) {
            String msisdn = digits(q.get("msisdn"));
            html(ex, "Subscribe", "<p>" + licence().optString("text2") + " for " + licence().optString("curr") + " "
                    + licence().optString("price") + ".</p><button onclick=\"location.href='/sub/subscribe?msisdn=" + msisdn
                    + "'\">Subscribe</button> <button onclick='Android.moveToNextScreen(" + bridge("close", "", "Subscription cancelled.")
                    + ")'>Cancel</button>", "");
        } else if (path.equals("/sub/subscribe")) { // the operator's billing step: no payment can be taken here
            html(ex, "Failed", "", "Android.moveToNextScreen(" + bridge("failed", "", "Payment failed: no charge could be made.") + ");");
        } else if (path.equals("/sub/msisdn") && !q.containsKey("msisdn")) {
            // header enrichment: the operator network names the number in a request header
            String msisdn = digits(ex.getRequestHeaders().getFirst("X-MSISDN"));
            html(ex, "Checking your number", "", "Android.moveToNextScreen(" + (validMsisdn(msisdn)
                    ? bridge("success", msisdn, "") : bridge("failed", "", "Could not detect your number.")) + ");");
        } else if (path.equals("/sub/msisdn")) {
            String msisdn = digits(q.get("msisdn"));
            if (!validMsisdn(msisdn)) {
                json(ex, new JSONObject().put("status", "failed").put("msg", "Invalid mobile number."));
                return;
            }
            String otp = String.format("%04d", random.nextInt(10000));
            otps.put(msisdn, otp);
            sms.put(msisdn, "Your Music Portal verification code is " + otp);
            json(ex, new JSONObject().put("status", "success").put("msg", "OTP sent").put("custparam1", otp) // flow3 checks the typed code against it
                    .put("custparam2", msisdn).put("custparam3", "").put("custparam4", ""));
        } else if (path.equals("/sub/otp")) {
            String msisdn = digits(q.get("msisdn")), otp = q.get("custparam1");
            boolean ok = otp != null && otp.equals(otps.get(msisdn));
            if (ok) otps.remove(msisdn);
            json(ex, new JSONObject().put("status", ok ? "success" : "failed").put("msg", ok ? "Number verified." : "Invalid OTP."));
        } else if (path.equals("/sub/status")) {
            int state = state(digits(q.get("msisdn")));
            json(ex, new JSONObject().put("status", state).put("msg", data.getJSONObject("submsg").getString("" + state)));
        } else if (path.equals("/sub/unsub")) {
            String msisdn = digits(q.get("msisdn"));
            boolean active = state(msisdn) == 1;
            if (active) subs.put(msisdn, 2);
            json(ex, new JSONObject().put("status", state(msisdn)).put("msg", active ? "You are unsubscribed." : "No active subscription."));
        } else if (path.endsWith(".png")) {
            send(ex, 200, "image/png", png(path));
        } else if (path.startsWith("/media/") || path.startsWith("/download/")) {
            range(ex, "audio/wav", wav(path));
        } else if (path.startsWith("/files/")) {
            range(ex, "application/vnd.android.package-archive", upgradeFile());
        } else if (path.equals("/mod_cms/event")) {
            Map<String, String> event = new LinkedHashMap<>(q);
            if (body.startsWith("{") || body.startsWith("[")) event.put("body", body);
            else event.putAll(params(body, true));
            events.add(event);
            json(ex, new JSONObject().put("status", "success"));
        } else if (path.equals("/events")) {
            send(ex, 200, "application/json", new JSONArray(events).toString().getBytes("UTF-8"));
        } else if (path.equals("/sms")) {
            String text = sms.get(digits(q.get("msisdn")));
            send(ex, text == null ? 404 : 200, "text/plain", (text == null ? "" : text).getBytes("UTF-8"));
        } else if (path.startsWith("/page/")) {
            html(ex, data.getJSONObject("config").getString("projectname") + " - " + path.substring(6), "", "");
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** One CMS call: the decrypted parameters in, the JSON reply out. */
    JSONObject api(Map<String, String> p) throws Exception {
        String act = p.getOrDefault("act", ""), phno = digits(p.get("phno"));
        JSONObject r = new JSONObject();
        switch (act) {
            case "appdetails": // a device that has no country and operator yet is first told which ones are served
                return p.getOrDefault("country", "").isEmpty() || p.getOrDefault("operator", "").isEmpty()
                        ? data.getJSONObject("operators") : data.getJSONObject("config");
            case "mget":
            case "userstatus":
                JSONArray tabs = new JSONArray();
                for (int i = 0; i < data.getJSONArray("tabs").length(); i++) {
                    JSONObject tab = data.getJSONArray("tabs").getJSONObject(i);
                    tabs.put(new JSONObject().put("text", tab.getString("text")).put("mlink", "tab=" + tab.getString("id")));
                }
                int version = toInt(p.get("versioncode"));
                String dlink = version > 0 && version < data.getInt("latestversioncode") ? root + "/files/buddybeatz.apk" : "";
                r.put("tabs", tabs).put("menu", data.get("menu")).put("upgrade", new JSONObject().put("dlink", dlink).put("plink", ""))
                        .put("links", data.get("links")).put("text", data.get("text")).put("licencegroup", data.get("licencegroup"));
                return userState(r, phno);
            case "tabs":
            case "more":
                return userState(r.put("categories", categories(p, phno)), phno);
            case "recommend":
                String cid = p.containsKey("itm") ? p.get("itm") : p.get("cid");
                JSONObject g = groups.get(p.containsKey("grp") ? p.get("grp") : p.getOrDefault("pid", ""));
                if (cid == null || !contents.containsKey(cid)) return userState(r.put("categories", categories(p, phno)), phno);
                r.put("singleitem", new JSONArray().put(content(contents.get(cid), g)));
                if (g != null) {
                    List<String> related = ids(g.getJSONArray("items"));
                    related.remove(cid);
                    r.put("categories", new JSONArray().put(group(g, related, 0)));
                }
                return userState(r, phno);
            case "search":
                String str = p.getOrDefault("searchstr", "").trim().toLowerCase();
                List<String> found = new ArrayList<>();
                for (JSONObject c : contents.values()) {
                    if (!str.isEmpty() && (" " + c.getString("name").toLowerCase()).contains(" " + str)) found.add(c.getString("contentid"));
                }
                JSONObject results = new JSONObject().put("groupid", "search").put("disptype", "grid").put("name", "Search results");
                return r.put("search", new JSONArray().put(group(results, found, 0)));
            case "addtowishlist":
            case "removefromwishlist":
                String id = p.getOrDefault("id", "");
                List<String> wishlist = wishlists.computeIfAbsent(phno, k -> new ArrayList<>());
                if (!contents.containsKey(id)) return r.put("status", "failed");
                wishlist.remove(id);
                if (act.equals("addtowishlist")) wishlist.add(id);
                return r.put("status", "success");
            case "createplaylist":
                String name = p.getOrDefault("playlistname", "").trim();
                if (name.isEmpty()) return r.put("status", "failed");
                Playlist created = new Playlist();
                created.phno = phno;
                created.name = name;
                playlists.put("" + nextId, created);
                return r.put("status", "success").put("iplaylistid", nextId++);
            case "updateplaylist":
            case "deleteplaylist":
            case "addtoplaylist":
            case "removefromplaylist":
                Playlist list = playlists.get(p.getOrDefault("iplaylistid", ""));
                if (list == null || !list.phno.equals(phno)) return r.put("status", "failed");
                r.put("status", "success").put("iplaylistid", toInt(p.get("iplaylistid")));
                if (act.equals("updateplaylist")) list.name = p.getOrDefault("playlistname", list.name);
                if (act.equals("deleteplaylist")) playlists.remove(p.get("iplaylistid"));
                if (act.equals("removefromplaylist") && list.items.remove(p.getOrDefault("iplayid", "")) == null) r.put("status", "failed");
                if (act.equals("addtoplaylist")) {
                    if (!contents.containsKey(p.getOrDefault("id", ""))) return r.put("status", "failed");
                    list.items.put("" + nextId, p.get("id"));
                    r.put("iplayid", "" + nextId++);
                }
                return r;
            case "gcmreg":
            case "downloadstatus":
            case "postrate":
            case "":
                if (act.isEmpty() && !p.containsKey("gcmtoken")) break;
                calls.add(p);
                return r.put("status", act.equals("gcmreg") ? "ok" : "success");
            case "geturl":
                break;
        }
        return r.put("status", "failed");
    }

    /** The groups a tab or "more" link asks for, from the "loaded" offset (groups of a tab, items of a group). */
    JSONArray categories(Map<String, String> p, String phno) throws Exception {
        int loaded = toInt(p.get("loaded"));
        String section = p.getOrDefault("section", "");
        JSONArray out = new JSONArray();
        if (p.containsKey("tab")) {
            JSONArray tabs = data.getJSONArray("tabs");
            for (int i = 0; i < tabs.length(); i++) {
                if (!tabs.getJSONObject(i).getString("id").equals(p.get("tab"))) continue;
                List<String> ids = ids(tabs.getJSONObject(i).getJSONArray("groups"));
                for (int j = loaded; j < ids.size() && j < loaded + PAGE; j++) {
                    JSONObject g = groups.get(ids.get(j));
                    out.put(group(g, ids(g.getJSONArray("items")), 0));
                }
            }
        } else if (section.equals("playlists")) {
            for (String id : playlists.keySet()) {
                if (playlists.get(id).phno.equals(phno)) out.put(playlist(id, 0));
            }
        } else if (p.containsKey("iplaylistid") && playlists.containsKey(p.get("iplaylistid"))) {
            JSONObject g = playlist(p.get("iplaylistid"), loaded);
            if (g.getJSONArray("items").length() > 0) out.put(g);
        } else {
            JSONObject g = section.equals("wishlist") ? new JSONObject().put("groupid", "wishlist").put("disptype", "grid")
                    .put("name", "My Favourites").put("mlink", "section=wishlist") : groups.get(p.getOrDefault("grp", ""));
            List<String> ids = g == null ? new ArrayList<>() : section.equals("wishlist")
                    ? wishlists.getOrDefault(phno, new ArrayList<>()) : ids(g.getJSONArray("items"));
            if (loaded < ids.size()) out.put(group(g, ids, loaded));
        }
        return out;
    }

    JSONObject playlist(String id, int loaded) throws Exception {
        Playlist list = playlists.get(id);
        JSONObject g = new JSONObject().put("groupid", "playlist" + id).put("disptype", "group").put("name", list.name)
                .put("iplaylistid", id).put("mlink", "section=contentlist&iplaylistid=" + id);
        List<String> playIds = new ArrayList<>(list.items.keySet());
        List<String> ids = new ArrayList<>(list.items.values());
        JSONObject out = group(g, ids, loaded);
        for (int i = 0; i < out.getJSONArray("items").length(); i++) {
            out.getJSONArray("items").getJSONObject(i).put("iplaylistid", id).put("iplayid", playIds.get(loaded + i));
        }
        return out;
    }

    /** A group with one page of its content, from offset "from"; "ismore" tells whether more follow. */
    JSONObject group(JSONObject g, List<String> ids, int from) throws Exception {
        JSONObject out = new JSONObject(g.toString());
        out.remove("itemlayout");
        JSONArray items = new JSONArray();
        for (int i = from; i < ids.size() && i < from + PAGE; i++) items.put(content(contents.get(ids.get(i)), g));
        out.put("items", items).put("ismore", ids.size() > from + PAGE ? 1 : 0).put("licencekey", data.getString("licence"));
        if (!out.has("mlink")) out.put("mlink", "section=contentlist&grp=" + g.getString("groupid"));
        return out;
    }

    /** A content item as the app parses it, its links pointing back at this server. */
    JSONObject content(JSONObject c, JSONObject g) throws Exception {
        String id = c.getString("contentid"), ctype = c.getString("ctype");
        if (g == null) g = new JSONObject().put("groupid", "");
        JSONObject home = g;
        boolean own = groups.containsKey(g.getString("groupid")) || g.has("mlink");
        for (JSONObject each : groups.values()) {
            if (!own && ids(each.getJSONArray("items")).contains(id)) {
                home = each; // a search result plays in the first group that holds it
                break;
            }
        }
        String grp = home.getString("groupid");
        JSONObject out = new JSONObject(c.toString()).put("groupid", grp).put("licencekey", data.getString("licence"))
                .put("layouttype", g.has("itemlayout") ? g.getString("itemlayout") : data.getJSONObject("layouts").getString(ctype))
                .put("itemspan", g.optInt("itemspan", 12)).put("sharelink", root + "/page/share?cid=" + id)
                .put("thumbnail", root + "/img/" + id + (g.optString("disptype").equals("carousel") ? "_banner" : "") + ".png")
                .put("limg", root + "/img/" + id + "_banner.png");
        if (!out.has("mlink")) out.put("mlink", home.optString("mlink", "section=contentlist&grp=" + grp) + "&cid=" + id);
        if (ctype.equals("music") || ctype.equals("video")) {
            out.put("flink", root + "/media/" + id + ".wav").put("dwlink", root + "/download/" + id + ".wav").put("fname", id + ".wav")
                    .put("size", (wav(id).length / 1024) + " KB");
        }
        if (ctype.equals("music")) out.put("key", "cid=" + id); // a downloaded track with a key plays through the local media server
        if (ctype.equals("slideshow")) {
            out.put("screenshots", root + "/img/" + id + "_1.png," + root + "/img/" + id + "_2.png," + root + "/img/" + id + "_3.png");
        }
        return out;
    }

    /** Subscription state of the number behind the request: user, subscription details, wishlist and playlists. */
    JSONObject userState(JSONObject r, String phno) throws Exception {
        int state = state(phno);
        String licence = data.getString("licence");
        String since = subDates.containsKey(phno) ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(subDates.get(phno))) : "";
        String renewal = state == 1 ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(subDates.get(phno) + 86400000L)) : "";
        r.put("user", new JSONObject().put("isfree", false).put("actlic", state == 1 ? licence : "")
                .put("inactlic", state == 2 ? licence : "").put("uname", phno).put("uemail", "").put("uimg", root + "/img/user.png"));
        r.put("subdetails", new JSONObject().put("state", "" + state).put("createddate", since).put("renwaldate", renewal)
                .put("plan", licence().optString("text")).put("submsg", data.getJSONObject("submsg").getString("" + state)));
        r.put("wishlist", new JSONArray(wishlists.getOrDefault(phno, new ArrayList<>())));
        JSONArray lists = new JSONArray();
        for (String id : playlists.keySet()) {
            if (playlists.get(id).phno.equals(phno)) lists.put(playlist(id, 0));
        }
        return r.put("playlists", lists);
    }

    int state(String msisdn) {
        return subs.getOrDefault(msisdn, 0);
    }

    JSONObject licence() throws Exception {
        return data.getJSONArray("licencegroup").getJSONObject(0);
    }

    static boolean validMsisdn(String msisdn) {
        return msisdn.length() > 4;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static List<String> ids(JSONArray arr) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) ids.add(arr.getString(i));
        return ids;
    }

    /** "a=1&b=2" as the client writes it: split on '&', then at the first '='; raw values unless decode. */
    static Map<String, String> params(String s, boolean decode) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 1) continue;
            String v = pair.substring(eq + 1);
            map.put(pair.substring(0, eq).trim(), decode ? URLDecoder.decode(v, "UTF-8") : v);
        }
        return map;
    }

    static String bridge(String status, String msisdn, String msg) {
        String json = new JSONObject(Map.of("status", status, "msisdn", msisdn, "msg", msg, "doapirequest", "0")).toString();
        return JSONObject.quote(json);
    }

    /** A solid placeholder PNG whose colour follows its name; banners are wide. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(name.contains("banner") ? 640 : 200, name.contains("banner") ? 320 : 200,
                BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((Math.abs(name.hashCode()) % 360) / 360f, 0.55f, 0.75f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Two seconds of a sine tone, 8 kHz 8-bit mono WAV, its pitch following the name. */
    static byte[] wav(String name) {
        int rate = 8000, n = rate * 2;
        double freq = 220 + Math.abs(name.hashCode()) % 440;
        byte[] b = new byte[44 + n];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int t = 0; t < 4; t++) for (int i = 0; i < 4; i++) b[at[t] + i] = (byte) tags[t].charAt(i);
        int[][] fields = {{4, 36 + n, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, rate, 4}, {28, rate, 4}, {32, 1, 2}, {34, 8, 2}, {40, n, 4}};
        for (int[] f : fields) for (int i = 0; i < f[2]; i++) b[f[0] + i] = (byte) (f[1] >> (8 * i));
        for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate));
        return b;
    }

    static byte[] upgradeFile() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Music Portal upgrade package (stand-in)".getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    /** Sends the file, or with "Range: bytes=a-[b]" the part from a as 206. */
    static void range(HttpExchange ex, String type, byte[] file) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, file);
            return;
        }
        String[] ab = range.substring(6).split("-", 2);
        int a = toInt(ab[0]), b = ab[1].trim().isEmpty() ? file.length - 1 : Math.min(toInt(ab[1]), file.length - 1);
        if (a >= file.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + file.length);
        send(ex, 206, type, java.util.Arrays.copyOfRange(file, a, b + 1));
    }

    static void html(HttpExchange ex, String title, String body, String script) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta name='viewport' content='width=device-width'><title>" + title
                + "</title></head><body style='font-family:sans-serif'><h3>" + title + "</h3>" + body + "<script>" + script
                + "</script></body></html>").getBytes("UTF-8"));
    }

    static void json(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json", json.toString().getBytes("UTF-8"));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
