/*
 * Runs push handling end to end under Robolectric. deliver starts the messaging service with a
 * JSON msg extra and, optionally, an adapkey. The tests then check the posted notification, the
 * cached inbox item and what a tap on the notification opens. Each test starts from a fresh
 * ApiManager and a cleared static listener. await runs the main looper in 50 ms rounds, for about
 * 5 s at most, until its condition holds or the time runs out.
 */
package com.tornero.push.tppoosh.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tornero.push.tppoosh.adapters.PooshAdapterHelper;
import com.tornero.push.tppoosh.adapters.VNotificationHandler;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.ApiManagerTest;
import com.welritro.cms.front.and.model.Item;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VMFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void freshApiManager() {
        ApiManagerTest.freshApiManager(app);
        VNotificationHandler.currentlistenrs = null; // left by home-screen tests that never destroy ActAptifun
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private void inBackground() {
        // Sets the shadow ActivityManager's list of running processes to empty, so the app's own
        // process is not in it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
    }

    private void deliver(String adapkey) throws InterruptedException {
        Intent push = new Intent().putExtra("msg", "{\"message\":{\"type\":\"app\",\"name\":\"New album\","
                + "\"notid\":\"77\",\"sdesc\":\"Listen now\",\"mlink\":\"http://127.0.0.1/album/5\"}}");
        if (adapkey != null) {
            // adapkey is a JSON array holding one string; the tests pass the md5 of
            // PCustomAdapterMusic from PooshAdapterHelper.
            push.putExtra("adapkey", "[\"" + adapkey + "\"]");
        }
        Robolectric.buildService(VMFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    private void awaitNotification() throws InterruptedException {
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
    }

    private List<Item> inbox() {
        return ApiManager.getInstance(app).getCacheManager().getNotifications();
    }

    @Test
    public void pushIsShownSavedAndItsTapOpensTheLinkedContent() throws Exception {
        inBackground();
        deliver(PooshAdapterHelper.md5("PCustomAdapterMusic"));
        awaitNotification();
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New album", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New album", inbox().get(0).link);
        // The inbox item keeps the push name in link and starts with views "0"; the tap below
        // raises it to "1".
        assertEquals("0", inbox().get(0).views);

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The saved intent of the content PendingIntent is given to the handler activity, the same
        // intent a tap would deliver.
        Robolectric.buildActivity(VNotificationHandler.class, tap).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("openplayer", opened.getAction());
        // The push's mlink reaches the opened intent as the CONTENT_WIDGET extra, and its notid is
        // stored under notif_event/notifid.
        assertEquals("http://127.0.0.1/album/5", opened.getStringExtra("CONTENT_WIDGET"));
        assertEquals("1", inbox().get(0).views);
        assertEquals("77", app.getSharedPreferences("notif_event", 0).getString("notifid", ""));
    }

    @Test
    public void pushWithoutAdapkeyIsDropped() throws Exception {
        inBackground();
        deliver(null);
        // await returns silently on timeout, so this waits the full 5 s; the assertions after it
        // fail if anything was posted or saved.
        awaitNotification();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(inbox().isEmpty());
    }

    @Test
    public void inTheForegroundAPushOnlyTellsTheRunningApp() throws Exception {
        final List<Intent> told = new CopyOnWriteArrayList<>();
        // With a static listener set and inBackground not called, the service hands the listener
        // an intent whose action extra is update instead of posting a notification, and the item
        // is still saved to the inbox.
        VNotificationHandler.currentlistenrs = told::add;
        try {
            deliver(PooshAdapterHelper.md5("PCustomAdapterMusic"));
            await(() -> !told.isEmpty());
        } finally {
            VNotificationHandler.currentlistenrs = null;
        }
        assertEquals("update", told.get(0).getStringExtra("action"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("New album", inbox().get(0).link);
    }

    @Test
    public void refreshedTokenIsStoredAndSentWithCmsCalls() throws Exception {
        Robolectric.buildService(VMFirebaseInstanceIdService.class).create().startCommand(0, 1);
        final String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        // Waits until the token that FirebaseInstanceId reports is the one stored in the
        // MUSIC_FCM_TOKEN preferences, then expects buildCommonParams to carry it as fcmtoken.
        await(() -> token.equals(app.getSharedPreferences("MUSIC_FCM_TOKEN", 0).getString("token", "")));
        assertTrue(ApiManager.getInstance(app).buildCommonParams().contains(new BasicNameValuePair("fcmtoken", token)));
    }
}
