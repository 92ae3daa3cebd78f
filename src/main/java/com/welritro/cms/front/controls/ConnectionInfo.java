package com.welritro.cms.front.controls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current connection, sent with every CMS request: its kind (e.g. WIFI, MOBILE) and subtype (e.g. LTE).
 */
public class ConnectionInfo {

    public static String connection = "";
    public static String connectionType = "";

    public static void update(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, both fields are set to "" rather than null.
        connection = info == null ? "" : info.getTypeName();
        connectionType = info == null ? "" : info.getSubtypeName();
    }
}
