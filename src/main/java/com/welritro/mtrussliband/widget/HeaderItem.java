/*
 * Builds a non-clickable header row for the menu: a horizontal, full-width LinearLayout holding
 * one small, centered TextView that shows the item's text in the third menu text color.
 */
package com.welritro.mtrussliband.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeaderItem extends MenuItem2 {

	/**
	 * The default constructor gives the item view type 0, while the titled constructor uses view
	 * type 2.
	 */
	public HeaderItem() {
		super();
		this.viewType = 0;
	}

	public HeaderItem(int item, String title, Bitmap icon) {
		// The subtitle fields are empty and no bitmap goes to the parent; the icon is assigned
		// afterwards and the item is disabled.
		super(item, title, "", "", (Bitmap)null);

		this.viewType = 2;

		this.icon = icon;

		this.enabled = false;

	}

	@Override
	public LinearLayout createMenuView(Context context) {

		LinearLayout rowLayout;

		LinearLayout mainLayout = new LinearLayout(context);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setLayoutParams(mainLayoutParams);

		rowLayout = mainLayout;

		TextView header = new TextView(context);

		header.setText(this.getText());
		header.setTextAppearance(context, android.R.style.TextAppearance_Small);

		header.setTextColor(Styles.STYLE_MENU_TEXT3_COLOR);

		header.setPadding(5, 5, 5, 5);

		header.setGravity(Gravity.CENTER_HORIZONTAL);

		rowLayout.addView(header);

		rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		return rowLayout;

	}

}
