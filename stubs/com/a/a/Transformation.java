// Stand-in for the image loader's bitmap transformation type (com.a.a, Glide-3 shaped; unnamed in the callers).
package com.a.a;

import android.graphics.Bitmap;

public interface Transformation {
    /** Returns the transformed image, a new bitmap or the same one; must not recycle the source. Runs off the main thread. */
    Bitmap transform(Bitmap source);
}
