/*
 * Receives Firebase data messages and forwards the "msg" payload to the PushBridge listener and to
 * the push adapters named in the message. When the service is created it initialises
 * PooshAdapterHelper and tells every adapter that the messaging service started. onMessageReceived
 * reads the "adapkey" field as a JSON array of adapter keys and looks each key up in the shared
 * class-name map. A message is handed on only when it has both a non-empty "msg" and an "adapkey".
 * Failures are caught, and the outer catches do nothing.
 */
package com.tornero.push.tppoosh.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tornero.push.tppoosh.adapters.PCustomAdapter;
import com.tornero.push.tppoosh.adapters.PooshAdapterHelper;
import com.tornero.push.tppoosh.bridge.PushBridge;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class VMFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "VMFirebaseMsgService";
    private final String PROVIDER_NAME = "Firebase";
    public VMFirebaseMessagingService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "fcmmmfireeeee  onCreate:VMFirebaseMessagingService ");
        try {

            // Loads the adapter map that onMessageReceived later uses to resolve the keys carried
            // in a message.
            PooshAdapterHelper.init(getApplicationContext());
            Log.d(TAG, "fcmmmfireeeee vsdk onCreate: ");
            Iterator it = PooshAdapterHelper.mAdapterClassnames.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry entry = (Map.Entry) it.next();
                // The instanceof test also rejects a null instance, so only real PCustomAdapter
                // objects are notified.
                Object adapterInstance = PooshAdapterHelper.getAdapterInstance(getApplicationContext(),(String) entry.getValue());
                if(adapterInstance!=null && adapterInstance instanceof PCustomAdapter )
                ((PCustomAdapter)adapterInstance).onMessagingServiceCreated(PROVIDER_NAME);
            }


        }catch (Exception exp)
        {

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception in this block, including a malformed "adapkey" array, ends handling
        // silently in the empty outer catch.
        try {
            // Check if message contains a data payload.
            if (remoteMessage == null || remoteMessage.getData() == null || !remoteMessage.getData().containsKey("msg")){
                // nothing to do
                return;
            }
            Log.d(TAG, "fireeeeeeeee :::: Message data payload: " + remoteMessage.getData().get("msg"));

            String message = remoteMessage.getData().get("msg");
            // Without "adapkey" nothing is delivered, not even to the bridge listener.
            if(remoteMessage.getData().containsKey("adapkey")) {

                String adapterKeys = remoteMessage.getData().get("adapkey");
                Log.d(TAG, "fireeeeeeeee :::: Message data keyssss: " + remoteMessage.getData().get("adapkey"));

                // The value must be a JSON array of key strings, for example ["news","offers"].
                JSONArray categoryArray = new JSONArray(adapterKeys);

                // An empty message is dropped after the keys are parsed, so bad JSON is still
                // caught even when msg is blank.
                if(message!=null && !message.equals("")) {

                    // The bridge listener gets the message once, before any adapter does, whatever
                    // keys are listed.
                    if (PushBridge.listener != null) {
                        PushBridge.listener.onMessage(PROVIDER_NAME, message);
                    }

                    try {
                        Log.d(TAG, "fcmmmfireeeee vsdk onCreate:" + categoryArray.length() + "::");

                        // Each key in the array is tried in order. With ["a","b"] and only "a" in
                        // the map, only a's adapter gets the message. A key listed twice is
                        // delivered twice.
                        for (int i = 0; i < categoryArray.length(); i++) {
                            String adapkey = categoryArray.getString(i);

                            // Keys that are not registered are skipped, so an unknown key does not
                            // reach getAdapterInstance.
                            if (PooshAdapterHelper.mAdapterClassnames.containsKey(adapkey)) {
                                Object adapterInstance = PooshAdapterHelper.getAdapterInstance(getApplicationContext(), PooshAdapterHelper.mAdapterClassnames.get(adapkey));

                                if (adapterInstance != null && adapterInstance instanceof PCustomAdapter)
                                    ((PCustomAdapter) adapterInstance).onMessageReceived(PROVIDER_NAME, message);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        } catch (Exception exp)
        {

        }
    }
}
