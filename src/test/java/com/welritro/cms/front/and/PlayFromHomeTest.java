package com.welritro.cms.front.and;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.sollalio.MediaPlaybackController;

import dm.audiostreamer.AudioPlayer;
import dm.audiostreamer.AudioStreamingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A song tapped on the home screen plays from the server, with the panel and the notification following it. */
@RunWith(RobolectricTestRunner.class)
public class PlayFromHomeTest extends HomeTestBase {

    @After
    public void stopPlayer() {
        MediaPlaybackController.stopPlayer(null, false); // the player is a singleton: later tests start without a queue
    }

    @Test
    public void tappedSongPlaysWithThePanelAndTheNotificationFollowing() throws Exception {
        ReflectionHelpers.setStaticField(AudioPlayer.class, "instance", null); // the singleton outlives a test's application
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 10));
        subscribe(MSISDN);
        final ActAptifun home = openHome(MSISDN);
        View song = find(home.getWindow().getDecorView(), "Sunrise in Harare");
        while (!song.hasOnClickListeners()) song = (View) song.getParent();
        song.performClick();
        waitFor(() -> MediaPlaybackController.isPlaying());
        assertEquals(cms.root() + "/media/m1.wav", MediaPlaybackController.getCurrentTrack().getUrl());
        waitFor(() -> texts(home.findViewById(R.id.quickcontrols_container)).contains("Sunrise in Harare"));
        home.findViewById(R.id.favourite_layout).performClick(); // the panel's favourite button reaches the home screen
        waitFor(() -> "Added to favourites successfully.".equals(ShadowToast.getTextOfLatestToast()));
        Intent started;
        do started = shadowOf(app).getNextStartedService(); // the notification's service is among those started
        while (!started.getComponent().getClassName().equals(AudioStreamingService.class.getName()));
    }
}
