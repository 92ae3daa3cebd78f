/*
 * Builds the Android view trees for an SDK menu in one of three looks, "MMAX", "GRAPHICAL" or
 * "GALLERY", chosen once from the Styles settings when the single shared instance is created.
 * createMenuLayout wraps a caller-supplied ListView in a root container of header, banner, footer
 * and background images read from the app's assets. It also stores the handler that
 * createOptionBox later reads, so in MMAX mode it must run first. createButton and createOptionBox
 * build the per-item views, and each asset that fails to load is silently left out. The static
 * helpers resize bitmaps to the display.
 */
package com.welritro.mtrussliband.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.mtrussliband.core.MTrussSDK;
import com.welritro.mtrussliband.core.MTrussSDKHandler;

import java.io.InputStream;

/**
 * 
 * THEME ENGINE
 * 
 * 
 */
public class ThemeBuilder {

	// instance variables
	private Typeface typeface = null;
	/**
	 * Selects the branch in every builder by exact string match; "DEFAULT" or any unrecognised
	 * value matches none, so the builders return null.
	 */
	private String uiProvider = "";
	/**
	 * True only when the provider is "DEFAULT", which includes the case where
	 * Styles.STYLE_UI_PROVIDER is empty.
	 */
	private boolean defaultStyle = false;
	/**
	 * Set by createMenuLayout and read by the MMAX branch of createOptionBox; it is null until
	 * createMenuLayout has run, so calling createOptionBox first in MMAX mode throws a
	 * NullPointerException.
	 */
	private MTrussSDKHandler handler = null;
	/**
	 * Created on the first getInstance call; the constructor reads Styles only then, so later
	 * changes to those settings are not picked up.
	 */
	private static ThemeBuilder instance;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	private ThemeBuilder(Context context) {
		// The font path is resolved against the app's assets; when no font is configured, typeface
		// stays null and buttons keep the text appearance's default font.
		if (Styles.STYLE_MENU_TEXT_FONT != "")
			typeface = Typeface.createFromAsset(context.getAssets(),
					Styles.STYLE_MENU_TEXT_FONT);
		// An empty provider string falls back to "DEFAULT", which the builders treat as having no
		// themed layout.
		if (Styles.STYLE_UI_PROVIDER.length() > 0) {
			this.uiProvider = Styles.STYLE_UI_PROVIDER;
		} else {
			// by default in case no valid style is defined, use default UI
			// provider
			this.uiProvider = "DEFAULT";
		}
		// isDefaultStyle reports this flag, which is the case in which all three builder methods
		// return null.
		if (this.uiProvider.equals("DEFAULT"))
			this.defaultStyle = true;
	}

	/**
	 * Provides ThemeBuilder Interface
	 * 
	 * @param context
	 * @return
	 */
	public static ThemeBuilder getInstance(Context context) {
		// Only the first call's context is used, to load the font; later calls get the same object
		// whatever context they pass.
		if (instance == null)
			instance = new ThemeBuilder(context);
		return instance;
	}

	public boolean isDefaultStyle() {
		return defaultStyle;
	}

	/**
	 * Creates the Main View for displaying Menu
	 * 
	 * @param context
	 * @param menuList
	 * @param gameicon
	 * @return
	 */
	public ViewGroup createMenuLayout(MTrussSDKHandler context,
			ListView menuList, Drawable gameicon) {
		// Kept for createOptionBox, which reads the option-box flags from this handler's
		// configuration.
		this.handler = context;

		// *************************************************************************************
		// MMAX LAYOUT
		// *************************************************************************************
		if (this.uiProvider.equals("MMAX")) {
			// create main layout & overall background
			RelativeLayout r = new RelativeLayout(context);
			// Root fills its parent with weight 1. The list is later pinned to its bottom edge.
			r.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1));
			// Whatever this sets is replaced further down, first by the style colour and then, if
			// it loads, by mtbackground.png.
			try {
				InputStream is = context.getAssets()
						.open("mbackground.png");
				r.setBackgroundDrawable(new BitmapDrawable(is));
			} catch (Exception e) {
			}
			// add menu
			try {
				// With width and height both 0, scaleDrawable stretches the image to the screen
				// width and keeps its aspect ratio. For example, a 480x200 image on a
				// 1080-pixel-wide screen becomes 1080x450 (200*1080/480).
				InputStream is = context.getAssets().open(
						"mtmenubackground.png");
				BitmapDrawable bd = new BitmapDrawable(is);
				bd = ThemeBuilder.scaleDrawable(context.getApplicationContext(),
						bd, 0, 0);
				// Mirrors the image horizontally and clamps it vertically when the list is larger
				// than the scaled bitmap.
				bd.setTileModeXY(android.graphics.Shader.TileMode.MIRROR,
						android.graphics.Shader.TileMode.CLAMP);
				bd.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				menuList.setBackgroundDrawable(bd);
			} catch (Exception e) {
			}

