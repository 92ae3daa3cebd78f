/*
 * Scales each image by one factor so that it fully covers a fixed width x height, centres it there
 * and lets the canvas clip the overflow. The target size comes from the constructor, not from the
 * size Glide requests.
 */
package com.sollalio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Scales the image to cover width x height and crops it there, centred. */
public class CropTransformation extends BitmapTransformation {
    public enum CropType { CENTER }

    private final int width, height;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // The larger of the two ratios makes the image cover both sides. For a 200x100 source into
        // 100x100 the ratios are 0.5 and 1.0, so scale is 1.0.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth(), scaledHeight = scale * source.getHeight();
        // Negative offsets push the overflow off the canvas; in the 200x100 example left is (100 -
        // 200) / 2 = -50 and top is 0, so 50 pixels are cut from each side.
        float left = (width - scaledWidth) / 2, top = (height - scaledHeight) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
        return result;
    }

    @Override
    public String getId() {
        // Width and height form the cache id, so each target size is cached on its own.
        return "CropTransformation(width=" + width + ", height=" + height + ")";
    }
}
