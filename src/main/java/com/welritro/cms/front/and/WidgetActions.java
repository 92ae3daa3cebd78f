/*
 * Declares package-visible intent action strings for a widget: one to update it, one for clicks,
 * and one to fetch data and then update it.
 */
package com.welritro.cms.front.and;

public class WidgetActions {
	final static String updateWidgetAction = "com.welritro.cms.front.and.intent.action.UPDATE_WIDGET_KSTORE";
    final static String clickWidgetAction = "com.welritro.cms.front.and.intent.action.CLICK_WIDGET_KSTORE";
    final static String getDataAndUpdateWidgetAction = "com.welritro.cms.front.and.intent.action.GET_DATA_AND_UPDATE_WIDGET_KSTORE";

}
