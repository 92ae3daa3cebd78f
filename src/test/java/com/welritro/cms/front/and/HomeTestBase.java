package com.welritro.cms.front.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritro.cms.front.and.core.ApiManagerTest;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.stub.CmsServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the stand-in content server and the app through its launcher, as a user does. */
abstract class HomeTestBase {
    static final String MSISDN = "263771234567";
    CmsServer cms;
    Application app;

    @Before
    public void startServer() throws Exception {
        cms = CmsServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // commit() rather than apply(), so the address is written before the launcher or
        // ApiManager reads it.
        app.getSharedPreferences("SERVER", 0).edit().putString("baseUrl", cms.baseUrl()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        // ApiManager is a singleton that outlives a test, so it is rebuilt on this test's
        // application.
        ApiManagerTest.freshApiManager(app);
        // These statics also outlive a test, so each one is reset here before any screen starts.
        AppSession.appKey = "";
        AppStrings.operatorInfoLoaded = false; // as in a new process
        ActMainKScreen.contentWidget = "";
    }

    @After
    public void stopServer() {
        cms.stop();
        // the home screens stay open: their push listeners must not outlive the test
        com.tornero.push.tppoosh.adapters.VNotificationHandler.currentlistenrs = null;
        com.obsatra.handler.VNotificationHandler.listener = null;
    }

    /** Opens the launcher (with a saved number, or none) and returns the screen it goes on to. */
    Intent startApp(String msisdn) {
        return startApp(msisdn, new Intent());
    }

    Intent startApp(String msisdn, Intent launch) {
        // A null number leaves the preferences untouched, so the launcher behaves as for a user
        // with no saved number.
        if (msisdn != null) app.getSharedPreferences("MOBILE", 0).edit().putString("phoneNumber", msisdn).commit();
        final Activity splash = Robolectric.buildActivity(ActKarbonnSplash.class, launch).setup().get();
        // The splash starts its next screen only after its own work, so this polls until
        // getNextStartedActivity stops returning null.
        return waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }

    /** The home screen a known user reaches from the launcher, once its first tab shows the server's content. */
    ActAptifun openHome(String msisdn) {
        Intent next = startApp(msisdn);
        assertEquals(ActAptifun.class.getName(), next.getComponent().getClassName());
        final ActAptifun home = Robolectric.buildActivity(ActAptifun.class, next).setup().visible().get();
        waitFor(() -> texts(home).contains("Top Hits"));
        return home;
    }

    /** Polls (running the main looper) until the value is non-null and not false; fails after 15 s. */
    static <T> T waitFor(Callable<T> value) {
        try {
            // Checks every 20 ms for up to 15000 ms, which is about 750 rounds, idling the main
            // looper each time so posted work runs.
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
                T v = value.call();
                // Treating FALSE like null lets boolean conditions be passed; such a condition
                // returns TRUE once it holds.
                if (v != null && !Boolean.FALSE.equals(v)) return v;
            }
        } catch (Exception e) {
            // Exceptions from the condition or from sleep become test failures rather than checked
            // exceptions.
            throw new AssertionError(e);
        }
        fail("timed out");
        // Never reached, because fail throws; it is only there to satisfy the return type.
        return null;
    }

    /** The texts shown (visible TextViews) in an activity's window. */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    static List<String> texts(View view) {
        return texts(view, new ArrayList<String>());
    }

    /** The shown TextView with this text, or null. */
    static View find(View view, String text) {
        // isShown also needs every ancestor to be visible. The search is depth-first, so the first
        // match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the shown text's nearest clickable view. */
    static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
