package com.tornero.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 
 * This class receives network connectivity change broadcasts.
 * This class will broadcasts a event which indicates 
 * whether the network is connected or not.
 */
public class VAConnectivityReceiver extends BroadcastReceiver 
{
	/**
	 * no network connection.
	 */
	public static int TYPE_NONE   = 0;
	/**
	 * connect to a wifi network.
	 */
	public static int TYPE_WIFI   = 1;
	/**
	 * connect to a mobile network.
	 */
	public static int TYPE_MOBILE = 2;
	
	/**
	 * indicates whether the network is connected or not.
	 */
	public static String NETWORK_STATUS_ACTION = "network_status_changed";

	// true until a "connected" broadcast has been sent since the last disconnect.
	private static boolean connectedNotified = true; 

	/**
	 * A "connected" broadcast (extra "connected" = 1) is sent once per reconnect. A "disconnected"
	 * broadcast ("connected" = 2) is sent on every event that has no active network.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		int status = getConnectionType(context);
			
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				
		if (activeNetwork != null) {
			// The flag starts true, so the first event with an active network after process start
			// also reports connected once that network is connected.
			if (connectedNotified && activeNetwork.isConnected()) {
				connectedNotified = false;
				// if activeNetwork is connected, then the network has connected.
				Intent openIntent = new Intent(NETWORK_STATUS_ACTION);
				openIntent.putExtra("connected", 1);
				context.sendBroadcast(openIntent);
			}
		} else {
			// Re-arms the flag so the next event with an active network reports connected again.
			connectedNotified = true;
			// if activeNetwork is null, then the network has been disconnected.
			Intent openIntent = new Intent(NETWORK_STATUS_ACTION);
			openIntent.putExtra("connected", 2);
			context.sendBroadcast(openIntent);
		}
	}

	/**
	 * get current network connection type.
	 * 
	 * @return TYPE_NONE, TYPE_WIFI or TYPE_MOBILE
	 */
	public static int getConnectionType(Context context) {
		int result = 0; // Returns connection type. 0: none; 1: WiFi; 2: Mobile;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// An active network that is not yet connected, or is neither wifi nor mobile, leaves
		// result at TYPE_NONE.
		if (activeNetwork != null) {
			// connected to wifi
			if (activeNetwork.isConnected()
					&& activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				result = TYPE_WIFI;
			}
			// connected to the mobile provider's data plan
			else if (activeNetwork.isConnected()
					&& activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				result = TYPE_MOBILE;
			}
		} else {
			// not connected to the internet
			result = TYPE_NONE;
		}
		return result;
	}
	
}
