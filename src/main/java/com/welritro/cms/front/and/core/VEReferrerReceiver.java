/*
 * Captures the install referrer broadcast and stores it in SharedPreferences for later reads.
 * onReceive first parses the raw referrer into parameters and saves mlink in SF_MLINK. It then
 * URL-decodes the whole string and saves it, with the receive date, into both SF and ESF.
 * getReferrer reads the referrer back from SF.
 */
package com.welritro.cms.front.and.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class VEReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				String referrer = intent.getStringExtra("referrer");
				if (referrer != null) {
					// Save to SharedPreferences store
					try {
						// Parsing runs on the still-encoded string, so an encoded ampersand such
						// as %26 inside a value does not split it; keys and values are decoded one
						// by one. A missing mlink stores null, which removes the key.
						Map<String, String> utmParams = VEReferrerReceiver.parseReferrerParams(referrer);
						String mlink = utmParams.get("mlink");

						context.getSharedPreferences("SF_MLINK", Context.MODE_PRIVATE).edit().putString("mlink", mlink).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}

					String referrer_dt = "";
					referrer = URLDecoder.decode(referrer, "UTF-8");
					try {

						Date c = Calendar.getInstance().getTime();
						// Formats the date as day, short month name and four-digit year in the
						// default locale.
						SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
						referrer_dt = df.format(c);

					} catch (Exception e) {
						e.printStackTrace();
					}
					context.getSharedPreferences("SF", Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
					context.getSharedPreferences("SF", Context.MODE_PRIVATE).edit().putString("referrerdt", referrer_dt).commit();
					context.getSharedPreferences("ESF", Context.MODE_PRIVATE).edit().putString("eventreferrer", referrer).commit();
					context.getSharedPreferences("ESF", Context.MODE_PRIVATE).edit().putString("eventreferrerdt", referrer_dt).commit();

					intent.setComponent(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getReferrer(Context context) {
		// Reads the "SF" preference file that onReceive writes to.
		SharedPreferences prefs = context.getSharedPreferences("SF", Context.MODE_PRIVATE);
		return prefs.getString("referrer", null);
	}

	/**
	 * Splits on ampersands and then at the first equals sign, so "a=b=c&mlink=x%2Fy" gives a="b=c"
	 * and mlink="x/y". A later duplicate key replaces the earlier value, and insertion order is
	 * kept. A pair without '=' makes substring throw.
	 */
	public static Map<String, String> parseReferrerParams(String decodedReferrer) throws UnsupportedEncodingException {
		Map<String, String> referrerParams = new LinkedHashMap<String, String>();
		for (String param : decodedReferrer.split("&")) {
			int separator = param.indexOf("=");
			referrerParams.put(URLDecoder.decode(param.substring(0, separator), "UTF-8"), URLDecoder.decode(param.substring(separator + 1), "UTF-8"));
		}
		return referrerParams;
	}
}
