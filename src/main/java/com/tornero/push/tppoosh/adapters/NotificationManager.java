/*
 * Turns a push payload into a system notification. showNotification checks a stored opt-out flag,
 * then on a new thread, under a lock on this class, resets the static fields, fills them from the
 * payload's "message" object, caches "app" and "wap" entries through ApiManager's cache manager,
 * and hands off to one of the two show methods. The show methods take all their input from those
 * static fields, so they must run after parsing and inside the same locked block. When the app is
 * in the foreground, the picture path posts nothing and instead signals VNotificationHandler's
 * registered listener. Any images are downloaded on the worker thread.
 */
package com.tornero.push.tppoosh.adapters;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.model.Item;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class NotificationManager {

    /**
     * Channel id used by showBigTextNotification; showBigPictureNotification declares a local
     * constant with the same value, so both post to one channel.
     */
    static final String CHANNEL_ID = "poosh_channel_MUSIC";
    private static String serviceTag = "POOSH_SERVICE";
    private static final String serviceName = "pushService";
    /**
     * Set at the start of each worker run and read by both show methods and the foreground check.
     */
    private static Context appContext;

    //notification data
    private static String notifId = "";
    private static String placeholder = "";
    private static String notifType = "";
    /**
     * The payload's "notid" value, sent as the "notiid" extra that VNotificationHandler saves to
     * preferences.
     */
    private static String notId = "";
    private static String thumbnailUrl = "";
    private static String title = "";
    private static String description = "";
    /**
     * URL-decoded "limg" value; when it is non-empty, the image is downloaded as the big picture.
     */
    private static String imageUrl = "";
    /**
     * URL-decoded "clkurl" value; for "wap" notifications it becomes the address that is opened on
     * tap.
     */
    private static String clickUrl = "";
    /**
     * The payload's "mlink" value; for "app" notifications it travels as the CONTENT_WIDGET extra.
     */
    private static String contentLink = "";

    private static Bitmap bigPicture;
    private static Bitmap iconBitmap;
    private static int notificationId = 100;
    private static android.app.NotificationManager notificationManager;
    private static Notification notification;
    private static Intent intent;
    private static PendingIntent pendingIntent;
    private static Notification.Builder builder;
    private static Notification.BigPictureStyle bigPictureStyle;
    private static ApiManager tracker;

    /**
     * Returns at once and does the work on a new thread. Only a stored "status" of false in the
     * "NOTIF_STATUS" preferences suppresses the notification. If the key is missing or the context
     * is null, the method carries on to the thread, where a null context then stops the run.
     */
    public static void showNotification(final Context context, boolean isShow, final String response) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("NOTIF_STATUS", Context.MODE_PRIVATE);
            if(pref != null){
                if (pref.contains("status")) {
                    boolean isNofifShow = pref.getBoolean("status", true);
                    if (isNofifShow == false) {
                        //dont show notification
                        return;
                    }
                }
            }
        }
        // The ApiManager instance is fetched on the calling thread and read inside the worker to
        // cache the entry.
        tracker = ApiManager.getInstance(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every field below is static and shared, so two payloads arriving together are
                // handled one after the other rather than overwriting each other's values
                // mid-post.
                synchronized (NotificationManager.class) {
                try {
                    // Clears the previous payload's values so they can't carry over into this run
                    // if parsing stops early.
                    notifType = "";
                    thumbnailUrl = "";
                    title = "";
                    description = "";
                    imageUrl = "";
                    clickUrl = "";
                    notId = "";

                    bigPicture = null;
                    iconBitmap = null;
                    notificationId = 100;

                    notificationManager = null;
                    notification = null;
                    intent = null;
                    pendingIntent = null;
                    builder = null;
                    bigPictureStyle = null;

                    appContext = context;
                    // An empty response or a missing context ends the run before any system
                    // service is touched.
                    if(response==null || response.equals("") || appContext == null) {
                        Log.v(serviceTag,"response empty (or) mContext is empty ::"+appContext);
                        return;
                    }
                    notificationManager = (android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationId = (int) System.currentTimeMillis();

                    // Invalid JSON, or a "message" key that is missing or not an object, makes
                    // these calls throw; the outer catch then ends the run without posting.
                    JSONObject msgObj = new JSONObject(response);
                    if(msgObj==null){
                        Log.v(serviceTag,"message object empty");
                        return;
                    }
                    JSONObject content = msgObj.getJSONObject("message");
                    if(content==null){
                        Log.v(serviceTag,"message content empty");
                        return;
                    }
                    // optString with an empty default means any missing key simply yields ""
                    // instead of an error.
                    notifId = "" + System.currentTimeMillis();
                    notifType = content.optString("type","");
                    title = content.optString("name","");
                    notId = content.optString("notid","");
                    thumbnailUrl = content.optString("thumbnail","");
                    description = content.optString("sdesc","");
                    contentLink = content.optString("mlink", "");

                    // Each URL is decoded on its own, so a failure leaves only that field empty
                    // and posting continues; for example, "%2F" decodes to "/" and "+" to a space.
                    try {
                        imageUrl = URLDecoder.decode(content.optString("limg","") ,"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        clickUrl = URLDecoder.decode(content.optString("clkurl","") ,"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    //--step1. save notification data in offline
                    try {
                        // Item fields are reused to carry the notification: label holds the
                        // generated id, imageUrl the type, link the title, date the large-image
                        // URL, time the thumbnail, footer the content link and reviewer the click
                        // URL.
                        Item mItem = new Item();
                        mItem.label = notifId;
                        mItem.imageUrl = notifType;
                        mItem.link = title;
                        mItem.date = imageUrl; //image url
                        mItem.time = thumbnailUrl;
                        mItem.footer = contentLink;
                        String currentDateandTime = new SimpleDateFormat("MMM, d , yyyy").format(new Date());
                        // Joins the description and today's date (pattern "MMM, d , yyyy") with
                        // the "_XVX_" separator, so a description "Hi" becomes "Hi_XVX_" followed
                        // by the formatted date.
                        mItem.thumbnail = description + "_XVX_" + currentDateandTime;
                        mItem.reviewer = clickUrl;
                        // Only "app" and "wap" types, compared case-insensitively, are cached; a
                        // failure here is logged and does not stop the notification.
                        if(tracker != null && (notifType.equalsIgnoreCase("app") || notifType.equalsIgnoreCase("wap")))
                            tracker.getCacheManager().saveNotification(mItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The comparison is exact and case-sensitive: only "noti" gets the big-text
                    // layout, and every other type, including an empty one, goes down the picture
                    // path.
                    if(notifType.equals("noti")){
                        showBigTextNotification();
                    } else {
                        showBigPictureNotification();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            }
        }).start();
    }

    /**
     * Returns true only when a running process named like this package has foreground importance;
     * a null process list or any exception gives false.
     */
    private static boolean isAppInForeground(Context context) {
        try {
            ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) return false;

            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the fields filled by showNotification, so it must only be called from inside that
     * worker's locked block.
     */
    private static void showBigPictureNotification() {
        try {
            // In the foreground no system notification is posted. A registered listener gets an
            // intent with action extra "update"; with no listener, nothing is shown at all.
            if(isAppInForeground(appContext)){
                try {
                    if (VNotificationHandler.currentlistenrs != null) {
                        intent = new Intent();
                        intent.putExtra("action", "update");
                        VNotificationHandler.currentlistenrs.onNotificationrecd(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

                // For any type other than "app" or "wap", intent is still null from the reset, so
                // setFlags throws and the outer catch ends the method without posting.
                if(notifType.equalsIgnoreCase("app")){
                    intent = new Intent(appContext,VNotificationHandler.class);
                    intent.putExtra("CONTENT_WIDGET", contentLink);
                    intent.putExtra("NOTIF_ID", notifId);
                    intent.putExtra("notiid", notId);
                } else if(notifType.equalsIgnoreCase("wap")){
                    intent = new Intent(appContext,VNotificationHandler.class);
                    intent.putExtra("CONTENT_WIDGET", clickUrl);
                    intent.putExtra("NOTIF_ID", notifId);
                    // The "wap" marker makes VNotificationHandler open CONTENT_WIDGET in a viewer
                    // instead of launching the app.
                    intent.putExtra("NOTIF_TYPE", "wap");
                    intent.putExtra("notiid", notId);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Random generator = new Random();
                // A random request code gives each notification its own PendingIntent, so a later
                // notification's extras don't replace those of one already showing.
                pendingIntent = PendingIntent.getActivity(appContext, generator.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // This local shadows the static bigPictureStyle field, which therefore stays null.
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

                bigPicture = null;
                try {
                    if(imageUrl!=null && !imageUrl.equals("")){
                        // The download runs on the worker thread; if it fails, bigPicture stays
                        // null and the notification is still posted.
                        bigPicture = BitmapFactory.decodeStream((InputStream) new URL(imageUrl).getContent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bigPictureStyle.bigPicture(bigPicture).build();
                final String CHANNEL_ID = "poosh_channel_MUSIC";
                NotificationCompat.Builder mBuilder;
                // From Android O onward a notification needs a channel id; older versions have no
                // channels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder = new NotificationCompat.Builder(appContext)
                        .setSmallIcon(R.drawable.ic_notif_trans_icon)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setChannelId(CHANNEL_ID)
                        .setAutoCancel(true)
                        .setStyle(bigPictureStyle);
                } else {
                    mBuilder = new NotificationCompat.Builder(appContext)
                        .setSmallIcon(R.drawable.ic_notif_trans_icon)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setStyle(bigPictureStyle);
                }
                mBuilder.setContentIntent(pendingIntent);
                android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created on every post; re-creating an existing id does not reset
                // the user's channel settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Notification_MUSIC", importance);
                    mChannel.setDescription("MUSIC");
                    mChannel.setLightColor(Color.CYAN);
                    mChannel.canShowBadge();
                    mChannel.setShowBadge(true);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                // A random id puts each notification in its own slot instead of replacing the
                // previous one.
                mNotificationManager.notify(generator.nextInt(), mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the package's launcher intent, or null when there is none or the lookup fails.
     */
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
     * Handles the "noti" type. In the foreground, a tap fires an empty Intent; otherwise it opens
     * the app's launcher activity.
     */
    private static void showBigTextNotification() {
        try {

            Random generator = new Random();
            if(appContext != null && isAppInForeground(appContext)){
                pendingIntent = PendingIntent.getActivity( appContext, generator.nextInt(), new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                Intent intent = getLaunchIntent(appContext);
                pendingIntent = PendingIntent.getActivity( appContext, generator.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            if(imageUrl!=null && !imageUrl.equalsIgnoreCase("")){
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

                bigPicture = null;
                try {
                    if(imageUrl!=null && !imageUrl.equals("")){
                        bigPicture = BitmapFactory.decodeStream((InputStream) new URL(imageUrl).getContent());
                        bigPictureStyle.bigPicture(bigPicture);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                bigPictureStyle.build();
            }

            NotificationCompat.Builder mBuilder;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(appContext)
                        .setSmallIcon(R.drawable.ic_notif_trans_icon)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setChannelId(CHANNEL_ID)
                        .setAutoCancel(true);

                // BigTextStyle shows the whole description when the notification is expanded; the
                // two branches differ only in setting the channel id.
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.bigText(description);
                mBuilder.setStyle(bigTextStyle);
            } else {
                mBuilder = new NotificationCompat.Builder(appContext)
                        .setSmallIcon(R.drawable.ic_notif_trans_icon)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setAutoCancel(true);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.bigText(description);
                mBuilder.setStyle(bigTextStyle);
            }

            mBuilder.setContentIntent(pendingIntent);
            android.app.NotificationManager mNotificationManager =(android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Notification_MUSIC", importance);
                mChannel.setDescription("MUSIC");
                mChannel.setLightColor(Color.CYAN);
                mChannel.canShowBadge();
                mChannel.setShowBadge(true);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // As in the picture path, a random id keeps earlier notifications on screen.
            mNotificationManager.notify(generator.nextInt(), mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
