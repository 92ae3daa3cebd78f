/*
 * Shows a bar of playback controls (play/pause, rewind, fast-forward, previous/next, a seek bar
 * and time labels) that sits over an anchor layout and drives a PlaybackControl player.
 * setAnchorView inflates and binds the controls, and setMediaPlayer attaches the player. After
 * that, show adds this view at the bottom of the anchor and starts a Handler loop. In that loop,
 * MSG_PROGRESS refreshes the seek bar and times about once a second while playing, and MSG_HIDE
 * removes the bar after a timeout. The seek bar runs from 0 to 1000. Its secondary progress comes
 * from buffered and total sizes given through setmediaInf, and it limits how far the user can
 * seek.
 */
package com.welritro.aptifun.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.econet.musicplayer.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class AudioPlayerControl extends FrameLayout {
	private PlaybackControl player;
	private ViewGroup anchorView;
	/**
	 * Message codes handled by ControlHandler: MSG_HIDE removes the bar, and MSG_PROGRESS runs one
	 * refresh step of the progress loop.
	 */
	private static final int MSG_HIDE = 1;
	private static final int MSG_PROGRESS = 2;
	private static final String TAG = "AudioPlayerControl";
	private boolean showing;
	private boolean dragging;
	/**
	 * Auto-hide delay in milliseconds used by showDefault and key or click handlers; showLong uses
	 * nine times this, 27000 ms by default.
	 */
	private static int timeoutMs = 3000;
	private View controllerView;
	private ImageView pauseButton;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageButton rewindButton;
	private ImageButton fastForwardButton;
	private boolean hasPrevNextListeners;
	private View.OnClickListener nextListener;
	private View.OnClickListener prevListener;
	private SeekBar progressBar;
	private TextView totalTimeText;
	private TextView currentTimeText;
	private String mediaType = "";
	/**
	 * When true, drags on the seek bar are also capped at limitMs, and a drag past the cap calls
	 * stopAtLimit.
	 */
	public boolean hasLimit;
	/**
	 * Only when true does the buffered fraction in the secondary progress restrict how far the
	 * user can drag.
	 */
	private boolean secondaryKnown = false;
	private Handler handler = new ControlHandler(this);
	StringBuilder formatBuilder;
	Formatter formatter;
	private boolean embedded;
	private Context context;
	private long bufferedSize = 0;
	private long totalSize = 0;
	/**
	 * Limit in milliseconds, parsed from a count of seconds; it stays -1 when there is no limit or
	 * parsing fails.
	 */
	public int limitMs = -1;
	private boolean showSeekButtons;

	/**
	 * Stores the sizes only when both are positive, otherwise the earlier values are kept and
	 * re-applied. For example, totSize 2,000,000 and min 500,000 give a secondary progress of 250
	 * out of 1000.
	 */
	public void setmediaInf(long totSize, long min, boolean isSecSeZero) {
		if (min > 0 && totSize > 0) {
			totalSize = totSize;
			bufferedSize = min;
			secondaryKnown = isSecSeZero;
		}
		if ((player != null) && (progressBar != null)) {
			try {
				if (secondaryKnown && bufferedSize > 0 && totalSize > 0) {
					final int progress = (int) (bufferedSize * 1000 / totalSize);
					progressBar.setSecondaryProgress(progress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public AudioPlayerControl(Context context, boolean showSeekButtons) {
		super(context);
		this.context = context;
		this.showSeekButtons = showSeekButtons;
		Log.i(TAG, "AudioPlayerControl");
	}

	/**
	 * The limit string is a count of seconds, so "30" becomes 30000 ms. Because embedded is true,
	 * bindControls leaves the visibility of the seek and previous/next buttons as the layout
	 * defines it.
	 */
	public AudioPlayerControl(Context context, String mediaType, boolean hasLimit, String limit) {
		this(context, true);
		this.mediaType = mediaType;
		this.hasLimit = hasLimit;
		embedded = true;
		showSeekButtons = true;
		if (this.hasLimit) {
			try {
				// A null or non-numeric string throws NumberFormatException, which the catch turns
				// into limitMs = -1.
				limitMs = Integer.parseInt(limit) * 1000;
			} catch (Exception e) {
				limitMs = -1;
				e.printStackTrace();
			}
		}
		Log.i(TAG, "AudioPlayerControl");
	}

	@Override
	public void onFinishInflate() {
		// Rebinds only if the controller view was already created by setAnchorView.
		if (controllerView != null)
			bindControls(controllerView);
	}

	/**
	 * mediaType must not be null, since equalsIgnoreCase is called on it here and in the click
	 * listener.
	 */
	public void setMediaPlayer(PlaybackControl player, final String mediaType) {
		this.player = player;
		// This checks the argument, as the click listener below does. timeoutMs is static, so
		// setting it to 0 affects every instance, and show() then schedules no auto-hide.
		if (!mediaType.equalsIgnoreCase("video"))
			timeoutMs = 0;
		updatePlayPauseIcon();
		refreshState();
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Only video taps toggle the controller; a tap while it is shown hides it.
				if (mediaType.equalsIgnoreCase("video")) {
					if (isShowing()) {
						hide();
					} else {
						showDefault();
					}
				}
			}
		});
	}

	public interface PlaybackControl {
		void start();

		void seekTo(int i);

		void pause();

		void reset();

		int getDuration();

		int getCurrentPosition();

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		boolean isBuffering();

		void stop();

		void toggleFullScreen();

		void release();

		void stopAtLimit();
	}

	/**
	 * Removes any previous children and adds a freshly inflated controller. The root passed in is
	 * the parent that show later adds this view to.
	 */
	public void setAnchorView(ViewGroup root) {
		anchorView = root;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		removeAllViews();
		addView(createControllerView(), frameParams);
	}

	protected View createControllerView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent drops the layout root's own params, so setAnchorView supplies
		// MATCH_PARENT params when adding it.
		controllerView = inflater.inflate(R.layout.audio_media_controller, null);
		bindControls(controllerView);
		return controllerView;
	}

	/**
	 * Each control is optional and checked for null. Seek button and previous/next visibility is
	 * only changed when not embedded, and previous/next stay hidden until listeners are set.
	 */
	private void bindControls(View v) {
		pauseButton = (ImageView) v.findViewById(R.id.audio_pause);
		if (pauseButton != null) {
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(playPauseListener);
		}
		fastForwardButton = (ImageButton) v.findViewById(R.id.audio_ffwd);
		if (fastForwardButton != null) {
			fastForwardButton.setOnClickListener(fastForwardListener);
			if (!embedded) {
				fastForwardButton.setVisibility(showSeekButtons ? View.VISIBLE
						: View.GONE);
			}
		}
		rewindButton = (ImageButton) v.findViewById(R.id.audio_rew);
		if (rewindButton != null) {
			rewindButton.setOnClickListener(rewindListener);
			if (!embedded) {
				rewindButton.setVisibility(showSeekButtons ? View.VISIBLE
						: View.GONE);
			}
		}
		nextButton = (ImageButton) v.findViewById(R.id.audio_next);
		if (nextButton != null) {
			if (!embedded && !hasPrevNextListeners) {
				nextButton.setVisibility(View.GONE);
			}
		}
		prevButton = (ImageButton) v.findViewById(R.id.audio_prev);
		if (prevButton != null) {
			if (!embedded && !hasPrevNextListeners) {
				prevButton.setVisibility(View.GONE);
			}
		}
		progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
		if (progressBar != null) {
			if (progressBar instanceof SeekBar) {
				SeekBar seeker = progressBar;
				seeker.setOnSeekBarChangeListener(seekListener);
			}
			// A range of 1000 makes progress a per-mille of the duration, which is the scale that
			// updateProgress and onProgressChanged convert to and from.
			progressBar.setMax(1000);
			try {
				if (secondaryKnown && bufferedSize > 0 && totalSize > 0) {
					final int progress = (int) (bufferedSize * 1000 / totalSize);
					progressBar.setSecondaryProgress(progress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		totalTimeText = (TextView) v
				.findViewById(android.support.v4.R.id.time);
		currentTimeText = (TextView) v.findViewById(R.id.time_current);
		// formatTime shares this builder and clears it before each format, so the returned strings
		// never pile up.
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		updatePrevNextButtons();
	}

	public void showDefault() {
		show(timeoutMs);
	}

	public void showLong() {
		show(timeoutMs * 9);
	}

	/**
	 * Only ever disables buttons. setEnabled re-enables them first, then calls this so that
	 * capabilities the player lacks still win.
	 */
	private void updateButtonStates() {

		if (player == null) {
			return;
		}

		try {
			if (pauseButton != null && !player.canPause()) {
				pauseButton.setEnabled(false);
			}
			if (rewindButton != null && !player.canSeekBackward()) {
				rewindButton.setEnabled(false);
			}
			if (fastForwardButton != null && !player.canSeekForward()) {
				fastForwardButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {
			// The player may lack the canPause/canSeekXYZ methods; in that
			// case the buttons are left enabled.
		}
	}

	/**
	 * Adds the view only on the first call while hidden; later calls just refresh the icon,
	 * restart progress updates and reset the hide timer. A timeout of 0 schedules no hide and
	 * leaves any hide already pending in place.
	 */
	public void show(int timeout) {
		if (!showing && anchorView != null) {

			updateProgress();
			if (pauseButton != null)
				pauseButton.requestFocus();
			updateButtonStates();

			FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

			anchorView.addView(this, tlp);
			showing = true;
		}
		updatePlayPauseIcon();
		refreshState();
		handler.sendEmptyMessage(MSG_PROGRESS);

		Message msg = handler.obtainMessage(MSG_HIDE);
		if (timeout != 0) {
			handler.removeMessages(MSG_HIDE);
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Cancels pending progress updates. showing is cleared even if removing the view throws.
	 */
	public void hide() {
		if (anchorView == null)
			return;

		try {
			anchorView.removeView(this);
			handler.removeMessages(MSG_PROGRESS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		showing = false;
	}

	/**
	 * Hours appear only when present, so 3,725,000 ms gives 3725 s, shown as "1:02:05", while
	 * 65,000 ms shows "01:05".
	 */
	private String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Returns the position in ms, or 0 when there is no player or the user is dragging, so a drag
	 * is not overwritten.
	 */
	private int updateProgress() {
		int position=0;
		try {
			if (player == null || dragging)
				return 0;

			position = player.getCurrentPosition();
			int duration = player.getDuration();
			if (progressBar != null) {
				if (duration > 0) {
					// The 1000L widening avoids int overflow. For example, 3,000,000 ms times 1000
					// exceeds the int range, while 90,000 of 360,000 gives 250.
					long pos = 1000L * position / duration;
					progressBar.setProgress((int) pos);
				}
			}
			if (totalTimeText != null)
				totalTimeText.setText(formatTime(duration));
			if (currentTimeText != null)
				currentTimeText.setText(formatTime(position));
		} catch (Exception e) {
			Log.e("mediaplayer :: getduration error", ""+e);
		}
		return position;
	}

	public SeekBar getbar() {
		return progressBar;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent ev) {
		show(timeoutMs);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// With no player attached, every key is swallowed.
		if (player == null) {
			return true;
		}

		int keyCode = event.getKeyCode();
		// True only for the first ACTION_DOWN, so holding a key or releasing it does not toggle
		// playback again.
		final boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				togglePlayback();
				show(timeoutMs);
				if (pauseButton != null) {
					pauseButton.requestFocus();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown && !player.isPlaying()) {
				player.start();
				updatePlayPauseIcon();
				show(timeoutMs);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && player.isPlaying()) {
				player.pause();
				updatePlayPauseIcon();
				show(timeoutMs);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_MUTE) {
			// Volume keys pass through without showing the bar.
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			if (uniqueDown) {
				hide();
			}
			return true;
		}

		// Any other key re-shows the bar and then gets normal dispatch.
		show(timeoutMs);
		return super.dispatchKeyEvent(event);
	}

	public void updatePlayPauseIcon() {
		if (controllerView == null || pauseButton == null || player == null) {
			// Controls not ready yet
		} else if (player.isPlaying()) {
			pauseButton.setImageResource(R.drawable.ic_vidcontrol_pause);
		} else {
			pauseButton.setImageResource(R.drawable.ic_vidcontrol_play);
		}
	}

	public void togglePlayback() {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.start();
		}
		updatePlayPauseIcon();
	}

	/**
	 * Stop playing
	 */
	public void stopPlayback() {
		if (player == null) {
			return;
		}
		player.stop();
	}

	private final OnClickListener playPauseListener = new OnClickListener() {
		@Override
		public void onClick(final View view) {
			togglePlayback();
			show(timeoutMs);
		}
	};
	
	private final OnClickListener stopListener = new OnClickListener() {
		@Override
		public void onClick(final View view) {
			stopPlayback();
			show(timeoutMs);
		}
	};

	/**
	 * Previous/next are enabled only when a listener exists, and updateButtonStates then
	 * re-disables what the player cannot do.
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (fastForwardButton != null) {
			fastForwardButton.setEnabled(enabled);
		}
		if (rewindButton != null) {
			rewindButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			nextButton.setEnabled(enabled && nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setEnabled(enabled && prevListener != null);
		}
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
		updateButtonStates();
		super.setEnabled(enabled);
	}

	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(final SeekBar bar) {
			// One hour keeps the bar visible for the whole drag; onStopTrackingTouch restores the
			// normal timeout.
			show(3600000);
			dragging = true;
			// Stops the progress loop so it does not move the thumb under the user's finger.
			handler.removeMessages(MSG_PROGRESS);
		}

		@Override
		public void onProgressChanged(final SeekBar bar, final int progress,
				final boolean fromuser) {
			if (player == null) {
				return;
			}
			if (!fromuser) {
				return;
			}
			try {
				// Maps per-mille to ms: with a duration of 200,000 ms, progress 400 gives 80,000
				// ms. This runs on every change during a drag, so each step seeks.
				final long newPosition = ((long) player.getDuration() * progress) / 1000;
				// With a known buffer, seeks go only inside the buffered part. Without a limit,
				// drags past it are ignored, and with a limit they call stopAtLimit.
				if (secondaryKnown) {
					if (hasLimit) {
						if ((progress < progressBar.getSecondaryProgress())
								&& (newPosition < limitMs)) {
							player.seekTo((int) newPosition);
						} else {
							player.stopAtLimit();
						}
					} else if (progress < progressBar.getSecondaryProgress()) {
						player.seekTo((int) newPosition);
					}
				} else {
					player.seekTo((int) newPosition);
				}
			} catch (Exception e) {
				Log.e("mediaplayer :: getduration error onprogresschange",""+e);
			}

		}

		@Override
		public void onStopTrackingTouch(final SeekBar bar) {
			// dragging must be cleared before updateProgress, or that call returns early without
			// reading the player.
			dragging = false;
			updateProgress();
			updatePlayPauseIcon();
			show(timeoutMs);
			handler.sendEmptyMessage(MSG_PROGRESS);
		}
	};

	private final OnClickListener rewindListener = new OnClickListener() {
		@Override
		public void onClick(final View v1) {
			if (player == null) {
				return;
			}
			final int pos = player.getCurrentPosition();
			// Steps back 5 s, and fast-forward steps ahead 15 s; neither clamps the target, so
			// range handling is left to the player's seekTo.
			final int seekTime = pos - 5000;
			player.seekTo(seekTime);
			updateProgress();
			show(timeoutMs);
		}
	};

	private final OnClickListener fastForwardListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (player == null) {
				return;
			}
			final int pos = player.getCurrentPosition();
			final int seekTime = pos + 15000;
			player.seekTo(seekTime);
			updateProgress();
			show(timeoutMs);
		}
	};

	/**
	 * Holds the control weakly so pending delayed messages do not keep it alive; messages are
	 * dropped once the control is gone or has no player.
	 */
	private static class ControlHandler extends Handler {
		private final WeakReference<AudioPlayerControl> controlRef;

		ControlHandler(final AudioPlayerControl control) {
			controlRef = new WeakReference<>(control);
		}

		@Override
		public void handleMessage(final Message msg) {
			final AudioPlayerControl control = controlRef.get();
			if (control == null)
				return;
			if (control.player == null)
				return;
			int pos;
			switch (msg.what) {
			case MSG_HIDE:
				control.hide();
				break;
			case MSG_PROGRESS:
				pos = control.updateProgress();
				if (!control.dragging && control.showing
						&& control.player.isPlaying()) {
					// Aligns the next tick to the next whole second, so a position of 2,350 ms
					// waits 650 ms. The loop ends when paused, hidden or dragging, and show or
					// onStopTrackingTouch restart it.
					sendMessageDelayed(obtainMessage(MSG_PROGRESS), 1000 - (pos % 1000));
				}
				break;
			default:
			}
		}
	}

	/**
	 * Sets hasPrevNextListeners so a later bindControls keeps the buttons visible; if the controls
	 * are already bound, the change applies at once.
	 */
	public void setPrevNextListeners(final View.OnClickListener next,
			final View.OnClickListener prev) {
		nextListener = next;
		prevListener = prev;
		hasPrevNextListeners = true;
		if (controllerView != null) {
			updatePrevNextButtons();
			if (nextButton != null && !embedded) {
				nextButton.setVisibility(View.VISIBLE);
			}
			if (prevButton != null && !embedded) {
				prevButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void refreshState() {

	}

	public void setcurrentmediasize() {

	}

	/**
	 * A null listener leaves its button disabled as well as unwired.
	 */
	private void updatePrevNextButtons() {
		if (nextButton != null) {
			nextButton.setOnClickListener(nextListener);
			nextButton.setEnabled(nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setOnClickListener(prevListener);
			prevButton.setEnabled(prevListener != null);
		}
	}
}
