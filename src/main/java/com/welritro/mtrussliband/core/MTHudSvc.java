package com.welritro.mtrussliband.core;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

/**
 * Started when the play time is over: lays TrialOverlayView over the screen, whose OK ends the app.
 */
public class MTHudSvc extends Service {
	private TrialOverlayView overlay;

	@Override
	public void onCreate() {
		super.onCreate();
		// metrics is set before addView, so the view has it before its first layout.
		overlay = new TrialOverlayView(this, this);
		overlay.metrics = getResources().getDisplayMetrics();
		// Full screen and translucent. API 26 and later need the overlay type, older versions the
		// system alert type. Both need permission to draw over other apps. Flags 0 leave the
		// window focusable and touchable, so it takes the input.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				0, PixelFormat.TRANSLUCENT);
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);
	}

	@Override
	public void onDestroy() {
		((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
