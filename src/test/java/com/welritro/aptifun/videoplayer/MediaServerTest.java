/*
 * Runs a MediaServer on port 9145 over the download folder and checks that a cached MediaMetaData
 * resolves to a localhost URL carrying the file name, the query and "_xvx_", and that the player
 * starts on it. A Range request must get 206 and the bytes from offset 4, and a target whose name
 * differs from the file must get 404. A track whose query is "ab" must resolve straight to the
 * cached path. If the port is already bound, the test uses the server already there and leaves it
 * running.
 */
package com.welritro.aptifun.videoplayer;

import static com.sollalio.MediaPlaybackControllerTest.idle;
import static com.sollalio.MediaPlaybackControllerTest.initPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.StoragePaths;
import com.sollalio.MediaPlaybackController;

import dm.audiostreamer.MediaMetaData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A downloaded track plays from its cached copy through the local server on port 9145. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

    @After
    public void stopPlayer() {
        MediaPlaybackController.stopPlayer(null, false); // the player is a singleton: later tests start without a queue
    }

    @Test
    public void cachedTrackIsPlayedThroughTheLocalServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the length of these bytes and the slice from offset 4 matter; the file is named
        // song.wav so its name equals the key in the resolved URL.
        byte[] wav = "RIFF\0\0\0\0WAVEfmt data0123456789".getBytes("US-ASCII");
        try (FileOutputStream out = new FileOutputStream(StoragePaths.getDownloadDir(app) + "song.wav")) {
            out.write(wav);
        }
        MediaServer server = new MediaServer(9145, new File(StoragePaths.getDownloadDir(app)));
        try {
            server.start();
        } catch (BindException e) {
            server = null; // the app's own server, started with ActAptifun in an earlier test, serves
        }
        try {
            MediaMetaData cached = new MediaMetaData("s", "Song", "", "http://127.0.0.1:9/remote.wav", "", "", "", "", "",
                    "", true, "k=1", "song.wav", null, true);
            String url = cached.resolveUrl(app);
            // Only the prefix is checked: localhost, the port, the file name as key, the "k=1"
            // query and the marker.
            assertTrue(url, url.startsWith("http://localhost:9145/song.wav?k=1_xvx_"));
            // Registers a 3000 ms duration for this exact URL so Robolectric's shadow player can
            // prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 10));
            initPlayer(app);
            ArrayList<MediaMetaData> tracks = new ArrayList<>();
            tracks.add(cached);
            MediaPlaybackController.replaceTracks(app, tracks);
            idle(100);
            assertTrue(MediaPlaybackController.isPlaying());

            HttpURLConnection ranged = (HttpURLConnection) new URL(url.replace("localhost", "127.0.0.1")).openConnection();
            // Open-ended range: the server answers 206 with the bytes from offset 4 to the end.
            ranged.setRequestProperty("Range", "bytes=4-");
            assertEquals(206, ranged.getResponseCode());
            try (InputStream in = ranged.getInputStream()) {
                assertEquals(new String(wav, 4, wav.length - 4, "US-ASCII"), new String(in.readAllBytes(), "US-ASCII"));
            }
            // The path points at song.wav but the target names other.wav, so cachedFile rejects it
            // and the server answers 404.
            String other = "http://127.0.0.1:9145/other.wav?k=1_xvx_" + new File(StoragePaths.getCachedPath("song.wav", app));
            MediaMetaData plain = new MediaMetaData("s", "Song", "", "http://127.0.0.1:9/remote.wav", "", "", "", "", "",
                    "", true, "ab", "song.wav", null, true);
            // With the query "ab", resolveUrl returns the plain cached path instead of a server
            // URL.
            assertEquals(StoragePaths.getCachedPath("song.wav", app), plain.resolveUrl(app));
            assertEquals(404, ((HttpURLConnection) new URL(other).openConnection()).getResponseCode());
        } finally {
            if (server != null) server.stop();
        }
    }
}
