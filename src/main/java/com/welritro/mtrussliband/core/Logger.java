/*
 * Sends debug and error messages to the Android log under one fixed tag, through a sink that can
 * be swapped. getInstance creates the shared instance with debug output on, and
 * setDebugEnabled(false) swaps in a sink that drops every message. setDebugEnabled, logDebug and
 * logError all synchronize on the instance, so a sink swap never interleaves with a write.
 */
package com.welritro.mtrussliband.core;

import android.util.Log;

public class Logger 
{
	private static Logger instance = null;
	public static Logger getInstance() {
		if (instance != null) return instance;
		instance = new Logger();
		instance.setDebugEnabled(true);
		return instance;
	}

	private String tag = null;
	private LogSink sink = null;

	
	private Logger() 
	{
		this.tag = "MTrussAndroidSDK";
	}

	public synchronized void setDebugEnabled(boolean enabled) 
	{
		if (enabled) sink = new LogcatSink();
		else sink = new SilentLogSink();
	}

	public synchronized void logDebug(String msg) 
	{
		sink.debug(msg);
	}

	public synchronized void logError(String error) 
	{
		sink.error(error);
	}

	private interface LogSink 
	{
		void debug(String msg);
		void error(String error);
	}

	private class SilentLogSink implements LogSink 
	{
		public void debug(String msg) { }
		public void error(String error) { }
	}

	private class LogcatSink implements LogSink 
	{
		public void debug(String msg) 
		{
			Log.d(tag, msg);
		}
		public void error(String error) 
		{
			Log.e(tag, error);
		}
	}
}
