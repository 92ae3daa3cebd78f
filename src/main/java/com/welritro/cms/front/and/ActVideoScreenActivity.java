/*
 * Sets up a JCVideoPlayerSimple for the intent's Item and stops playback when the screen goes to
 * the background. link is used as both the screen title and the title text, and thumbnail fills
 * the description.
 */
package com.welritro.cms.front.and;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.video.JCVideoPlayerSimple;

/**
 * Plays the video item in "CONTENT_WIDGET" (its stream URL is in sort, as for music) with its title
 * and short description below.
 */
public class ActVideoScreenActivity extends AppCompatActivity {

    /**
     * Stays null unless onCreate gets an item, which is why onPause checks it.
     */
    JCVideoPlayerSimple videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Item item = (Item) getIntent().getSerializableExtra("CONTENT_WIDGET");
        // No item means nothing to play, so the screen closes before the layout or player is set
        // up.
        if (item == null) {
            finish();
            return;
        }
        setContentView(R.layout.other_video_screen);
        setTitle(item.link);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        videoPlayer = (JCVideoPlayerSimple) findViewById(R.id.video_player);
        videoPlayer.setUp(item.sort, 0, item.link);
        ((TextView) findViewById(R.id.video_title)).setText(item.link);
        ((TextView) findViewById(R.id.video_desc)).setText(item.thumbnail);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The start button's click handler is invoked only in the playing state, so a player in
        // any other state is left untouched when the screen goes to the background.
        if (videoPlayer != null && videoPlayer.currentState == JCVideoPlayerSimple.CURRENT_STATE_PLAYING) {
            videoPlayer.onClick(videoPlayer.startButton);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
