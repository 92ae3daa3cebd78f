package com.welritro.cms.front.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.econet.musicplayer.R;

import java.util.Locale;

/**
 * Base of JCVideoPlayerSimple: plays one URL with a MediaPlayer on a SurfaceView, with a start
 * button, a fullscreen button and a seek bar. The subclass names the layout.
 */
public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    // States as JCVideoPlayerSimple reads them: 2 playing, 7 error; screen 2 is fullscreen.
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    /**
     * The button tap, seek and progress code acts only on the PLAYING, PAUSE and PREPARING states.
     */
    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen = SCREEN_LAYOUT_NORMAL;
    public String url = "";
    public Object[] objects;
    public ImageView startButton;
    public ImageView fullscreenButton;
    public SeekBar progressBar;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * The main looper runs the progress updates on the UI thread, where the views can be changed.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        public void run() {
            updateProgress();
        }
    };

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called from the constructor before subclass fields are set, so it must not depend on them.
     */
    public abstract int getLayoutId();

    private void init(Context context) {
        // The layout must hold start, fullscreen, jc_progress, jc_current, jc_total and
        // jc_surface. Any missing view fails right here.
        View.inflate(context, getLayoutId(), this);
        startButton = (ImageView) findViewById(R.id.start);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        progressBar = (SeekBar) findViewById(R.id.jc_progress);
        currentTimeText = (TextView) findViewById(R.id.jc_current);
        totalTimeText = (TextView) findViewById(R.id.jc_total);
        ((SurfaceView) findViewById(R.id.jc_surface)).getHolder().addCallback(this);
        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Leaves any existing MediaPlayer as it is. Only the state, the button icon and the progress
     * updates are reset.
     */
    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        setState(CURRENT_STATE_NORMAL);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            // Playing and paused toggle. A tap while preparing is ignored. Normal, completed and
            // error all start a fresh player.
            if (currentState == CURRENT_STATE_PLAYING) {
                mediaPlayer.pause();
                setState(CURRENT_STATE_PAUSE);
            } else if (currentState == CURRENT_STATE_PAUSE) {
                mediaPlayer.start();
                setState(CURRENT_STATE_PLAYING);
            } else if (currentState != CURRENT_STATE_PREPARING) {
                prepare();
            }
        } else if (v.getId() == R.id.fullscreen && getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                currentScreen = SCREEN_LAYOUT_NORMAL;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                currentScreen = SCREEN_WINDOW_FULLSCREEN;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    private void prepare() {
        // The old player is released first so only one exists at a time.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(url);
            // The surface may not exist yet; surfaceCreated attaches it when it does.
            if (surfaceHolder != null) mediaPlayer.setDisplay(surfaceHolder);
            // The state is set before prepareAsync, so taps during preparation are ignored.
            setState(CURRENT_STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // setDataSource throws on an unusable URL. The error state then makes the next tap try
            // again.
            setState(CURRENT_STATE_ERROR);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        totalTimeText.setText(formatTime(mp.getDuration()));
        setState(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(CURRENT_STATE_AUTO_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setState(CURRENT_STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the setProgress calls of updateProgress do not. Progress is a
        // percent, e.g. 40 of a 300000 ms video seeks to 120000 ms.
        if (fromUser && mediaPlayer != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            mediaPlayer.seekTo(progress * mediaPlayer.getDuration() / 100);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The icon shows pause only while playing. Progress ticks run only in that state.
     */
    private void setState(int state) {
        currentState = state;
        if (state == CURRENT_STATE_PLAYING) {
            startButton.setImageResource(R.drawable.jc_click_pause_selector);
        } else if (state == CURRENT_STATE_ERROR) {
            startButton.setImageResource(R.drawable.jc_click_error_selector);
        } else {
            startButton.setImageResource(R.drawable.jc_click_play_selector);
        }
        // Removing first keeps at most one progress task pending.
        progressHandler.removeCallbacks(progressTask);
        if (state == CURRENT_STATE_PLAYING) progressHandler.post(progressTask);
    }

    private void updateProgress() {
        if (mediaPlayer == null || currentState != CURRENT_STATE_PLAYING) return;
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        // Percent played, e.g. 45000 of 180000 ms gives 25. It is 0 while the duration is unknown.
        progressBar.setProgress(duration > 0 ? position * 100 / duration : 0);
        currentTimeText.setText(formatTime(position));
        // Repeats every second until the state leaves PLAYING.
        progressHandler.postDelayed(progressTask, 1000);
    }

    private static String formatTime(int millis) {
        // Minutes are not capped at 60, e.g. 3725000 ms shows 62:05.
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    /**
     * The state is reset only when there was a player.
     */
    public void release() {
        progressHandler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            setState(CURRENT_STATE_NORMAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing before super stops playback once the view leaves its window.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the display keeps the player from drawing to a destroyed surface.
        surfaceHolder = null;
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }
}
