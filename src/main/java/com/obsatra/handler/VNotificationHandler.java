package com.obsatra.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 
 *  The activity is used to handle the notification click.
 *
 */
public class VNotificationHandler extends Activity {

	public interface NotificationListener {
		public void onIntent(Intent intent);
	}

	/**
	 * When this is null, a notification click restarts the app from its launcher intent. Otherwise
	 * the click intent is handed to the listener. It is static, so it applies to every instance of
	 * this activity.
	 */
	public static NotificationListener listener = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent startIntent = getIntent();
		if (listener == null) {
			Intent notificationIntent = createOpenPlayerIntent(getApplicationContext());
			startActivity(notificationIntent);
		} else {
			listener.onIntent(startIntent);
		}
		// The activity always finishes in onCreate, so it never stays on screen after routing the
		// click.
		finish();
	}

	private static Intent getLaunchIntent(Context context) {
		PackageManager manager;
		try {
			manager = context.getPackageManager();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Intent launchAppIntent = null;
		try {
			launchAppIntent = manager.getLaunchIntentForPackage(context.getPackageName());
		} catch (Exception e) {
			// no launch intent available, the caller falls back to an empty intent
		}
		return launchAppIntent;
	}

	/**
	 * get the intent which will be called when the notification was click
	 */
	private static Intent createOpenPlayerIntent(Context context) {
		Intent prevIntent = getLaunchIntent(context);
		// getLaunchIntent returns null when there is no package manager or launch intent. In that
		// case a bare Intent carrying only the action is started.
		Intent launchAppIntent = (prevIntent != null) ? prevIntent : new Intent();
		launchAppIntent.setAction("openplayer");
		// setFlags replaces any flags the launch intent already carried.
		launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return launchAppIntent;
	}
}
