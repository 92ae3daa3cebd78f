/*
 * Supplies banner rows to a home-screen widget collection, each showing an image loaded from the
 * URL held in an Item's hint. The constructor reads the widget id and fills six banner entries,
 * and the count, ids and view type answers follow that fixed list. getViewAt starts Glide loads on
 * the main thread and blocks its own thread by polling a per-position flag that the Glide
 * callbacks set. It does this twice and returns the row with the second result. buildBanner and
 * downloadBitmap are separate blocking loaders built on Glide's future and a plain HTTP
 * connection.
 */
package com.welritro.cms.front.and;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.econet.musicplayer.R;
import com.welritro.cms.front.and.model.Item;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BannerWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

	private ArrayList<Item> banners = new ArrayList<Item>();
	private Context context = null;
	/**
	 * INVALID_APPWIDGET_ID when the intent carries no id.
	 */
	private int widgetId;

	/**
	 * Per position, false while a load is pending and set true by either Glide callback. It is
	 * synchronized because the main thread writes it while the calling thread polls it.
	 */
	Map<Integer, Boolean> loadedFlags = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
	/**
	 * Glide's into(Target) has to be called on the main thread, so loads are posted here.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	public BannerWidgetFactory(Context context, Intent intent) {
		this.context = context;
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		loadBanners();
	}

	private void loadBanners() {
		// Six fixed entries, all pointing to the same image URL on the content server (the
		// setting that points the app at its server: prefs SERVER, key baseUrl; without it, the fixed address).
		Uri server = Uri.parse(context.getSharedPreferences("SERVER", Context.MODE_PRIVATE).getString("baseUrl", "http://203.0.113.10"));
		for (int i = 0; i < 6; i++) {
			Item item = new Item();
			item.hint = server.getScheme() + "://" + server.getEncodedAuthority() + "/content/4/9520649/spongworld_100x100.png";
			banners.add(item);
		}
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDataSetChanged() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int getCount() {
		return banners.size();
	}


	/**
	 * Builds a row with its image loaded. It waits for the image, so it must run off the main
	 * thread.
	 */
	public RemoteViews buildBanner(int position) {
		final RemoteViews banner = new RemoteViews(context.getPackageName(), R.layout.n_layout_banner);
		Item item = banners.get(position);
		try {
			// into(width, height).get() blocks until the bitmap is decoded at full size; on
			// failure the row is returned without an image.
			banner.setImageViewBitmap(R.id.n_banner_img,
					Glide.with(context).load(item.hint).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return banner;
	}

	/**
	 * Hand-off slot between a Glide callback and the thread waiting in getViewAt, one load at a
	 * time.
	 */
	Bitmap pendingBitmap;
	@Override
	public RemoteViews getViewAt(final int position) {
		final RemoteViews banner = new RemoteViews(context.getPackageName(), R.layout.n_layout_banner);
		loadedFlags.put(position, false);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Item item = banners.get(position);
				try {
					Glide.with(context).load(item.hint).asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

							pendingBitmap = bitmap;
							loadedFlags.put(position, true);
						}

						@Override
						public void onLoadFailed(Exception exception, Drawable drawable) {
							super.onLoadFailed(exception, drawable);
							loadedFlags.put(position, true);
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The loop ends only when a callback sets the flag, checking every 200 ms; interruptions
		// are swallowed.
		while (!loadedFlags.get(position)){
			try {
				Thread.sleep(200);
			} catch (Exception e){
			}
		}
		loadedFlags.put(position, false);
		// A failed load leaves pendingBitmap null, so the app icon is shown instead.
		if (pendingBitmap != null)
			banner.setImageViewBitmap(R.id.n_banner_img, pendingBitmap);
		else
			banner.setImageViewResource(R.id.n_banner_img, R.drawable.aptifun_icon);
		// Cleared so the next load cannot pick up this bitmap.
		pendingBitmap = null;

		loadedFlags.put(position, false);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Item item = banners.get(position);
				try {
					Glide.with(context).load(item.hint).asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

							pendingBitmap = bitmap;
							loadedFlags.put(position, true);
						}

						@Override
						public void onLoadFailed(Exception exception, Drawable drawable) {
							super.onLoadFailed(exception, drawable);
							loadedFlags.put(position, true);
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		while (!loadedFlags.get(position)){
			try {
				Thread.sleep(200);
			} catch (Exception e){
			}
		}
		loadedFlags.put(position, false);
		if (pendingBitmap != null)
			banner.setImageViewBitmap(R.id.n_banner_img, pendingBitmap);
		else
			banner.setImageViewResource(R.id.n_banner_img, R.drawable.aptifun_icon);
		pendingBitmap = null;
		return banner;
	}

	Bitmap downloadedBitmap = null;

	/**
	 * synchronized, so calls on this factory run one at a time and share downloadedBitmap without
	 * overlap. The caller blocks on join until the worker finishes, and any failure returns null.
	 */
	public synchronized Bitmap downloadBitmap(final String url) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL bitmapUrl = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) bitmapUrl.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream inputStream = connection.getInputStream();
					downloadedBitmap = BitmapFactory.decodeStream(inputStream);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Reset before the worker starts, so a failed download returns null rather than an earlier
		// bitmap.
		downloadedBitmap = null;
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return downloadedBitmap;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; banners is filled only in the constructor, so the ids
		// stay stable.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
