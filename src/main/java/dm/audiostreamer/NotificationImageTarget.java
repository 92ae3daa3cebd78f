/*
 * Receives the album art bitmap that Glide loads for the player notification. It writes the bitmap
 * into the given image view of the notification's RemoteViews, then posts the same Notification
 * again under its id so the new image shows.
 */
package dm.audiostreamer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/** Puts the loaded album art into the notification's view and posts the notification again. */
public class NotificationImageTarget extends SimpleTarget<Bitmap> {
    private final Context context;
    private final RemoteViews remoteViews;
    private final int viewId;
    private final Notification notification;
    private final int notificationId;
    private final AudioStreamingService service;

    public NotificationImageTarget(Context context, RemoteViews remoteViews, int viewId, Notification notification,
                                   int notificationId, AudioStreamingService service) {
        this.context = context;
        this.remoteViews = remoteViews;
        this.viewId = viewId;
        this.notification = notification;
        this.notificationId = notificationId;
        this.service = service;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
        // The views get the bitmap before the check below, so they hold it even when no repost
        // follows. The check compares references, so a load that finishes after the static
        // instance was replaced or cleared never calls notify.
        remoteViews.setImageViewBitmap(viewId, resource);
        // Only while this service still shows the player notification.
        if (AudioStreamingService.instance == service)
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }
}