			// Full width and only as tall as its content, anchored to the bottom of the root. The
			// 60-pixel top padding pushes the first item down inside the list's own background.
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			menuList.setPadding(0, 60, 0, 0);
			r.addView(menuList, rp);

			// adjust color
			r.setBackgroundColor(Styles.STYLE_COLOR_BACKGROUND);
			// Colour first, then image: the colour shows only when mtbackground.png cannot be
			// opened, because a later background call replaces the earlier one.
			try {
				// Get input stream
				InputStream is = context.getAssets().open("mtbackground.png");
				r.setBackgroundDrawable(new BitmapDrawable(is));
			} catch (Exception ve) {
			}
			return r;
		}

		// *************************************************************************************
		// GRAPHICAL LAYOUT
		// *************************************************************************************
		else if (this.uiProvider.equals("GRAPHICAL")) {
			// create main layout
			LinearLayout l = new LinearLayout(context);
			// Vertical stack, top to bottom: header, optional game-icon row, banner, the menu
			// list, footer. Any image step that throws is skipped, and the remaining parts still
			// stack in order.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			l.setOrientation(LinearLayout.VERTICAL);
			l.setLayoutParams(lp);

			// add header
			try {
				// Get input stream
				InputStream is = context.getAssets().open("mtheader.png");
				// load image as Drawable

				Bitmap bmp = new BitmapDrawable(is)
						.getBitmap();
				ImageView im = new ImageView(context);
				im.setImageBitmap(bmp);
				im.setBackgroundColor(Styles.STYLE_HEADERIMG_BACKGROUND_COLOR);
				// Header alignment: left maps to FIT_START, right to FIT_END, and any other value
				// is centred unscaled.
				if (Styles.STYLE_HEADERIMG_ALIGN == Styles.ALIGN_LEFT) {
					im.setScaleType(ScaleType.FIT_START);
				} else {
					if (Styles.STYLE_HEADERIMG_ALIGN == Styles.ALIGN_RIGHT) {
						im.setScaleType(ScaleType.FIT_END);
					} else {
						im.setScaleType(ScaleType.CENTER);
					}
				}
				l.addView(im);
			} catch (Exception ve) {
			}
			// add gameicon with title
			LinearLayout l2 = new LinearLayout(context);
			// The maximum size of 100x100 takes effect because adjustViewBounds is on. The icon is
			// scaled down to fit while keeping its proportions.
			if (Styles.STYLE_DISPLAY_GAMEICON) {
				try {
					ImageView gi = new ImageView(context);
					gi.setImageDrawable(gameicon);
					gi.setMaxHeight(100);
					gi.setMaxWidth(100);
					gi.setAdjustViewBounds(true);
					gi.setPadding(10, 20, 10, 20);
					l2.addView(gi);
					l2.setGravity(Gravity.CENTER);
					TextView title = new TextView(context);
					title.setText(MTrussSDK.GLO_APP_NAME);
					title.setTextColor(Styles.STYLE_GAMEICON_TEXT_COLOR);
					title.setTextAppearance(context,
							android.R.style.TextAppearance_Medium);
					title.setGravity(Gravity.CENTER);
					l2.addView(title);

					l2.setBackgroundColor(Styles.STYLE_GAMEICON_BACKGROUND_COLOR);
					// The row is attached only after every step above succeeds; an exception
					// anywhere drops the whole icon-and-title row.
					l.addView(l2);
				} catch (Exception e) {
				}
			}
			// add title banner
			try {
				// Get input stream
				InputStream is = context.getAssets().open("mtbanner.png");
				// load image as Drawable
				Bitmap bmp = new BitmapDrawable(is)
						.getBitmap();
				ImageView im = new ImageView(context);
				im.setImageBitmap(bmp);
				im.setBackgroundColor(Styles.STYLE_COLOR_BACKGROUND);
				im.setScaleType(ScaleType.CENTER);
				l.addView(im);
			} catch (Exception ve) {
			}
			// add menu
			l.addView(menuList);
			// add footer
			try {
				// Get input stream
				InputStream is = context.getAssets().open("mtfooter.png");
				// load image as Drawable
				Bitmap bmp = new BitmapDrawable(is)
						.getBitmap();
				ImageView im = new ImageView(context);
				im.setImageBitmap(bmp);
				im.setBackgroundColor(Styles.STYLE_FOOTERIMG_BACKGROUND_COLOR);
				im.setScaleType(ScaleType.CENTER);

				// The footer image sits in its own full-width container so it can be centred
				// horizontally on the footer background colour.
				RelativeLayout mFooterLayout = new RelativeLayout(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
				mFooterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				mFooterLayout.setBackgroundColor(Styles.STYLE_FOOTERIMG_BACKGROUND_COLOR);
				mFooterLayout.addView(im);

				l.addView(mFooterLayout);
			} catch (Exception ve) {
			}
			// adjust style
			l.setBackgroundColor(Styles.STYLE_COLOR_BACKGROUND);
			// Same order as the MMAX branch: the image replaces the colour when it loads.
			try {
				// Get input stream
				InputStream is = context.getAssets().open("mtbackground.png");
				l.setBackgroundDrawable(new BitmapDrawable(is));
			} catch (Exception ve) {
			}
			return l;

		}
		// *************************************************************************************
		// GALLERY LAYOUT
		// *************************************************************************************
		else if (this.uiProvider.equals("GALLERY")) {
			// create main layout
			LinearLayout l = new LinearLayout(context);
			// Builds exactly the same stack as the GRAPHICAL branch; the two providers differ only
			// in how createButton draws items.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			l.setOrientation(LinearLayout.VERTICAL);
			l.setLayoutParams(lp);

			// add header
			try {
				// Get input stream
				InputStream is = context.getAssets().open("mtheader.png");
				// load image as Drawable

				Bitmap bmp = new BitmapDrawable(is)
						.getBitmap();
				ImageView im = new ImageView(context);
				im.setImageBitmap(bmp);
				im.setBackgroundColor(Styles.STYLE_HEADERIMG_BACKGROUND_COLOR);
				if (Styles.STYLE_HEADERIMG_ALIGN == Styles.ALIGN_LEFT) {
					im.setScaleType(ScaleType.FIT_START);
				} else {
					if (Styles.STYLE_HEADERIMG_ALIGN == Styles.ALIGN_RIGHT) {
						im.setScaleType(ScaleType.FIT_END);
					} else {
						im.setScaleType(ScaleType.CENTER);
					}
				}
				l.addView(im);
			} catch (Exception ve) {
			}
			// add gameicon with title
			LinearLayout l2 = new LinearLayout(context);
			if (Styles.STYLE_DISPLAY_GAMEICON) {
				try {
					ImageView gi = new ImageView(context);
					gi.setImageDrawable(gameicon);
					gi.setMaxHeight(100);
					gi.setMaxWidth(100);
					gi.setAdjustViewBounds(true);
					gi.setPadding(10, 20, 10, 20);
					l2.addView(gi);
					l2.setGravity(Gravity.CENTER);
					TextView title = new TextView(context);
					title.setText(MTrussSDK.GLO_APP_NAME);
					title.setTextColor(Styles.STYLE_GAMEICON_TEXT_COLOR);
					title.setTextAppearance(context,
							android.R.style.TextAppearance_Medium);
					title.setGravity(Gravity.CENTER);
					l2.addView(title);

					l2.setBackgroundColor(Styles.STYLE_GAMEICON_BACKGROUND_COLOR);
					l.addView(l2);
				} catch (Exception e) {
				}
			}
			// add title banner
			try {
				// Get input stream
				InputStream is = context.getAssets().open("mtbanner.png");
				// load image as Drawable
				Bitmap bmp = new BitmapDrawable(is)
						.getBitmap();
				ImageView im = new ImageView(context);
				im.setImageBitmap(bmp);
				im.setBackgroundColor(Styles.STYLE_COLOR_BACKGROUND);
				im.setScaleType(ScaleType.CENTER);
				l.addView(im);
			} catch (Exception ve) {
			}
			// add menu
			l.addView(menuList);
			// add footer
			try {
				// Get input stream
				InputStream is = context.getAssets().open("mtfooter.png");
				// load image as Drawable
				Bitmap bmp = new BitmapDrawable(is)
						.getBitmap();
				ImageView im = new ImageView(context);
				im.setImageBitmap(bmp);
				im.setBackgroundColor(Styles.STYLE_FOOTERIMG_BACKGROUND_COLOR);
				im.setScaleType(ScaleType.CENTER);
				
				RelativeLayout mFooterLayout = new RelativeLayout(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
				mFooterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				mFooterLayout.setBackgroundColor(Styles.STYLE_FOOTERIMG_BACKGROUND_COLOR);
				mFooterLayout.addView(im);

				l.addView(mFooterLayout);
			} catch (Exception ve) {
			}
			// adjust style
			l.setBackgroundColor(Styles.STYLE_COLOR_BACKGROUND);
			try {
				// Get input stream
				InputStream is = context.getAssets().open("mtbackground.png");
				l.setBackgroundDrawable(new BitmapDrawable(is));
			} catch (Exception ve) {
			}
			return l;

		} else {
			// Reached for "DEFAULT" and any unknown provider, so callers must handle a null view.
			return null;
		}
	}

	/**
	 * Creates the Option Box for List Items
	 * 
	 * @param context
	 * @param menuItem
	 * @return
	 */
	public LinearLayout createOptionBox(Context context, OptionItem menuItem) {
		// *************************************************************************************
		// MMAX LAYOUT
		// *************************************************************************************
		if (this.uiProvider.equals("MMAX")) {
			// Full-width row with its content centred horizontally. It is returned empty when the
			// config hides or disables the box, or when the image fails to load.
			LinearLayout l = new LinearLayout(context);
			l.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			l.setGravity(Gravity.CENTER_HORIZONTAL);
			// draw custom option box background unless the config turns it off
			if (!this.handler.sdk.mtConfig.optionBoxHidden
					&& !this.handler.sdk.mtConfig.optionBoxDisabled) {
				// Reads the handler stored by createMenuLayout.
				try {
					// Get input stream
					InputStream ims = context.getAssets().open(
							"mtcustomoptionbox.png");
					// load image as Drawable
					Bitmap bmps = new BitmapDrawable(ims)
							.getBitmap();
					ImageView sc = new ImageView(context);
					sc.setImageBitmap(bmps);
					sc.setScaleType(ScaleType.CENTER);
					l.addView(sc);

				} catch (Exception ve2) {
				}
			}

			return l;
		}
		// *************************************************************************************
		// GRAPHICAL or GALLERY LAYOUT
		// *************************************************************************************
		else if (this.uiProvider.equals("GRAPHICAL")
				|| this.uiProvider.equals("GALLERY")) {
			// Neither look draws an option box, so an empty transparent container stands in its
			// place.
			LinearLayout l = new LinearLayout(context);
			l.setBackgroundColor(Color.TRANSPARENT);
			return l;
		} else {
			return null;
		}
	}

	/**
	 * Create the Button View for the List Item
	 * 
	 * @param context
	 * @param menuItem
	 * @return
	 */
	public LinearLayout createButton(Context context, MenuItem3 menuItem) {
		// *************************************************************************************
		// MMAX LAYOUT
		// *************************************************************************************
		if (this.uiProvider.equals("MMAX")) {
			// create start button if menuItem is start button
			if (menuItem.subtitle.startsWith("STG")) {
				// Items whose subtitle starts with "STG" become the start image. If the image
				// cannot be loaded, the exception is swallowed and the item falls through to the
				// ordinary text button below.
				try {
					LinearLayout l = new LinearLayout(context);
					l.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					l.setGravity(Gravity.CENTER_HORIZONTAL);

					// Get input stream
					InputStream ims = context.getAssets().open(
							"mtcustomstart.png");
					// load image as Drawable
					Bitmap bmps = new BitmapDrawable(ims)
							.getBitmap();
					ImageView sc = new ImageView(context);
					sc.setImageBitmap(bmps);
					sc.setScaleType(ScaleType.CENTER);
					l.addView(sc);

					return l;
				} catch (Exception ve2) {
				}
			}
			// create normal button if menuItem is no start button
			TextView traveller;
			traveller = new TextView(context);
			// Only the first title is shown, so parts must hold at least one entry or this
			// throws.
			traveller.setText(menuItem.parts[0]);
			traveller.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			traveller.setGravity(Gravity.CENTER);

			// Selected items get dark grey text with a white glow, and unselected items get the
			// inverse. The zero offsets make the shadow a halo rather than a drop shadow.
			if (menuItem.selected) {
				traveller.setTextColor(Color.DKGRAY);
				traveller
						.setShadowLayer(1.0f, 0.0f, 0.0f, Color.WHITE);
			} else {
				traveller.setTextColor(Color.WHITE);
				traveller.setShadowLayer(1.0f, 0.0f, 0.0f,
						Color.DKGRAY);
			}

			if (typeface != null)
				traveller.setTypeface(typeface);

			// The button background is a solid green rounded rectangle, with a corner radius of 40
			// and a 3-pixel white outline, drawn behind the whole row.
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.argb(255, 46, 177, 76));
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setCornerRadius(40);
			gd.setStroke(3, Color.WHITE);
			traveller.setPadding(20, 5, 10, 5);
			// This replaces the centre gravity set above, so MMAX text is left-aligned next to the
			// optional icon.
			traveller.setGravity(Gravity.LEFT);
			// create option box + alignment
			LinearLayout l2 = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			l2.setOrientation(LinearLayout.HORIZONTAL);
			l2.setGravity(Gravity.LEFT);

			// add option icon if exists
			if (menuItem.icon != null) {
				ImageView image;
				image = new ImageView(context);
				image.setImageBitmap(menuItem.icon);
				image.setScaleType(ScaleType.FIT_CENTER);
				image.setPadding(10, 5, 10, 5);
				l2.addView(image);
				// With an icon present, the text's left padding drops from 20 to 0, because the
				// image already adds 10 pixels on each side.
				traveller.setPadding(0, 5, 10, 5);
			}

			// The margins keep each rounded button 10 pixels from the list edges and 5 pixels from
			// its neighbours.
			lp.setMargins(10, 5, 10, 5);
			l2.setLayoutParams(lp);
			l2.setBackgroundDrawable(gd);

			l2.addView(traveller);
			return l2;
		} else

		// *************************************************************************************
		// GRAPHICAL LAYOUT
		// *************************************************************************************
		if (this.uiProvider.equals("GRAPHICAL")) {
			TextView traveller;
			traveller = new TextView(context);
			// Like the MMAX branch, this shows only the first part and needs parts to hold at
			// least one entry.
			traveller.setText(menuItem.parts[0]);
			traveller.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			traveller.setGravity(Gravity.CENTER);
			// set color
			if (menuItem.selected) {
				traveller.setTextColor(Styles.STYLE_MENU_TEXT1_COLOR_HI);
				traveller.setShadowLayer(1.0f, 0.0f, 0.0f,
						Styles.STYLE_MENU_TEXT2_COLOR);
			} else {
				traveller.setTextColor(Styles.STYLE_MENU_TEXT1_COLOR);
				// Unselected text gets a shadow offset one pixel left and down. Selected text gets
				// a centred halo in the same secondary colour.
				traveller.setShadowLayer(1.0f, -1.0f, 1.0f,
						Styles.STYLE_MENU_TEXT2_COLOR);
			}
			if (typeface != null)
				traveller.setTypeface(typeface);

			// get background
			try {
				// Any failure in opening, decoding or wrapping the nine-patch leaves the button
				// without a background.
				InputStream is = context.getAssets().open("mtbutton.9.png");
				Bitmap bm = BitmapFactory.decodeStream(is);
				byte[] chunk = bm.getNinePatchChunk(); // may throw exception
				NinePatchDrawable np = new NinePatchDrawable(bm, chunk,
						new Rect(), null);
				// Selected buttons are fully opaque, while others use alpha 190 of 255, about 75
				// percent.
				if (menuItem.selected) {
					np.setAlpha(255);
				} else {
					np.setAlpha(190);
				}
				traveller.setBackgroundDrawable(np);
			} catch (Exception e) {
			}

			// Applied after the background, since setting a background can replace a view's
			// padding with the drawable's own.
			traveller.setPadding(15, 20, 15, 20);
			// create option box + alignment
			LinearLayout l2 = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			l2.setOrientation(LinearLayout.VERTICAL);
			l2.setGravity(Gravity.CENTER);
			// The wrapper's 50-pixel side and top padding spaces the GRAPHICAL buttons widely.
			// GALLERY uses 10 pixels at the top instead.
			l2.setPadding(50, 50, 50, 10);
			l2.setLayoutParams(lp);
			l2.addView(traveller);
			return l2;

		} else

		// *************************************************************************************
		// GALLERY LAYLOUT
		// *************************************************************************************
		if (this.uiProvider.equals("GALLERY")) {
			TextView traveller;
			traveller = new TextView(context);
			traveller.setText(menuItem.parts[0]);
			traveller.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			traveller.setGravity(Gravity.CENTER);
			// set color
			if (menuItem.selected) {
				traveller.setTextColor(Styles.STYLE_MENU_TEXT1_COLOR_HI);
			} else {
				traveller.setTextColor(Styles.STYLE_MENU_TEXT1_COLOR);
			}
			if (typeface != null)
				traveller.setTypeface(typeface);

			// get background
			try {
				InputStream is = context.getAssets().open("mtbutton.9.png");
				Bitmap bm = BitmapFactory.decodeStream(is);
				byte[] chunk = bm.getNinePatchChunk(); // may throw exception
				NinePatchDrawable np = new NinePatchDrawable(bm, chunk,
						new Rect(), null);
				if (menuItem.selected) {
					np.setAlpha(255);
				} else {
					np.setAlpha(190);
				}
				traveller.setBackgroundDrawable(np);
			} catch (Exception e) {
			}

			// Tighter vertical padding than GRAPHICAL (10 versus 20), giving shorter buttons.
			traveller.setPadding(15, 10, 15, 10);
			// create option box + alignment
			LinearLayout l2 = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			l2.setOrientation(LinearLayout.VERTICAL);
			l2.setGravity(Gravity.CENTER);
			l2.setPadding(50, 10, 50, 10);
			l2.setLayoutParams(lp);
			l2.addView(traveller);
			return l2;

		} else

		// *************************************************************************************
		// STANDARD LAYOUT
		// *************************************************************************************
		{
			// Covers "DEFAULT" and any unknown provider.
			return null;
		}
	}

	// ##############################
	// HELPER METHODS
	// ##############################

	// Scale Bitmaps according to device density
	public static Bitmap scaleBitmap(DisplayMetrics metrics, Bitmap resBitmap) {
		// The result stays null until createBitmap succeeds; any exception returns the input
		// bitmap unscaled instead.
		Bitmap bitmap = null;
		try {
			// image size
			int width = resBitmap.getWidth();
			int height = resBitmap.getHeight();
			// measure scaling ratio when going from 160 DPI to actual DPI of
			// current handset
			float xScale = metrics.scaledDensity;
			float yScale = metrics.scaledDensity;
			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(xScale, yScale);

			// recreate the new Bitmap
			bitmap = Bitmap.createBitmap(resBitmap, 0, 0, width, height, matrix,
					true);
		} catch (Exception e) {
			return resBitmap;
		}
		return bitmap;
	}

	// Scale a drawable; a zero width means screen width, a zero height keeps
	// the aspect ratio
	@SuppressLint({ "NewApi", "NewApi" })
	public static BitmapDrawable scaleDrawable(Context contex,
			BitmapDrawable bd, int w, int h) {
		// Any exception, including an invalid target size, returns the original drawable
		// unchanged.
		try {
			// determine width
			if (w == 0) {
				WindowManager wm = (WindowManager) contex
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				// Display.getSize is only called from the Honeycomb MR2 level on; below it, the
				// older getWidth call supplies the width.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					Point size = new Point();
					display.getSize(size);
					w = size.x;
				} else {
					w = display.getWidth();
				}
			}

			// determine height
			if (h == 0) {
				Bitmap bitmap = bd.getBitmap();
				int oldhei = bitmap.getHeight();
				int oldwid = bitmap.getWidth();
				// With a zero-width bitmap, h stays 0 and createScaledBitmap throws. The catch
				// below then returns the original drawable.
				if (oldwid > 0) {
					h = (oldhei * w / oldwid);
				}
			}

			Bitmap scaledB = Bitmap.createScaledBitmap(bd.getBitmap(), w, h,
					true);
			// The new drawable wraps the scaled bitmap. The caller's drawable is left as it was.
			BitmapDrawable bd2 = new BitmapDrawable(scaledB);
			return bd2;
		} catch (Exception e) {
		}
		return bd;
	}

}
