// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the instance token is made on the device
// (a random id) the first time FirebaseInstanceIdService starts, and kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token, or null while none has been issued. */
    public String getToken() {
        // Unlike Firebase, a null result here starts no token request.
        return token;
    }

    /** Loads the kept token, or makes and keeps a new one; returns true when it is new. */
    synchronized boolean issue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        if (token != null) return false;
        token = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString("token", token).apply();
        return true;
    }
}
