/*
 * Shows the playback state of MediaPlaybackController and drives it from three buttons. onCreate
 * binds the views and registers this activity as the single click listener for all three buttons.
 * Each click calls one controller method, then showTrack re-reads title, artist and playing state,
 * so the screen keeps no track state of its own.
 */
package com.welritro.cms.front.and;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.sollalio.MediaPlaybackController;

/**
 * The music player of the second home screen (ActMainKScreen's music menu): the current track's
 * title and artist with previous, play/pause and next buttons on MediaPlaybackController's queue.
 */
public class ActMusicPlayer extends AppCompatActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView artistText;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_music_player);
        setTitle("Music");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = (TextView) findViewById(R.id.player_title);
        artistText = (TextView) findViewById(R.id.player_artist);
        playButton = (Button) findViewById(R.id.player_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.player_prev).setOnClickListener(this);
        findViewById(R.id.player_next).setOnClickListener(this);
        showTrack();
    }

    @Override
    public void onClick(View v) {
        // Any view that is neither play nor prev is taken as next, so any further view given this
        // listener would also skip forward.
        if (v.getId() == R.id.player_play) MediaPlaybackController.togglePlayback();
        else if (v.getId() == R.id.player_prev) MediaPlaybackController.skipPrevious();
        else MediaPlaybackController.skipNext();
        showTrack();
    }

    /**
     * Everything is re-read from the controller, and the button label reads "Pause" only while
     * isPlaying is true.
     */
    private void showTrack() {
        titleText.setText(MediaPlaybackController.getCurrentTitle());
        artistText.setText(MediaPlaybackController.getArtist());
        playButton.setText(MediaPlaybackController.isPlaying() ? "Pause" : "Play");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and every menu item is reported as handled by returning
        // true.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
