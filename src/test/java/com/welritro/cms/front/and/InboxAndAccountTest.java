/*
 * Tests the inbox, profile, account and web pages by building each activity directly with the
 * extras it reads, after storing notifications in the cache database or setting fields on
 * AppSession and AppStrings. unsubscribe drives the account page's button and returns the page's
 * result intent. myAccountUnsubscribesAndReturnsTheOutcome calls it twice, first for the
 * configured number and then for one the server never subscribed.
 */
package com.welritro.cms.front.and;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.ContentDatabase;
import com.welritro.cms.front.and.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The notifications inbox and the account pages. */
@RunWith(RobolectricTestRunner.class)
public class InboxAndAccountTest extends OtherScreensSupport {

    /**
     * label takes the id, imageUrl is app, link the title, and footer the section link opened on a
     * tap. thumbnail gets the same fixed value for every notification.
     */
    static Item notification(String id, String title, String mlink) {
        Item item = new Item();
        item.label = id;
        item.imageUrl = "app";
        item.link = title;
        item.footer = mlink;
        item.thumbnail = "Tap to read_XVX_Mar, 4 , 2026";
        return item;
    }

    @Test
    public void inboxListsNotificationsNewestFirstAndATapOpensTheContent() throws Exception {
        ContentDatabase db = ApiManager.getInstance(app).getCacheManager();
        db.saveNotification(notification("7", "Welcome", ""));
        // Only the second notification has a section link, so it is the one whose tap opens a
        // screen.
        db.saveNotification(notification("8", "New answers", "section=single&cid=q1"));
        final ActHandleNotification inbox = Robolectric.buildActivity(ActHandleNotification.class,
                new Intent().putExtra("source", "notifications")).setup().get();
        ListView list = inbox.findViewById(R.id.notification_list);
        // The notification saved later is listed first, so id 8 sits at position 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("New answers", ((Item) list.getAdapter().getItem(0)).link);
        shadowOf(list).performItemClick(0);
        // The tap records a view, so the first entry that getNotifications returns now has views
        // equal to 1.
        assertEquals("1", db.getNotifications().get(0).views);
        // The FAQ screen starts only after its content is fetched from the server, so the started
        // intent is polled for before next builds it.
        waitFor(() -> shadowOf(inbox).peekNextStartedActivity() != null);
        ActFaqScreen faq = next(inbox, ActFaqScreen.class);
        assertEquals("How do I subscribe?", ((TextView) faq.findViewById(R.id.question_txt)).getText().toString());
    }

    @Test
    public void profileShowsTheUser() {
        // The name comes from AppSession.config. The email is set too but is not asserted.
        AppSession.config.name = "Chipo";
        AppSession.config.email = "chipo@example.com";
        ActCustomProfileScreenActivity profile = Robolectric.buildActivity(ActCustomProfileScreenActivity.class,
                new Intent().putExtra("title", "My Profile")).setup().get();
        assertEquals("My Profile", profile.getTitle().toString());
        assertEquals("Chipo", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("263771234567", ((TextView) profile.findViewById(R.id.profile_phone)).getText().toString());
    }

    /**
     * Builds the account page with the server's account URL, taps unsubscribe and waits until the
     * page finishes. RESULT_OK is required in both outcomes, and the outcome itself travels in the
     * status and msg extras.
     */
    Intent unsubscribe() throws Exception {
        final Activity account = Robolectric.buildActivity(ActUserMyAccount.class,
                new Intent().putExtra("title", "My Account").putExtra("mlink", cms.root() + "/page/account")).setup().get();
        account.findViewById(R.id.account_unsubscribe).performClick();
        waitFor(account::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        return shadowOf(account).getResultIntent();
    }

    @Test
    public void myAccountUnsubscribesAndReturnsTheOutcome() throws Exception {
        // The unsubscribe endpoint is pointed at cms before the first call.
        AppStrings.unsubUrl = cms.root() + "/sub/unsub?";
        Intent done = unsubscribe();
        assertEquals("success", done.getStringExtra("status"));
        assertEquals("You are unsubscribed.", done.getStringExtra("msg"));
        AppSession.appKey = "263770000000";   // a number that never subscribed
        // With appKey changed, the second request carries a number with no subscription, so the
        // server answers fail.
        Intent again = unsubscribe();
        assertEquals("fail", again.getStringExtra("status"));
        assertEquals("No active subscription.", again.getStringExtra("msg"));
    }

    @Test
    public void webPageShowsItsUrlUnderItsTitle() {
        String url = cms.root() + "/page/help";
        // CONTENT_URL and CONTENT_TITLE are the extras the page reads. The WebView's last loaded
        // URL must be the exact string passed in.
        ActWebviewAboutUs page = Robolectric.buildActivity(ActWebviewAboutUs.class,
                new Intent().putExtra("CONTENT_URL", url).putExtra("CONTENT_TITLE", "Help")).setup().get();
        assertEquals("Help", page.getTitle().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.content_webview)).getLastLoadedUrl());
    }
}
