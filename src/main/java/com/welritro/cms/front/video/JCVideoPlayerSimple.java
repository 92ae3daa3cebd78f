/*
 * Adapts JCVideoPlayer with its own layout and a fullscreen button that is hidden once setUp runs.
 * While currentState is 0, clicks on the fullscreen view and seek bar drags by the user show a
 * toast and are not passed to JCVideoPlayer.
 */
package com.welritro.cms.front.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.econet.musicplayer.R;

public class JCVideoPlayerSimple extends JCVideoPlayer {
	 public JCVideoPlayerSimple(Context context) {
	        super(context);
	    }

	    public JCVideoPlayerSimple(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    @Override
	    public void setUp(String url, int screen, Object... objects) {
	        super.setUp(url, screen, objects);
	        updateFullscreenIcon();
	        fullscreenButton.setVisibility(View.GONE);
	    }

	    private void updatePlayIcon() {
	        // state 2: playing, state 7: error
	        if (currentState == 2) {
	            startButton.setImageResource(R.drawable.jc_click_pause_selector);
	        } else if (currentState == 7) {
	            startButton.setImageResource(R.drawable.jc_click_error_selector);
	        } else {
	            startButton.setImageResource(R.drawable.jc_click_play_selector);
	        }
	    }

	    /**
	     * Any screen value other than 2 gets the enlarge icon.
	     */
	    public void updateFullscreenIcon() {
	        // screen 2: fullscreen
	        if (currentScreen == 2) {
	            fullscreenButton.setImageResource(R.drawable.jc_shrink);
	        } else {
	            fullscreenButton.setImageResource(R.drawable.jc_enlarge);
	        }
	    }

	    @Override
	    public void onClick(View v) {
	        // Only the fullscreen view in state 0 is intercepted; other views, and every view in
	        // other states, go to JCVideoPlayer.onClick.
	        if (v.getId() == R.id.fullscreen &&
	                currentState == 0) {
	            Toast.makeText(getContext(), "Play video first", Toast.LENGTH_SHORT).show();
	        } else {
	            super.onClick(v);
	        }
	    }

	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        // Only user drags are blocked, so progress changes made by code still reach
	        // JCVideoPlayer in state 0.
	        if (fromUser && currentState == 0) {
	            Toast.makeText(getContext(), "Play video first", Toast.LENGTH_SHORT).show();
	        } else {
	            super.onProgressChanged(seekBar, progress, fromUser);
	        }
	    }

	    @Override
	    public int getLayoutId() {
	        return R.layout.jc_layout_base;
	    }
}
