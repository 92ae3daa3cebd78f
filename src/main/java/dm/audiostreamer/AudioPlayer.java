package dm.audiostreamer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Random;

/**
 * The one player of the app: a queue of MediaMetaData played through android.media.MediaPlayer on
 * the URL that MediaMetaData.resolveUrl gives. It reports to one PlayerCallback, posts track and
 * state changes on the EventManager and keeps AudioStreamingService (the notification) running
 * while there is a current track.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_ERROR = 7;
    private static final int PROGRESS_INTERVAL_MS = 1000;
    private static AudioPlayer instance;

    /** Cleared while a call is off-hook: no track starts then. */
    public boolean canPlay = true;
    private final Context context;
    private final ArrayList<MediaMetaData> queue = new ArrayList<MediaMetaData>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private int index = -1;
    private MediaPlayer mediaPlayer;
    /**
     * prepared implies a non-null player. playWhenPrepared makes onPrepared start the track.
     */
    private boolean prepared, playing, playWhenPrepared;
    private boolean shuffle, repeat, playMultiple, showNotification;
    private PlayerCallback callback;
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker stops on its own once playing turns false.
            if (playing) {
                if (callback != null)
                    callback.onProgressUpdate((int) getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private AudioPlayer(Context context) {
        // The application context keeps no activity alive for the lifetime of the singleton.
        this.context = context.getApplicationContext();
    }

    public static synchronized AudioPlayer getInstance(Context context) {
        // A null context before the first creation returns null.
        if (instance == null && context != null)
            instance = new AudioPlayer(context);
        return instance;
    }

    public void setShowPlayerNotification(boolean show) {
        showNotification = show;
    }

    /** With play-multiple on, a finished track is followed by the next one of the queue. */
    public void setPlayMultiple(boolean playMultiple) {
        this.playMultiple = playMultiple;
    }

    public void setPendingIntentAct(PendingIntent intent) {
        EventManager.getInstance().post(EventManager.EVENT_CONTENT_INTENT, intent);
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public MediaMetaData getCurrent() {
        return index >= 0 && index < queue.size() ? queue.get(index) : null;
    }

    public ArrayList<MediaMetaData> getQueue() {
        return queue;
    }

    public int getCurrentIndex() {
        return index;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /** Repeat plays the queue again from its first track once the last one ends. */
    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public long getCurrentPosition() {
        // Reads 0 until the player is prepared, and then leaves the player alone.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(long ms) {
        if (prepared)
            mediaPlayer.seekTo((int) ms);
    }

    /** Resumes the current track when given it, else plays the given track (added to the queue if new). */
    public void play(MediaMetaData track) {
        if (track == null)
            return;
        // equals decides whether this is the current track. While still preparing, it only asks to
        // start once ready.
        if (track.equals(getCurrent()) && mediaPlayer != null) {
            if (prepared)
                start();
            else
                playWhenPrepared = true;
            return;
        }
        // The first equal entry is used. Later duplicates are never chosen by this method.
        int position = queue.indexOf(track);
        if (position < 0) {
            queue.add(track);
            position = queue.size() - 1;
        }
        int old = index;
        load(position);
        if (callback != null)
            callback.onSongSelected(old, track);
    }

    public void playUrl(String url) {
        ArrayList<MediaMetaData> tracks = new ArrayList<MediaMetaData>();
        tracks.add(new MediaMetaData(url, url, "", url, "", "", "", "", "", "", true, "", "", null, false));
        playNow(tracks);
    }

    /** Replaces the queue with the tracks and plays the first one. */
    public void playNow(ArrayList<MediaMetaData> tracks) {
        if (tracks == null || tracks.isEmpty())
            return;
        queue.clear();
        queue.addAll(tracks);
        load(0);
        if (callback != null)
            callback.onTrackSwitched(0, true);
    }

    /** Inserts the tracks, in order, right after the current one. */
    public void playNext(ArrayList<MediaMetaData> tracks) {
        // With no current track (index -1) the tracks go in at position 0.
        insert(index + 1, tracks);
    }

    public void addToQueue(ArrayList<MediaMetaData> tracks) {
        insert(queue.size(), tracks);
    }

    /**
     * An empty queue plays the tracks at once instead. Both callers insert after the current
     * track, so index needs no change.
     */
    private void insert(int position, ArrayList<MediaMetaData> tracks) {
        if (queue.isEmpty()) {
            playNow(tracks);
            return;
        }
        for (MediaMetaData track : tracks) {
            queue.add(position, track);
            if (callback != null)
                callback.onItemInserted(position, track);
            position++;
        }
    }

    public void moveItem(int from, int to) {
        if (from < 0 || to < 0 || from >= queue.size() || to >= queue.size())
            return;
        // Keeps index on the same track, e.g. with index 3, moving 1 to 4 makes index 2.
        queue.add(to, queue.remove(from));
        if (index == from)
            index = to;
        else if (from < index && to >= index)
            index--;
        else if (from > index && to <= index)
            index++;
    }

    /** Removes a track; removing the current one plays the track that takes its place. */
    public void removeItem(int position) {
        if (position < 0 || position >= queue.size())
            return;
        queue.remove(position);
        if (callback != null)
            callback.onItemRemoved(position);
        if (queue.isEmpty()) {
            stop();
        } else if (position < index) {
            index--;
        } else if (position == index) {
            // load always sets playWhenPrepared, so the previous playing state is put back after
            // it. Removing the last entry moves to the new last one.
            boolean wasPlaying = playing || playWhenPrepared;
            load(Math.min(position, queue.size() - 1));
            playWhenPrepared = wasPlaying;
            if (callback != null)
                callback.onNextSongChanged(index, getCurrent());
        }
    }

    public void pause() {
        // Cleared first, so a track still preparing does not start when it is ready.
        playWhenPrepared = false;
        if (!playing)
            return;
        mediaPlayer.pause();
        setPlaying(false, STATE_PAUSED);
    }

    /** Pauses for a ringing phone or a pause command. */
    public void suspend() {
        pause();
    }

    public void next() {
        int next = nextIndex();
        if (next < 0)
            return;
        load(next);
        if (callback != null)
            callback.onNextSongChanged(next, getCurrent());
    }

    public void previous() {
        if (queue.isEmpty())
            return;
        int old = index;
        // At the first track this wraps to the last one with repeat on; otherwise it reloads the
        // first.
        load(index > 0 ? index - 1 : (repeat ? queue.size() - 1 : 0));
        if (callback != null)
            callback.onSongSelected(old, getCurrent());
    }

    /** Stops playback, clears the queue and removes the notification. */
    public void stop() {
        close(context, true, true);
    }

    public void close(Context context, boolean clearQueue, boolean stopService) {
        release();
        if (clearQueue) {
            queue.clear();
            index = -1;
        }
        setPlaying(false, STATE_STOPPED);
        EventManager.getInstance().post(EventManager.EVENT_TRACK_CHANGED);
        if (stopService) {
            AudioStreamingService.shutdown();
            context.stopService(new Intent(context, AudioStreamingService.class));
        }
        if (callback != null)
            callback.onPlaybackStopped();
    }

    private int nextIndex() {
        if (queue.isEmpty())
            return -1;
        if (shuffle && queue.size() > 1) {
            // Picks any index except the current one by drawing from size - 1 and skipping over
            // index, e.g. size 5, index 2: a draw of 2 gives 3.
            int next = random.nextInt(queue.size() - 1);
            return next >= index ? next + 1 : next;
        }
        if (index + 1 < queue.size())
            return index + 1;
        // After the last track this gives the first one only with repeat on; -1 means stop.
        return repeat ? 0 : -1;
    }

    private void load(int position) {
        // The old player is released first, so only one exists.
        release();
        index = position;
        // Every load plays once prepared; callers that want otherwise reset this afterwards.
        playWhenPrepared = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(getCurrent().resolveUrl(context));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // An unusable source takes the same path as a player error, leaving STATE_ERROR.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        EventManager.getInstance().post(EventManager.EVENT_TRACK_CHANGED);
        updateService();
    }

    private void release() {
        handler.removeCallbacks(progressTicker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playing = false;
    }

    private void start() {
        playWhenPrepared = false;
        // While canPlay is off the track stays prepared but silent. playWhenPrepared is already
        // cleared, so it will not start by itself later.
        if (!canPlay || playing)
            return;
        mediaPlayer.start();
        setPlaying(true, STATE_PLAYING);
        handler.post(progressTicker);
    }

    private void setPlaying(boolean playing, int state) {
        this.playing = playing;
        if (callback != null)
            callback.onPlaybackStateChanged(state);
        EventManager.getInstance().post(EventManager.EVENT_STATE_CHANGED, state);
        updateService();
    }

    /** (Re)starts the notification service, which shows the current track and state. */
    private void updateService() {
        // Nothing starts without the notification setting or a current track.
        if (showNotification && getCurrent() != null)
            context.startService(new Intent(context, AudioStreamingService.class));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (callback != null)
            callback.onPlayerStateChanged();
        if (playWhenPrepared)
            start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTicker);
        int next = playMultiple ? nextIndex() : -1;
        // This happens only with one track and repeat on, where nextIndex returns the same index,
        // so the track restarts in place.
        if (next == index) {
            // playing is cleared so start() does not return early.
            playing = false;
            mediaPlayer.seekTo(0);
            start();
            if (callback != null)
                callback.onSongReloaded();
        } else if (next >= 0) {
            load(next);
            if (callback != null)
                callback.onNextSongChanged(next, getCurrent());
        } else {
            setPlaying(false, STATE_PAUSED);
            if (callback != null)
                callback.onPlaybackCleared(false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTicker);
        prepared = false;
        playWhenPrepared = false;
        setPlaying(false, STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // after it.
        return true;
    }
}
