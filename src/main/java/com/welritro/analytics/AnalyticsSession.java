package com.welritro.analytics;

import android.app.Activity;

import com.tornero.analytics.AnalyticsTracker;

/**
 * The analytics session of the SDK's own start (GameSMT): it runs on the app's analytics tracker.
 */
public class AnalyticsSession {
	private static AnalyticsSession instance;

	public static synchronized AnalyticsSession getInstance() {
		if (instance == null)
			instance = new AnalyticsSession();
		return instance;
	}

	public void start(Activity activity, String appId) {
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		// Initialises before resuming. Repeat calls to initFromManifest return early, so start can
		// run again, and each call restarts the session clock.
		tracker.initFromManifest(activity);
		tracker.resumeTracking();
	}
}
