/*
 * Drives several screens under Robolectric using app, cms, next, waitFor and caller inherited from
 * OtherScreensSupport. One test stores a finished download in ContentDatabase with a real file,
 * opens the store list from the home menu and deletes the row through its confirm dialog. Another
 * puts an item in FileDownloader.downloadQueue and expects back to show a warning. The widget test
 * builds banners through BannerWidgetService on separate threads and taps the title, and the last
 * two check that the music menu opens the player on the queued track and that a category row opens
 * home on its section.
 */
package com.welritro.cms.front.and;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.StoragePaths;
import com.sollalio.MediaPlaybackController;
import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.ContentDatabase;
import com.welritro.cms.front.and.core.FileDownloader;
import com.welritro.cms.front.and.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import dm.audiostreamer.MediaMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second home screen's menus ("My Store", music player), back key and category rows, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class MyStoreAndWidgetTest extends OtherScreensSupport {


    @Test
    public void myStoreListsADownloadAndDeletesIt() throws Exception {
        // label "m1" is the id that the contentID key in the status map below refers to; link is
        // the title the row shows, and extra is the file name created below.
        ContentDatabase db = ApiManager.getInstance(app).getCacheManager();
        Item song = new Item();
        song.label = "m1";
        song.link = "Harare Nights";
        song.imageUrl = "music";
        song.extra = "m1.wav";
        db.saveKeystoreItem(song);
        HashMap<String, String> completed = new HashMap<String, String>();
        completed.put("contentID", "m1");
        completed.put("downloadStatus", "2");
        // updateKeystore finds the row by contentID and sets downloadStatus 2 before the store
        // screen opens.
        db.updateKeystore(completed);
        File file = new File(StoragePaths.getDownloadDir(app) + "m1.wav");
        // createNewFile returns false for an existing file, so a leftover copy fails here instead
        // of hiding a deletion that did not happen.
        assertTrue(file.createNewFile());

        ActMainKScreen home = Robolectric.buildActivity(ActMainKScreen.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_video_folder);
        ActPlayList store = next(home, ActPlayList.class);
        final ListView list = store.findViewById(R.id.n_screen_mycontent_listview);
        // The list fills asynchronously; waitFor polls until it has a row.
        waitFor(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Harare Nights", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.findViewById(R.id.btn_delete).performClick();
        // Confirms the delete; idleMainLooper then runs the work posted to the main looper before
        // the file, the list and the empty-list text are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No Items found", ((TextView) store.findViewById(R.id.n_screen_mycontent_textview)).getText().toString());
        // The download record stays in the database with status 4 in comments after the delete.
        assertEquals(4, db.getDownloads().get(0).comments);
    }

    @Test
    public void backOnTheSecondHomeScreenWarnsOfARunningDownload() {
        Item running = new Item();
        running.comments = 1;
        // The queued entry has comments 1 and goes in before the activity is built, so it is
        // present when back is pressed.
        FileDownloader.downloadQueue.put("m2", running);
        ActMainKScreen home = Robolectric.buildActivity(ActMainKScreen.class).setup().get();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Hi! You have active downloads"));
    }

    @Test
    public void widgetShowsTheServersBannerAndItsTitleOpensTheApp() throws Exception {
        // commit writes synchronously, so the CmsServer base URL is stored before the widget code
        // reads the "SERVER" preferences.
        app.getSharedPreferences("SERVER", 0).edit().putString("baseUrl", cms.baseUrl()).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates one widget of the provider with the banner layout and keeps its id for the
        // service intent and for the tap below.
        int id = widgets.createWidgets(BannerWidgetProvider.class, R.layout.other_banner_widget, 1)[0];

        Intent intent = new Intent(app, BannerWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        final RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(BannerWidgetService.class).onGetViewFactory(intent);
        final RemoteViews[] banner = new RemoteViews[1];
        // getViewAt runs off the test thread; waitFor polls until that thread ends, and the
        // one-element array carries the result out of the lambda.
        Thread loader = new Thread(() -> banner[0] = factory.getViewAt(0));
        loader.start();
        waitFor(() -> !loader.isAlive());
        ImageView image = banner[0].apply(app, new FrameLayout(app)).findViewById(R.id.n_banner_img);
        // The banner's image view must hold a decoded bitmap 200 pixels wide, and building through
        // buildBanner must give the same.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        Thread builder = new Thread(() -> banner[0] = ((BannerWidgetFactory) factory).buildBanner(0));
        builder.start();
        waitFor(() -> !builder.isAlive());
        image = banner[0].apply(app, new FrameLayout(app)).findViewById(R.id.n_banner_img);
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // The tap starts an activity asynchronously, so waitFor peeks at the started-activity
        // queue before the component name is read.
        widgets.getViewFor(id).findViewById(R.id.banner_widget_title).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ActKarbonnSplash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicMenuOpensThePlayerOnTheCurrentTrack() {
        MediaPlaybackController.initialize(app);
        // Registers a 2000 ms duration for the track's URL so the shadow player can prepare it
        // once replaceTracks queues it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cms.root() + "/media/m1.wav"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ArrayList<MediaMetaData> tracks = new ArrayList<MediaMetaData>();
        tracks.add(new MediaMetaData("m1", "Harare Nights", "Tendai M", cms.root() + "/media/m1.wav", "", "", "", "hello", "",
                "sseemore", false, "", "m1.wav", new Item(), false));
        MediaPlaybackController.replaceTracks(app, tracks);
        ActMainKScreen home = Robolectric.buildActivity(ActMainKScreen.class).setup().get();
        // The music menu must start ActMusicPlayer showing the queued track's title.
        shadowOf(home).clickMenuItem(R.id.menu_music);
        ActMusicPlayer player = next(home, ActMusicPlayer.class);
        assertEquals("Harare Nights", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
    }

    @Test
    public void categoryRowShowsItsNameAndOpensHomeOnItsSection() {
        Activity activity = caller();
        ArrayList<String> categories = new ArrayList<String>();
        // Category entries are "id;name" strings: the row shows the name, and the click sends id
        // "3" as subname and the name as subHeading.
        categories.add("3;Gospel");
        View row = new CategoryAdapter(activity, categories).getView(0, null, null);
        assertEquals("Gospel", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActAptifun.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("subname"));
        assertEquals("Gospel", started.getStringExtra("subHeading"));
    }
}
