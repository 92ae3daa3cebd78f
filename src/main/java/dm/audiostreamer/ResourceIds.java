/*
 * Groups the R constants that the player notification needs into nested classes by resource type:
 * layouts, drawables and view ids. Each field only holds the value of the R field with the same
 * name.
 */
package dm.audiostreamer;

/** The app resources the notification of AudioStreamingService uses. */
public class ResourceIds {
    /**
     * Two layouts, a small one and a big one, taken from R.layout.
     */
    public static class Layout {
        public static final int player_small_notification = R.layout.player_small_notification;
        public static final int player_big_notification = R.layout.player_big_notification;
    }

    public static class Drawable {
        public static final int player = R.drawable.player;
        public static final int ic_action_pause = R.drawable.ic_action_pause;
    }

    /**
     * Nine view ids, each copied from the R.id field of the same name.
     */
    public static class Id {
        public static final int player_progress_bar = R.id.player_progress_bar;
        public static final int player_next = R.id.player_next;
        public static final int player_previous = R.id.player_previous;
        public static final int player_pause = R.id.player_pause;
        public static final int player_play = R.id.player_play;
        public static final int player_song_name = R.id.player_song_name;
        public static final int player_author_name = R.id.player_author_name;
        public static final int player_album_art = R.id.player_album_art;
        public static final int player_close = R.id.player_close;
    }
}
