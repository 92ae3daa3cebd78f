// Stand-in for the image loader's animation type (com.a.a.h.a.c, Glide-3 shaped); this loader never animates
// and hands targets null.
package com.a.a.h.a;

public interface c<R> {
}
