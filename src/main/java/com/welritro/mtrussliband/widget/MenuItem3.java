/*
 * Menu entry that renders a one- or two-line text row from the parts produced by the parent's
 * splitParts, with an optional icon, selection highlight, divider and custom font taken from
 * Styles. Either constructor fills the fields; the second copies them from a MenuNode and falls
 * back to an asset icon. createMenuView draws the row itself only when ThemeBuilder reports the
 * default style, and otherwise hands the item to ThemeBuilder.createButton. Selection, a height
 * value of 4 and Styles flags choose the colors, backgrounds and layout.
 */
package com.welritro.mtrussliband.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.mtrussliband.lib.MenuNode;

import java.io.InputStream;

public class MenuItem3 extends MenuItem2 {

	private Typeface typeface;

	/**
	 * Stores title in extra, uses view type 7 and splits the parts right away; the typeface is
	 * loaded from assets only when a menu font is configured.
	 */
	public MenuItem3(int id, String url, String title, String hint,
			String tooltip, Context context) {
		super(id, url, hint, tooltip, (Bitmap) null);
		this.extra = title;
		this.viewType = 7;
		super.splitParts();

		this.typeface = null;

		if (Styles.STYLE_MENU_TEXT_FONT != "")
			this.typeface = Typeface.createFromAsset(context.getAssets(),
					Styles.STYLE_MENU_TEXT_FONT);

	}

	/**
	 * Copies layout fields from MenuNode; if the data has no icon, a bundled asset is tried.
	 */
	public MenuItem3(MenuNode item, Context context) {
		// Maps MenuNode fields onto the inherited fields one by one; createMenuView later reads
		// icon, and reads height, which is set from licType here.
		super(item.id, item.title, item.link, item.keyword, (Bitmap) null);

		this.extra = item.message;
		this.viewType = 7;
		this.enabled = true;

		this.hint = item.shortCode;
		this.tooltip = item.price;
		this.icon = item.icon;
		this.order = item.order;
		this.count = item.licPeriod;
		this.width = item.menuType;
		this.position = item.entryId;
		this.height = item.licType;
		this.url = item.networks;

		if (Styles.STYLE_MENU_TEXT_FONT != "")
			this.typeface = Typeface.createFromAsset(context.getAssets(),
					Styles.STYLE_MENU_TEXT_FONT);

		// Fall back to a bundled icon named after the item id
		if (this.icon == null) {
			// For id 12 the asset is mticon12.png; a missing or unreadable asset leaves icon null,
			// so the row is drawn without an image.
			try {
				InputStream ims = context.getAssets().open(
						"mticon" + String.valueOf(item.id) + ".png");
				BitmapDrawable d = new BitmapDrawable(ims);
				this.icon = d.getBitmap();

			} catch (Exception e) {

			}
		}

	}

