// Stand-in for the image loader's disk cache strategy (com.a.a.d.b.c, Glide-3 shaped): ALL keeps fetched images
// in the app's cache folder, NONE always fetches.
package com.a.a.d.b;

public enum c {
    ALL, NONE
}
