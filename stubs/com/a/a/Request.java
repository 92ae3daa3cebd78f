// Stand-in for the image loader's request (com.a.a, Glide-3 shaped): the settings and the work of one load.
// It reads the image off the main thread (http(s) through a disk cache in the app's cache folder, or a file),
// decodes it with BitmapFactory, applies the transformations and delivers on the main thread.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public abstract class Request {
    final Context context;
    final String model;
    int placeholder;
    int error;
    boolean skipMemoryCache;
    com.a.a.d.b.c diskCache = com.a.a.d.b.c.ALL;
    Transformation[] transformations = {};
    volatile boolean cancelled;

    Request(Context context, String model) {
        this.context = context;
        this.model = model;
    }

    /** What a target receives for the decoded image. */
    abstract Object result(Bitmap bitmap);

    void into(ImageView view, com.a.a.h.b.j<?> target) {
        if (view != null) {
            l.a(view);
            l.VIEWS.put(view, this);
            if (placeholder != 0) view.setImageResource(placeholder);
            else view.setImageDrawable(null);
        }
        l.WORKERS.execute(() -> {
            Bitmap bitmap = null;
            Exception failure = null;
            try {
                bitmap = decode();
            } catch (Exception e) {
                failure = e;
            }
            Bitmap loaded = bitmap;
            Exception failed = failure;
            l.onMainThread(() -> deliver(view, target, loaded, failed));
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(ImageView view, com.a.a.h.b.j<?> target, Bitmap bitmap, Exception failure) {
        if (cancelled) return;
        if (view != null) l.VIEWS.remove(view);
        int fallback = error != 0 ? error : placeholder;
        if (bitmap != null && view != null) view.setImageBitmap(bitmap);
        else if (bitmap != null) ((com.a.a.h.b.j<Object>) target).a(result(bitmap), null);
        else if (view != null) view.setImageDrawable(fallback != 0 ? context.getDrawable(fallback) : null);
        else target.a(failure, fallback != 0 ? context.getDrawable(fallback) : null);
    }

    private Bitmap decode() throws IOException {
        if (model == null || model.isEmpty()) throw new FileNotFoundException("no image address");
        Bitmap bitmap = skipMemoryCache ? null : l.MEMORY.get(model);
        if (bitmap == null) {
            byte[] data = read();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) throw new IOException("not an image: " + model);
            if (!skipMemoryCache) l.MEMORY.put(model, bitmap);
        }
        for (Transformation t : transformations) bitmap = t.transform(bitmap);
        return bitmap;
    }

    private byte[] read() throws IOException {
        if (!model.startsWith("http")) {
            return readAll(new FileInputStream(model.startsWith("file:") ? Uri.parse(model).getPath() : model));
        }
        File cached = new File(context.getCacheDir(), "image_cache/" + sha1(model));
        if (diskCache != com.a.a.d.b.c.NONE && cached.isFile()) return readAll(new FileInputStream(cached));
        HttpURLConnection connection = (HttpURLConnection) new URL(model).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + model);
            }
            byte[] data = readAll(connection.getInputStream());
            if (diskCache != com.a.a.d.b.c.NONE && (cached.getParentFile().isDirectory() || cached.getParentFile().mkdirs())) {
                try (FileOutputStream out = new FileOutputStream(cached)) {
                    out.write(data);
                }
            }
            return data;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
