package com.welritro.mtrussliband.setup;

import android.app.Activity;

import com.welritro.mtrussliband.lib.ContextHolder;

/**
 * First step of the SDK's start: gives the SDK its context before anything reads a store.
 */
public class Bootstrap {
	public static void init(Activity activity) {
		// Must run before any ObjectStore is opened, as stores read the context it sets.
		ContextHolder.getInstance().init(activity);
	}
}
