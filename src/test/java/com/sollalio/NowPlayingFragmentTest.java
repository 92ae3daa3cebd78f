/*
 * Checks under Robolectric that NowPlayingFragment shows the title and artist of the shared
 * player's current track and sends its favourite, download and add-to-playlist taps to the
 * listener given to setPlayerListener. It also checks that the panel moves on with its next button
 * and stops updating once removed. Player setup comes from MediaPlaybackControllerTest's helpers,
 * and stopPlayer clears the queue after each test.
 */
package com.sollalio;

import static com.sollalio.MediaPlaybackControllerTest.idle;
import static com.sollalio.MediaPlaybackControllerTest.initPlayer;
import static com.sollalio.MediaPlaybackControllerTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.welritro.cms.front.and.model.Item;

import dm.audiostreamer.MediaMetaData;
import dm.audiostreamer.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The now-playing panel follows the player and hands its track actions to the host. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingFragmentTest {

    @After
    public void stopPlayer() {
        MediaPlaybackController.stopPlayer(null, false); // the player is a singleton: later tests start without a queue
    }

    @Test
    public void panelShowsTheCurrentTrackAndSendsItsActions() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        initPlayer(activity.getApplication());
        Item item = new Item();
        MediaMetaData a = track("a");
        ArrayList<MediaMetaData> tracks = new ArrayList<>();
        // Built by hand instead of with track("a") so that it carries item while keeping a's URL;
        // the assertSame below expects this same Item as the tag of the tapped view.
        tracks.add(new MediaMetaData("a", "Title a", "Artist a", a.getUrl(), "", "", "", "", "", "", true, "", "", item, false));
        tracks.add(track("b"));
        MediaPlaybackController.replaceTracks(activity, tracks);
        idle(100);

        NowPlayingFragment panel = new NowPlayingFragment();
        final ArrayList<Object[]> actions = new ArrayList<>();
        // Records each action code together with the tapped view's tag; the callback is never
        // invoked.
        panel.setPlayerListener(new PlaybackActions() {
            @Override
            public void performAction(View v, int action, ActionCallback callback) {
                actions.add(new Object[] {action, v.getTag()});
            }
        });
        // The panel is added only after replaceTracks and idle have run, so track a is already
        // current when it first shows.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        View root = panel.getView();
        assertEquals("Title a", ((TextView) root.findViewById(R.id.quick_title)).getText().toString());
        assertEquals("Artist a", ((TextView) root.findViewById(R.id.song_artist)).getText().toString());

        // Taps are made in this order, and the expected codes follow it: favourite 1, download 3,
        // add to playlist 2.
        root.findViewById(R.id.favourite_layout).performClick();
        root.findViewById(R.id.sliding_downloaditem).performClick();
        root.findViewById(R.id.slisind_addtoplaylist).performClick();
        assertEquals(3, actions.size());
        assertEquals(1, actions.get(0)[0]);
        assertEquals(3, actions.get(1)[0]);
        assertEquals(2, actions.get(2)[0]);
        assertSame(item, actions.get(0)[1]);

        // The next button moves the player to track b; idle(300) comes before song_title is read.
        root.findViewById(R.id.next).performClick();
        idle(300);
        assertEquals("Title b", ((TextView) root.findViewById(R.id.song_title)).getText().toString());

        // After removal, the queue is replaced with track c, yet song_title must still read "Title
        // b".
        activity.getSupportFragmentManager().beginTransaction().remove(panel).commitNow();
        tracks.clear();
        tracks.add(track("c"));
        MediaPlaybackController.replaceTracks(activity, tracks);
        idle(100);
        assertEquals("Title b", ((TextView) root.findViewById(R.id.song_title)).getText().toString()); // a removed panel no longer follows
    }
}
