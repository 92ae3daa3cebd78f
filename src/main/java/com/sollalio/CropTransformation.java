package com.sollalio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.a.a.Transformation;

/** Scales the image to cover width x height and crops it there, centred. */
public class CropTransformation implements Transformation {
    public enum CropType { CENTER }

    private final int width, height;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth(), scaledHeight = scale * source.getHeight();
        float left = (width - scaledWidth) / 2, top = (height - scaledHeight) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
        return result;
    }
}
