// Stand-in for the image loader's drawable type (com.a.a.d.d.c.b, Glide-3 shaped): the loaded image as a Drawable.
package com.a.a.d.d.c;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class b extends BitmapDrawable {
    public b(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
