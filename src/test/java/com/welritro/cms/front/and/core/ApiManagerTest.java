/*
 * Exercises ApiManager against a CmsServer started on port 0 before each test, with AppStrings
 * pointed at it and the server stopped and AppSession.appKey cleared afterwards. ApiManager keeps
 * a static instance, so freshApiManager clears it through reflection and builds a new one on the
 * given context. Tests cover filling items, tabs, menu and user state from the home response,
 * skipping an entry of an unknown display type, reading tabs from the saved copy offline, and
 * opening an article only with a licence.
 */
package com.welritro.cms.front.and.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welritro.cms.front.and.ActArticleScreen;
import com.welritro.cms.front.and.model.ContentRequest;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.and.model.Video;
import com.welritro.cms.front.subscription.ActUserCGPage;

import com.welritro.cms.stub.CmsServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    static final String MSISDN = "263771234567";
    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private CmsServer cms;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl then carries the chosen one.
        cms = CmsServer.start(0);
        AppStrings.baseUrl = cms.baseUrl();
        AppStrings.apiPath = "/mod_cms/api";
    }

    @After
    public void stop() {
        cms.stop();
        AppSession.appKey = "";
    }

    /** The ApiManager of this test's application (the singleton outlives a test). */
    public static ApiManager freshApiManager(Context context) {
        ReflectionHelpers.setStaticField(ApiManager.class, "instance", null);
        return ApiManager.getInstance(context);
    }

    @Test
    public void homeResponseFillsItemsTabsMenuAndUserState() throws Exception {
        cms.subscribe(MSISDN);
        AppSession.appKey = MSISDN;
        Item liked = new Item();
        liked.label = "m2";
        // The wishlist is toggled on one fresh manager and checked through a second one, so
        // isInWishlist("m2") below shows the entry was kept beyond the first instance.
        assertTrue(freshApiManager(activity).toggleWishlist(liked));
        ApiManager api = freshApiManager(activity);

        // Besides the returned groups, the results land in ApiManager's static tabs, menuSections,
        // subscriptionDetails and licenceGroups and in AppSession, all of which are read below.
        ArrayList<Item> groups = api.fetchTabs("", "tab=home", "0");
        assertTrue(api.fetchUserStatus(activity));

        assertTrue(groups.get(1) instanceof Video);
        // The home response's second group is a Video whose first child is song m1, with its file
        // name in region and 9 in count.
        Item song = groups.get(1).children.get(0);
        assertEquals("m1", song.label);
        assertEquals("m1.wav", song.region);
        assertEquals(9, song.count);
        assertTrue(api.isInWishlist("m2"));
        assertEquals("Home", ApiManager.tabs.get(0).title);
        assertEquals("tab=home", ApiManager.tabs.get(0).category);
        assertEquals("Profile", ApiManager.menuSections.get(1).groupName);
        assertEquals(9, ApiManager.menuSections.get(1).children.get(0).type);
        assertEquals(cms.root() + "/page/account", AppSession.campaignId);
        assertEquals("MUSIC", AppSession.timezone);
        assertEquals(MSISDN, AppSession.config.name);
        assertEquals("1", ApiManager.subscriptionDetails.status);
        assertEquals("true", ApiManager.licenceGroups.get("MUSIC").enabled);
    }

    @Test
    public void entriesAfterOneOfAnUnknownDisplayTypeAreStillRead() throws Exception {
        // The first entry's "list" display type is the unknown one; both parsers must skip it yet
        // still read the group after it, with its name in link.
        JSONArray entries = new JSONArray("[{\"disptype\":\"list\",\"name\":\"Old\"},{\"disptype\":\"group\",\"name\":\"Road Trip\"}]");
        ApiManager api = freshApiManager(activity);
        for (ArrayList<Item> parsed : Arrays.asList(api.parseContentArray(entries), api.parseCategoryArray(entries))) {
            assertEquals(1, parsed.size());
            assertEquals("Road Trip", parsed.get(0).link);
        }
    }

    @Test
    public void tabsComeFromTheSavedCopyOffline() throws Exception {
        ApiManager api = freshApiManager(activity);
        // The first call runs online; clearing the active network then makes the second call read
        // the copy the first one saved.
        api.fetchTabsOrCache("", "tab=home", activity);

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ArrayList<Item> groups = api.fetchTabsOrCache("", "tab=home", activity);

        assertEquals("m1", groups.get(0).children.get(0).label);
    }

    @Test
    public void articleOpensOnlyWithALicence() throws Exception {
        Item article = new Item();
        article.label = "8";
        article.imageUrl = "article";
        article.link = "News";
        article.caption = "MUSIC";
        AppSession.appKey = "263779999999"; // a number the server has never subscribed
        // The status fetch succeeds, but without a subscription openContent sends the user to
        // ActUserCGPage instead of the article.
        assertTrue(freshApiManager(activity).fetchUserStatus(activity));
        ApiManager.openContent(article, activity);
        assertEquals(ActUserCGPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After the server subscribes the number, refreshing status on the same instance is enough
        // for openContent to start ActArticleScreen with the article's id and the article as
        // parent.
        cms.subscribe(AppSession.appKey);
        assertTrue(ApiManager.getInstance(activity).fetchUserStatus(activity));
        ApiManager.openContent(article, activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActArticleScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals("8", ((ContentRequest) opened.getSerializableExtra("CONTENT_WIDGET")).itemId);
        assertEquals("News", ((Item) opened.getSerializableExtra("CONTENT_PARENT_WIDGET")).link);
    }
}
