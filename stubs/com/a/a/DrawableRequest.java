// Stand-in for the image loader's drawable request builder (com.a.a, Glide-3 shaped; unnamed in the callers).
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class DrawableRequest extends Request {
    DrawableRequest(Context context, String model) {
        super(context, model);
    }

    /** Shows the image without an animation; this loader never animates, so nothing changes. */
    public DrawableRequest f() {
        return this;
    }

    /** Placeholder resource, shown while loading (and on failure when no error resource is set). */
    public DrawableRequest d(int resource) {
        placeholder = resource;
        return this;
    }

    /** Error resource, shown when the load fails. */
    public DrawableRequest j(int resource) {
        error = resource;
        return this;
    }

    /** Disk cache strategy. */
    public DrawableRequest a(com.a.a.d.b.c strategy) {
        diskCache = strategy;
        return this;
    }

    /** Transformations, applied in order to the decoded image. */
    public DrawableRequest a(Transformation... list) {
        transformations = list;
        return this;
    }

    public void a(ImageView view) {
        into(view, null);
    }

    public void b(com.a.a.h.b.j<com.a.a.d.d.c.b> target) {
        into(null, target);
    }

    /** Turns this into a request that delivers the Bitmap itself. */
    public BitmapRequest j() {
        BitmapRequest request = new BitmapRequest(context, model);
        request.placeholder = placeholder;
        request.error = error;
        request.diskCache = diskCache;
        request.transformations = transformations;
        return request;
    }

    @Override
    Object result(Bitmap bitmap) {
        return new com.a.a.d.d.c.b(context.getResources(), bitmap);
    }
}
