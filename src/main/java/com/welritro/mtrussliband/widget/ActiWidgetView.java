/*
 * Wraps the view returned by builder.createMenuView in a vertical LinearLayout, and keeps the
 * builder in a public field so callers can reach it after construction.
 */
package com.welritro.mtrussliband.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class ActiWidgetView extends LinearLayout
{
	//------------------------------------------------------------------------------------------
	public MenuItem2 builder = null;
	//------------------------------------------------------------------------------------------
	public ActiWidgetView(Context context, MenuItem2 builder)
	{
		super(context);
		
		this.builder = builder;
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		this.addView(builder.createMenuView(context));
	}
}
