package dm.audiostreamer;

/**
 * Player events, as AudioPlayer reports them. State codes are AudioPlayer.STATE_* (3 playing,
 * 2 paused); progress is in milliseconds.
 */
public interface PlayerCallback {
    /** The queue was replaced (changed) and its track at index starts. */
    void onTrackSwitched(int index, boolean changed);

    /**
     * state is an AudioPlayer.STATE_* code, for example 3 while playing.
     */
    void onPlaybackStateChanged(int state);

    /** The queue played to its end; play tells whether playback goes on. */
    void onPlaybackCleared(boolean play);

    /**
     * Position in the current track, for example 3000 at three seconds in.
     */
    void onProgressUpdate(int progressMs);

    void onItemRemoved(int index);

    /**
     * track is the one now at index in the queue.
     */
    void onItemInserted(int index, MediaMetaData track);

    /** A track was picked (previous, or a given track); oldIndex is the one it replaces. */
    void onSongSelected(int oldIndex, MediaMetaData track);

    /** The player moved on to the track at index (next, end of track, removal). */
    void onNextSongChanged(int index, MediaMetaData track);

    void onPlaybackStopped();

    /** The current track is prepared: its duration is known. */
    void onPlayerStateChanged();

    /** The only track of a repeated queue starts again. */
    void onSongReloaded();
}
