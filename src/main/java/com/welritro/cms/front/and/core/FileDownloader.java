/*
 * Downloads content items over HTTP on one background HandlerThread, resuming partial files with a
 * Range request, showing progress in a foreground notification, and reporting each status change
 * to a cache keystore, an optional ResultReceiver and a permission-guarded broadcast.
 * onStartCommand checks an incoming Item, records it in the static downloadQueue and posts it to
 * serviceHandler, whose handleMessage runs startDownload, which calls downloadToFile and then
 * publishes the outcome. Because all downloads run on that one looper, queued items wait until the
 * current one finishes. Pause and cancel calls change item.comments, the status field that the
 * read loop checks after every buffer, and remove any still-pending message for the item. The
 * static queue, paused map, handler and instance are shared by every caller in the process.
 */
package com.welritro.cms.front.and.core;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import com.StoragePaths;
import com.econet.musicplayer.R;
import com.welritro.cms.front.and.ActAptifun;
import com.welritro.cms.front.and.model.Item;
import com.obsatra.handler.VNotificationHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * <p>
 * Service that downloads content files on a worker thread (HandlerThread),
 * showing the progress in a notification and reporting the status through
 * a ResultReceiver.
 */

@SuppressLint("HandlerLeak")
public class FileDownloader extends Service {
    /**
     * Tag used for log messages.
     */
    private static String LOG_TAG = "FileDownloader";

    /**
     * Minimum time interval between the updates of the current transfer speed
     * during the download in milliseconds.
     */
    private static final int SPEED_UPDATE_INTERVAL_MS = 2000;

    /**
     * Action of the intent built once a file is downloaded.
     */
    public static final String ACTION_DOWNLOAD_FINISH = "DOWNLOAD_FINISH";

    /**
     * Permission, held by this app alone, that a receiver of ACTION_DOWNLOAD_FINISH requires of
     * its sender.
     */
    public static final String PERMISSION_DOWNLOAD_FINISH = "com.econet.musicplayer.permission.DOWNLOAD_FINISH";

    /**
     * Intent extra parameter to specify the result of an operation. This extra
     * can be associated to an intent with the action ACTION_DOWNLOAD_FINISH.
     */
    public static final String EXTRA_RESULT = "RESULT";

    /**
     * Intent extra parameter intended to contain the path to a remote file.
     */
    public static final String EXTRA_REMOTE_PATH = "REMOTE_PATH";

    /**
     * Intent extra parameter intended to contain the content item to download.
     */
    public static final String EXTRA_CONTENT_WIDGET = "CONTENT_WIDGET";

    /**
     * Intent extra parameter intended to contain the absolute path to a
     * successfully downloaded file.
     */
    public static final String EXTRA_FILE_PATH = "FILE_PATH";

    /**
     * Intent extra parameter intended to contain the type of the downloaded
     * content.
     */
    public static final String EXTRA_CONTENT_TYPE = "CONTENT_TYPE";

