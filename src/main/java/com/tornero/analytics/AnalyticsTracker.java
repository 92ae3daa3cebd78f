/*
 * Keeps a single tracker whose event queue is saved to SharedPreferences after each trackEvent. It
 * sends one form POST at a time from a background thread. Until initFromManifest supplies a
 * context, events wait only in memory and nothing is saved or sent. Session seconds build up
 * between resumeTracking and pause or end calls. A successful request removes only the events,
 * seconds and end flag it carried; a failed one leaves them all for the next send.
 */
package com.tornero.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;

/**
 * Queues app events as EventRecord JSON (kept in SharedPreferences) and posts the queue with the
 * device metrics to ENDPOINT_URL off the main thread. What could not be sent stays queued and is
 * sent with the next event, or when VAConnectivityReceiver reports the network back.
 */
public class AnalyticsTracker {

	/** The "event" link of the CMS configuration. */
	public static String ENDPOINT_URL = "";
	/** Version reported when the app's own cannot be read. */
	public static String SDK_VERSION = "1.0";

	private static AnalyticsTracker instance;

	/**
	 * The application context; it is null until initFromManifest runs.
	 */
	private Context context;
	private JSONArray queue = new JSONArray();
	/**
	 * The elapsedRealtime of the last resume, or 0 while the session is not counting.
	 */
	private long resumedAt = 0;
	/**
	 * Seconds counted but not yet confirmed by the server.
	 */
	private long sessionSeconds = 0;
	/**
	 * Set by endSession and kept until a request carrying end_session=1 succeeds.
	 */
	private boolean ending = false;
	/**
	 * Allows at most one request in flight; a send call during a request does nothing.
	 */
	private boolean sending = false;

	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	/**
	 * Reads the package's identifiers and settings, restores the saved queue and listens for the
	 * network coming back.
	 */
	public synchronized void initFromManifest(Context ctx) {
		Context app = ctx.getApplicationContext();
		// The same application context means setup already ran; returning here keeps the receivers
		// from being registered twice.
		if (app == context) {
			return;
		}
		context = app;
		MetricsCollector.collectIdentifiers(context);
		try {
			// Saved events go first, then those tracked before this call.
			JSONArray saved = new JSONArray(prefs().getString("queue", "[]"));
			for (int i = 0; i < queue.length(); i++) {
				saved.put(queue.opt(i));
			}
			queue = saved;
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.registerReceiver(new VAConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// A broadcast whose "connected" extra equals 1 retries the queue.
				if (intent.getIntExtra("connected", 0) == 1) {
					send();
				}
			}
		}, new IntentFilter(VAConnectivityReceiver.NETWORK_STATUS_ACTION));
	}

	public synchronized void trackEvent(String key, Map<String, String> segmentation, int count) {
		EventRecord event = new EventRecord();
		event.key = key;
		event.segmentation = segmentation;
		event.count = count;
		// The time is kept in whole seconds since the epoch.
		event.timestamp = (int) (System.currentTimeMillis() / 1000);
		queue.put(event.toJson());
		save();
		send();
	}

	public synchronized void resumeTracking() {
		resumedAt = SystemClock.elapsedRealtime();
	}

	public synchronized void pauseTracking() {
		addSessionTime();
		send();
	}

	public synchronized void endSession() {
		addSessionTime();
		ending = true;
		send();
	}

	private void addSessionTime() {
		if (resumedAt > 0) {
			// Integer division drops partial seconds: resumed at 10000 ms and paused at 73500 ms
			// adds 63 seconds.
			sessionSeconds += (SystemClock.elapsedRealtime() - resumedAt) / 1000;
			resumedAt = 0;
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("VA_EVENTS", Context.MODE_PRIVATE);
	}

	private void save() {
		if (context != null) {
			// The write completes before this method returns.
			prefs().edit().putString("queue", queue.toString()).commit();
		}
	}

	private synchronized void send() {
		// A request goes out only with a context, an endpoint and a network, and only when there
		// are events, seconds or a pending end to report.
		if (context == null || sending || ENDPOINT_URL == null || ENDPOINT_URL.length() == 0
				|| (queue.length() == 0 && sessionSeconds == 0 && !ending)
				|| VAConnectivityReceiver.getConnectionType(context) == VAConnectivityReceiver.TYPE_NONE) {
			return;
		}
		sending = true;
		// The snapshot fixes what this request carries; later events are only appended after it.
		final String events = queue.toString();
		final int count = queue.length();
		final long duration = sessionSeconds;
		final boolean end = ending;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sent = post(events, duration, end);
				synchronized (AnalyticsTracker.this) {
					sending = false;
					if (sent) {
						// Events tracked while this request ran stay queued.
						JSONArray rest = new JSONArray();
						// For example, 3 events sent and 5 queued now keeps the last 2.
						for (int i = count; i < queue.length(); i++) {
							rest.put(queue.opt(i));
						}
						queue = rest;
						// Subtracting rather than zeroing keeps seconds added while the request
						// ran.
						sessionSeconds -= duration;
						// An endSession made during a request that did not carry the end keeps the
						// flag for the next send.
						ending = ending && !end;
						save();
					}
				}
			}
		}).start();
	}

	private boolean post(String events, long duration, boolean end) {
		HttpURLConnection connection = null;
		try {
			// enc turns null values into empty fields.
			String body = "app_key=" + enc(MetricsCollector.packageName) + "&device_id=" + enc(MetricsCollector.androidId)
					+ "&imei=" + enc(MetricsCollector.deviceId) + "&imsi=" + enc(MetricsCollector.subscriberId)
					+ "&mcc=" + enc(MetricsCollector.mcc) + "&mnc=" + enc(MetricsCollector.mnc)
					+ "&sdk_version=" + enc(SDK_VERSION) + "&timestamp=" + (System.currentTimeMillis() / 1000)
					+ "&session_duration=" + duration + (end ? "&end_session=1" : "")
					+ "&metrics=" + enc(MetricsCollector.getDeviceInfoJson(context)) + "&events=" + enc(events);
			connection = (HttpURLConnection) new URL(ENDPOINT_URL).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Only HTTP 200 counts as sent; any other code or an exception keeps everything
			// queued.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String enc(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
