/*
 * Push adapter that keeps the messaging token in memory and in the "MUSIC_FCM_TOKEN" preferences.
 * It forwards incoming JSON messages that have a top-level "message" key to
 * NotificationManager.showNotification. The posting step is moved to the main looper, and
 * showNotification then does the parsing and display on its own thread.
 */
package com.tornero.push.tppoosh.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class PCustomAdapterMusic implements PCustomAdapter {

    private static final String TAG = "PCustomAdapterMusic";
    private String DEFAULT_TOPIC_NAME = "";
    /**
     * In-memory token: restored when the token service is created and replaced on every update.
     */
    private String fcmToken = "";
    private Context context = null;

    public PCustomAdapterMusic(Context context) {
        this.context = context;
    }

    @Override
    public void onTokenServiceCreated(String adaptername) {
        try {
            if(context!=null){
                SharedPreferences prefs = context.getSharedPreferences("MUSIC_FCM_TOKEN", Context.MODE_PRIVATE);
                if (prefs != null) {
                    String val = prefs.getString("token", "");
                    if(val!= null && !val.equals("")){
                        fcmToken = val;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTokenUpdate(String adaptername, final String token) {
        try {
            // Memory is updated at once, even with null or empty tokens, but only a non-empty
            // token is written to disk.
            fcmToken = token;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //try to save token in shared preferences
                    try {
                        if(context!=null && token!=null && !token.equals("")){
                            SharedPreferences prefs = context.getSharedPreferences("MUSIC_FCM_TOKEN", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefrsEditor = prefs.edit();
                            prefrsEditor.putString("token", token);
                            // commit writes synchronously, which is why the save runs on its own
                            // thread.
                            prefrsEditor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(String adaptername, final String MESSAGE) {
        handleMessageJson(MESSAGE);
    }

    /**
     * Only JSON with a top-level "message" key is forwarded, re-serialized as a whole; invalid
     * JSON is logged and dropped.
     */
    private void handleMessageJson(String message) {
        try {
            JSONObject jobj=new JSONObject(message);
            if(jobj!=null){
                if(jobj.has("message")){
                    postNotification(jobj.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postNotification(final String message){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d("PCustomAdapterMusic","MUSIC:::fireeeeeeeee :::: resssssssssssssss inside"+message);
                // Passes the application context, so the notification code doesn't hold on to this
                // adapter's context.
                NotificationManager.showNotification(context.getApplicationContext(),true,message);
            }
        });
    }

    @Override
    public void onMessageReceived(String adaptername, byte[] data) {
    }

    @Override
    public void onMessagingServiceCreated(String adaptername) {
    }

}
