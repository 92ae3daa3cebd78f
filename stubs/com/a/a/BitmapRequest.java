// Stand-in for the image loader's bitmap request builder (com.a.a, Glide-3 shaped; unnamed in the callers).
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapRequest extends Request {
    BitmapRequest(Context context, String model) {
        super(context, model);
    }

    /** Skips the memory cache (neither read nor filled) when true. */
    public BitmapRequest a(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    /** Placeholder resource; a target gets it on failure when no error resource is set. */
    public BitmapRequest d(int resource) {
        placeholder = resource;
        return this;
    }

    /** Error resource, handed to the target's a(Exception, Drawable) on failure. */
    public BitmapRequest b(int resource) {
        error = resource;
        return this;
    }

    /** Disk cache strategy. */
    public BitmapRequest a(com.a.a.d.b.c strategy) {
        diskCache = strategy;
        return this;
    }

    public <Y extends com.a.a.h.b.j<Bitmap>> Y b(Y target) {
        into(null, target);
        return target;
    }

    @Override
    Object result(Bitmap bitmap) {
        return bitmap;
    }
}
