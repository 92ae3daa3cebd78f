/*
 * Plays a song from the home screen under Robolectric, with ShadowMediaPlayer taking the platform
 * player's place. Each test sets a media info provider, opens the home screen for a subscribed
 * number, taps the title and polls until MediaPlaybackController reports that it is playing. The
 * player singletons are reset before each test and stopped after it, because they persist from one
 * test's application to the next. One test follows the panel, the favourite toast and the
 * streaming service; the other checks that a file already in the download folder is played through
 * a localhost URL.
 */
package com.welritro.cms.front.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.StoragePaths;
import com.econet.musicplayer.R;
import com.sollalio.MediaPlaybackController;

import dm.audiostreamer.AudioPlayer;
import dm.audiostreamer.AudioStreamingService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A song tapped on the home screen plays from the server, with the panel and the notification following it. */
@RunWith(RobolectricTestRunner.class)
public class PlayFromHomeTest extends HomeTestBase {

    @Before
    public void freshPlayer() {
        ReflectionHelpers.setStaticField(AudioPlayer.class, "instance", null); // the singleton outlives a test's application
    }

    @After
    public void stopPlayer() {
        MediaPlaybackController.stopPlayer(null, false); // the player is a singleton: later tests start without a queue
    }

    @Test
    public void tappedSongPlaysWithThePanelAndTheNotificationFollowing() throws Exception {
        // Every data source gets a 5000 ms duration and a 10 ms preparation delay, so whatever URL
        // the app sets can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 10));
        cms.subscribe(MSISDN);
        final ActAptifun home = openHome(MSISDN);
        clickText(home, "Sunrise in Harare");
        waitFor(() -> MediaPlaybackController.isPlaying());
        assertEquals(cms.root() + "/media/m1.wav", MediaPlaybackController.getCurrentTrack().getUrl());
        waitFor(() -> texts(home.findViewById(R.id.quickcontrols_container)).contains("Sunrise in Harare"));
        home.findViewById(R.id.favourite_layout).performClick(); // the panel's favourite button reaches the home screen
        waitFor(() -> "Added to favourites successfully.".equals(ShadowToast.getTextOfLatestToast()));
        Intent started;
        // Services are taken oldest first until the streaming one turns up; if it was never
        // started, getNextStartedService returns null, the loop throws and the test fails.
        do started = shadowOf(app).getNextStartedService(); // the notification's service is among those started
        while (!started.getComponent().getClassName().equals(AudioStreamingService.class.getName()));
    }

    @Test
    public void downloadedSongPlaysFromItsCopyThroughTheLocalMediaServer() throws Exception {
        final List<DataSource> played = new ArrayList<>();
        // Records each data source the player is given, so the test can check which URL was
        // actually opened.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(5000, 10);
        });
        cms.subscribe(MSISDN);
        // An empty file under the track's name in the download folder is what makes the app play a
        // local copy instead of the server's URL.
        new File(StoragePaths.getDownloadDir(app) + "m1.wav").createNewFile();
        ActAptifun home = openHome(MSISDN);
        clickText(home, "Sunrise in Harare");
        waitFor(() -> MediaPlaybackController.isPlaying());
        // The expected URL is on local port 9145 and joins the file name, the content id m1, the
        // marker "_xvx_" and the cache key StoragePaths gives for that file.
        String local = "http://localhost:9145/m1.wav?cid=m1_xvx_" + StoragePaths.getCacheKey("m1.wav", app);
        assertTrue(played.contains(DataSource.toDataSource(local)));
    }
}
