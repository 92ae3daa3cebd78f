/*
 * Creates a new BannerWidgetFactory for each service intent, passing that intent on with the
 * application context.
 */
package com.welritro.cms.front.and;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands each banner widget (BannerWidgetProvider) its BannerWidgetFactory.
 */
public class BannerWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new BannerWidgetFactory(getApplicationContext(), intent);
    }
}
