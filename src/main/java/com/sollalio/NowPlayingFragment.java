/*
 * Shows the player for a shared media playback controller in two forms: a compact quick bar and a
 * full now-playing view inside a sliding panel, plus a reorderable queue list. The host passes in
 * the panel views and the action listener before the view is created. onCreateView then registers
 * the fragment as a player callback, binds both sets of views, and syncs them with the
 * controller's current track, duration and play state. After that, player callbacks drive the
 * views: progress ticks move both seek bars unless the user is dragging one, and track changes
 * reset and refresh them. Button presses and seek bar releases call back into the controller. The
 * fragment also times how long each track plays across pauses and sends at most one analytics
 * event each time a track id is recorded.
 */
package com.sollalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.welritro.cms.front.touch.DragStartListener;
import com.tornero.analytics.AnalyticsTracker;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.model.Item;

import dm.audiostreamer.MediaMetaData;
import dm.audiostreamer.PlayerCallback;
import dm.audiostreamer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements DragStartListener so queue rows can start drags through the fragment's
 * ItemTouchHelper. Implements PlayerCallback so the controller can push playback events to it
 * while it is registered between onCreateView and onDestroyView.
 */
public class NowPlayingFragment extends Fragment implements DragStartListener, PlayerCallback {

    /**
     * Static, so it holds the quick top container of whichever instance last ran bindQuickControls
     * or onResume. It can be read without a fragment reference.
     */
    public static View quickTopContainer;
    SeekBar songProgress;
    ImageView nextButton, previousButton, repeatButton, shuffleButton, currentSongImage;
    String songId;
    int songIndex;
    PlaybackActions playerListener;
    View controlsView;
    View playPauseWrapper;
    TextView songTitle, songAlbum, songArtist, songDuration, elapsedTime;
    PlayPauseButton playPauseButton;
    TextView durationText;
    RecyclerView queueRecycler;
    QueueAdapter queueAdapter;
    FrameLayout backgroundBlur;
    LinearLayout nowPlayingToolbar;
    private LinearLayout clearPlaylistButton = null;
    int[] sizes = {0, 0, 0, 0, 0};
    ImageView openPlaylistButton = null;
    ImageView addToPlaylistButton = null;
    ImageView favouriteButton = null;
    ImageView downloadButton = null;
    ImageView shareButton = null;
    /**
     * Shared by both seek bars. While either bar is being dragged, onProgressUpdate still updates
     * the time labels but leaves the bar positions alone, so the thumb does not jump under the
     * finger.
     */
    boolean isSeeking = false;
    /**
     * Media id of the track being timed. reportSongPlay resets it to null, so each id recorded by
     * onSongChanged is reported at most once, however many callbacks try to report it.
     */
    String currentSongId = null;
    /**
     * True after state 2 has added the time played so far. The next state 3 then keeps that total
     * instead of zeroing it, and reportSongPlay uses the total alone without adding time since the
     * last tick.
     */
    boolean resumedPlayback = false;
    /**
     * Total play time banked before the current run. Time is added at each state-2 callback as the
     * gap since lastTickNanos.
     */
    long playedDurationNanos = 0;
    /**
     * Start of the current timed run, from System.nanoTime. It is set on state 3 and moved forward
     * by consumeElapsedSeconds.
     */
    long lastTickNanos = 0;
    /**
     * Self-rescheduling poller for the quick bar. While the controller reports playing, it reposts
     * itself every 50 ms and copies the position in milliseconds into quickProgressBar, skipping
     * zero positions. Once playback stops, it removes its pending callbacks and ends the loop.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            if (MediaPlaybackController.getPositionMillis() > 0) {
                long progress = MediaPlaybackController.getPositionMillis();
                quickProgressBar.setProgress((int) progress);
            }
            if (MediaPlaybackController.isPlaying())
                quickProgressBar.postDelayed(seekRunnable, 50);
            else
                quickProgressBar.removeCallbacks(this);
        }
    };
    private SlidingUpPanelLayout slidingPanel;
    private View rootView;
    private LinearLayout quickController;
    private TextView quickElapsedTime = null, quickDuration = null;
    private PlayPauseButton quickPlayPause;
    private View quickPlayPauseWrapper;
    private SeekBar quickProgressBar;
    private TextView quickTitle;
    private TextView quickArtist;
    private ImageView itemImage;
    private View playlistContainer;
    private FrameLayout panelFrame;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Receives the queue's drag and swipe results and applies them to the controller's playlist.
     * The adapter's rows and the player's order therefore stay in step, with positions taken as
     * adapter indexes.
     */
    com.welritro.cms.front.touch.ItemMoveListener queueCallback = new com.welritro.cms.front.touch.ItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            MediaPlaybackController.moveTrack(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int positions) {

            MediaPlaybackController.removeTrack(positions);
        }
    };
    /**
     * Set by a main play/pause click and cleared by updateSongInfo. It is not read anywhere in
     * this class.
     */
    private boolean playPending = false;
    /**
     * Flips the main button icon and animates it right away, then toggles playback. The click
     * feels instant even though the controller call comes later.
     */
    private final OnClickListener playPauseClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            playPending = true;
            if (!playPauseButton.isPlayed()) {
                playPauseButton.setPlayed(true);
                playPauseButton.startAnimation();
            } else {
                playPauseButton.setPlayed(false);
                playPauseButton.startAnimation();
            }
            // After the 200 ms delay, the queue adapter is also refreshed, so its rows can redraw
            // against the new play state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPlaybackController.togglePlayback();
                    if (queueRecycler != null && queueRecycler.getAdapter() != null) {
                        queueRecycler.getAdapter().notifyDataSetChanged();
                    }
                }

            }, 200);
        }
    };
    /**
     * Same icon-first, toggle-later flow as the main button, but for the quick bar. It leaves the
     * queue untouched.
     */
    private final OnClickListener quickPlayClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!quickPlayPause.isPlayed()) {
                quickPlayPause.setPlayed(true);
                quickPlayPause.startAnimation();
            } else {
                quickPlayPause.setPlayed(false);
                quickPlayPause.startAnimation();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPlaybackController.togglePlayback();
                }
            }, 200);
        }
    };
    /**
     * Toggles playback after 200 ms without changing any button icon. The icon catches up only
     * when updatePlayPauseState or updateQuickPlayPause runs.
     */
    private final OnClickListener quickRefreshClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPlaybackController.togglePlayback();
                }
            }, 200);
        }
    };

    /**
     * Must be called before the view is created. bindViews hands this listener to the QueueAdapter
     * when it builds it, and the action buttons call it on click without a null check.
     */
    public void setPlayerListener(PlaybackActions listener) {
        playerListener = listener;
    }

    @Override
    public void startItemDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the whole UI in a fixed order. The listener is registered first, then the main and
     * quick views are bound. The slide listener is wired next, and finally everything is synced
     * with the controller.
     */
    @Override
    public View onCreateView(
             LayoutInflater inflater,  ViewGroup container,
             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_timber1, container, false);
        // Any exception during setup is logged and the inflated root is still returned, so a
        // partly bound view can reach the screen.
        try {
            // The fragment registers itself as a player callback on every view creation, and
            // onDestroyView unregisters it.
            registerPlayerListener();
            bindViews(root);
            bindQuickControls(root);
            // Stops the player through the controller. The resulting stop callback then hides and
            // clears the views.
            this.clearPlaylistButton = (LinearLayout) root.findViewById(R.id.clearcurrentplaylist);
            this.clearPlaylistButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaPlaybackController.stopPlayer(getActivity(), false);
                }
            });
            // Installed only if setPanelViews ran before this point; otherwise the panel gets no
            // slide handling from this fragment.
            if (slidingPanel != null) {
                slidingPanel.setPanelSlideListener(new PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {
                        // Cross-fades the two headers by slide offset. For example, an offset of
                        // 0.25 gives the quick bar alpha 0.75 and the toolbar alpha 0.25.
                        quickController.setAlpha(1.0f - slideOffset);
                        nowPlayingToolbar.setAlpha(slideOffset);
                    }

                    // Shows the quick bar fully opaque, hides the toolbar by alpha, and hides the
                    // queue.
                    @Override
                    public void a(View panel) {
                        quickController.setVisibility(View.VISIBLE);
                        quickController.setAlpha(1.0f);
                        nowPlayingToolbar.setAlpha(0.0f);
                        queueRecycler.setVisibility(View.GONE);
                    }

                    // Hides the quick bar, shows the toolbar fully opaque, and hides the queue.
                    @Override
                    public void b(View panel) {
                        quickController.setVisibility(View.GONE);
                        quickController.setAlpha(0.0f);
                        nowPlayingToolbar.setVisibility(View.VISIBLE);
                        nowPlayingToolbar.setAlpha(1.0f);
                        queueRecycler.setVisibility(View.GONE);
                    }

                    @Override
                    public void c(View panel) {

                    }

                    @Override
                    public void d(View panel) {

                    }
                });
            }
            // These calls read quickDuration, quickTitle and other quick views without null
            // checks, so they must stay after bindQuickControls.
            showControls();
            if (getView() != null)
                getView().setBackgroundColor(0x00000000);
            refreshPlayerState();
            refreshUi();
            updateDurationDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Stores the host's panel and container views, which the show and hide methods toggle.
     * slidingPanel must be set before onCreateView for the slide listener to be installed.
     */
    public void setPanelViews(SlidingUpPanelLayout panel,
                              View nowPlaying,
                              FrameLayout panelBase,
                              View bottomControls) {
        slidingPanel = panel;
        playlistContainer = nowPlaying;
        panelFrame = panelBase;
        controlsView = bottomControls;
    }

    public void setControlsView(View controlsView) {
        this.controlsView = controlsView;
    }

    /**
     * Binds the full now-playing view and builds the queue list with its touch helper. It ends by
     * wiring the transport buttons through setupClickListeners.
     */
    public void bindViews( View view) {

        nowPlayingToolbar = (LinearLayout) view.findViewById(R.id.toolbar_nowplaying);
        nowPlayingToolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingPanel != null) {
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
                }
            }
        });
        // Starts transparent, matching a collapsed panel; onPanelSlide fades it in as the panel
        // opens.
        nowPlayingToolbar.setAlpha(0.0f);

        backgroundBlur = (FrameLayout) view.findViewById(R.id.layout_background_blurr);
        backgroundBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows clicks on the blurred background.
            }
        });
        shuffleButton = (ImageView) view.findViewById(R.id.shuffle);
        repeatButton = (ImageView) view.findViewById(R.id.repeat);
        nextButton = (ImageView) view.findViewById(R.id.next);
        previousButton = (ImageView) view.findViewById(R.id.previous);
        playPauseButton = (PlayPauseButton) view.findViewById(R.id.playpause);
        playPauseWrapper = view.findViewById(R.id.playpausewrapper);
        songTitle = (TextView) view.findViewById(R.id.song_title);
        currentSongImage = (ImageView) view.findViewById(R.id.current_song_img);
        songAlbum = (TextView) view.findViewById(R.id.song_album);
        songArtist = (TextView) view.findViewById(R.id.song_artist);
        songDuration = (TextView) view.findViewById(R.id.song_duration);
        elapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);
        songProgress = (SeekBar) view.findViewById(R.id.song_progress);

        addToPlaylistButton = (ImageView) view.findViewById(R.id.slisind_addtoplaylist);
        favouriteButton = (ImageView) view.findViewById(R.id.favourite_layout);
        downloadButton = (ImageView) view.findViewById(R.id.sliding_downloaditem);
        shareButton = (ImageView) view.findViewById(R.id.sliding_sharesong);


        repeatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRepeatState(true);
            }
        });
        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateShuffleState(true);
            }
        });
        // Art is loaded here only when a track exists. Later loads come from refreshPlayerState.
        if (MediaPlaybackController.getCurrentTrack() != null) {
            loadBackgroundArt();
        }

        // A snapshot of the playlist is taken when the view is bound. showQueue later replaces it
        // with a fresh copy each time the queue opens.
        final  ArrayList<MediaMetaData> mysongs = MediaPlaybackController.getPlaylist(true);

        openPlaylistButton = (ImageView) view.findViewById(R.id.nowplaying_openPlaylist);
        openPlaylistButton.setClickable(true);
        openPlaylistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (queueRecycler.getVisibility() == View.VISIBLE) {
                    hideQueue();
                } else {
                    showQueue();
                }
            }
        });

        queueRecycler = (RecyclerView) view.findViewById(R.id.queue_recyclerview);
        // The adapter receives this fragment as its drag starter, queueCallback for moves and
        // dismissals, and the current playerListener.
        queueAdapter = new QueueAdapter(getActivity(), queueRecycler, mysongs, 4, getActivity(), true,
                null, true, this, null, "queue", queueCallback, playerListener);
        queueRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Replaces the layout manager set just above with one built from the application context.
        // The adapter is attached only when an activity is present.
        if (getActivity() != null) {
            queueRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
            queueRecycler.setAdapter(queueAdapter);
        }
        // The touch helper feeds drag and swipe gestures from the adapter to queueCallback, which
        // moves or removes tracks in the player.
        com.welritro.cms.front.touch.ItemTouchCallback callback = new com.welritro.cms.front.touch.ItemTouchCallback(queueAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(queueRecycler);

        // Tints the main play/pause button white, resolving the colour through the fragment's
        // context.
        if (playPauseButton != null && getActivity() != null) {
            playPauseButton.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
        // Called last, because it wires the next, previous and play/pause views and the seek bar
        // bound above.
        setupClickListeners();
    }

    /**
     * Ties the four action buttons to the current track and wires their clicks to playerListener
     * with fixed action codes. Any failure, such as a null current track, is logged and leaves the
     * buttons as they were.
     */
    private void setupFavouriteButtons() {
        try {
            // The track's tag object is stored on each button, so the view passed to performAction
            // carries the item it acts on.
            final Object itemInstance = MediaPlaybackController.getCurrentTrack().getTag();
            if (itemInstance != null) {
                favouriteButton.setTag(itemInstance);
                downloadButton.setTag(itemInstance);
                addToPlaylistButton.setTag(itemInstance);
                shareButton.setTag(itemInstance);
            }
            // Shows the filled favourite icon only when the tag is an Item whose label the API
            // manager lists as wishlisted. Every other case, including a null tag, gets the empty
            // icon.
            if (itemInstance instanceof Item && ApiManager.getInstance(getActivity()).isInWishlist(((Item) itemInstance).label)) {
                favouriteButton.setImageResource(R.drawable.ic_favourite_fill);
            } else {
                favouriteButton.setImageResource(R.drawable.ic_fav_empty_player);
            }
            favouriteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes action code 1 with a callback that ignores the result, so the icon is
                    // not refreshed here after the action.
                    playerListener.performAction(v, 1, new PlaybackActions.ActionCallback() {
                        @Override
                        public void onResult(boolean success) {

                        }
                    });
                }
            });
            try {
                // Offline tracks hide the download and add-to-playlist buttons; every other track
                // shows them.
                if (MediaPlaybackController.getCurrentTrack()!=null && MediaPlaybackController.getCurrentTrack().offline) {
                    downloadButton.setVisibility(View.GONE);
                    addToPlaylistButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    addToPlaylistButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerListener.performAction(v, 3, new PlaybackActions.ActionCallback() {
                        @Override
                        public void onResult(boolean success) {

                        }
                    });
                }
            });
            addToPlaylistButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerListener.performAction(v, 2, new PlaybackActions.ActionCallback() {
                        @Override
                        public void onResult(boolean success) {

                        }
                    });

                }
            });
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerListener.performAction(v, 0, new PlaybackActions.ActionCallback() {
                        @Override
                        public void onResult(boolean success) {

                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the current track's artwork twice through Glide. One copy is blurred and
     * screen-cropped for the background; the other is loaded plain into the cover image. Nothing
     * happens without a current track, and failures are logged.
     */
    private void loadBackgroundArt() {
        try {
            if (MediaPlaybackController.getCurrentTrack() != null) {
                String url = MediaPlaybackController.getCurrentTrack().artworkUrl;
                int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
                int screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
                // The blur uses radius 15, and the center crop is sized to the full display in
                // pixels. The result is set as the backdrop's background through a SimpleTarget,
                // not an ImageView.
                Glide.with(getActivity().getApplicationContext())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .bitmapTransform(
                                new BlurTransformation(getActivity().getApplicationContext(), 15),
                                new CropTransformation(getActivity().getApplicationContext(),
                                        screenWidth, screenHeight, CropTransformation.CropType.CENTER)

                        )
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady( GlideDrawable resource,  GlideAnimation<? super GlideDrawable> transition) {
                                backgroundBlur.setBackground(resource);
                            }
                        });

                // The plain copy uses the same URL and disk cache strategy, falling back to the
                // noim_black drawable while loading and on error.
                if (currentSongImage != null) {
                    try {
                        Glide
                                .with(getActivity().getApplicationContext())
                                .load(url)
                                .placeholder(R.drawable.noim_black)
                                .error(R.drawable.noim_black)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(currentSongImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean is_theme = prefs.getBoolean("dark_theme", false);

    }

    /**
     * Syncs song text first, then attaches the seek, skip and play/pause handlers. Repeat and
     * shuffle icons are refreshed without toggling either mode.
     */
    private void setupClickListeners() {
        updateSongInfo();

        if (queueRecycler != null) {
            setupSeekBarListener();
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The skip runs after a 200 ms delay, followed by the onPlaylistEmpty hook.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MediaPlaybackController.skipNext();
                            onPlaylistEmpty();
                        }
                    }, 200);
                }

            });
        }
        if (previousButton != null) {
            previousButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MediaPlaybackController.skipPrevious();
                            onPlaylistEmpty();
                        }
                    }, 200);
                }
            });
        }
        if (playPauseWrapper != null) {
            playPauseWrapper.setOnClickListener(playPauseClick);
        }

        // Passing false only redraws the icons from the controller's current repeat and shuffle
        // flags.
        updateRepeatState(false);
        updateShuffleState(false);
    }

    /**
     * Toggles shuffle in the controller only when changeState is true, then always redraws the
     * icon from the controller's flag. Calling it with false just resyncs the icon.
     */
    private void updateShuffleState(boolean changeState) {
        if (shuffleButton != null) {
            if (changeState)
                MediaPlaybackController.toggleShuffle();
            if (!MediaPlaybackController.isShuffle())
                shuffleButton.setImageResource(R.drawable.sliding_shuffle);
            else
                shuffleButton.setImageResource(R.drawable.sliding_shuffle_active);
        }
    }

    /**
     * Same pattern for repeat: it toggles only when changed is true, and the icon always reflects
     * isRepeat afterwards.
     */
    public void updateRepeatState(boolean changed) {
        if (repeatButton != null) {
            if (changed)
                MediaPlaybackController.toggleRepeat();
            if (MediaPlaybackController.isRepeat())
                repeatButton.setImageResource(R.drawable.sliding_repeat_active);
            else
                repeatButton.setImageResource(R.drawable.sliding_repeat);

        }
    }



    /**
     * The main bar's progress is in milliseconds, because its max is the track duration in ms.
     * Releasing the thumb therefore seeks to that many milliseconds.
     */
    private void setupSeekBarListener() {
        if (songProgress != null) {
            songProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Blocks onProgressUpdate from moving the bars until the thumb is released.
                    isSeeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    try {
                        isSeeking = false;
                        // The flag is cleared before the seek, so the next progress tick can move
                        // the bar again even if the seek throws.
                        if (seekBar.getProgress() >= 0) {
                            long seekValue = (long) seekBar.getProgress();
                            MediaPlaybackController.setSeekPosition(seekValue);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Refreshes the main view's text and button from the controller. The duration label is reset
     * to 00:00; updateDurationDisplay later writes the real length.
     */
    public void updateSongInfo() {
        playPending = false;
        if (playPauseButton != null)
            updatePlayPauseState();
        if (songTitle != null) {
            songTitle.setText(MediaPlaybackController.getTitle());
        }
        if (songAlbum != null)
            songAlbum.setText(MediaPlaybackController.getFilePath());
        if (songArtist != null)
            songArtist.setText(MediaPlaybackController.getArtist());
        if (songDuration != null)
            songDuration.setText("00:00");
        // The max is set only for a positive duration, so an unknown length keeps the previous
        // max.
        if (songProgress != null) {
            if (MediaPlaybackController.getDuration() > 0)
                songProgress.setMax((int) MediaPlaybackController.getDuration());
        }
    }

    /**
     * Brings both play/pause buttons in line with isPlaying. Each animates only when its shown
     * state differs, so repeated calls do not replay the animation.
     */
    public void updatePlayPauseState() {
        try {
            if (MediaPlaybackController.isPlaying()) {
                // For example, if the controller is playing and the button already shows played,
                // nothing happens.
                if (!playPauseButton.isPlayed()) {
                    playPauseButton.setPlayed(true);
                    playPauseButton.startAnimation();

                }
            } else {
                if (playPauseButton.isPlayed()) {

                    playPauseButton.setPlayed(false);
                    playPauseButton.startAnimation();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (quickPlayPause != null) {
            if (MediaPlaybackController.isPlaying()) {
                if (!quickPlayPause.isPlayed()) {

                    quickPlayPause.setPlayed(true);
                    quickPlayPause.startAnimation();

                }
            } else {
                if (quickPlayPause.isPlayed()) {

                    quickPlayPause.setPlayed(false);
                    quickPlayPause.startAnimation();
                }

            }
        }

    }


    /**
     * Runs only when the playlist is non-empty. It retags the action buttons, reloads art and
     * text, and zeroes the elapsed and quick duration labels.
     */
    public  void refreshPlayerState() {

        if (MediaPlaybackController.getPlaylistSize() != 0 ) {
            setupFavouriteButtons();
            loadBackgroundArt();
            updateSongInfo();
            if (elapsedTime != null) {
                elapsedTime.setText("00:00");
            }
            // Unlike the other views here, quickDuration has no null check, so bindQuickControls
            // must have run first.
            quickDuration.setText("00:00");
        }

    }


    /**
     * Enables both bars when the playlist has tracks. With a positive duration, it uses that
     * duration in ms as both bars' max and as seconds for the labels; for example, 215000 ms gives
     * max 215000 and formatDuration with 215.
     */
    private void updateDurationDisplay() {
        try {
            if (MediaPlaybackController.getPlaylist(true).size() > 0) {
                quickProgressBar.setEnabled(true);
                songProgress.setEnabled(true);
                int duration = (int) MediaPlaybackController.getDuration();
                if (duration > 0) {
                    if (songProgress != null)
                        songProgress.setMax(duration);
                    if (quickProgressBar != null)
                        quickProgressBar.setMax(duration);
                    if (quickDuration != null)
                        quickDuration.setText(MediaPlaybackController.formatDuration(getActivity(), duration / 1000));
                    if (songDuration != null && getActivity() != null)
                        songDuration.setText(MediaPlaybackController.formatDuration(getActivity(), duration / 1000));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on every track change. It zeroes and disables both bars, then refreshes text, art,
     * visibility and button state. The bars stay disabled until updateDurationDisplay re-enables
     * them.
     */
    private void resetProgressViews() {
        if (queueRecycler.getVisibility() == View.VISIBLE) {
            queueAdapter.notifyDataSetChanged();
        }
        quickProgressBar.setProgress(0);
        songProgress.setProgress(0);
        // Disabling blocks seeking into a track whose duration is not yet known.
        quickProgressBar.setEnabled(false);
        songProgress.setEnabled(false);
        refreshPlayerState();
        refreshUi();
        updatePlayPauseState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerPlayerListener in onCreateView, so callbacks stop touching views that
        // are gone.
        MediaPlaybackController.removeListener(this);
    }

    public void registerPlayerListener() {
        MediaPlaybackController.addListener(this);
    }

    /**
     * Shows the panel handle and host containers only when the playlist is non-null and non-empty;
     * otherwise it falls through to hideControls.
     */
    public void showControls() {
        if (MediaPlaybackController.getPlaylist(true) != null && MediaPlaybackController.getPlaylist(true).size() > 0) {
            if (slidingPanel != null) {
                // Re-enables dragging the panel, which hideControls does not disable.
                slidingPanel.setdragVisibility(true);
            }
            if (playlistContainer != null) {
                playlistContainer.setVisibility(View.VISIBLE);
            }
            if (controlsView != null) {
                controlsView.setVisibility(View.VISIBLE);
            }
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
            }
        } else {
            hideControls();
        }
    }

    /**
     * Hides the host containers and this fragment's root; each view is skipped if it was never
     * set.
     */
    public void hideControls() {
        if (playlistContainer != null) {
            playlistContainer.setVisibility(View.GONE);
        }
        if (controlsView != null) {
            controlsView.setVisibility(View.GONE);
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses getPlaylistSize to choose between hiding and showing. When showing, it also resets the
     * quick elapsed label and refreshes the quick title, art and button.
     */
    public void refreshUi() {
        if (MediaPlaybackController.getPlaylistSize() == 0 ) {
            hideControls();
        } else {
            showControls();
            if (quickElapsedTime != null) {
                quickElapsedTime.setText("00:00");
            }
            updateCoverArt();
            updateQuickPlayPause();
        }
    }

    /**
     * Fills the quick bar's title and artist. getAlbum is loaded as an image into the small item
     * image, with noim as placeholder and error drawable.
     */
    public void updateCoverArt() {
        quickTitle.setText(MediaPlaybackController.getTitle());
        quickArtist.setText(MediaPlaybackController.getArtist());
        try {
            // The image load is skipped when the album value is null or empty, so the previous
            // image stays.
            if (getActivity() != null && MediaPlaybackController.getAlbum() != null && !MediaPlaybackController.getAlbum().equals(""))
                Glide
                        .with(getActivity().getApplicationContext())
                        .load(MediaPlaybackController.getAlbum())
                        .placeholder(R.drawable.noim)
                        .error(R.drawable.noim)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(itemImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the adapter with a fresh playlist copy each time the queue opens, so changes made
     * while it was hidden show up.
     */
    private void showQueue() {
        if (queueRecycler != null) {
            queueRecycler.setVisibility(View.VISIBLE);
            if (queueRecycler != null && queueRecycler.getAdapter() != null) {
                queueAdapter.setItems((List) MediaPlaybackController.getPlaylist(true));
                queueRecycler.getAdapter().notifyDataSetChanged();
            }

        }
    }

    private void hideQueue() {
        if (queueRecycler != null) {
            queueRecycler.setVisibility(View.GONE);
            // Also drops the recycler's child views once the queue is hidden.
            queueRecycler.removeAllViews();
        }
    }

    /**
     * Switches only between COLLAPSED and EXPANDED; any other panel state is left unchanged.
     */
    public void togglePanel() {
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() == PanelState.COLLAPSED) {
                slidingPanel.setPanelState(PanelState.EXPANDED);
            } else if (slidingPanel.getPanelState() == PanelState.EXPANDED) {
                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
        }
    }

    /**
     * Binds the compact bar and keeps the inflated root as rootView, which the show and hide
     * methods toggle. Tapping the bar opens or closes the panel.
     */
    private void bindQuickControls( final View view) {
        // onResume reads quickTopContainer through this reference, so this method must run before
        // the fragment resumes.
        rootView = view;
        quickElapsedTime = (TextView) view.findViewById(R.id.quick_song_elapsed_time);
        quickDuration = (TextView) view.findViewById(R.id.quick_song_duration);
        quickController = (LinearLayout) view.findViewById(R.id.quick_controller);
        quickController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });

        quickPlayPause = (PlayPauseButton) view.findViewById(R.id.quick_play_pause);
        if (quickPlayPause != null && getActivity() != null) {
            quickPlayPause.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
        quickPlayPauseWrapper = view.findViewById(R.id.quick_play_pause_wrapper);
        quickPlayPauseWrapper.setOnClickListener(quickPlayClick);
        quickProgressBar = (SeekBar) view.findViewById(R.id.quick_song_progress_bar);
        // Mirrors the main bar's seek handling. The quick bar's max is also set in ms by
        // updateDurationDisplay, so both bars seek in the same unit.
        quickProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged( SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch( SeekBar seekBar) {
                try {
                    isSeeking = false;
                    if (seekBar.getProgress() >= 0) {
                        long seekValue = (long) seekBar.getProgress();
                        MediaPlaybackController.setSeekPosition(seekValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        quickTitle = (TextView) view.findViewById(R.id.quick_title);
        quickArtist = (TextView) view.findViewById(R.id.quick_artist);
        itemImage = (ImageView) view.findViewById(R.id.item_image);
        // Static, so the most recently bound instance's container replaces any earlier one.
        quickTopContainer = view.findViewById(R.id.quick_topContainer);
    }


    /**
     * Copies the controller position in ms into the main bar and clears the elapsed text. It is
     * not scheduled in this class.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            if (songProgress != null) {
                long progress = MediaPlaybackController.getPositionMillis();
                songProgress.setProgress((int) progress);
                if (elapsedTime != null && getActivity() != null) {

                    elapsedTime.setText("");
                }

            }
            MediaPlaybackController.isPlaying();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looks up the container again from the stored root each time the fragment resumes.
        quickTopContainer = rootView.findViewById(R.id.quick_topContainer);
    }

    /**
     * Quick-bar-only version of the sync in updatePlayPauseState. It has no null check, so it must
     * not run before bindQuickControls.
     */
    public void updateQuickPlayPause() {
        if (MediaPlaybackController.isPlaying()) {
            if (!quickPlayPause.isPlayed()) {

                quickPlayPause.setPlayed(true);
                quickPlayPause.startAnimation();
            }
        } else {
            if (quickPlayPause.isPlayed()) {

                quickPlayPause.setPlayed(false);
                quickPlayPause.startAnimation();
            }
        }
    }

    /**
     * The same size test as refreshUi, without refreshing text or art.
     */
    public void updateControlVisibility() {
        if (MediaPlaybackController.getPlaylistSize() == 0) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void onItemInserted(int index, MediaMetaData val) {
    }

    @Override
    public void onItemRemoved(int index) {
    }

    public void onPlaylistEmpty() {
    }

    public void onPauseHook() {
    }

    public void onDetachHook() {
    }

    /**
     * Reports the track still being timed, then collapses the panel, hides everything, and resets
     * every text and bar to an empty state. Each UI step is separately guarded, so one failure
     * does not skip the rest.
     */
    @Override
    public void onPlaybackStopped() {
        try {
            // The empty-id check stops a blank media id from being reported.
            if (currentSongId != null && !currentSongId.equals("")) {
                reportSongPlay(currentSongId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (slidingPanel != null) {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        }
        hideControls();
        try {
            quickTitle.setText("");
            quickArtist.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        hideQueue();
        try {
            if (songTitle != null)
                songTitle.setText("");
            if (songAlbum != null)
                songAlbum.setText("");
            if (songArtist != null)
                songArtist.setText("");
            if (songDuration != null)
                songDuration.setText("00:00");
            if (songProgress != null)
                songProgress.setProgress(0);
            if (elapsedTime != null)
                elapsedTime.setText("00:00");

            if (quickElapsedTime != null)
                quickElapsedTime.setText("00:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerStateChanged() {
        updateDurationDisplay();
        onSongChanged();
    }

    /**
     * Reports the outgoing id if one is still pending. It then starts timing the controller's
     * current track, which must be non-null here. playedDurationNanos is not reset here; state 3
     * does that.
     */
    void onSongChanged() {
        // The outgoing song is reported before its id is replaced by the new one.
        if (currentSongId != null) {
            reportSongPlay(currentSongId);
        }

        // From here on, the media id is the id passed to reportSongPlay.
        currentSongId = MediaPlaybackController.getCurrentTrack().getMediaId();
        // Clearing this flag makes the next state 3 start the play total from zero.
        resumedPlayback = false;
    }

    @Override
    public void onTrackSwitched(int index, boolean changed) {

        try {
            if (index == MediaPlaybackController.DEFAULT_NOTIFICATION_ID && changed) {
                if (currentSongId != null) {
                    reportSongPlay(currentSongId);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not reporting threw, so the bars and text always follow the switch.
        resetProgressViews();
        if (changed) {
            // Only a collapsed panel is expanded; an already open or hidden panel is left as is.
            if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.COLLAPSED) {
                showControls();
                slidingPanel.setPanelState(PanelState.EXPANDED);

            }

        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == 3) {
            showControls();
            updatePlayPauseState();
            // After a state 2, the banked total carries over into this run; otherwise the total
            // restarts at zero.
            if (resumedPlayback) {
                resumedPlayback = false;
            } else {
                playedDurationNanos = 0;
            }
            // Both branches restart the run clock here, so time spent in state 2 is never counted.
            lastTickNanos = System.nanoTime();
        } else if (state == 2) {
            updatePlayPauseState();
            // For example, a run started at 1.0 s and ended at 3.5 s adds 2.5 s worth of
            // nanoseconds to the total.
            playedDurationNanos += System.nanoTime() - lastTickNanos;
            resumedPlayback = true;
        }
    }

    @Override
    public void onSongReloaded() {
        try {
            if (currentSongId != null && !currentSongId.equals("")) {
                reportSongPlay(currentSongId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackCleared(boolean changed) {
        try {
            if (quickProgressBar != null && songProgress != null) {
                MediaPlaybackController.setSeekPosition(0L);
                quickProgressBar.setProgress(0);
                songProgress.setProgress(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(int totalProgress) {
        if (getActivity() != null && elapsedTime != null && songProgress != null && quickProgressBar != null) {
            String time = MediaPlaybackController.formatDuration(getActivity().getApplicationContext(), totalProgress / 1000);
            elapsedTime.setText(time);
            quickElapsedTime.setText(time);
            // During a drag only the labels update, so the thumb stays where the user holds it.
            if (!isSeeking) {
                songProgress.setProgress(totalProgress);
                quickProgressBar.setProgress(totalProgress);
            }
        }
    }

    @Override
    public void onSongSelected(int oldIndex, MediaMetaData val) {
        resetProgressViews();
        try {
            if (currentSongId != null && !currentSongId.equals("")) {
                reportSongPlay(currentSongId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNextSongChanged(int index, MediaMetaData mediaMetaData) {
        resetProgressViews();

        try {
            if (currentSongId != null && !currentSongId.equals("")) {
                reportSongPlay(currentSongId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whole seconds since lastTickNanos and moves the clock to now. The fraction is
     * floored away and not carried over; for example, 2.9 s returns 2 and the next call starts
     * from now.
     */
    int consumeElapsedSeconds() {
        long now = System.nanoTime();
        long delta = now - lastTickNanos;
        lastTickNanos = now;
        double deltaSec = delta / 1_000_000_000.0;
        return (int) Math.floor(deltaSec);
    }

    /**
     * Builds the event parameters from the given id, the controller's current title, and the
     * played seconds. It sends them under one of two event names chosen by network state.
     */
    void reportSongPlay(String name) {
        // Clearing the id first is what limits each recorded id to a single report.
        currentSongId = null;
        HashMap params = new HashMap<>();
        params.put("id", name);
        params.put("name", MediaPlaybackController.getTitle());
        // After state 2, the banked total is used alone. Otherwise the current run is added, each
        // part floored separately; for example, 2.7 s banked plus 2.7 s running gives 2 + 2 = 4.
        params.put("dur", "" + (resumedPlayback ? (int) Math.floor(playedDurationNanos / 1_000_000_000.0) : ((int) Math.floor(playedDurationNanos / 1_000_000_000.0) + consumeElapsedSeconds())));
        // The network check and tracking call use getActivity without a null check, so this must
        // run while the fragment is attached.
        if (isNetworkAvailable(getActivity().getApplicationContext()))
            AnalyticsTracker.getInstance().trackEvent("M_P_ONLINE", params, 1);
        else
            AnalyticsTracker.getInstance().trackEvent("M_P_OFFLINE", params, 1);
    }

    /**
     * Returns true only when the connectivity service reports an active network that is connected
     * or connecting. A missing network or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void onBitmapReady(Bitmap result) {
    }


}
