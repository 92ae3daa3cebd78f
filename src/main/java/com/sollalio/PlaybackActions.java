package com.sollalio;

import android.view.View;

/**
 * Track actions of the now-playing panel and the queue, carried out by the hosting activity. The
 * view's tag holds the track's Item. Actions: 0 share, 1 favourite, 2 add to playlist,
 * 3 download, 4 action popup, 5 play now.
 */
public interface PlaybackActions {
    /**
     * action is one of the codes above. callback may be null, as the queue's menu button passes
     * none.
     */
    void performAction(View v, int action, ActionCallback callback);

    interface ActionCallback {
        void onResult(boolean success);
    }
}
