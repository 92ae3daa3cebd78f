/*
 * Wraps one shared dm.audiostreamer AudioPlayer in static methods so any screen can control
 * playback, read the current track and queue, and listen for player events. initialize must run
 * first: it fetches the player, turns on its notification and multi-track mode, points the
 * notification at VNotificationHandler, and installs one dispatcher callback that passes each
 * event to the listeners list managed by addListener and removeListener. Queue and track methods
 * delegate to the player. The getters turn a missing player, and in most of them a thrown
 * exception, into a default of an empty string, null, zero or false. Two helpers build playlist
 * member rows and create playlists through MediaStore.
 */
package com.sollalio;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Playlists;

import com.obsatra.handler.VNotificationHandler;

import dm.audiostreamer.MediaMetaData;

import java.util.ArrayList;

public class MediaPlaybackController {
    /**
     * Stays null until initialize runs; most methods check for null and do nothing or return a
     * default, but registerListenerDispatcher dereferences it directly.
     */
    private static dm.audiostreamer.AudioPlayer mediaPlayer = null;
    public static int SECONDARY_NOTIFICATION_ID = 1001;
    public static int TERTIARY_NOTIFICATION_ID = 1002;
    public static int DEFAULT_NOTIFICATION_ID = 1000;
    private static final MediaMetaData[] EMPTY_TRACKS = new MediaMetaData[0];
    /**
     * A plain list with no duplicate check, so a handler added twice gets each event twice, and
     * removeListener takes out only one occurrence.
     */
    private static final ArrayList<dm.audiostreamer.PlayerCallback> listeners = new ArrayList<dm.audiostreamer.PlayerCallback>();
    /**
     * Reused between calls to buildPlayOrderValues and reallocated only when the requested count
     * changes, so callers read the result from this field.
     */
    private static ContentValues[] playOrderValues;

    /**
     * Calling this again refetches the player and installs a fresh dispatcher, while the listeners
     * list keeps its handlers.
     */
    public static void initialize(Context context){
        mediaPlayer = dm.audiostreamer.AudioPlayer.getInstance(context);
        mediaPlayer.setShowPlayerNotification(true);
        mediaPlayer.setPlayMultiple(true);
        mediaPlayer.setPendingIntentAct(createOpenPlayerIntent(context));

        registerListenerDispatcher();
    }

