// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (a plain android.app.Service).
// There is no push server here: a run hands the app a push message by starting the service with the message's
// data as string extras; onMessageReceived gets it on a background thread, as from Firebase.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (extras.get(key) instanceof String) data.put(key, extras.getString(key));
        }
        new Thread(() -> {
            onMessageReceived(new RemoteMessage(data));
            stopSelf(startId);
        }, "firebase-messaging").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
