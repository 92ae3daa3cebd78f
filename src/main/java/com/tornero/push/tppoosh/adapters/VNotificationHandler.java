/*
 * Activity opened by tapping a notification, which does its work in onCreate and then finishes. It
 * saves the "notiid" extra to the "notif_event" preferences and routes the tap. With no listener
 * registered, a "wap" tap opens its URL in a viewer and any other tap starts the app's launcher
 * with action "openplayer"; with a listener, the intent is handed to it. Finally it marks the
 * cached notification with status "1" through ApiManager.
 */
package com.tornero.push.tppoosh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.welritro.cms.front.and.core.ApiManager;

import java.util.HashMap;

public class VNotificationHandler extends Activity {

    /**
     * Static hook that app code registers. NotificationManager also signals it when a notification
     * arrives in the foreground, and null means there is no in-app receiver.
     */
    public static AppNotificationListener currentlistenrs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent iondata = getIntent();
        // Defaults to "" so the equalsIgnoreCase check below works when the extra is absent.
        String ontype="";
        if(iondata!=null && iondata.hasExtra("NOTIF_TYPE"))
        {
            ontype = iondata.getStringExtra("NOTIF_TYPE");
        }


        try {
            if(iondata!=null && iondata.hasExtra("notiid")){
                String notiid = iondata.getStringExtra("notiid");
                if(notiid!=null && !notiid.equalsIgnoreCase("")){
                    SharedPreferences prefs = getSharedPreferences("notif_event", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefrsEditor = prefs.edit();
                    prefrsEditor.putString("notifid", notiid);
                    prefrsEditor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a listener, the tap itself decides where to go; with one, the listener gets the
        // original intent unchanged.
        if(currentlistenrs == null)
        {
            if( ontype.equalsIgnoreCase("wap")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(iondata.getStringExtra("CONTENT_WIDGET")));
                startActivity(intent);
            } else if(iondata!=null && iondata.hasExtra("CONTENT_WIDGET")){
                Intent openintent = createOpenPlayerIntent(getApplicationContext(), iondata.getStringExtra("CONTENT_WIDGET"));
                startActivity(openintent);
            } else {
                Intent openintent = createOpenPlayerIntent(getApplicationContext(), "");
                startActivity(openintent);
            }
        } else {
            currentlistenrs.onNotificationrecd(iondata);
        }

        // Marks the cached entry whose contentid matches NOTIF_ID with status "1"; failures are
        // logged and do not stop finish.
        try {
            if(iondata!=null && iondata.hasExtra("NOTIF_ID")){
                HashMap notifparms = new HashMap();
                notifparms.put("contentid", iondata.getStringExtra("NOTIF_ID"));
                notifparms.put("status", "1");
                ApiManager tracker = ApiManager.getInstance(getApplicationContext());
                tracker.getCacheManager().updateNotification(notifparms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Finishes at once so the activity itself never stays on screen.
        finish();
    }

    private static Intent getLaunchIntent(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent lunchIntent = null;
            try {
                lunchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            } catch (Exception ex) {
                //ignored
            }

            return lunchIntent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from the launcher intent, or a bare Intent if there is none. It then sets the
     * "openplayer" action and replaces the flags with SINGLE_TOP. An empty url still sets
     * CONTENT_WIDGET to "".
     */
    private static Intent createOpenPlayerIntent(Context context, String url) {
        Intent intent = getLaunchIntent(context);

        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("CONTENT_WIDGET",url);

        intent.setAction("openplayer");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Callback that receives the notification's intent.
     */
    public static interface AppNotificationListener{
        public void onNotificationrecd(Intent iondata);
    }

}
