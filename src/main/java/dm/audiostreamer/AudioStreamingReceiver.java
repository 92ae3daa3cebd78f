/*
 * Turns media-button presses and the player's notification-action broadcasts into calls on the
 * shared AudioPlayer. MEDIA_BUTTON intents carry a KeyEvent whose key code picks play, pause,
 * toggle, next or previous. Any other action is matched against the AudioStreamingService action
 * strings and the audio-becoming-noisy broadcast. When AudioPlayer.getInstance returns null, every
 * broadcast is ignored.
 */
package dm.audiostreamer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

public class AudioStreamingReceiver extends BroadcastReceiver {

    private AudioPlayer player;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Fetched on every broadcast, so the receiver keeps no player state of its own between
        // calls.
        player = AudioPlayer.getInstance(context);
        if(player==null)
        return;

        if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {

            if(intent.getExtras()==null)
                return;
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null)
                return;

            // A button press delivers both a down and an up event, so acting only on ACTION_DOWN
            // makes each press take effect once.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode()) {

                // The headset hook button falls through to play/pause, so a single tap toggles
                // playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {

                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        // Resuming replays the current track from getCurrent rather than calling a
                        // separate resume method.
                        player.play(player.getCurrent());
                    }
                    break;

                }
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    player.play(player.getCurrent());

                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                    player.pause();

                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_STOP: {

                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_NEXT: {
                    player.next();
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    player.previous();
                    break;
                }
            }
        }
        else{
        player = AudioPlayer.getInstance(context);
        // These actions are the broadcasts sent by the notification buttons that
        // AudioStreamingService binds in bindControlIntents.
        if (intent.getAction().equals(AudioStreamingService.ACTION_PLAY)) {
            player.play(player.getCurrent());

        } else if (intent.getAction().equals(AudioStreamingService.ACTION_PAUSE) || intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

            // Unplugging headphones (becoming noisy) takes the same path as the notification's
            // pause button.
            player.pause();

        } else if (intent.getAction().equals(AudioStreamingService.ACTION_NEXT)) {
            player.next();

        } else if (intent.getAction().equals(AudioStreamingService.ACTION_CLOSE)) {
            player.close(context.getApplicationContext(), true,true);

        } else if (intent.getAction().equals(AudioStreamingService.ACTION_PREVIOUS)) {
            player.previous();

        }
        }

    }


}
