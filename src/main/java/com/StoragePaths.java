package com;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The app's storage: the folder that holds downloaded (offline) files, which also serve as the cached copies the
 * player reads, and the offline copies of the last tabs and mget responses.
 */
public class StoragePaths {

    /**
     * The tabs and mget copies are kept in the internal files folder, not in the download folder.
     */
    private static final String TABS_FILE = "tabs.json", MGET_FILE = "mget.json";

    public StoragePaths(Context context) {
        // Creates the storage folder at startup. getStorageDir also creates it on every call.
        new File(getStorageDir(context)).mkdirs();
    }

    /** The app's storage folder, ending with a separator. */
    public static String getStorageDir(Context context) {
        // This is null when shared storage is unavailable, so the internal files folder is used
        // instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // The trailing separator lets callers append a name directly, as in
        // getDownloadDir(context) + region.
        return dir.getAbsolutePath() + File.separator;
    }

    /** Downloads are kept at the top of the storage folder. */
    public static String getDownloadDir(Context context) {
        return getStorageDir(context);
    }

    public static boolean hasOfflineFile(String region, Context context) {
        // A null or "" name never counts as an offline file. Directories don't count either.
        return region != null && !region.equals("") && new File(getDownloadDir(context) + region).isFile();
    }

    public static boolean isRegionSupported(String region, Context context) {
        return hasOfflineFile(region, context);
    }

    public static boolean isCached(String cacheKey, Context context) {
        return hasOfflineFile(cacheKey, context);
    }

    public static String getCachedPath(String cacheKey, Context context) {
        return getDownloadDir(context) + cacheKey;
    }

    /** The local server finds the cached copy by this key: its full path. */
    public static String getCacheKey(String cacheKey, Context context) {
        return getCachedPath(cacheKey, context);
    }

    public static void saveTabsData(String json, Context context) {
        write(TABS_FILE, json, context);
    }

    public static String loadTabsData(Context context) {
        return read(TABS_FILE, context);
    }

    public static void saveMgetData(String json, Context context) {
        write(MGET_FILE, json, context);
    }

    public static String loadMgetData(Context context) {
        return read(MGET_FILE, context);
    }

    private static void write(String name, String text, Context context) {
        // Each save replaces the earlier copy. A failed write is only logged, so callers can't
        // tell it failed.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The saved text, or "" when there is none. */
    private static String read(String name, Context context) {
        File file = new File(context.getFilesDir(), name);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Reads the whole file into one buffer. A missing file throws, and the caller gets "".
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
