/*
 * Fills each placed widget with a remote adapter for the banner stack and answers three broadcast
 * actions. onUpdate wires every widget id to BannerWidgetService and points the title tap at a
 * click broadcast sent back to this provider. onReceive then either starts ActKarbonnSplash or
 * tells the system that the stack's data changed, so the remote adapter refetches its views.
 */
package com.welritro.cms.front.and;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.econet.musicplayer.R;

/**
 * The home-screen banner widget: a stack of the banners that BannerWidgetFactory builds (handed
 * on by BannerWidgetService). WidgetActions' update actions reload the banners; its click action,
 * sent by a tap on the widget's title, opens the app.
 */
public class BannerWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        for (int widgetId : widgetIds) {
            Intent service = new Intent(context, BannerWidgetService.class);
            service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The extras are folded into the data URI so that each widget's service intent
            // compares as distinct. Intents that differ only in an extra count as equal, and the
            // widgets could then end up sharing one factory.
            service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.other_banner_widget);
            views.setRemoteAdapter(R.id.banner_stack, service);
            Intent click = new Intent(context, BannerWidgetProvider.class).setAction(WidgetActions.clickWidgetAction);
            // Every widget uses request code 0, so all titles share one pending intent. This works
            // because the click intent carries no widget id.
            views.setOnClickPendingIntent(R.id.banner_widget_title, PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_IMMUTABLE));
            manager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts, routing update broadcasts to onUpdate.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (WidgetActions.clickWidgetAction.equals(action)) {
            // NEW_TASK is required because the receiver's context is not an activity.
            context.startActivity(new Intent(context, ActKarbonnSplash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (WidgetActions.updateWidgetAction.equals(action) || WidgetActions.getDataAndUpdateWidgetAction.equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Both update actions do the same thing here: every widget of this provider refreshes
            // its stack.
            manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(context, BannerWidgetProvider.class)), R.id.banner_stack);
        }
    }
}
