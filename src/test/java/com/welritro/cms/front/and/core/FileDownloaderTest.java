package com.welritro.cms.front.and.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.StoragePaths;
import com.sun.net.httpserver.HttpServer;
import com.welritro.cms.front.and.model.Item;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private final byte[] track = new byte[50000];
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    /** Serves the track at /download/, honouring "Range: bytes=n-" with a 206. */
    private String serve() throws Exception {
        Arrays.fill(track, (byte) 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/download/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.sendResponseHeaders(range == null ? 200 : 206, track.length - from);
            ex.getResponseBody().write(track, from, track.length - from);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/download/song.mp3";
    }

    /** Downloads the content item as the app does: ApiManager hands it to the service, which runs it. */
    private Item download(Activity activity, Item item) throws Exception {
        ApiManager api = LocalCms.freshApiManager(activity);
        api.downloadContent(activity, item);
        long end = System.currentTimeMillis() + 10000;
        while (api.getCacheManager().getDownload(item.label) == null && System.currentTimeMillis() < end) Thread.sleep(20);
        Intent start = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(FileDownloader.class, start).create().startCommand(0, 1);
        Item saved;
        do {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            saved = api.getCacheManager().getDownload(item.label);
        } while (saved.comments < FileDownloader.STATUS_COMPLETED && System.currentTimeMillis() < end);
        return saved;
    }

    private Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        new File(StoragePaths.getDownloadDir(activity) + "song42.mp3").delete(); // storage outlives a test
        return activity;
    }

    private static Item song(String url) {
        Item item = new Item();
        item.label = "42";
        item.link = "Song";
        item.imageUrl = "music";
        item.extra = item.region = "song42.mp3";
        item.group = url;
        return item;
    }

    @Test
    public void trackIsDownloadedToStorageAndItsStatusRecorded() throws Exception {
        Activity activity = activity();
        Item saved = download(activity, song(serve()));

        assertEquals(FileDownloader.STATUS_COMPLETED, saved.comments);
        File file = new File(StoragePaths.getDownloadDir(activity) + "song42.mp3");
        assertTrue(Arrays.equals(track, Files.readAllBytes(file.toPath())));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> FileDownloader.ACTION_DOWNLOAD_FINISH.equals(i.getAction())));
    }

    @Test
    public void partFileIsResumedFromItsEnd() throws Exception {
        Activity activity = activity();
        String url = serve();
        try (FileOutputStream part = new FileOutputStream(StoragePaths.getDownloadDir(activity) + "song42.mp3")) {
            part.write(track, 0, 20000);
        }
        Item saved = download(activity, song(url));

        assertEquals("bytes=20000-", ranges.get(0));
        assertEquals(FileDownloader.STATUS_COMPLETED, saved.comments);
        assertEquals(track.length, new File(StoragePaths.getDownloadDir(activity) + "song42.mp3").length());
    }
}
