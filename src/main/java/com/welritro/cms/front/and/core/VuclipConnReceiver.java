/*
 * Reacts to connectivity broadcasts by clearing the ApiManager client key when there is no Wi-Fi
 * or mobile link. It then rebroadcasts the state as NETWORK_STATUS_ACTION with an int extra named
 * connected: 1 for connected, 2 for disconnected. The static connectNotified flag makes the
 * connected broadcast fire once per transition, while every disconnected event broadcasts.
 */
package com.welritro.cms.front.and.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VuclipConnReceiver extends BroadcastReceiver {

    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NONE;

    public static String NETWORK_STATUS_ACTION = "network_status_changed";
    /**
     * The flag is static, so it keeps its value across receiver instances. It starts true, so the
     * first connected event after the process starts is announced.
     */
    private static boolean connectNotified = true;

    ApiManager dataManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        int conn = VuclipConnReceiver.getNetworkType(context);

        dataManager = ApiManager.getInstance(context);

        // Zero matches TYPE_NONE while it keeps its default value.
        if (conn == 0) {
            dataManager.clientKey = "";
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {

            if (connectNotified) {

                connectNotified = false;
                Intent networkChangedIntent = new Intent(NETWORK_STATUS_ACTION);
                networkChangedIntent.putExtra("connected", 1);
                context.sendBroadcast(networkChangedIntent);
            }
        } else {
            connectNotified = true;
            Intent networkChangedIntent = new Intent(NETWORK_STATUS_ACTION);
            networkChangedIntent.putExtra("connected", 2);
            context.sendBroadcast(networkChangedIntent);
        }
    }

    public static int getNetworkType(Context context) {

        int NetworkType = TYPE_NONE;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null) {

            // Wi-Fi maps to 1 and mobile to 2. A connected network of any other type, or no
            // network at all, returns TYPE_NONE.
            if (info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                NetworkType = TYPE_WIFI;
            } else if (info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                NetworkType = TYPE_MOBILE;
            }
        }

        return NetworkType;
    }
}
