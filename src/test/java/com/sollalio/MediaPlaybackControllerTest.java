/*
 * Drives the singleton player through MediaPlaybackController on Robolectric's main looper. Each
 * test starts from initPlayer and ends with stopPlayer. Tracks are local URLs whose duration and
 * preparation time are registered with ShadowMediaPlayer, and time moves only through idle.
 * queue() joins the media ids of the playlist into one string, so a whole order is checked with
 * one assertEquals.
 */
package com.sollalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welritro.cms.front.and.SongActionPopup;
import com.welritro.cms.front.and.model.Item;

import dm.audiostreamer.AudioPlayer;
import dm.audiostreamer.MediaMetaData;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The player behind MediaPlaybackController: play now, the queue operations and the transport. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh player on this test's application, with the app's settings. */
    public static void initPlayer(Application app) {
        // Clears AudioPlayer's static instance field by reflection before initialize runs, so no
        // player from an earlier test is left in that field.
        ReflectionHelpers.setStaticField(AudioPlayer.class, "instance", null);
        MediaPlaybackController.initialize(app);
    }

    /** A 5 s track that the host's MediaPlayer prepares in 10 ms. */
    public static MediaMetaData track(String id) {
        // The URL is the key for the media info registered on the next line, and each id gives a
        // distinct entry.
        String url = "http://127.0.0.1:9/" + id + ".wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 10));
        return new MediaMetaData(id, "Title " + id, "Artist " + id, url, "", "", "", "", "", "", true, "", "", null, false);
    }

    static ArrayList<MediaMetaData> tracks(String... ids) {
        ArrayList<MediaMetaData> list = new ArrayList<>();
        for (String id : ids) list.add(track(id));
        return list;
    }

    public static void idle(long ms) {
        // idleFor advances the main looper's clock by ms and runs whatever falls due in that time,
        // so the 10 ms preparation and the track ends happen only inside these calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String queue() {
        StringBuilder ids = new StringBuilder();
        for (MediaMetaData t : MediaPlaybackController.getPlaylist(true)) ids.append(t.getMediaId());
        return ids.toString();
    }

    @Before
    public void setUp() {
        initPlayer(app);
    }

    /** Picks an option of the song popup (the app's menu for a track) for the given items. */
    static void popup(FragmentActivity activity, String option, String... ids) {
        ArrayList<Item> items = new ArrayList<>();
        for (String id : ids) {
            Item item = new Item();
            item.label = id;
            item.link = "Title " + id;
            // sort carries the URL that track(id) builds, which also registers the media info for
            // it.
            item.sort = track(id).getUrl();
            items.add(item);
        }
        View anchor = activity.findViewById(android.R.id.content);
        SongActionPopup.showPopup(activity, new String[] {option}, new Integer[] {com.econet.musicplayer.R.drawable.ic_add_play}, null, items, anchor, null);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) window.getContentView().findViewById(com.econet.musicplayer.R.id.popuplist);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @After
    public void stopPlayer() {
        MediaPlaybackController.stopPlayer(null, false); // the player is a singleton: later tests start without a queue
    }

    @Test
    public void songPopupPlaysAndQueuesInOrder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        popup(activity, "play", "a", "b");
        popup(activity, "Play Next", "c", "d");
        popup(activity, "Add To Queue", "e");
        idle(100);
        // play starts a with b after it. Play Next puts c and d right after the current a. Add To
        // Queue appends e at the end. The result is a c d b e.
        assertEquals("acdbe", queue());
        assertTrue(MediaPlaybackController.isPlaying());
        assertEquals("Title a", MediaPlaybackController.getTitle());
        // Moving index 4 (e) to index 0 shifts the playing a from 0 to 1, and getPosition reports
        // that.
        MediaPlaybackController.moveTrack(4, 0);
        assertEquals("eacdb", queue());
        assertEquals(1, MediaPlaybackController.getPosition());
        // Removing the playing track at index 1 moves playback to the track that is now at 1,
        // which is c, and playback goes on.
        MediaPlaybackController.removeTrack(1);
        idle(100);
        assertEquals("ecdb", queue());
        assertEquals("Title c", MediaPlaybackController.getTitle());
        assertTrue(MediaPlaybackController.isPlaying());
    }

    @Test
    public void nextPreviousSeekRepeatAndShuffle() {
        MediaPlaybackController.replaceTracks(app, tracks("a", "b", "c"));
        idle(100);
        MediaPlaybackController.skipNext();
        idle(100);
        assertEquals("Title b", MediaPlaybackController.getTitle());
        MediaPlaybackController.skipPrevious();
        idle(100);
        assertEquals("Title a", MediaPlaybackController.getTitle());
        MediaPlaybackController.setSeekPosition(3000);
        idle(10);
        assertTrue(MediaPlaybackController.getPositionMillis() >= 3000);
        MediaPlaybackController.togglePlayback();
        idle(1000);
        assertFalse(MediaPlaybackController.isPlaying());
        // A 1000 ms idle while paused leaves the position within 100 ms of the 3000 ms seek, so
        // playback time did not advance.
        assertTrue(MediaPlaybackController.getPositionMillis() < 3100);
        // Resuming at about 3000 ms leaves roughly 2000 ms of a's 5000 ms, so the 2500 ms idle
        // below runs past its end.
        MediaPlaybackController.togglePlayback();
        idle(2500);   // a ends, b follows
        assertEquals("Title b", MediaPlaybackController.getTitle());
        MediaPlaybackController.skipNext();
        idle(6000);   // c, the last, ends: playback stops there
        assertEquals("Title c", MediaPlaybackController.getTitle());
        assertFalse(MediaPlaybackController.isPlaying());
        // With repeat on, skipNext from the last track, c, wraps round to a and plays it.
        MediaPlaybackController.toggleRepeat();
        assertTrue(MediaPlaybackController.isRepeat());
        MediaPlaybackController.skipNext();
        idle(100);
        assertEquals("Title a", MediaPlaybackController.getTitle());
        assertTrue(MediaPlaybackController.isPlaying());
        MediaPlaybackController.toggleShuffle();
        assertTrue(MediaPlaybackController.isShuffle());
        // Under shuffle, each of five skips must give a title different from the one before; the
        // exact order drawn is not asserted.
        for (int i = 0; i < 5; i++) {
            String before = MediaPlaybackController.getTitle();
            MediaPlaybackController.skipNext();
            assertNotEquals(before, MediaPlaybackController.getTitle());
        }
    }
}
