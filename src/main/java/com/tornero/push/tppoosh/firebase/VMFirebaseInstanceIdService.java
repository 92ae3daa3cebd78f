/*
 * Tells every registered push adapter when the Firebase token service starts and when the token
 * changes, then subscribes the app to a fixed messaging topic. PooshAdapterHelper supplies both
 * the key-to-class-name map and the adapter instances. The map is only filled by init, which runs
 * in onCreate, so onTokenRefresh relies on onCreate having run first.
 */
package com.tornero.push.tppoosh.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tornero.push.tppoosh.adapters.PCustomAdapter;
import com.tornero.push.tppoosh.adapters.PooshAdapterHelper;

import java.util.Iterator;
import java.util.Map;

public class VMFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "VMFirebaseIIDService";
    private final String PROVIDER_NAME = "Firebase";
    @Override
    public void onCreate() {
        super.onCreate();
        try {

            // Fills PooshAdapterHelper.mAdapterClassnames, which the loop below and onTokenRefresh
            // both walk.
            PooshAdapterHelper.init(getApplicationContext());

            Log.d(TAG, "fcmmmfireeeee vsdk onCreate: :::::::"+ PooshAdapterHelper.mAdapterClassnames.size());

            // Only the map values, which are adapter class names, are used; the keys are ignored
            // here.
            Iterator it = PooshAdapterHelper.mAdapterClassnames.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry entry = (Map.Entry) it.next();
                // A null instance is skipped rather than stopping the loop, so one bad class name
                // does not block the other adapters.
                PCustomAdapter mAdapterInstance = PooshAdapterHelper.getAdapterInstance(getApplicationContext(),(String) entry.getValue());

                if(mAdapterInstance!=null)
                {
                    mAdapterInstance.onTokenServiceCreated(PROVIDER_NAME);
                }
            }


        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onTokenRefresh() {
        try {
            // The same token string goes to every adapter under the provider name "Firebase".
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "fcmmmfireeeee vcdk Refreshed token: " + refreshedToken);
            Iterator it = PooshAdapterHelper.mAdapterClassnames.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry entry = (Map.Entry) it.next();
                PCustomAdapter mAdapterInstance = PooshAdapterHelper.getAdapterInstance(getApplicationContext(),(String) entry.getValue());

                if(mAdapterInstance!=null)
                {
                    mAdapterInstance.onTokenUpdate(PROVIDER_NAME,refreshedToken);
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // A separate try means the topic subscription is still attempted even if notifying an
        // adapter threw.
        try {

            FirebaseMessaging.getInstance().subscribeToTopic("com.econet.musicplayer");

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
