/*
 * Runs the foreground service that shows the audio player's notification and keeps it in step with
 * the shared AudioPlayer. onCreate registers the control receiver, subscribes to EventManager
 * events and pauses playback on an incoming call. onStartCommand stops the service when there is
 * no current track; otherwise it registers a RemoteControlClient and builds the notification
 * through updateNotification. Track-change events rebuild the notification, and content-intent
 * events store the PendingIntent that the notification opens. Notification buttons send the
 * ACTION_* broadcasts that AudioStreamingReceiver turns into player calls.
 */
package dm.audiostreamer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;

public class AudioStreamingService extends Service implements EventManager.EventListener{

    public static final String EXTRA_CAST_NAME = "ven.audiostreaming.CAST_NAME";
    public static final String ACTION_CMD = "ven.audiostreaming.ACTION_CMD";
    public static final String EXTRA_CMD_NAME = "CMD_NAME";
    public static final String CMD_PAUSE = "CMD_PAUSE";
    public static final String CMD_STOP_CASTING = "CMD_STOP_CASTING";
    /**
     * Actions sent by the notification buttons; registerMediaReceiver filters on them and
     * AudioStreamingReceiver handles them.
     */
    public static final String ACTION_PREVIOUS = "ven.audiostreamer.previous";
    public static final String ACTION_CLOSE = "ven.audiostreamer.close";
    public static final String ACTION_PAUSE = "ven.audiostreamer.pause";
    public static final String ACTION_PLAY = "ven.audiostreamer.play";
    public static final String ACTION_NEXT = "ven.audiostreamer.next";
    /**
     * Set in onStartCommand and read by the static shutdown. It stays null until the service has
     * been started at least once.
     */
    static AudioStreamingService instance;
    private static final int TIMEOUT_MS = 30000;
    private static final String TAG =   LogTags.forClass(AudioStreamingService.class);
    /**
     * Expanded notification views need API 16 and RemoteControlClient needs API 14; both checks
     * are evaluated once, when the class loads.
     */
    private static boolean supportsBigNotification = Build.VERSION.SDK_INT >= 16;
    private static boolean supportsRemoteControl = Build.VERSION.SDK_INT >= 14;
    /**
     * Filled from an EVENT_CONTENT_INTENT event. When it is null the notification is built without
     * a tap action.
     */
    public PendingIntent contentIntent;
    AudioStreamingReceiver receiver;
    private RemoteControlClient remoteClient;
    private AudioManager audioManager;
    private AudioPlayer player;
    private PhoneStateListener phoneStateListener;
    @Override
    public void onCreate() {
        // Registered before anything else, so notification button broadcasts are handled from the
        // start of the service's life.
        registerMediaReceiver();
        player = AudioPlayer.getInstance(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        EventManager.getInstance().register(this, EventManager.EVENT_STATE_CHANGED);
        EventManager.getInstance().register(this, EventManager.EVENT_CONTENT_INTENT);
        EventManager.getInstance().register(this, EventManager.EVENT_TRACK_CHANGED);

        try {

            phoneStateListener = new PhoneStateListener() {

                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Ringing suspends playback only if something is playing. Idle and off-hook
                    // only toggle player.canPlay, and do not resume or pause anything themselves.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        //Incoming call: Pause music
                        if (player.isPlaying()) {
                            player.suspend();
                        }
                    } else if(state == TelephonyManager.CALL_STATE_IDLE) {
                        player.canPlay=true;

                    } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        player.canPlay=false;

                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };

            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            // Without a TelephonyManager, call-state handling is skipped and the service still
            // starts.
            if(telephonyManager!=null) {
                telephonyManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            }
        }catch(Exception exp)
        {
            exp.printStackTrace();
        }

        super.onCreate();


    }

