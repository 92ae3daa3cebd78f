/*
 * Drives the home screen ActAptifun end to end under Robolectric. Each test stores a number,
 * starts the launcher through startApp or openHome, and builds the activity the launcher routes
 * to. It then clicks views and polls with waitFor until the content served by cms appears. Tests
 * that need subscriber content call cms.subscribe before opening home, because that state is read
 * during the first load. The private helpers answer and popupOption act on the latest dialog or
 * popup, so each must be called right after the click that opens it.
 */
package com.welritro.cms.front.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.PlaylistManager;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.FileDownloader;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.subscription.ActUserCGPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher and the home screen, driven as a user does, against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class ActAptifunTest extends HomeTestBase {

    /**
     * The tab titles and group names are collected from every visible TextView in the window, so
     * they match whether they sit in the tab strip or in the first tab's list, and their order is
     * not checked.
     */
    @Test
    public void knownNumberOpensHomeWithTheServersTabsAndGroups() {
        ActAptifun home = openHome(MSISDN);
        assertTrue(texts(home).containsAll(java.util.Arrays.asList("Home", "Music", "Videos", "More", "Top Hits", "Albums")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.get_econet_premium).getVisibility()); // not subscribed
        // the next start uses the saved configuration and goes straight home
        assertEquals(ActAptifun.class.getName(), startApp(MSISDN).getComponent().getClassName());
    }

    /**
     * Switching away and back must not append the first tab's rows a second time. The row count
     * taken before the switch is the reference.
     */
    @Test
    public void returningToTheFirstTabShowsItsListOnce() throws Exception {
        ActAptifun home = openHome(MSISDN);
        RecyclerView list = home.findViewById(R.id.n_sh_fragment_quiltView);
        int rows = list.getAdapter().getItemCount();
        clickText(home, "Music");
        clickText(home, "Home");
        // waitFor cannot be used here because the expected state equals the starting one. Instead
        // the loop runs the main looper for a fixed 2 s, so any late reload lands before the count
        // is compared.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /**
     * The banner's label reads Daily plan only once the licence groups have arrived, so the click
     * waits for that. The consent page is then handed a reply that refuses payment, and home must
     * show the failure message while the banner stays visible.
     */
    @Test
    public void premiumBannerOpensTheConsentPageWhoseRefusedPaymentTheHomeScreenReports() throws Exception {
        ActivityController<ActAptifun> controller = Robolectric.buildActivity(ActAptifun.class, startApp(MSISDN)).setup().visible();
        final ActAptifun home = controller.get();
        waitFor(() -> ((TextView) home.findViewById(R.id.get_econet_premium_text)).getText().toString().equals("Daily plan")); // the promoted licence group
        home.findViewById(R.id.get_econet_premium).performClick();
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActUserCGPage.class.getName(), consent.getComponent().getClassName());
        ActUserCGPage page = Robolectric.buildActivity(ActUserCGPage.class, consent).setup().get();
        // bridge feeds the consent page a JSON reply built for the subscribe URL of this number,
        // with null as the second argument. The next assertion expects that reply to close the
        // page.
        SubscriptionFlowTest.bridge(page, R.id.cgpage_image, SubscriptionFlowTest.pageJson(cms.root() + "/sub/subscribe?msisdn=" + MSISDN, null));
        assertTrue(page.isFinishing());
        // Pausing and resuming the controller plays the return to home. The check then polls for a
        // dialog whose window contains the failure text.
        controller.pause().resume();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Payment failed: no charge could be made."));
        assertEquals(View.VISIBLE, home.findViewById(R.id.get_econet_premium).getVisibility());
    }

    /**
     * With the number subscribed on the server before the first load, the banner is GONE, not
     * merely invisible.
     */
    @Test
    public void premiumBannerIsHiddenForASubscriber() throws Exception {
        cms.subscribe(MSISDN);
        ActAptifun home = openHome(MSISDN);
        assertEquals(View.GONE, home.findViewById(R.id.get_econet_premium).getVisibility());
    }

    /**
     * Group 2 of the drawer starts ActUserMyAccount with the server's account page as mlink. Child
     * 0 of group 0 puts an AlbumsListFragment into the container, and back removes it again.
     */
    @Test
    public void drawerOpensTheAccountPageAndASectionThatBackCloses() {
        final ActAptifun home = openHome(MSISDN);
        ExpandableListView list = home.findViewById(R.id.list_slidermenu);
        // getGroupView builds a row for group 2, and performItemClick needs its flat position,
        // derived from the packed group position. This way the list's own click handling runs as
        // it does for a tap.
        View account = list.getExpandableListAdapter().getGroupView(2, false, null, list); // the "My Account" group
        list.performItemClick(account, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 2);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ActUserMyAccount.class.getName(), opened.getComponent().getClassName());
        assertEquals(cms.root() + "/page/account", opened.getStringExtra("mlink"));
        // Group 0 is expanded first so that its child has a row in the flat list to click.
        list.expandGroup(0);
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list); // Browse > Home (tab=home)
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.albumslist_container) instanceof AlbumsListFragment
                && texts(home.findViewById(R.id.albumslist_container)).containsAll(java.util.Arrays.asList("Home", "Top Hits")));
        // Back pops the fragment, and idling the looper runs the pending transaction before the
        // container is checked to be empty.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(null, home.getSupportFragmentManager().findFragmentById(R.id.albumslist_container));
    }

    /**
     * Zzzz and Rain each have four characters, which is enough to run a search. Zzzz matches
     * nothing and Rain matches two items. Clearing the field drops below the minimum, and the
     * prompt is expected at once, without waiting.
     */
    @Test
    public void searchShowsMatchingItemsAndNoneForAQueryWithoutMatches() {
        final ActAptifun home = openHome(MSISDN);
        home.findViewById(R.id.btn_search).performClick();
        // The search field only exists after the button click, so it is polled for rather than
        // looked up once.
        final EditText input = waitFor(() -> (EditText) home.findViewById(R.id.editText));
        input.setText("Zzzz");
        waitFor(() -> texts(home).contains("No Results Found"));
        input.setText("Rain");
        waitFor(() -> texts(home).contains("Search Results for Rain"));
        assertTrue(texts(home).containsAll(java.util.Arrays.asList("Rain Dance", "Rain Dance (Live)")));
        // The check is scoped to the search results view, so the same title shown elsewhere in the
        // window does not count.
        assertFalse(texts(home.findViewById(R.id.n_screen_search_quiltview)).contains("Night Train"));
        input.setText("");
        assertTrue(texts(home).contains("Please Enter at least 4 characters"));
    }

    /**
     * The CONTENT_WIDGET extra on the launch intent carries a section and a group. The launcher
     * passes it on to home, which opens that group's list directly.
     */
    @Test
    public void deepLinkedSectionPagesInItsMoreItems() throws Exception {
        cms.subscribe(MSISDN);
        Intent next = startApp(MSISDN, new Intent().putExtra("CONTENT_WIDGET", "section=contentlist&grp=tophits"));
        final ActAptifun home = Robolectric.buildActivity(ActAptifun.class, next).setup().visible().get();
        // Top Hits has 12 songs: the first page brings 10, the next page (here: its first row) Drum Talk and River Song
        waitFor(() -> texts(home.findViewById(R.id.albumslist_container)).containsAll(
                java.util.Arrays.asList("Sunrise in Harare", "Drum Talk")));
    }

    @Test
    public void seeAllOnASectionListsItsSongs() throws Exception {
        cms.subscribe(MSISDN);
        final ActAptifun home = openHome(MSISDN);
        // Climbs from the Top Hits title to the first ancestor that contains a See All text, so
        // the click hits that section's button and not another section's.
        View row = find(home.getWindow().getDecorView(), "Top Hits");
        while (find(row, "See All") == null) row = (View) row.getParent();
        find(row, "See All").performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.albumslist_container) instanceof AlbumsListFragment
                && texts(home.findViewById(R.id.albumslist_container)).containsAll(java.util.Arrays.asList("Top Hits", "Sunrise in Harare")));
    }

    /**
     * The album is opened and closed with back before its tile menu is used. Option 1 of the popup
     * must then start FileDownloader once per track of the album.
     */
    @Test
    public void downloadAllOnAnAlbumAlreadyOpenedDownloadsEachTrack() throws Exception {
        cms.subscribe(MSISDN);
        final ActAptifun home = openHome(MSISDN);
        clickText(home, "Harare Nights");
        waitFor(() -> texts(home.findViewById(R.id.albumslist_container)).contains("Night Train"));
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        popupOption(home, "Harare Nights", R.id.dotslayout_more, 1); // Download All
        java.util.Set<String> downloads = new java.util.TreeSet<>();
        waitFor(() -> {
            // Drains every service started since the last poll and keeps only the FileDownloader
            // starts. Each one carries its Item under CONTENT_WIDGET, and the test collects the
            // rating field of those items.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(FileDownloader.class.getName())) {
                    downloads.add(((Item) started.getSerializableExtra("CONTENT_WIDGET")).rating);
                }
            }
            return downloads.size() == 3;
        });
        // The TreeSet sorts and removes duplicates, so the string does not depend on the order of
        // the starts or on repeated starts.
        assertEquals("[m1, m2, m3]", downloads.toString());
    }

    /**
     * A downloaded song needs two things: a keystore record in the cache database, and a file
     * named by the record's extra field in the download directory. An empty file is enough.
     */
    @Test
    public void offlineTracksListsTheDownloadedSongs() throws Exception {
        final ActAptifun home = openHome(MSISDN);
        Item song = new Item();
        song.label = "m2";
        song.link = "Kumba Kwedu";
        song.extra = "m2.wav";
        ApiManager.getInstance(app).getCacheManager().saveKeystoreItem(song);
        // The directory path and the file name are joined with no separator, so getDownloadDir is
        // expected to end with one.
        File file = new File(com.StoragePaths.getDownloadDir(app) + "m2.wav");
        file.getParentFile().mkdirs();
        file.createNewFile();
        home.findViewById(R.id.offline_btn).performClick();
        waitFor(() -> texts(home.findViewById(R.id.albumslist_container)).containsAll(
                java.util.Arrays.asList("Offline Tracks", "Kumba Kwedu")));
    }

    @Test
    public void playlistIsCreatedFilledRenamedAndDeleted() throws Exception {
        cms.subscribe(MSISDN);
        final ActAptifun home = openHome(MSISDN);
        Item song = new Item();
        song.label = "m3";
        song.link = "Night Train";
        PlaylistManager.addToPlaylist(home, new ArrayList<Item>(Collections.singletonList(song)));
        // With no playlists yet, item 0 of the dialog that addToPlaylist shows is the create
        // entry, and it opens the name prompt that answer fills.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Create New Playlist" (no playlists yet)
        answer("Road Trip");
        clickText(home, "My Playlists"); // the tile on the home tab opens the playlists
        waitFor(() -> texts(home).contains("Road Trip"));
        // The stored playlist is read directly: its first child must carry the song's link.
        assertEquals("Night Train", ApiManager.getInstance(app).getPlaylists().get(0).children.get(0).link);
        // Options 2 and 3 of the playlist tile's popup are Edit and Remove. Each result is polled
        // for, because the tiles redraw only as the looper runs.
        popupOption(home, "Road Trip", R.id.moredetails, 2); // Edit
        answer("Long Trip");
        waitFor(() -> texts(home).contains("Long Trip"));
        popupOption(home, "Long Trip", R.id.moredetails, 3); // Remove
        // Either the empty-list message or the vanished title ends the wait. The database check
        // that follows confirms the removal.
        waitFor(() -> texts(home).contains("No playlists available!") || !texts(home).contains("Long Trip"));
        assertTrue(ApiManager.getInstance(app).getPlaylists().isEmpty());
    }

    /** Types a name into the latest dialog's text field and confirms it. */
    private static void answer(String name) {
        // Assumes the latest dialog is an AlertDialog whose custom view is the EditText, as in the
        // playlist name prompts.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        // The positive button applies the name, and idling runs whatever that posts to the main
        // looper.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens a tile's menu (its button's id) and picks an option of the popup it shows. */
    private void popupOption(ActAptifun home, String tile, int button, int option) throws Exception {
        // Climbs from the tile's text to the first ancestor holding the menu button id, so the
        // same button id in another row is not picked.
        View row = find(home.getWindow().getDecorView(), tile);
        while (row.findViewById(button) == null) row = (View) row.getParent();
        row.findViewById(button).performClick();
        // Only a popup that is showing is accepted, so one left over from an earlier menu does not
        // end the wait.
        PopupWindow popup = waitFor(() -> {
            PopupWindow latest = shadowOf(app).getLatestPopupWindow();
            return latest != null && latest.isShowing() ? latest : null;
        });
        ListView list = popup.getContentView().findViewById(R.id.popuplist);
        // The option's row is built from the adapter and passed with its index as both position
        // and id, as ListView does for a tap.
        list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
        ShadowLooper.idleMainLooper();
    }
}
