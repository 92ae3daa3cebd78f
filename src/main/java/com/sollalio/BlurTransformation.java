/*
 * Blurs a mutable ARGB_8888 copy of each image through BitmapBlur.blurBitmap, so the source bitmap
 * is never blurred in place.
 */
package com.sollalio;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Blurs a copy of the image with BitmapBlur (radius 1..25). */
public class BlurTransformation extends BitmapTransformation {
    private final Context context;
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.context = context;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // The copy is needed because the blur writes into the bitmap it is given; outWidth,
        // outHeight and the pool play no part in the result.
        return BitmapBlur.blurBitmap(context, source.copy(Bitmap.Config.ARGB_8888, true), radius);
    }

    @Override
    public String getId() {
        // The radius is part of the cache id, so images blurred at different radii are cached
        // apart.
        return "BlurTransformation(radius=" + radius + ")";
    }
}
