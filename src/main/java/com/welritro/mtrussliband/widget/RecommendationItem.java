/*
 * Renders a recommendation row from a MenuNode: an optional 100x100 icon at the left, the first
 * part as a medium title and, below it, either a small star rating or a small text line, all on
 * the recommendation background color. The parts are split in the constructor and again lazily if
 * they are still unset.
 */
package com.welritro.mtrussliband.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welritro.mtrussliband.lib.MenuNode;

public class RecommendationItem extends MenuItem2 {

	public RecommendationItem(MenuNode item) {
		// Takes the title, link and keyword from the node with no bitmap, then sets the message as
		// extra, view type 8 and the node's icon.
		super(item.id, item.title, item.link, item.keyword, (Bitmap) null);

		this.extra = item.message;
		this.viewType = 8;
		this.enabled = true;

		this.icon = item.icon;
		super.splitParts();
	}

	@Override
	public LinearLayout createMenuView(Context context) {
		LinearLayout rowLayout;

		if (parts == null)
			splitParts();

		LinearLayout mainLayout = new LinearLayout(context);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setLayoutParams(mainLayoutParams);

		rowLayout = mainLayout;

		TextView text1 = new TextView(context);
		TextView text2 = new TextView(context);

		if (icon != null) {

			ImageView iv = new ImageView(context);
			iv.setImageBitmap(icon);
			// The icon is forced to 100 by 100 pixels and stretched with FIT_XY, so non-square
			// images are distorted.
			iv.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
			iv.setScaleType(ScaleType.FIT_XY);
			rowLayout.addView(iv);

			text1.setPadding(5, 0, 5, 0);
			text2.setPadding(5, 0, 5, 0);
			text1.setSingleLine();
			text2.setSingleLine();

		}

		LinearLayout rowLayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		rowLayout2.setOrientation(LinearLayout.VERTICAL);
		rowLayout2.setLayoutParams(layoutParams3);

		text1.setText(parts[0]);

		text1.setTextAppearance(context, android.R.style.TextAppearance_Medium);

		text1.setTextColor(Styles.STYLE_RECO_TEXT1_COLOR);

		rowLayout2.addView(text1);

		if (parts.length > 1 && parts[1].length() > 0) {

			// "RATING" followed by the star value; no rating bar if it does not parse
			if(parts[1].startsWith("RATING")){
				try{
					// For "RATING3.5", substring(6) yields "3.5" and the bar shows 3.5 of 5 stars.
					// A value that fails to parse throws, is caught, and leaves no second line.
					Float rating = Float.parseFloat(parts[1].substring(6));

					RatingBar r = new RatingBar(context, null,
							android.R.attr.ratingBarStyleSmall);
					LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

					r.setNumStars(5);

					r.setMax(5);

					r.setRating(rating);

					r.setLayoutParams(mLayoutParams);
					rowLayout2.addView(r);
				}catch(Exception e){
					
				}
				
			}else{
			
				text2.setText(parts[1]);
				text2.setTextAppearance(context,
						android.R.style.TextAppearance_Small);
	
				text2.setTextColor(Styles.STYLE_RECO_TEXT2_COLOR);
	
				rowLayout2.addView(text2);
			}

		}

		rowLayout.addView(rowLayout2);

		// Content is left-aligned and vertically centered, so the text stays level with the
		// fixed-size icon.
		rowLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		rowLayout.setPadding(5, 0, 5, 0);

		rowLayout.setBackgroundColor(Styles.STYLE_RECO_BACKGROUND_COLOR);

		return rowLayout;

	}

}