	@Override
	public LinearLayout createMenuView(Context context) {

		// The MenuNode constructor does not call splitParts itself, so the parts are split lazily
		// here.
		if (parts == null)
			splitParts();

		ThemeBuilder builder = ThemeBuilder.getInstance(context);
		boolean isDialogTheme = builder.isDefaultStyle();

		if (isDialogTheme) {
			// Two-pixel divider, added under the text only in the non-button, non-alternate-link
			// case handled below.
			View view = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 2, 1.0f);
			view.setLayoutParams(params);
			view.setBackgroundColor(Styles.STYLE_MENU_DIVIDER_COLOR);

			LinearLayout rowLayout = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setLayoutParams(layoutParams2);

			TextView text1 = new TextView(context);
			TextView text2 = new TextView(context);

			// With an icon, both lines get padding and are held to a single line, so the image and
			// the text share the row.
			if (icon != null) {

				ImageView iv = new ImageView(context);
				iv.setImageBitmap(icon);
				iv.setScaleType(ScaleType.FIT_CENTER);
				iv.setPadding(5, 5, 5, 5);
				rowLayout.addView(iv);

				text1.setPadding(5, 5, 5, 5);
				text2.setPadding(5, 5, 5, 5);
				text1.setSingleLine();
				text2.setSingleLine();

			}

			LinearLayout rowLayout2 = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			rowLayout2.setOrientation(LinearLayout.VERTICAL);
			rowLayout2.setLayoutParams(layoutParams3);

			text1.setText(parts[0]);

			text1.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			if (this.selected)
				text1.setTextColor(Styles.STYLE_MENU_TEXT1_COLOR_HI);
			else
				text1.setTextColor(Styles.STYLE_MENU_TEXT1_COLOR);

			if (this.typeface != null) {
				text1.setTypeface(typeface);
			}

			// Equivalent to height == 4 with STYLE_MENU_LINK_ALT set. In that case the row is
			// centered on the plain background, and text1 loses any selected color.
			if (this.height == 4 && (this.height != 4 || Styles.STYLE_MENU_LINK_ALT)) {

				rowLayout.setBackgroundColor(Styles.STYLE_COLOR_BACKGROUND);

				text1.setTextAppearance(context,
						android.R.style.TextAppearance_Medium);
				text1.setTextColor(Styles.STYLE_MENU_TEXT1_COLOR);

				rowLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
				rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			} else {

				if (Styles.STYLE_MENU == Styles.STYLE_TYPE_BUTTON) {
					text1.setPadding(5, 5, 5, 5);
					LinearLayout.LayoutParams mLayoutparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					// With a subtitle, the bottom margin is a quarter of the spacing; for example,
					// spacing 20 gives margins 10, 20, 10, 5, which keeps the second line close to
					// the button.
					if (parts.length>1 && parts[1].length() > 0)
						mLayoutparams.setMargins(10,
								Styles.STYLE_HEIGHT_BUTTON_SPACING, 10, (Styles.STYLE_HEIGHT_BUTTON_SPACING/4));
					else
						mLayoutparams.setMargins(10,
								Styles.STYLE_HEIGHT_BUTTON_SPACING, 10, Styles.STYLE_HEIGHT_BUTTON_SPACING);
					text1.setLayoutParams(mLayoutparams);
					// Eight radii of 5 round all four corners, and the fill color marks selection.
					float[] outerRadii = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
					RoundRectShape r = new RoundRectShape(outerRadii, null,
							null);
					ShapeDrawable sd = new ShapeDrawable(r);
					if (this.selected)
						sd.getPaint().setColor(
								Styles.STYLE_MENU_BACKGROUND_COLOR_HI);
					else
						sd.getPaint().setColor(
								Styles.STYLE_MENU_BACKGROUND_COLOR);
					text1.setBackgroundDrawable(sd);
				} else {
					// In list style the whole row, not just the text, carries the selection
					// background.
					text1.setPadding(5, 5, 5, 5);
					if (this.selected)
						rowLayout.setBackgroundColor(Styles.STYLE_MENU_BACKGROUND_COLOR_HI);
					else
						rowLayout.setBackgroundColor(Styles.STYLE_MENU_BACKGROUND_COLOR);
				}

			}

			if (Styles.STYLE_MENU_TEXT_ALIGN == Styles.ALIGN_LEFT) {
				text1.setGravity(Gravity.LEFT);
			} else if (Styles.STYLE_MENU_TEXT_ALIGN == Styles.ALIGN_RIGHT) {
				text1.setGravity(Gravity.RIGHT);
			} else {
				text1.setGravity(Gravity.CENTER_HORIZONTAL);
			}

			rowLayout2.addView(text1);

			// The second line appears only when splitParts produced a non-empty second part.
			if (parts.length>1 && parts[1].length() > 0) {

				if (Styles.STYLE_MENU_TEXT_ALIGN == Styles.ALIGN_LEFT) {
					text2.setGravity(Gravity.LEFT);
				} else if (Styles.STYLE_MENU_TEXT_ALIGN == Styles.ALIGN_RIGHT) {
					text2.setGravity(Gravity.RIGHT);
				} else {
					text2.setGravity(Gravity.CENTER_HORIZONTAL);
				}

				text2.setText(parts[1]);
				text2.setTextAppearance(context,
						android.R.style.TextAppearance_Small);

				text2.setTextColor(Styles.STYLE_MENU_TEXT2_COLOR);

				rowLayout2.addView(text2);

			}

			rowLayout.addView(rowLayout2);

			// The selection icon goes after the text column, at the right end of the row.
			if (selected && Styles.STYLE_MENU_SEL_ICON!=null) {

				ImageView iv2 = new ImageView(context);
				iv2.setPadding(5, 5, 5, 5);
				iv2.setImageBitmap(Styles.STYLE_MENU_SEL_ICON);
				rowLayout.addView(iv2);

			}

			// Exact complement of the earlier height-4 check, so the divider is never added in the
			// alternate link case and never in button style.
			if (this.height != 4 || (this.height == 4 && !Styles.STYLE_MENU_LINK_ALT)) {
				
					if( Styles.STYLE_MENU != Styles.STYLE_TYPE_BUTTON){
						rowLayout2.addView(view);
					}

			}

			return rowLayout;

		} else {
			// Non-default themes build the view entirely in ThemeBuilder.
			return ThemeBuilder.getInstance(context).createButton(context, this);
		}
	}

}