    // Download status values
    public static final int STATUS_IDLE = 0;
    /**
     * Status values are stored in item.comments, sent as the ResultReceiver result code, written
     * to the cache keystore and used as the id of the result notification.
     */
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_CANCELLED = 4;
    public static final int STATUS_PAUSED = 5;
    /**
     * Set on each non-null onStartCommand, so getInstance returns null until the service has
     * received its first start intent.
     */
    public static FileDownloader instance;
    /**
     * Value of the "src" extra marking intents started by the downloader.
     */
    public static final String SOURCE_DOWNLOAD = "dwn";
    /**
     * Downloader content action to open.
     */
    public static final int DWN_ACTION_OPEN = 0;
    /**
     * Downloader content action to retry.
     */
    public static final int DWN_ACTION_RETRY = 1;
    /**
     * Downloader content action to pause.
     */
    public static final int DWN_ACTION_PAUSE = 2;
    /**
     * Downloader content action to delete.
     */
    public static final int DWN_ACTION_CANCEL = 3;
    /**
     * Channel shared by the progress and result notifications on API 26 and later.
     */
    static final String NOTIFICATION_CHANNEL_ID = "music_channel_03";
    /**
     * Keyed by item.rating in insertion order; positions in this order serve as the ids taken by
     * queuedAt, findResumableIndex and sendDownloadMessage. Putting an existing key again replaces
     * the item but keeps its old position.
     */
    public static LinkedHashMap<String, Item> downloadQueue =
            new LinkedHashMap<String, Item>();
    /**
     * Holds cancelled items keyed by item.rating; an item is removed from it when it is queued
     * again in onStartCommand.
     */
    public static HashMap<String, Item> pausedDownloads =
            new HashMap<String, Item>();
    private static final String TAG = "FileDownloader";
    /**
     * Static and replaced by each onCreate; it is bound to the worker looper, so every message it
     * handles runs off the main thread, one after another.
     */
    private static ServiceHandler serviceHandler;
    /**
     * Receives a status update from sendReceiverUpdate; stays null until setResultReceiver is
     * called with a non-null receiver.
     */
    ResultReceiver resultReceiver;
    public int currentHash;
    private NotificationManager notificationManager;
    /**
     * The file of the most recently started download; broadcastResult and showResultNotification
     * read it after startDownload has set it.
     */
    private File downloadFile = null;
    IBinder binder = new LocalBinder();
    /**
     * Content text of the failure notification; downloadToFile replaces it when the device lacks
     * space, and it is not reset afterwards.
     */
    private String errorMessage = "unable to download the file please try later";
    Bundle resultBundle = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get a LocalBinder and call the pause, cancel and message methods on the
        // service it returns.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    public static FileDownloader getInstance() {
        return instance;
    }

    /**
     * Runs the onDestroy teardown (pausing unfinished items and clearing notifications) without
     * stopping the service.
     */
    public void shutdown() {
        onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart may deliver a null intent; such a call does nothing and keeps the
        // service sticky.
        if (intent != null) {
            instance = this;
            if (!intent.hasExtra(EXTRA_CONTENT_WIDGET)) {
                Log.e(LOG_TAG, "Not enough information provided in intent");
                return START_STICKY;
            } else {
                Item item = (Item) intent.getSerializableExtra(EXTRA_CONTENT_WIDGET);
                // An item with an empty region has no local file name, so it is marked failed at
                // once instead of being queued.
                if ("".equals(item.region)) {
                    item.comments = STATUS_FAILED;
                    broadcastResult(false, item);
                    return START_STICKY;
                }
                // A second request for a path whose item is idle or downloading is dropped, so one
                // file is never written by two downloads.
                if (isQueuedOrDownloading(item.region)) {
                    return START_STICKY;
                } else {
                    try {
                        // A "game" item always starts over: an existing file is deleted so
                        // downloadToFile opens it without a Range header.
                        if (item.imageUrl.equals("game")) {
                            if (fileExists(item.region, FileDownloader.this)) {
                                File file = new File(
                                        StoragePaths.getDownloadDir(FileDownloader.this) + item.region);
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For a partial file the starting percentage is derived from its length and
                    // the expected size in item.remark, e.g. 250 of 1000 bytes gives item.retries
                    // = 25, which the progress bar shows first.
                    if (fileExists(item.region, FileDownloader.this)) {
                        try {
                            File downloadFile =
                                    new File(StoragePaths.getDownloadDir(FileDownloader.this) + item.region);
                            long totalSize = Long.parseLong(item.remark);
                            if (downloadFile != null && downloadFile.exists() && totalSize > 0) {
                                item.retries = (int) ((downloadFile.length() * 100) / totalSize);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The start id becomes the message code and is kept in item.lastResult so
                    // pauseAll, pauseDownload and cancelDownload can remove this pending message
                    // later.
                    Message msg = serviceHandler.obtainMessage();
                    msg.arg1 = startId;
                    msg.obj = item;
                    msg.what = startId;
                    item.lastResult = startId;
                    // New and active items are posted as they are; paused or failed items go
                    // through the branch below, which resumes an existing queue entry when there
                    // is one.
                    if (item.comments != STATUS_PAUSED && item.comments != STATUS_FAILED) {
                        serviceHandler.sendMessage(msg);
                        // The item is recorded only after the message is posted, keyed by
                        // item.rating, and any cancelled entry with that key is dropped.
                        downloadQueue.put(item.rating, item);
                        if (pausedDownloads != null && pausedDownloads.containsKey(item.rating)) {
                            pausedDownloads.remove(item.rating);
                        }
                    } else {
                        // Looks for a queue entry with the same region that is paused or failed;
                        // -1 means there is none and the item is queued like a new one.
                        int pausedIndex = findResumableIndex(item.region);
                        if (pausedIndex == -1) {
                            serviceHandler.sendMessage(msg);
                            downloadQueue.put(item.rating, item);
                            if (pausedDownloads != null &&
                                    pausedDownloads.containsKey(item.rating))
                                pausedDownloads.remove(item.rating);
                        } else {
                            // Resumes the queued entry at that position, using the start id as its
                            // new message code and the incoming item.editor as its URL if that
                            // begins with "http".
                            sendDownloadMessage(pausedIndex, startId, item.editor);
                        }
                    }
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Returns the first queue position whose item has this region and is paused or failed, or -1;
     * an exception while reading the queue also gives -1.
     */
    private int findResumableIndex(String path) {
        try {
            int queueSize = downloadQueue.size();
            // queuedAt copies the queue on each call, so this loop costs time quadratic in the
            // queue size.
            for (int i = 0; i < queueSize; i++) {
                Item item = queuedAt(i);
                if (path.equals(item.region) &&
                        (item.comments == STATUS_PAUSED || item.comments == STATUS_FAILED))
                    return i;
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * Only idle and downloading items count as active, so paused, failed, completed and cancelled
     * items can be started again.
     */
    private synchronized boolean isQueuedOrDownloading(String path) {
        try {
            if (downloadQueue != null) {
                for (int i = 0; i < downloadQueue.size(); i++) {
                    Item item = queuedAt(i);
                    if (item.region.equals(path) &&
                            (item.comments == FileDownloader.STATUS_DOWNLOADING ||
                                    item.comments == FileDownloader.STATUS_IDLE)) return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Used on teardown so that items stopped mid-transfer, or failed, are stored as paused and can
     * later be resumed.
     */
    private void pauseUnfinished() {
        try {
            if (downloadQueue != null) {
                for (int i = 0; i < downloadQueue.size(); i++) {
                    Item item = queuedAt(i);
                    if (item.comments == FileDownloader.STATUS_DOWNLOADING ||
                            item.comments == FileDownloader.STATUS_FAILED) {
                        item.comments = FileDownloader.STATUS_PAUSED;
                        // Writes the new paused status to the cache keystore for each item
                        // changed.
                        reportStatus(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Paths are the download directory joined directly with the key; an empty key or null context
     * gives "", as does a missing file.
     */
    public static synchronized String getFilePath(String key, Context context) {
        try {
            if (key.equals("") || context == null) {
                return "";
            }
            File file = null;
            file = new File(StoragePaths.getDownloadDir(context) + key);
            if (file.exists()) {
                return file.toString();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Returns the byte length of the stored file, or 0 for an empty key, null context, missing
     * file or exception.
     */
    public static synchronized long getFileSize(String key, Context context) {
        try {
            if (key.equals("") || context == null) {
                return 0;
            }
            File file = null;
            file = new File(StoragePaths.getDownloadDir(context) + key);
            if (file.exists()) {
                return file.length();
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Same lookup as getFilePath, returning only whether the file is present.
     */
    public static synchronized boolean fileExists(String key, Context context) {
        try {
            if (key.equals("") || context == null) {
                return false;
            }
            File file = null;
            file = new File(StoragePaths.getDownloadDir(context) + key);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns true whenever the file existed and delete was called; an empty key or missing file
     * returns false.
     */
    public static synchronized boolean deleteFile(String key, Context context) {
        try {
            if (key.equals("")) {
                return false;
            }
            File file = null;
            file = new File(StoragePaths.getDownloadDir(context) + key);
            if (file != null && file.exists()) {
                file.delete();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Builds the same path as the lookups above without checking the key or whether the file
     * exists.
     */
    public static String buildFilePath(String key, Context context) {
        return StoragePaths.getDownloadDir(context) + key;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the manager used to cancel the progress notification and post result
        // notifications.
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Start up the thread running the service. Note that we create
        // a
        // separate thread because the service normally has its own
        // thread, and
        // would block our operations if handled in the original main
        // thread.
        final HandlerThread thread = new HandlerThread("FileDownladerThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper, which waits for the looper to be ready; the
        // handler built on it then runs every download serially.
        thread.start();
        mLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(mLooper);
    }

    @Override
    public void onDestroy() {
        try {
            // Pausing unfinished items first stores their state before the notifications are
            // cleared.
            pauseUnfinished();
            if (notificationManager != null) {
                notificationManager.cancel(
                        R.string.str_download_notif_ticker);
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Formats a byte count as a human-readable size.
     */

    public static String formatSize(long size) {
        try {
            // Zero and negative sizes return "0" early, which also keeps log10 off values where it
            // has no finite result.
            if (size <= 0) return "0";
            final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            // The unit index is the whole number of 1024 powers in the size, e.g. 1536 gives
            // log10(1536)/log10(1024) ≈ 1.06, index 1, and 1536/1024 formats as "1.5 kB".
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(
                    size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    private Looper mLooper;

    /**
     * Lets a client bound in the same process reach the service object directly.
     */
    public class LocalBinder extends Binder {
        public FileDownloader getService() {
            return FileDownloader.this;

        }

    }

    /**
     * Runs the queued download requests on the worker thread.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Each message carries the Item to download in msg.obj; exceptions are printed so
                // the looper keeps handling later messages.
                startDownload((Item) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startDownload(Item item) {
        // item.owner is cleared here and set to the file path by showResultNotification only when
        // the download succeeds.
        item.owner = "";
        currentHash = item.hashCode();
        boolean res = false;
        try {
            downloadFile = null;
            downloadFile = new File(StoragePaths.getDownloadDir(this) + item.region);
            // The progress notification calls startForeground before any network work starts.
            showProgressNotification(item, downloadFile.getName());
            downloadFile.getParentFile().mkdirs();
            try {
                // A false result (paused, cancelled or failed) returns early, but the finally
                // block below still runs, so every outcome is reported.
                if (!downloadToFile(item, downloadFile)) {
                    return;
                } else {
                    res = true;
                    item.comments = STATUS_COMPLETED;
                }

            } catch (Exception e2) {
                item.comments = STATUS_FAILED;
                e2.printStackTrace();
            } finally {
                // The order matters: the status is written, the result notification sets
                // item.owner before broadcastResult reads it, and the foreground notification is
                // removed before the receiver is told.
                notificationManager.cancel(R.string.str_download_notif_ticker);
                reportStatus(item);
                if (item.comments == STATUS_COMPLETED) onDownloadReady(item.region);
                showResultNotification(item, true, res);
                broadcastResult(res, item);
                // FINALIZE SERVICE AFTER BROADCASTING COMPLETION STATUS
                stopForeground(true);
                sendReceiverUpdate(item.comments, item.region, item.rating);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the item id and current status in the cache keystore; any failure there is ignored so
     * downloads continue.
     */
    private void reportStatus(Item item) {
        if (item == null) return;
        try {
            HashMap<String, String> reqMap = new HashMap<String, String>();
            reqMap.put("contentID", item.rating);
            reqMap.put("downloadStatus", "" + item.comments);
            ApiManager.getInstance(getApplicationContext())
                    .getCacheManager()
                    .updateKeystore(reqMap);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the result intent of a finished download.
     */
    private void broadcastResult(boolean result, Item item) {

        // Only completed items of any type except "video" whose file is present produce the
        // broadcast; only holders of PERMISSION_DOWNLOAD_FINISH can receive it.
        if (!item.imageUrl.equalsIgnoreCase("video") && item.comments == STATUS_COMPLETED &&
                fileExists(item.region, getApplicationContext())) {
            Intent intent = new Intent(ACTION_DOWNLOAD_FINISH);
            intent.putExtra(EXTRA_RESULT, result);
            intent.putExtra(EXTRA_REMOTE_PATH, item.editor);
            if (downloadFile != null) {
                intent.putExtra(EXTRA_FILE_PATH, downloadFile.getAbsolutePath());
            } else {
                intent.putExtra(EXTRA_FILE_PATH, "");
            }
            intent.putExtra(EXTRA_CONTENT_TYPE, item.imageUrl);
            // On success the file path extra is replaced with item.owner, the absolute path that
            // showResultNotification stored just before.
            if (result) {
                intent.putExtra(EXTRA_FILE_PATH, item.owner);
            }
            sendBroadcast(intent, PERMISSION_DOWNLOAD_FINISH);
        }
    }

    /**
     * The status becomes the result code; the bundle carries the item's region as FILE_NAME and
     * its rating as SID.
     */
    private void sendReceiverUpdate(int status, String path, String token) {
        try {
            if (resultReceiver != null) {
                resultBundle = new Bundle();
                resultBundle.putString("FILE_NAME", path);
                resultBundle.putString("SID", token);
                resultReceiver.send(status, resultBundle);
            }
        } catch (Exception _ex) {
        }
    }

    private void onDownloadReady(String localPath) {
    }

    private void onDownloadStopped(String remotePath) {
    }

    /**
     * Streams item.editor into destination, updating item.createdAt (total bytes), item.updatedAt
     * (bytes written), item.retries (percent) and item.comments (status), and returns true only
     * when the file is complete.
     */
    public boolean downloadToFile(Item item, File destination) {
        InputStream input = null;
        FileOutputStream output = null;

        DecimalFormat format = new DecimalFormat("####.##");
        long startTimestamp = System.currentTimeMillis();
        long duration;

        // current and last notified completion percentage
        int pc = 0;
        int oldout = 0;

        try {
            long lastTake = 0;
            long speedometer = 0;
            // The downloading status is published before connecting so clients see the item as
            // active during the connection.
            item.comments = STATUS_DOWNLOADING;
            reportStatus(item);
            sendReceiverUpdate(item.comments, item.region, item.rating);
            URL arg_url = new URL(item.editor);
            HttpURLConnection connection =
                    (HttpURLConnection) arg_url.openConnection();
            connection.setRequestMethod("GET");
            // An existing file triggers a resume request for the bytes after its current length,
            // e.g. a 3000-byte file asks for "bytes=3000-".
            boolean dwnContinue = destination.exists();
            if (dwnContinue) {
                connection.setRequestProperty("Range",
                        "bytes=" + (int) destination.length() + "-");
            }

            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setDoInput(true);
            connection.connect();
            // If the server does not answer 206 Partial Content it is sending the whole file, so
            // the resume is dropped and the file below is overwritten.
            if (dwnContinue && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                dwnContinue = false;
            }

            // Content length is -1 when the server gives none; the size in item.remark is then
            // used, and if it does not parse the value stays -1.
            item.createdAt = connection.getContentLength();
            if (item.createdAt == -1) {
                try {
                    item.createdAt = Long.parseLong(item.remark);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            String totalsize = formatSize(item.createdAt);
            // item.message holds 5% of the total size in readable form, e.g. "50 kB" for 1,024,000
            // bytes.
            item.message = formatSize(item.createdAt * 5 / 100);
            try {
                // Downloads larger than the usable space of external storage fail before any byte
                // is written; an unknown size (-1) skips this check.
                long availableSpace = Environment.getExternalStorageDirectory().getUsableSpace();
                if (item.createdAt != -1) {
                    if (item.createdAt > availableSpace) {
                        errorMessage = "Not enouch storage space on deivce";
                        item.comments = STATUS_FAILED;
                        return false;
                    }
                }
            } catch (Exception ex_) {
                ex_.printStackTrace();
            }
            input = new BufferedInputStream(connection.getInputStream());

            final byte[] buffer = new byte[1024];
            int rdlen = 0;
            item.updatedAt = 0;

            // On a resume the stream is appended to, counting starts at the existing length, and
            // the total adds it to the remaining length, e.g. 3000 existing plus 7000 sent gives
            // createdAt 10000.
            if (dwnContinue) {
                output = new FileOutputStream(destination, true);
                item.updatedAt = destination.length();
                if (connection.getContentLength() != -1) {
                    item.createdAt = item.createdAt + destination.length();
                }
            } else {
                output = new FileOutputStream(destination, false);
            }

            // Each read takes at most 1024 bytes; reading stops when the server closes the stream.
            while ((rdlen = input.read(buffer, 0, buffer.length)) != -1) {
                /**
                 * ***********************************************
                 * OPERATIONS TO COMPUTE THE DOWNLOAD SPEED
                 ************************************************
                 */
                lastTake += 1;
                // lastTake counts reads; every 2 s it becomes reads per second times 8, e.g. 500
                // reads in 2000 ms gives 250, speedometer 2000 and "1.95 Mbps".
                long elapsed = System.currentTimeMillis() - startTimestamp;
                if (elapsed >= SPEED_UPDATE_INTERVAL_MS) {
                    duration = 1000 * lastTake / elapsed;
                    speedometer = 8 * duration;
                    lastTake = 0;
                    startTimestamp = System.currentTimeMillis();
                    if (speedometer > 1024) {
                        item.detail = format.format(speedometer / 1024.0) + " Mbps";
                    } else {
                        item.detail = format.format((double) speedometer) + " Kbps";
                    }
                }

                // The status check comes before the write, so the buffer just read is discarded
                // and the file ends on what was already written, which is where a later Range
                // resume starts.
                if (item.comments == STATUS_CANCELLED
                        || item.comments == STATUS_PAUSED) {
                    // stopped by the user: close the streams and keep the status
                    try {
                        output.flush();
                        output.close();
                        input.close();
                    } catch (Exception ex) {
                    }
                    return false;
                }

                output.write(buffer, 0, rdlen);

                // The percent below is written bytes over total, e.g. 512000 of 1024000 gives 50;
                // with a total of -1 the quotient is negative and no notification update follows.
                item.updatedAt = item.updatedAt + (long) rdlen;

                /**
                 * COMPUTE COMPLETENESS PERCENTAGE AND BROADCAST
                 */
                pc = (int) (item.updatedAt * 100 / item.createdAt);
                item.retries = pc;
                // The notification is rebuilt only when the whole percent increases, which limits
                // updates to about one per percent.
                if (pc <= oldout) {
                    continue;
                } else {
                    oldout = pc;
                }

                // Percents from 0 to 99 update the bar and label; any other value, including 100,
                // shows "Unknown Size".
                if (pc < 100 && pc >= 0) {
                    item.remoteViews.setProgressBar(R.id.dpstatus_progress, 100, pc,
                            item.createdAt == -1);
                    item.remoteViews.setTextViewText(R.id.dpstatus_pc, String.valueOf(pc) + "%");
                } else {
                    item.remoteViews.setTextViewText(R.id.dpstatus_pc, "Unknown Size");
                }

                item.remoteViews.setTextViewText(R.id.dpstatus_text,
                        String.format("Downloading File " + item.host, pc,
                                new File(item.owner).getName()));

                item.remoteViews.setTextViewText(R.id.dpstatus_dwn_size, totalsize);
                item.remoteViews.setTextViewText(R.id.dpstatus_speed, item.detail);

                // The content intent brings the app's activity to the front without stacking a new
                // copy.
                Intent i = new Intent(getApplicationContext(), ActAptifun.class);

                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                item.notification.setOngoing(true);
                item.notification.setContentIntent(
                        PendingIntent.getActivity(getApplicationContext(), 0, i, 0));
                item.notification.setContent(item.remoteViews);
                // Reusing foreground id 200 replaces the progress notification that
                // showProgressNotification posted.
                startForeground(200, item.notification.build());
                sendReceiverUpdate(item.comments, item.region, item.rating);
            }
            // Streams are closed only when the loop ends normally; stop requests close them inside
            // the loop.
            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Unexpected exception downloading ", e);
            // After an exception the partial file is deleted, so the next attempt downloads the
            // whole file again.
            try {
                if (destination != null) {
                    if (destination.exists()) {
                        destination.delete();
                    }
                }
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
            item.comments = STATUS_FAILED;
            return false;
        }
        // Complete means the percent reached exactly 100, or an unknown-length stream that
        // delivered bytes; any shorter end is failed but keeps the partial file for resuming.
        if (pc == 100 || (item.createdAt == -1 && item.updatedAt > 0)) {
            item.comments = STATUS_COMPLETED;
            return true;
        } else if (item.updatedAt == 0) {
            item.comments = STATUS_FAILED;
            return false;
        } else {
            item.comments = STATUS_FAILED;
            return false;
        }

    }

    // NOTIFICATION
    private static Intent createActivityIntent(Context context) {
        return new Intent(context, ActAptifun.class);
    }

    /**
     * Falls back to a plain Intent when no activity intent is built; the result opens the app
     * activity with the "openplayer" action.
     */
    private static PendingIntent createOpenPlayerIntent(Context context) {
        Intent intent = createActivityIntent(context);
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction("openplayer");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Updates the status notification to show the result of a download
     * operation.
     */

    private void showResultNotification(Item item, boolean download, boolean result) {
        // Builds a one-off notification for the final status; the channel constructor is used only
        // on API 26 and later.
        Intent i = null;
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(getApplicationContext(),
                    NOTIFICATION_CHANNEL_ID);

        } else {
            builder = new NotificationCompat.Builder(this);
        }
        // Failed, completed and cancelled items get their own text and tap action; other statuses,
        // such as paused, get no content text or intent.
        switch (item.comments) {
            case FileDownloader.STATUS_FAILED:
                builder.setSmallIcon(R.drawable.aptifun_status_icon_trans)
                        .setTicker("Download Failed")
                        .setContentTitle("Download Failed")
                        .setAutoCancel(true)
                        .setContentText(errorMessage);

                i = new Intent(getApplicationContext(), ActAptifun.class);
                i.putExtra("src", FileDownloader.SOURCE_DOWNLOAD);
                i.putExtra("dwnaction", FileDownloader.DWN_ACTION_RETRY);
                break;
            case FileDownloader.STATUS_COMPLETED:
                builder.setSmallIcon(R.drawable.aptifun_status_icon_trans)
                        .setTicker("Download Completed")
                        .setContentTitle("Download Completed")
                        .setAutoCancel(true)
                        .setContentText(item.host + " Downloaded successfully");

                i = new Intent(getApplicationContext(), ActAptifun.class);
                i.putExtra("src", FileDownloader.SOURCE_DOWNLOAD);
                i.putExtra("dwnaction", FileDownloader.DWN_ACTION_OPEN);
                break;
            case FileDownloader.STATUS_CANCELLED:
                builder.setSmallIcon(R.drawable.aptifun_status_icon_trans)
                        .setTicker("Download cancelled")
                        .setContentTitle("Download cancelled")
                        .setAutoCancel(true)
                        .setContentText(item.host + " download is cancelled");

                // A cancelled download's notification targets VNotificationHandler with the cancel
                // action instead of the main activity.
                i = new Intent(getApplicationContext(), VNotificationHandler.class);
                i.putExtra("src", FileDownloader.SOURCE_DOWNLOAD);
                i.putExtra("dwnaction", FileDownloader.DWN_ACTION_CANCEL);
                break;
            default:
                break;
        }

        try {
            // The absolute path is stored only on success; broadcastResult then sends it as the
            // file path.
            item.owner = result ? downloadFile.getAbsolutePath() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (i != null) {
            builder.setContentIntent(
                    PendingIntent.getActivity(getApplicationContext(), 0, i,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = NOTIFICATION_CHANNEL_ID;
            CharSequence name = "Notification";
            String Description = "Game Centre";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = null;
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.setLightColor(Color.CYAN);
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);

        }
        // The status value is the notification id, so a later result with the same status replaces
        // the earlier notification.
        notificationManager.notify(
                item.comments, builder.build());
        // A downloaded "game" file is opened for installation right away.
        if (item.imageUrl.equalsIgnoreCase("game") && result) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    Uri apkURI = FileProvider.getUriForFile(getApplicationContext(),
                            "com.econet.musicplayer",
                            downloadFile);
                    Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    installIntent.setData(apkURI);
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);
                } else {
                    Uri apkURI = Uri.fromFile(downloadFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgressNotification(Item item, String message) {
        // The builder is stored on the item so downloadToFile can update the same notification and
        // RemoteViews.
        item.notification = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= 26) {
            item.notification = new NotificationCompat.Builder(getApplicationContext(),
                    NOTIFICATION_CHANNEL_ID);
        } else {

            item.notification = new NotificationCompat.Builder(this);
        }
        item.notification.setSmallIcon(R.drawable.icon_anim_down);
        item.notification.setTicker(getString(R.string.str_download_notif_ticker));
        item.notification.setAutoCancel(false);
        item.notification.setOngoing(true);
        item.remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.download_progress);
        // The bar starts at the percent onStartCommand derived from a partial file, and is
        // indeterminate when the total size is unknown.
        item.remoteViews.setProgressBar(R.id.dpstatus_progress, 100, item.retries,
                item.createdAt == -1);
        item.remoteViews.setTextViewText(R.id.dpstatus_text,
                String.format("Downloading File" + " " + item.host, 0, message));
        item.remoteViews.setImageViewResource(R.id.dpstatus_icon, R.drawable.icon_anim_down);
        item.remoteViews.setTextViewText(R.id.dpstatus_pc, "0" + "%");
        item.remoteViews.setTextViewText(R.id.dpstatus_speed, "0 kbps");
        item.notification.setContent(item.remoteViews);

        final Intent togMyService = new Intent(getApplicationContext(), ActAptifun.class);

        togMyService.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        item.notification.setContentIntent(
                PendingIntent.getActivity(getApplicationContext(), 0, togMyService,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence name = "Ven_music";
            NotificationManager mNotificationManager;
            int important = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name,
                    important);
            mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Making the service foreground here keeps the download running while the app is in the
        // background.
        startForeground(200, item.notification.build());
    }

    /**
     * id is a queue position, hash the message code to use; -999 reuses the code stored in
     * item.lastResult.
     */
    public void sendDownloadMessage(int id, int hash, String editor) {
        try {

            if (downloadQueue != null && downloadQueue.size() > 0) {
                final Item item = queuedAt(id);

                // Only a value starting with "http" replaces the stored URL.
                if (editor.startsWith("http")) {
                    item.editor = editor;
                }

                // With no URL, a task posted to the same looper fetches a fresh one before the
                // download message below, since the looper runs them in order.
                if (item.editor.equals("")) {

                    serviceHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Item itemF =
                                    ApiManager.getInstance(getApplicationContext()).refreshContentUrl(item);
                            String actionEditor = itemF.sort.trim();
                            // The client key and location are appended as query parameters only
                            // when both are non-empty.
                            if (!ApiManager.clientKey.equals("") &&
                                    !ApiManager.locationName.equals("")) {
                                actionEditor =
                                        actionEditor + "&skey=" +
                                                ApiManager.clientKey + "&loip=" +
                                                ApiManager.locationName;
                            }
                            if (actionEditor.startsWith("http")) {
                                item.editor = actionEditor;
                            }
                        }
                    });
                }
                Message msg = serviceHandler.obtainMessage();
                if (hash == -999) {
                    msg.arg1 = item.lastResult;
                    msg.obj = item;
                    msg.what = item.lastResult;
                } else {
                    msg.arg1 = hash;
                    msg.obj = item;
                    msg.what = hash;
                    item.lastResult = hash;
                }
                serviceHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Items paused here stop at their next buffer in downloadToFile, and pending messages for
     * every queued item are removed.
     */
    public void pauseAll() {
        try {
            int queueSize = downloadQueue.size();
            for (int i = 0; i < queueSize; i++) {
                Item item = queuedAt(i);
                if (item.comments == STATUS_DOWNLOADING || item.comments == STATUS_IDLE) {
                    item.comments = STATUS_PAUSED;
                }
                serviceHandler.removeMessages(item.lastResult);
            }
        } catch (Exception _ex) {
        }
    }

    /**
     * id is the queue key (item.rating); status "2" is sent to the server with the item URL, and a
     * pending message for the item is removed.
     */
    public void pauseDownload(String id) {
        try {
            downloadQueue.get(id).comments = STATUS_PAUSED;
            ApiManager.getInstance(getApplicationContext())
                    .sendDownloadStatus(downloadQueue.get(id).editor, "2");
            serviceHandler.removeMessages(downloadQueue.get(id).lastResult);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sends status "3", removes the pending message, deletes the local file, records the item
     * among cancelled ones and then marks it cancelled so a running download stops at its next
     * buffer.
     */
    public void cancelDownload(String id) {
        try {
            ApiManager.getInstance(getApplicationContext())
                    .sendDownloadStatus(downloadQueue.get(id).editor, "3");
            serviceHandler.removeMessages(downloadQueue.get(id).lastResult);
            reportStatus(downloadQueue.get(id));
            deleteFile(downloadQueue.get(id).region, getApplicationContext());
            if (pausedDownloads != null) {
                pausedDownloads.put(downloadQueue.get(id).rating,
                        downloadQueue.get(id));
            }
            // An unknown id makes the lookups throw; that is caught and printed, with no status
            // change.
            downloadQueue.get(id).comments = STATUS_CANCELLED;

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Hands the item at queue position id to ApiManager.openContent; the queue is not changed
     * here.
     */
    public void removeDownloadItem(int id) {
        try {
            ApiManager.openContent(queuedAt(id), getApplicationContext());
        } catch (Exception ex) {
        }
    }

    /**
     * Matches on item.rating and counts only items currently transferring, not idle or paused
     * ones.
     */
    public static boolean isDownloadingById(String id) {
        if (downloadQueue != null && downloadQueue.size() > 0) {
            for (int i = 0; i < downloadQueue.size(); i++) {
                Item item = queuedAt(i);
                if (item.rating.equals(id) && item.comments == STATUS_DOWNLOADING) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The queued item at the given position; the queue keeps the order items were added in. */
    static Item queuedAt(int index) {
        // Copies the queue values in insertion order on each call; an index outside the queue
        // throws IndexOutOfBoundsException.
        return new ArrayList<Item>(downloadQueue.values()).get(index);
    }

    /**
     * A null receiver is ignored, so once set the receiver can only be replaced, never cleared.
     */
    public void setResultReceiver(ResultReceiver receiver) {
        if (receiver != null) {
            resultReceiver = receiver;
        }
    }

}
