// Stand-in for the image loader's second name for the disk cache strategy (com.a.a.d.b.c_2): the same values as c.
package com.a.a.d.b;

public final class c_2 {
    public static final c ALL = c.ALL;
    public static final c NONE = c.NONE;

    private c_2() {
    }
}
