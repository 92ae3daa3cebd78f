// Stand-in for the image loader's target (com.a.a.h.b.j, Glide-3 shaped): gets the loaded image, or the failure,
// on the main thread.
package com.a.a.h.b;

import android.graphics.drawable.Drawable;

public abstract class j<T> {
    public abstract void a(T resource, com.a.a.h.a.c<? super T> animation);

    /** The load failed; errorDrawable is the request's error (else placeholder) resource, or null. */
    public void a(Exception exception, Drawable errorDrawable) {
    }
}
