/*
 * Process-wide logger that sends debug and error messages to one of two sinks: one that discards
 * them, or one that writes to Logcat. getInstance creates the single instance with logging off,
 * and setLoggingEnabled swaps the sink. The log methods and the swap are synchronized on the
 * instance, so a log call never sees a half-replaced sink.
 */
package com.welritro.cms.front.and.core;

import android.util.Log;

public class AppLogger {

	private interface LogSink {
		public void debug(String tag, String message);
		public void error(String tag, String message);
	}

	private class NoOpLogger implements LogSink {

		@Override
		public void debug(String tag, String message) {
		}

		@Override
		public void error(String tag, String message) {
		}
	}

	private class LogcatLogger implements LogSink {

		@Override
		public void debug(String tag, String message) {
			try {
				if (message != null && message != "") {
					// Every line is written under the tag set in the constructor, whatever tag the
					// caller passes.
					Log.d(AppLogger.this.tag, message);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void error(String tag, String message) {
			try {
				if (message != null && message != "") {
					Log.e(AppLogger.this.tag, message);
				}
			} catch (Exception e) {
			}
		}
	}

	private static AppLogger instance = null;

	private String tag = null;
	private LogSink sink = null;

	private AppLogger() {
		this.tag = "STOREFRONT";
	}

	public static AppLogger getInstance() {

		if (instance != null) {
			return instance;
		}

		instance = new AppLogger();
		instance.setLoggingEnabled(false);

		return instance;
	}

	public synchronized void setLoggingEnabled(boolean enableLogging) {

		if (enableLogging) {
			this.sink = new LogcatLogger();
		} else {
			this.sink = new NoOpLogger();
		}
	}

	public synchronized void logDebug(String tag, String message) {
		this.sink.debug(tag, message);
	}

	public synchronized void logError(String tag, String message) {
		this.sink.error(tag, message);
	}
	
	/**
	 * An exception with a null message produces no output, because the Logcat sink skips null
	 * messages.
	 */
	public synchronized void logException(String tag, Exception exp) {
		this.sink.error(tag, exp.getMessage());
	}
}
