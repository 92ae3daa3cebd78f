package com.welritro.aptifun.videoplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The media player service that ActMainKScreen stops when it closes. Nothing in the app starts or
 * binds it; stopping it releases nothing beyond the service itself.
 */
public class KMPlayerservice extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound.
        return null;
    }
}
