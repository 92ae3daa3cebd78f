package dm.audiostreamer.i;

import dm.audiostreamer.R;

/** The package's duration format strings (hours, minutes, seconds). */
public final class m {
    public static final int durationformatshort = R.string.durationformatshort;
    public static final int durationformatlong = R.string.durationformatlong;
}
