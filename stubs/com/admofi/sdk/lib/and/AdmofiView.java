// Stand-in for the Admofi ad SDK's view (com.admofi.sdk.lib.and.AdmofiView): ads are not served here, so it is an
// empty view that takes no room and, when asked to fetch, tells the callback that there is no ad.
package com.admofi.sdk.lib.and;

import android.content.Context;
import android.view.View;

public class AdmofiView extends View {
    private static final int NO_AD = 3;

    private final AdmofiViewCallback callback;
    private int delaySeconds;

    public AdmofiView(Context context, String appId, int adType, AdmofiViewCallback callback) {
        super(context);
        this.callback = callback;
        setVisibility(GONE);
    }

    /** No ad is shown, so there is nothing to refresh. */
    public void setAdRefreshRate(int milliseconds) {
    }

    public void setAdDelay(int seconds) {
        delaySeconds = seconds;
    }

    public void startfetch() {
        postDelayed(() -> {
            if (callback != null) callback.a(this, NO_AD, "No ad available");
        }, delaySeconds * 1000L);
    }
}
