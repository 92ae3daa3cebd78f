// Stand-in for the image loader's entry point (com.a.a.l, Glide-3 shaped), written from the project's calls:
// l.c(context) starts a request for a URL or file path, l.a(view) cancels the view's pending load.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class l {
    static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    /** Decoded images by URL or path, before any transformation. */
    static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The load each view waits for; touched on the main thread only. */
    static final Map<View, Request> VIEWS = new WeakHashMap<>();

    private final Context context;

    private l(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static l c(Context context) {
        return new l(context);
    }

    static void onMainThread(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** Cancels the load that the view waits for, if any. */
    public static void a(View view) {
        Request pending = VIEWS.remove(view);
        if (pending != null) pending.cancelled = true;
    }

    /** Starts a request for an http(s) URL or a file path (optionally file://). */
    public DrawableRequest a(String model) {
        return new DrawableRequest(context, model);
    }
}
