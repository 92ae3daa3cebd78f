/*
 * Image button whose icon follows a single played flag, with helpers to fade it in and tint it.
 */
package com.sollalio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import dm.audiostreamer.R;

/** Play/pause toggle: shows the pause icon while "played", the play icon otherwise. */
public class PlayPauseButton extends ImageView {
    private boolean played;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting the flag here gives a fresh button the play icon from the start.
        setPlayed(false);
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
        // The icon is swapped on every call, so the flag and the picture always agree.
        setImageResource(played ? R.drawable.ic_action_pause : R.drawable.ic_action_play);
    }

    public void startAnimation() {
        // The fade-in animation is loaded anew on each call.
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
    }

    public void setColor(int color) {
        setColorFilter(color);
    }
}
