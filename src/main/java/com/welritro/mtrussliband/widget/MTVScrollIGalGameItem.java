/*
 * A gallery tile that shows one game image and opens a larger view of it when tapped.
 * MTVScrollIGal.addItem fills the public fields and then calls setImage, which adds a FitImageView
 * filling the tile and installs the tap listener. The listener builds a Dialog holding an
 * aspect-kept copy of the image and a close button, sized to the display less 50 pixels. Tapping
 * the dialog image asks the enclosing MTVScrollIGal to toast this tile's title.
 */
package com.welritro.mtrussliband.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Lint's ViewConstructor check is silenced because only the Context constructor exists, so this
 * view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor") public class MTVScrollIGalGameItem extends RelativeLayout
{
	public String id = "";
	public String title = "";
	public String appId = "";
	public String customerId = "";
	public String license = "";
	public String packageName = "";
	public String url = "";
	/**
	 * Kept so the tap handler can put the same drawable into the dialog.
	 */
	public Drawable image = null;
	public FitImageView imageView = null;
	
	//------------------------------------------------------------------------------------------
	private Dialog dialog = null;
	//------------------------------------------------------------------------------------------
	
	public MTVScrollIGalGameItem(Context context)
	{
		super(context);
		
		// These params are replaced when MTVScrollIGal adds the tile with its own WRAP_CONTENT
		// params.
		this.setLayoutParams(new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	
	public void setLicense(String l)
	{
		license = l;
	}

	/**
	 * Each call adds another image view and replaces the tap listener, so calling it twice stacks
	 * two images in the tile.
	 */
	public void setImage(Drawable img)
	{
		image = img;
	
		// The image fills the tile, and FitImageView sets its height from the width to keep the
		// drawable's aspect ratio.
		imageView = new FitImageView(this.getContext());
		imageView.setImageDrawable(img);
		imageView.setPadding(0,0,0,0);
		
		RelativeLayout.LayoutParams lparameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lparameters.setMargins(0, 0, 0, 0);
		this.addView(imageView, lparameters);
		
		TextView textView = new TextView(getContext());
		textView.setText("We Recommended");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		textView.setBackgroundColor(Color.argb(120, 0, 0, 0));
		textView.setPadding(10, 0, 0, 10);
		textView.setTextColor(Color.GRAY);
		
		RelativeLayout.LayoutParams ltparameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ltparameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ltparameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		TextView textView2 = new TextView(getContext());
		textView2.setText(this.title);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView2.setBackgroundColor(Color.argb(120, 0, 0, 0));
		textView2.setPadding(2, 2, 2, 2);
		textView2.setTextColor(Color.WHITE);
		textView2.setGravity(Gravity.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams ltparameters2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ltparameters2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// The listener is set on this tile only, so the v passed below is this tile and the cast
		// holds.
		this.setOnClickListener(new View.OnClickListener()
		{
			
			@SuppressLint("NewApi") @Override
			public void onClick(View v)
			{
				//create the view
				   dialog = new Dialog(getContext());
				   // Each tap stores a new Dialog in the dialog field, replacing the previous one,
				   // and the close button dismisses whatever the field holds when pressed. Window
				   // features must be requested before setContentView below, or the platform
				   // throws.
				   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				   
				   RelativeLayout layout = new RelativeLayout(getContext());
				   RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				   lparams.setMargins(0,0,0,0);
				   layout.setLayoutParams(lparams);
				   
				   MTVScrollIGalGameItem item = (MTVScrollIGalGameItem)v;
				   FitImageView imageView = new FitImageView(getContext());
				   imageView.setImageDrawable(item.image);
				   imageView.setPadding(0,0,0,0);
				   
				   RelativeLayout.LayoutParams lparameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				   // A 25 px margin on every side keeps the image off the dialog's edges.
				   lparameters.setMargins(25, 25, 25, 25);
				   lparameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				   lparameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
				   layout.addView(imageView, lparameters);
				   
				   //display the close button
				   try
				   {
					   	// If the close-button asset cannot be opened, the catch skips both the
					   	// close button and the image tap listener, and the dialog still shows with
					   	// only the image.
					   	RelativeLayout.LayoutParams lCparameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					   	lCparameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					   	lCparameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					   	
					   	ImageView closeButton = new ImageView(getContext());
					  	InputStream placeInput = getContext().getAssets().open("mtdlgclose.png");
						BitmapDrawable ic = new BitmapDrawable(getResources(), placeInput);
						closeButton.setImageDrawable(ic);
						
						closeButton.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The isShowing check makes a press on an already dismissed dialog
								// do nothing.
								if(dialog != null)
								  {
									  if(dialog.isShowing())
										  dialog.dismiss();
								  }
							}
						});
						
						imageView.setOnClickListener(new View.OnClickListener()
						   {
							   @Override
							   public void onClick(View v)
							   {
								   try
								   {
									   // Inside this listener getParent is the tile's, so the
									   // chain is tile, gameList, scroll view, MTVScrollIGal,
									   // matching the nesting MTVScrollIGal builds. Placed
									   // anywhere else the check fails and nothing happens; a null
									   // parent along the way throws and is swallowed.
									   if(getParent().getParent().getParent() instanceof MTVScrollIGal)
										   ((MTVScrollIGal)getParent().getParent().getParent()).showItemTitle(MTVScrollIGalGameItem.this);
								   } catch (Exception e) {}
							   }
						   });
						
						layout.addView(closeButton, lCparameters);
				   }
				   catch (Exception e)
				   {
				   }
				   
				   dialog.setContentView(layout);
				   
				    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);			   
				    int width;
				    int height;
				    if(Build.VERSION.SDK_INT > 8)
				    {
				    	width = wm.getDefaultDisplay().getWidth();
				    	height = wm.getDefaultDisplay().getHeight();
				    }
				    else
				    {
					    Point p = new Point();
				    	(wm.getDefaultDisplay()).getSize(p);
				    	width = p.x;
				    	height = p.y;
				    }
				    
				    WindowManager.LayoutParams wparams = new WindowManager.LayoutParams();
				    // copyFrom keeps the dialog window's current attributes, so only the size is
				    // overridden.
				    wparams.copyFrom(dialog.getWindow().getAttributes());
				    // With a 1080 by 1920 display, the dialog window becomes 1030 by 1870 pixels.
				    wparams.width = width - 50;
				    wparams.height = height - 50;
				    dialog.getWindow().setAttributes(wparams);
			    
				    // A transparent window background leaves only the layout's own content visible
				    // around the image.
				    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				   
				    dialog.show();
			}
			
		});
	}
		
	/**
	 * Shows its drawable stretched by FIT_XY, while onMeasure picks bounds with the drawable's own
	 * aspect ratio so the stretch does not distort it.
	 */
	private class FitImageView extends ImageView
	{

		public FitImageView(Context context)
		{
		    super(context);
		    this.setScaleType( ScaleType. FIT_XY );
		}

		@Override
		protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
		{
		    // With no drawable, or one reporting no intrinsic width (a ColorDrawable reports -1),
		    // the normal ImageView measuring is used.
		    Drawable d = getDrawable();

		    // If the drawable is available and has an intrinsic width...

		    if ( ( d != null ) && ( d.getIntrinsicWidth() > 0 ) )
		    {
		        // Work out the height from the available width to keep
		        // the aspect ratio.

		        int width = MeasureSpec.getSize( widthMeasureSpec );
		        // Example: a 400 by 300 drawable with a width spec of 600 gives a height of 450. A
		        // height limit of 300 then yields 400 by 300, and the width limit of 600 leaves
		        // that unchanged. Integer division truncates.
		        int height =
		            d. getIntrinsicHeight() * width / d.getIntrinsicWidth();

		        // Only the spec sizes are read, not the modes, and a size of 0 counts as no limit
		        // in the checks below.
		        int hmSize = MeasureSpec.getSize( heightMeasureSpec );
		        int wmSize = MeasureSpec.getSize( widthMeasureSpec );

		        // Clamp to the height restriction, scaling the width
		        // down by the same proportion.

		        if ( ( height > hmSize ) && ( hmSize > 0 ) )
		        {
		            // Example: a height of 300 against a limit of 200 scales the width by 200/300,
		            // so the aspect ratio is kept.
		            width = width * hmSize / height;
		            height = hmSize;
		        }

		        // Clamp to the width restriction, scaling the height
		        // down by the same proportion.

		        if ( ( width > wmSize ) && ( wmSize > 0 ) )
		        {
		            // Same proportional scaling here; the height shrinks with the width.
		            height = height * wmSize / width;
		            width = wmSize;
		        }

		        setMeasuredDimension( width, height );
		    }
		    else
		        // No choice but to delegate to the superclass.
		        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		}
	}
}
