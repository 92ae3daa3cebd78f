// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (a plain android.app.Service):
// when started, it issues the instance token and calls onTokenRefresh() if the token is new.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (FirebaseInstanceId.getInstance().issue(getApplicationContext())) onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
