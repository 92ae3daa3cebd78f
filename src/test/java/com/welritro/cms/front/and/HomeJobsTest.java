/*
 * Tests the home screen's own jobs after openHome: the unread badge counted from notifications in
 * the cache database, a reload offered on a connectivity broadcast, an upgrade dialog when the
 * server reports a higher latest version, and the exit question on back. The helpers find a button
 * by its exact text anywhere in a dialog's view tree and tap it. They then idle the looper, so the
 * dialog's outcome is handled before the next assertion.
 */
package com.welritro.cms.front.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.ContentDatabase;
import com.welritro.cms.front.and.core.FileDownloader;
import com.welritro.cms.front.and.model.Item;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's own jobs: the unread badge, reload on network change, the upgrade offer and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends HomeTestBase {

    @Test
    public void bellShowsTheUnreadCountAndOpensTheInbox() throws Exception {
        ContentDatabase db = ApiManager.getInstance(app).getCacheManager();
        Item note = new Item();
        // One Item is reused and saved three times, with only its label changed between calls.
        for (String id : new String[] {"n1", "n2", "n3"}) {
            note.label = id;
            db.saveNotification(note);
        }
        // updateNotification takes a map of keys to values. Setting status 1 for contentid n1
        // marks that one read, leaving the other two counted.
        HashMap<String, String> read = new HashMap<>();
        read.put("contentid", "n1");
        read.put("status", "1");
        db.updateNotification(read);
        ActAptifun home = openHome(MSISDN);
        TextView badge = home.findViewById(R.id.notification_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString()); // n2 and n3 are unread
        home.findViewById(R.id.btn_notifications).performClick();
        Intent inbox = shadowOf(home).getNextStartedActivity();
        assertEquals(ActHandleNotification.class.getName(), inbox.getComponent().getClassName());
        assertEquals("notifications", inbox.getStringExtra("source"));
    }

    @Test
    public void networkComingBackOffersAReloadThatFetchesTheContentAgain() throws Exception {
        final ActAptifun home = openHome(MSISDN);
        // The banner starts visible because the number is not yet subscribed on the server.
        assertEquals(View.VISIBLE, home.findViewById(R.id.get_econet_premium).getVisibility());
        cms.subscribe(MSISDN); // changed on the server since the first load: only a reload shows it
        // The CONNECTIVITY_ACTION broadcast reaches home's receiver. Idling delivers it and shows
        // the dialog whose Reload button fetches the content again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        click(ShadowDialog.getLatestDialog(), "Reload");
        waitFor(() -> home.findViewById(R.id.get_econet_premium).getVisibility() == View.GONE
                && texts(home).contains("Top Hits"));
    }

    /**
     * Editing the server's data JSON by reflection makes it advertise version 2. openHome then
     * leaves the upgrade offer as the latest dialog, and its positive button starts FileDownloader
     * with the APK's URL under REMOTE_PATH.
     */
    @Test
    public void olderAppIsOfferedTheUpgradeAndOkDownloadsIt() throws Exception {
        ((JSONObject) ReflectionHelpers.getField(cms, "data")).put("latestversioncode", 2); // the manifest's versionCode is 1
        openHome(MSISDN);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of this App is available. Do you wish to upgrade?", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), download.getComponent().getClassName());
        assertEquals(cms.root() + "/files/buddybeatz.apk", download.getStringExtra("REMOTE_PATH"));
    }

    @Test
    public void backAsksBeforeExitingAndYesFinishes() {
        ActAptifun home = openHome(MSISDN);
        // The first back is answered NO and home keeps running. The second back shows the same
        // question, and YES finishes the activity.
        home.onBackPressed();
        click(ShadowDialog.getLatestDialog(), "NO");
        assertFalse(home.isFinishing());
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("Do you want to exit?"));
        click(ask, "YES");
        assertTrue(home.isFinishing());
    }

    /** Taps the button of a shown dialog that carries the text. */
    private static void click(Dialog dialog, String text) {
        // The dialog must be showing, and performClick must report that a listener ran, so a
        // button without a handler fails the test.
        assertTrue(dialog.isShowing());
        assertTrue(findButton(dialog.getWindow().getDecorView(), text).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * A depth-first search that returns the first Button whose text matches exactly. Plain
     * TextViews are skipped, and null means no match.
     */
    private static View findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