    // Forwards every player callback to all registered listeners.
    public static void registerListenerDispatcher(){
        // The loops go by index rather than with an iterator, so a listener added during dispatch
        // is reached in the same pass, and one removed during dispatch shifts the later entries
        // down by one place.
        mediaPlayer.setPlayerCallback(new dm.audiostreamer.PlayerCallback() {
            @Override
            public void onTrackSwitched(int arg0, boolean arg1) {
                // In the handlers wrapped in try, the first listener that throws ends the loop, so
                // the listeners after it miss that event; the error is only printed.
                try {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null)
                            listeners.get(i).onTrackSwitched(arg0, arg1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlaybackStateChanged(int status) {
                try {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null)
                            listeners.get(i).onPlaybackStateChanged(status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlaybackCleared(boolean play) {
                // This handler and the other unwrapped ones let a listener's exception propagate
                // back into the player's callback.
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i) != null)
                        listeners.get(i).onPlaybackCleared(play);
                }
            }

            @Override
            public void onProgressUpdate(int position) {
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i) != null)
                        listeners.get(i).onProgressUpdate(position);
                }
            }

            @Override
            public void onItemRemoved(int position) {
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i) != null)
                        listeners.get(i).onItemRemoved(position);
                }
            }

            @Override
            public void onItemInserted(int position, MediaMetaData track) {
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i) != null)
                        listeners.get(i).onItemInserted(position, track);
                }
            }

            @Override
            public void onSongSelected(int position, MediaMetaData track) {
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i) != null)
                        listeners.get(i).onSongSelected(position, track);
                }
            }

            @Override
            public void onNextSongChanged(int position, MediaMetaData track) {
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i) != null)
                        listeners.get(i).onNextSongChanged(position, track);
                }
            }

            @Override
            public void onPlaybackStopped() {
                try {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null)
                            listeners.get(i).onPlaybackStopped();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayerStateChanged() {
                try {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null)
                            listeners.get(i).onPlayerStateChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSongReloaded() {
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i) != null)
                        listeners.get(i).onSongReloaded();
                }
            }
        });
    }

    private static Intent createActivityIntent(Context context) {
        return new Intent(context, VNotificationHandler.class);
    }

    /**
     * The action "openplayer" and the flags reach VNotificationHandler when the notification is
     * tapped; with SINGLE_TOP an instance already on top receives the intent rather than a new one
     * being started.
     */
    private static PendingIntent createOpenPlayerIntent(Context context) {
        Intent openPlayerIntent = createActivityIntent(context);
        if (openPlayerIntent == null) {
            openPlayerIntent = new Intent();
        }
        openPlayerIntent.setAction("openplayer");
        openPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and flags 0 mean repeated calls match an existing PendingIntent for an
        // equal intent instead of creating another one.
        return PendingIntent.getActivity(context, 0, openPlayerIntent, 0);
    }

    /**
     * Prints the stack trace when there is no player or current track, whereas getCurrentTitle
     * fails silently; both fall back to an empty string.
     */
    public static String getTitle(){
        try {
            return mediaPlayer.getCurrent().getTitle();
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static void addListener(dm.audiostreamer.PlayerCallback eventHandler){
        if(eventHandler != null){
            listeners.add(eventHandler);
        }
    }

    public static void removeListener(dm.audiostreamer.PlayerCallback eventHandler){
        if(eventHandler != null){
            listeners.remove(eventHandler);
        }
    }

    public static void stopPlayer(Context context, boolean async) {
        try {
            if(mediaPlayer != null)
                mediaPlayer.stop();
        } catch (Exception e) { }
    }

    public static void resumePlayer(){
        try {
            if(mediaPlayer != null)
                mediaPlayer.play(mediaPlayer.getCurrent());
        } catch (Exception e) { }
    }

    public static void enablePlayback(final Context context) {
        onStateChanged(true);
    }

    /**
     * No null check here: before initialize the NullPointerException is caught and ignored, so the
     * call does nothing.
     */
    public static void togglePlayback(){
        try {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            else
                mediaPlayer.play(mediaPlayer.getCurrent());
        }catch(Exception e){ }
    }

    public static void toggleShuffle(){
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isShuffle())
                    mediaPlayer.setShuffle(false);
                else
                    mediaPlayer.setShuffle(true);
            }
        } catch (Exception e) { }
    }

    public static void toggleRepeat(){
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isRepeat())
                    mediaPlayer.setRepeat(false);
                else
                    mediaPlayer.setRepeat(true);
            }
        } catch (Exception e) { }
    }

    public static final boolean isRepeat() {
        if (mediaPlayer != null) {
            return mediaPlayer.isRepeat() ? true : false;
        }
        return false;
    }

    public static final boolean isPlaying() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying() ? true : false;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static final void setShuffleEnabled(boolean enable) {
        if (mediaPlayer != null)
            mediaPlayer.setShuffle(enable);
    }

    public static final boolean isShuffle() {
        if (mediaPlayer != null) {
            return mediaPlayer.isShuffle() ? true : false;
        }
        return false;
    }

    public static final String getArtist(){
        if(mediaPlayer != null){
            try{
                return mediaPlayer.getCurrent().getArtist();
            }catch(Exception e){}
        }
        return "";
    }

    /**
     * Falls back to null rather than the empty string that getArtist uses, so callers must handle
     * null.
     */
    public static final String getAlbum(){
        if(mediaPlayer != null){
            try {
                return mediaPlayer.getCurrent().album;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public static final String getSource(){
        if(mediaPlayer != null){
            try{
                return mediaPlayer.getCurrent().getUrl();
            }catch(Exception e){}
        }
        return "";
    }

    /**
     * Reads the current track's composer field, and returns null when there is no player or the
     * lookup throws.
     */
    public static final String getFilePath(){
        if(mediaPlayer != null){
            try{
                return mediaPlayer.getCurrent().composer;
            }catch(Exception e){}
        }
        return null;
    }

    public static final String getCurrentTitle(){
        if(mediaPlayer != null){
            try{
                return mediaPlayer.getCurrent().getTitle();
            }catch(Exception e){}
        }
        return "";
    }

    public static final MediaMetaData getCurrentTrack(){
        if(mediaPlayer != null){
            try{
                return mediaPlayer.getCurrent();
            }catch(Exception e){}
        }
        return null;
    }

    public static final MediaMetaData getTrack(int id){
        if(mediaPlayer != null){
            return null;
        }

        return null;
    }

    /**
     * Returns whatever the player's getQueue gives, which can be null; a new empty list comes back
     * only when there is no player or the call throws.
     */
    public static final ArrayList<MediaMetaData> getPlaylist(boolean endOfQueue){
        try{
            if(mediaPlayer != null){
                return mediaPlayer.getQueue();
            }
        }catch(Exception e){}
        return new ArrayList<MediaMetaData>();
    }

    /**
     * Only the upper bound is checked: with a queue of 3, index 3 gives null, while index -1
     * throws inside get and the catch also turns that into null.
     */
    public static final MediaMetaData getTrackAt(int index) {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.getQueue() != null) {
                    if (index < mediaPlayer.getQueue().size()) {
                        return mediaPlayer.getQueue().get(index);
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static final int getPlaylistSize(){
        try{
            if(mediaPlayer != null && mediaPlayer.getQueue() != null){
                return mediaPlayer.getQueue().size();
            }
        }catch(Exception e){}

        return 0;
    }

    /**
     * A missing player yields 0, the same value as the first queue index, so callers cannot tell
     * the two apart.
     */
    public static final int getPosition(){
        try{
            if(mediaPlayer != null){
                return mediaPlayer.getCurrentIndex();
            }
        }catch(Exception e){}
        return 0;
    }

    public static void selectTrack(int index){
        if(mediaPlayer != null){

        }
    }

    public static final int playUrl(String url){
        if(mediaPlayer != null){
            mediaPlayer.playUrl(url);
        }
        return 0;
    }

    public static void skipNext() {
        if (mediaPlayer != null) {
            mediaPlayer.next();
        }
    }

    public static final int seekTo(int seek_pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seek_pos);
        }
        return 0;
    }

    public static void removeTrack(int index) {
        if (mediaPlayer != null) {
            mediaPlayer.removeItem(index);
        }
    }

    public static void enqueueTracks(Context context, MediaMetaData[] items, int pos) {
        if (items != null && items.length != 0) {
            if (mediaPlayer != null) {
            }
        }
    }

    public static void loadTracks(Context context, MediaMetaData[] items) {
        if (mediaPlayer != null) {
        }
    }

    public static void setSeekPosition(long value){
        if(mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(value);
            } catch (Exception e) {
            }
        }
    }

    public static final long getDuration(){
        if(mediaPlayer != null) {
            try {
                return mediaPlayer.getDuration();
            } catch (Exception e) { }
        }
        return 0;
    }

    public static final long getPositionMillis(){
        if(mediaPlayer != null) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception e) { }
        }
        return 0;
    }

    /**
     * duration is in seconds. For 3725: hours = 1, minutes = (3725 - 3600) / 60 = 2, seconds =
     * 3725 % 60 = 5, and the long format is chosen. For 125, hours is 0 and the short format is
     * chosen. Hours, minutes and seconds are always passed in that order.
     */
    public static final String formatDuration(Context context, long duration) {
        long hours = duration / 3600;
        long minutes = (duration - hours * 3600) / 60;
        long seconds = duration % 60;
        String format = context.getResources().getString(
                hours == 0 ? dm.audiostreamer.R.string.durationformatshort : dm.audiostreamer.R.string.durationformatlong);
        return String.format(format, hours, minutes, seconds);
    }

    public static void skipPrevious(){
        try {
            if (mediaPlayer != null) {
                mediaPlayer.previous();
            }
        }catch(Exception e){}
    }

    /**
     * Does nothing when the queue has one item or none; a null queue would throw here, since
     * nothing catches it.
     */
    public static void moveTrack(int from, int to) {
        if (mediaPlayer != null) {
            if (mediaPlayer.getQueue().size() > 1) {
                mediaPlayer.moveItem(from, to);
            }
        }
    }

    public static void addTracks(Context context, ArrayList<MediaMetaData> items) {
        if (mediaPlayer != null) {
            mediaPlayer.addToQueue(items);
        }
    }

    /**
     * Hands the whole list to the player's playNow, while addTracks and appendTracks use
     * addToQueue and playNext.
     */
    public static void replaceTracks(Context context, ArrayList<MediaMetaData> items) {
        if (mediaPlayer != null) {
            mediaPlayer.playNow(items);
        }
    }

    public static void appendTracks(Context context, ArrayList<MediaMetaData> items) {
        if (mediaPlayer != null) {
            mediaPlayer.playNext(items);
        }
    }

    /**
     * tracks is passed both as the quantity that picks the plural form and as the format argument,
     * so 1 gives the singular string with "1" filled in.
     */
    public static final String formatQuantity(Context context, int id, int tracks) {
        return context.getResources().getQuantityString(id, tracks, tracks);
    }

    /**
     * Fills playOrderValues with one row per id. Example: ids of length 5, startPos 3, count 4
     * clamps count to 2, and row 0 gets PLAY_ORDER offset + 3 and AUDIO_ID ids[3]. A startPos past
     * the end makes count negative, and the array allocation throws.
     */
    public static void buildPlayOrderValues(long[] ids, int startPos, int count, int offset) {
        if (startPos + count > ids.length)
            count = ids.length - startPos;
        if (playOrderValues == null || playOrderValues.length != count) {
            playOrderValues = new ContentValues[count];
        }
        for (int i = 0; i < count; i++) {
            // Rows left over from an earlier call of the same size are reused; both keys are
            // overwritten on every pass, so no stale values remain.
            if (playOrderValues[i] == null) {
                playOrderValues[i] = new ContentValues();
            }
            playOrderValues[i].put(Playlists.Members.PLAY_ORDER, offset + startPos + i);
            playOrderValues[i].put(Playlists.Members.AUDIO_ID, ids[startPos + i]);
        }
    }

    /**
     * Returns the new playlist's id, or -1 when the name is null, empty, or already used by an
     * existing playlist.
     */
    public static final long createPlaylist(Context context, String name) {
        if (name != null && name.length() > 0) {
            ContentResolver resolver = context.getContentResolver();
            String[] cols = new String[] {
                    Playlists.NAME
            };
            String whereclause = Playlists.NAME + " = ?";
            Cursor c = resolver.query(Playlists.EXTERNAL_CONTENT_URI, cols, whereclause, new String[] { name }, null);
            // Inserts only when the name query finds no rows, which keeps playlist names unique
            // through this method.
            if (c.getCount() <= 0) {
                ContentValues values = new ContentValues(1);
                values.put(Playlists.NAME, name);
                Uri uri = resolver.insert(Playlists.EXTERNAL_CONTENT_URI, values);
                // The inserted row's URI ends in its numeric id, which is parsed and returned as
                // the result.
                return Long.parseLong(uri.getLastPathSegment());
            }
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return -1;
    }

    public static void onProgressChanged(int progress, int index) {
    }

    public static void onTrackLoaded(Context context, MediaMetaData data) {
    }

    public static void onStateChanged(boolean export) {
    }

    public static final boolean hasCachedEntry(String uri, int size) {
        return false;
    }

    public static void onSeekCompleted(long result) {
    }

    public static void onTracksLoaded(Context context, MediaMetaData[] data) {
    }

    public static final void onMessage(String message) {
    }

    public static void onStop() {
    }

    public static void onStart(Context context) {
    }

    public static final int getErrorCode(int code) {
        return -1;
    }

    public static final String getStatusText() {
        return "";
    }

    public static final String getLabel() {
        return "";
    }

    public static final String getHint() {
        return "";
    }

    public static final int getDefaultState() {
        return -1;
    }

    public static void resetState() {
    }

    public static final int getZero() {
        return 0;
    }

    public static final int[] getEmptyIds() {
        return null;
    }

    /**
     * Keeps a ContextWrapper in a public mutable field, so any holder of the instance can read or
     * replace it.
     */
    public static final class ContextWrapperHolder{
        public ContextWrapperHolder(ContextWrapper context){
            this.wrapper = context;
        }
        public ContextWrapper wrapper;
    }
}
