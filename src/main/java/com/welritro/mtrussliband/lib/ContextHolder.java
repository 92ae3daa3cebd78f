package com.welritro.mtrussliband.lib;

import android.app.Activity;
import android.content.Context;

/**
 * The process-wide context of the SDK, for its stores and for services started from timers.
 */
public class ContextHolder {
	private static ContextHolder instance;
	private Context context;

	public static synchronized ContextHolder getInstance() {
		if (instance == null)
			instance = new ContextHolder();
		return instance;
	}

	/**
	 * Keeps the application context, not the activity, so the activity is not held after it ends.
	 */
	public void init(Activity activity) {
		setContext(activity.getApplicationContext());
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Null until init or setContext is called. Until then ObjectStore cannot open a store.
	 */
	public Context getContext() {
		return context;
	}
}
