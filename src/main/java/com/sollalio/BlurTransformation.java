package com.sollalio;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.Transformation;

/** Blurs a copy of the image with BitmapBlur (radius 1..25). */
public class BlurTransformation implements Transformation {
    private final Context context;
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        this.context = context;
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return BitmapBlur.blurBitmap(context, source.copy(Bitmap.Config.ARGB_8888, true), radius);
    }
}
