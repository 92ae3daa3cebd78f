package dm.audiostreamer;

/** Log tags of the package: "dm_" and the class name, cut to Android's 23 characters. */
public class LogTags {
    public static String forClass(Class<?> cls) {
        String tag = "dm_" + cls.getSimpleName();
        // For example, "dm_AudioStreamingService" has 24 characters and loses its last one.
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }
}
