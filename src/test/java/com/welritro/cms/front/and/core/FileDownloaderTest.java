/*
 * Runs the app's download path end to end against a CmsServer started for each test.
 * ApiManager.downloadContent records the item in the cache manager and starts FileDownloader; the
 * test takes that start intent from the shadow and runs the service by hand. The download helper
 * then polls the cached item's status, held in its comments field, while idling the main looper,
 * until the status reaches FileDownloader.STATUS_COMPLETED or ten seconds pass. Each test compares
 * the file in the download folder with bytes fetched straight from the server: once with no file,
 * once with a partial file, and once with a server that always sends whole files.
 */
package com.welritro.cms.front.and.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.StoragePaths;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.stub.CmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private CmsServer cms;
    private String url;
    private byte[] track;

    @Before
    public void start() throws Exception {
        cms = CmsServer.start(0);
        AppStrings.baseUrl = cms.baseUrl();
        AppStrings.apiPath = "/mod_cms/api";
        url = cms.root() + "/download/m1.wav";
        // The track's bytes, read directly from the server once; every downloaded copy must equal
        // them.
        track = new URL(url).openStream().readAllBytes();
    }

    @After
    public void stop() {
        cms.stop();
    }

    /** Downloads the content item as the app does: ApiManager hands it to the service, which runs it. */
    private Item download(Activity activity, Item item) throws Exception {
        ApiManager api = ApiManagerTest.freshApiManager(activity);
        api.downloadContent(activity, item);
        // One ten-second deadline covers both waits, so a stalled download ends the loops and
        // leaves the assertions to report it. The first wait lasts until the cache holds an entry
        // for the item's label.
        long end = System.currentTimeMillis() + 10000;
        while (api.getCacheManager().getDownload(item.label) == null && System.currentTimeMillis() < end) Thread.sleep(20);
        Intent start = shadowOf(activity).getNextStartedService();
        // Robolectric does not run started services on its own, so the intent is handed to a built
        // FileDownloader and onStartCommand is called with flags 0 and start id 1.
        Robolectric.buildService(FileDownloader.class, start).create().startCommand(0, 1);
        Item saved;
        do {
            Thread.sleep(50);
            // Runs whatever the service has posted to the main thread before the stored status is
            // read; the loop continues while that status is below STATUS_COMPLETED.
            ShadowLooper.idleMainLooper();
            saved = api.getCacheManager().getDownload(item.label);
        } while (saved.comments < FileDownloader.STATUS_COMPLETED && System.currentTimeMillis() < end);
        // After a timeout this still returns the last stored item, so the caller's assertEquals
        // reports the unfinished status.
        return saved;
    }

    private Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The name matches song()'s region, so a file left over from an earlier test cannot pass
        // for a partial download.
        new File(StoragePaths.getDownloadDir(activity) + "song42.mp3").delete(); // storage outlives a test
        return activity;
    }

    private Item song() {
        Item item = new Item();
        item.label = "42";
        item.link = "Song";
        item.imageUrl = "music";
        // extra and region both hold the file name the download is saved under; group holds the
        // URL the file is fetched from.
        item.extra = item.region = "song42.mp3";
        item.group = url;
        return item;
    }

    @Test
    public void trackIsDownloadedToStorageAndItsStatusRecorded() throws Exception {
        Activity activity = activity();
        Item saved = download(activity, song());

        assertEquals(FileDownloader.STATUS_COMPLETED, saved.comments);
        File file = new File(StoragePaths.getDownloadDir(activity) + "song42.mp3");
        assertTrue(Arrays.equals(track, Files.readAllBytes(file.toPath())));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> FileDownloader.ACTION_DOWNLOAD_FINISH.equals(i.getAction())));
    }

    @Test
    public void partFileIsResumedFromItsEnd() throws Exception {
        Activity activity = activity();
        try (FileOutputStream part = new FileOutputStream(StoragePaths.getDownloadDir(activity) + "song42.mp3")) {
            // The first 8000 bytes make a partial file. The result must still equal the whole
            // track, so the rest has to be fetched from that offset and appended.
            part.write(track, 0, 8000);
        }
        Item saved = download(activity, song());

        assertEquals(FileDownloader.STATUS_COMPLETED, saved.comments);
        assertTrue(Arrays.equals(track, Files.readAllBytes(new File(StoragePaths.getDownloadDir(activity) + "song42.mp3").toPath())));
    }

    @Test
    public void partFileFromAServerThatSendsTheWholeFileIsReplacedNotAppendedTo() throws Exception {
        Activity activity = activity();
        Item item = song();
        item.group = cms.root() + "/img/cover.png"; // the stand-in sends images whole, whatever the Range
        byte[] whole = new URL(item.group).openStream().readAllBytes();
        try (FileOutputStream part = new FileOutputStream(StoragePaths.getDownloadDir(activity) + "song42.mp3")) {
            // Half the image is left on disk. Because the server answers with the whole image,
            // appending would give one and a half copies, so the file must end up exactly equal to
            // the image.
            part.write(whole, 0, whole.length / 2);
        }
        Item saved = download(activity, item);

        assertEquals(FileDownloader.STATUS_COMPLETED, saved.comments);
        assertTrue(Arrays.equals(whole, Files.readAllBytes(new File(StoragePaths.getDownloadDir(activity) + "song42.mp3").toPath())));
    }
}
