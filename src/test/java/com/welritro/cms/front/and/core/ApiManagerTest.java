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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    static final String HOME = "{\"tabs\":[{\"text\":\"Home\",\"mlink\":\"tab=home\"}],"
            + "\"menu\":[{\"text\":\"Profile\",\"items\":[{\"text\":\"My Account\",\"iconid\":9,\"dlink\":\"acct\",\"mlink\":\"m\"}]}],"
            + "\"user\":{\"isfree\":false,\"inactlic\":\"\",\"actlic\":\"L1\",\"uname\":\"Ann\"},"
            + "\"subdetails\":{\"state\":\"1\",\"submsg\":\"Subscribed\"},"
            + "\"licencegroup\":[{\"lkey\":\"L1\",\"promote\":\"true\",\"text\":\"Go premium\"}],\"wishlist\":[42],"
            + "\"categories\":[{\"disptype\":\"scroller\",\"name\":\"Top\",\"items\":[{\"contentid\":\"42\",\"name\":\"Song\","
            + "\"ctype\":\"music\",\"fname\":\"a/b.mp3\",\"layouttype\":\"9\"}]}]}";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private LocalCms cms;

    @After
    public void stop() {
        cms.server.stop(0);
    }

    @Test
    public void homeResponseFillsItemsTabsMenuAndUserState() throws Exception {
        cms = new LocalCms();
        cms.reply = HOME;
        ApiManager api = LocalCms.freshApiManager(activity);

        ArrayList<Item> groups = api.fetchTabs("", "tab=home", "0");

        assertTrue(cms.requests.get(0).endsWith("&act=tabs&subtype=&cgr=0&loaded=0&tab=home"));
        assertTrue(groups.get(0) instanceof Video);
        Item song = groups.get(0).children.get(0);
        assertEquals("42", song.label);
        assertEquals("a_b.mp3", song.region);
        assertEquals(9, song.count);
        assertTrue(api.isInWishlist("42"));
        assertEquals("Home", ApiManager.tabs.get(0).title);
        assertEquals("tab=home", ApiManager.tabs.get(0).category);
        assertEquals("Profile", ApiManager.menuSections.get(0).groupName);
        assertEquals(9, ApiManager.menuSections.get(0).children.get(0).type);
        assertEquals("acct", AppSession.campaignId);
        assertEquals("L1", AppSession.timezone);
        assertEquals("Ann", AppSession.config.name);
        assertEquals("1", ApiManager.subscriptionDetails.status);
        assertEquals("true", ApiManager.licenceGroups.get("L1").enabled);
    }

    @Test
    public void tabsComeFromTheSavedCopyOffline() throws Exception {
        cms = new LocalCms();
        cms.reply = HOME;
        ApiManager api = LocalCms.freshApiManager(activity);
        api.fetchTabsOrCache("", "tab=home", activity);

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ArrayList<Item> groups = api.fetchTabsOrCache("", "tab=home", activity);

        assertEquals(1, cms.requests.size());
        assertEquals("42", groups.get(0).children.get(0).label);
    }

    @Test
    public void articleOpensOnlyWithALicence() throws Exception {
        cms = new LocalCms();
        Item article = new Item();
        article.label = "8";
        article.imageUrl = "article";
        article.link = "News";
        article.caption = "L1";
        AppSession.carrier = AppSession.timezone = "";
        ApiManager.openContent(article, activity);
        assertEquals(ActUserCGPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AppSession.timezone = "L1";
        ApiManager.openContent(article, activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActArticleScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals("8", ((ContentRequest) opened.getSerializableExtra("CONTENT_WIDGET")).itemId);
        assertEquals("News", ((Item) opened.getSerializableExtra("CONTENT_PARENT_WIDGET")).link);
    }
}
