/*
 * Keeps one boolean flag in a private preferences file through a single shared instance; isKillApp
 * returns false until the flag is first written.
 */
package com.welritro.mtrussliband.core;

import android.content.Context;
import android.content.SharedPreferences;

public class KillAppPrefs {
	
	public static final String KILL_APP_KEY = "kill_app";
	
	private static final String PREFS_NAME = "f" + "";
	
	private static KillAppPrefs instance = null;
	
	/**
	 * Only the first call uses the context.
	 */
	public static KillAppPrefs getInstance(Context context) {
		if (instance == null)
			instance = new KillAppPrefs(context);
		return instance;
	}
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	private KillAppPrefs(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	public boolean isKillApp() {
		return prefs.getBoolean(KILL_APP_KEY, false);
	}
	
	/**
	 * The editor is created once and reused, and commit writes synchronously.
	 */
	public void setKillApp(boolean isKillApp) {
		editor.putBoolean(KILL_APP_KEY, isKillApp);
		editor.commit();
	}
	
}
