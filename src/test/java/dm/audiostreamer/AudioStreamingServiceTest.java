/*
 * Checks the player's outside controls under Robolectric, using the helpers from
 * MediaPlaybackControllerTest to set up the player, make tracks and run the main looper. One test
 * starts AudioStreamingService from the Intent the controller sent and works the view of its
 * foreground notification. The other sends media-button, noisy-audio and close Intents straight to
 * AudioStreamingReceiver. Each test ends by stopping the player.
 */
package dm.audiostreamer;

import static com.sollalio.MediaPlaybackControllerTest.idle;
import static com.sollalio.MediaPlaybackControllerTest.initPlayer;
import static com.sollalio.MediaPlaybackControllerTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollalio.MediaPlaybackController;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's notification: it shows the current track, and its pause button pauses. */
@RunWith(RobolectricTestRunner.class)
public class AudioStreamingServiceTest {

    @After
    public void stopPlayer() {
        MediaPlaybackController.stopPlayer(null, false); // the player is a singleton: later tests start without a queue
    }

    @Test
    public void notificationShowsTheTrackAndItsPauseButtonPauses() {
        Application app = RuntimeEnvironment.getApplication();
        initPlayer(app);
        MediaPlaybackController.replaceTracks(app, new ArrayList<>(Arrays.asList(track("a"))));
        // Idling lets the queue start playing and lets the controller ask for the service, whose
        // Intent is read next.
        idle(100);
        AudioStreamingService service = Robolectric.buildService(AudioStreamingService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's RemoteViews are applied to a real view so that its text and buttons
        // can be read and clicked.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Title a", ((TextView) view.findViewById(R.id.player_song_name)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.player_pause).getVisibility());
        assertTrue(MediaPlaybackController.isPlaying());
        // Clicking pause in the applied view reaches the player once the looper has run.
        view.findViewById(R.id.player_pause).performClick();
        idle(100);
        assertFalse(MediaPlaybackController.isPlaying());
        service.onDestroy();
    }

    @Test
    public void mediaButtonsNoisyAudioAndCloseReachThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        initPlayer(app);
        MediaPlaybackController.replaceTracks(app, new ArrayList<>(Arrays.asList(track("a"), track("b"))));
        idle(100);
        AudioStreamingReceiver receiver = new AudioStreamingReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        // The next-track key takes effect only after idling; b is the second queued track.
        idle(100);
        assertEquals("Title b", MediaPlaybackController.getTitle());
        receiver.onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Noisy audio pauses playback at once, with no idle needed.
        assertFalse(MediaPlaybackController.isPlaying());
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        // The headset hook key starts play again from the paused state.
        assertTrue(MediaPlaybackController.isPlaying());
        receiver.onReceive(app, new Intent(AudioStreamingService.ACTION_CLOSE));
        // Close both stops playback and empties the queue.
        assertFalse(MediaPlaybackController.isPlaying());
        assertEquals(0, MediaPlaybackController.getPlaylistSize());
    }
}