    /**
     * Safe to call at any time: it does nothing until onStartCommand has stored an instance, and
     * any exception is only printed.
     */
    public static void shutdown() {
        try {
            if (instance != null) {
                instance.stopForeground(true);
                instance.stopSelf();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is driven only through startService intents and events.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

try {
    instance = this;
    MediaMetaData mediaMetaData = AudioPlayer.getInstance(this).getCurrent();
    // With no current track there is nothing to show. The stop is posted to the main looper
    // instead of being run inline, and the command handling below is skipped.
    if (mediaMetaData == null) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        });

        return Service.START_STICKY;
    }


    if (supportsRemoteControl) {

        ComponentName rec = new ComponentName(getApplicationContext(), AudioStreamingReceiver.class.getName());
        try {
            // The RemoteControlClient and media-button registration happen once per service
            // instance; later starts only refresh the transport flags.
            if (remoteClient == null) {
                audioManager.registerMediaButtonEventReceiver(rec);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(rec);
                // The broadcast targets AudioStreamingReceiver explicitly through rec, so hardware
                // media keys reach the same handler as the notification buttons.
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteClient);
            }
            remoteClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
        } catch (Exception e) {
            Log.e("tmessages", e.toString());
        }

    }


    // Puts the service in the foreground. If this throws, the empty catch means the service keeps
    // running without a notification.
    updateNotification(mediaMetaData);
}catch(Exception exp)
{

}
        // Commands are read after the notification is built. CMD_PAUSE suspends the player, and
        // CMD_STOP_CASTING changes nothing here.
        if (intent != null) {
            String action = intent.getAction();
            String cmdName = intent.getStringExtra(EXTRA_CMD_NAME);
            if (ACTION_CMD.equals(action)) {
                if (CMD_PAUSE.equals(cmdName)) {
                        player.suspend();
                } else if (CMD_STOP_CASTING.equals(cmdName)) {
                }
            }
        }
        // The normal path asks not to be restarted after the process is killed, unlike the
        // no-track path above.
        return Service.START_NOT_STICKY;

    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private synchronized String ensureNotificationChannel() {
        String id = "";
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("music_ven", "Music Player", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null,null );
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            id = "music_ven";
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            } else {

                stopSelf();
            }
        }
        return id;
    }
    private void registerMediaReceiver() {

        // These actions are matched in AudioStreamingReceiver. The two generic placeholder actions
        // have no branch there, so they fall through without effect.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SOME_ACTION");
        filter.addAction("SOME_OTHER_ACTION");

        filter.addAction(AudioStreamingService.ACTION_CLOSE);
        filter.addAction(AudioStreamingService.ACTION_PAUSE);
        filter.addAction(AudioStreamingService.ACTION_NEXT);
        filter.addAction(AudioStreamingService.ACTION_PLAY);
        filter.addAction(AudioStreamingService.ACTION_PREVIOUS);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        try {
            receiver = new AudioStreamingReceiver();
            // Registered on the application context, so onDestroy has to unregister through the
            // same context.
            getApplicationContext().registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text comes from the metadata argument, but the album art comes from the player's current
     * track. Both views are rebuilt on each call, and any failure is printed and leaves the
     * previous notification in place.
     */
    private void updateNotification(MediaMetaData metadata) {
try {
    final String trackName = metadata.getTitle();
    final String author = metadata.getArtist();
    final String albumName = metadata.getAlbumTitle();
    MediaMetaData mediaMetaData = AudioPlayer.getInstance(this).getCurrent();

    RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(), ResourceIds.Layout.player_small_notification);
    RemoteViews expandedView = null;
    if (supportsBigNotification) {
        expandedView = new RemoteViews(getApplicationContext().getPackageName(), ResourceIds.Layout.player_big_notification);
    }
    Notification notification =null;
    String ch_id = "";
    // On older APIs ch_id stays "", which NotificationCompat ignores there.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ch_id = ensureNotificationChannel();
    }
    // The two builders differ only in whether a tap opens contentIntent.
    if(contentIntent!=null) {
        notification = new NotificationCompat.Builder(getApplicationContext(),ch_id)
                .setSmallIcon(ResourceIds.Drawable.player)
                .setContentIntent(contentIntent)
                .setContentTitle(trackName).setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .build();
    }else {
        notification = new NotificationCompat.Builder(getApplicationContext(),ch_id)
                .setSmallIcon(ResourceIds.Drawable.player)
                .setContentTitle(trackName).setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true).build();
    }

    // The custom layouts replace the builder's default look. They are attached before the buttons
    // are bound so that the notification and the RemoteViews it holds stay in step.
    notification.contentView = simpleContentView;
    if (supportsBigNotification) {
        notification.bigContentView = expandedView;
    }

    bindControlIntents(simpleContentView);
    if (supportsBigNotification)
        bindControlIntents(expandedView);

    try {
        // Glide loads asynchronously. The target later updates the small view and re-posts the
        // notification under id 5, the same id used by startForeground below.
        loadAlbumArt(getApplicationContext(), mediaMetaData.artworkUrl, notification.contentView, notification);
    } catch (Exception e) {
        e.printStackTrace();
    }

    // Progress bar hidden and previous/next shown on every update, in both the small and the big
    // layout.
    notification.contentView.setViewVisibility(ResourceIds.Id.player_progress_bar, View.GONE);
    notification.contentView.setViewVisibility(ResourceIds.Id.player_next, View.VISIBLE);
    notification.contentView.setViewVisibility(ResourceIds.Id.player_previous, View.VISIBLE);


    if (supportsBigNotification) {
        notification.bigContentView.setViewVisibility(ResourceIds.Id.player_next, View.VISIBLE);
        notification.bigContentView.setViewVisibility(ResourceIds.Id.player_previous, View.VISIBLE);
        notification.bigContentView.setViewVisibility(ResourceIds.Id.player_progress_bar, View.GONE);
    }

    // Only one of play or pause is visible, chosen from the live player state. For example, while
    // playing, the pause button is visible and play is gone.
    if (!AudioPlayer.getInstance(AudioStreamingService.this).isPlaying()) {
        notification.contentView.setViewVisibility(ResourceIds.Id.player_pause, View.GONE);
        notification.contentView.setViewVisibility(ResourceIds.Id.player_play, View.VISIBLE);
        if (supportsBigNotification) {
            notification.bigContentView.setViewVisibility(ResourceIds.Id.player_pause, View.GONE);
            notification.bigContentView.setViewVisibility(ResourceIds.Id.player_play, View.VISIBLE);
        }

    } else {
        notification.contentView.setViewVisibility(ResourceIds.Id.player_pause, View.VISIBLE);
        notification.contentView.setViewVisibility(ResourceIds.Id.player_play, View.GONE);
        if (supportsBigNotification) {

            notification.bigContentView.setViewVisibility(ResourceIds.Id.player_pause, View.VISIBLE);
            notification.bigContentView.setViewVisibility(ResourceIds.Id.player_play, View.GONE);
        }

    }

    notification.contentView.setTextViewText(ResourceIds.Id.player_song_name, trackName);
    notification.contentView.setTextViewText(ResourceIds.Id.player_author_name, author);

    if (supportsBigNotification) {
        notification.bigContentView.setTextViewText(ResourceIds.Id.player_song_name, trackName);
        notification.bigContentView.setTextViewText(ResourceIds.Id.player_author_name, author);
    }

    // Combined with setOngoing(true) above, this stops the user from swiping the notification
    // away.
    notification.flags |= Notification.FLAG_ONGOING_EVENT;

    // Id 5 must match the id passed to NotificationImageTarget, or the art would land in a
    // different notification.
    startForeground(5, notification);

    // Lock-screen and remote metadata gets only artist and title. editMetadata(true) first clears
    // the previous values.
    if (remoteClient != null) {
        RemoteControlClient.MetadataEditor metadataEditor = remoteClient.editMetadata(true);
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, author);

        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackName);

        metadataEditor.apply();
    }

}catch (Exception exp)
{
    exp.printStackTrace();
}
    }


    private void loadAlbumArt(final Context context, final String artworkUrl, final RemoteViews simpleContentView, final Notification notification) {
        // The target is handed the service, the view id for the album art and notification id 5,
        // so it can repaint the notification once the bitmap arrives.
        NotificationImageTarget glideAlbumArtTarget = new NotificationImageTarget(context, simpleContentView, ResourceIds.Id.player_album_art, notification, 5, this);
        // The pause icon serves as both the placeholder and the error image, so a failed download
        // still shows an image.
        Glide.with(context.getApplicationContext()).load(artworkUrl).asBitmap().
                error(ResourceIds.Drawable.ic_action_pause).placeholder(ResourceIds.Drawable.ic_action_pause).into(glideAlbumArtTarget);


    }

    /**
     * Builds a high-importance "notif_01" channel with badges on API 26+; no other code in this
     * class calls it.
     */
    private void createTestChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Notification";
            String description = "Hello";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            android.app.NotificationChannel channel = new android.app.NotificationChannel("notif_01", name, importance);
            channel.setDescription(description);
            channel.setLightColor(Color.CYAN);
            channel.canShowBadge();
            channel.setShowBadge(true);
            // Register the channel with the system; you can't change the importance or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

    }


    /**
     * All five PendingIntents use request code 0, but their actions differ, so Android keeps them
     * as separate intents. FLAG_UPDATE_CURRENT reuses an existing one instead of making a new one.
     */
    public void bindControlIntents(final RemoteViews simpleContentView) {
        try {

            Intent previous = new Intent(ACTION_PREVIOUS);
            PendingIntent pendingprevious = PendingIntent.getBroadcast(getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
            simpleContentView.setOnClickPendingIntent(ResourceIds.Id.player_previous, pendingprevious);

            Intent close = new Intent(ACTION_CLOSE);
            PendingIntent pendingclose = PendingIntent.getBroadcast(getApplicationContext(), 0, close, PendingIntent.FLAG_UPDATE_CURRENT);
            simpleContentView.setOnClickPendingIntent(ResourceIds.Id.player_close, pendingclose);

            Intent pause = new Intent(ACTION_PAUSE);
            PendingIntent pendingpause = PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
            simpleContentView.setOnClickPendingIntent(ResourceIds.Id.player_pause, pendingpause);

            Intent next = new Intent(ACTION_NEXT);
            PendingIntent pendingnext = PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
            simpleContentView.setOnClickPendingIntent(ResourceIds.Id.player_next, pendingnext);

            Intent play = new Intent(ACTION_PLAY);
            PendingIntent pendingplay = PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
            simpleContentView.setOnClickPendingIntent(ResourceIds.Id.player_play, pendingplay);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDestroy() {
        try {
            // Each cleanup step has its own try, so a failure in one still lets the later steps
            // run.
            if(receiver!=null && getApplicationContext()!=null) {
                getApplicationContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            // Metadata is cleared before the client is unregistered, so stale track info does not
            // stay on the lock screen.
            if (remoteClient != null) {
                RemoteControlClient.MetadataEditor metadataEditor = remoteClient.editMetadata(true);
                metadataEditor.clear();
                metadataEditor.apply();
                audioManager.unregisterRemoteControlClient(remoteClient);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                if(telephonyManager!=null) {
                    // LISTEN_NONE detaches the call-state listener registered in onCreate.
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
            }catch(Exception exp)
            {
                exp.printStackTrace();
            }
            EventManager.getInstance().unregister(this, EventManager.EVENT_STATE_CHANGED);
            EventManager.getInstance().unregister(this, EventManager.EVENT_TRACK_CHANGED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The uncoded variant is left empty; the service reacts only through the event-code overload
     * below.
     */
    @Override
    public void onEvent(Object... args) {

    }

    @Override
    public void onEvent(int eventCode, Object... args) {
        // A null PendingIntent is ignored, so the previous content intent stays. On a track change
        // with no current track, the service stops instead of showing an empty notification.
        if (eventCode == EventManager.EVENT_CONTENT_INTENT) {
            PendingIntent pendingIntent = (PendingIntent) args[0];
            if (pendingIntent != null)
                contentIntent = pendingIntent;
        } else if (eventCode == EventManager.EVENT_TRACK_CHANGED) {
            MediaMetaData mediaMetaData = AudioPlayer.getInstance(AudioStreamingService.this).getCurrent();
            if (mediaMetaData != null)
                updateNotification(mediaMetaData);
            else stopSelf();
        }
    }
}
