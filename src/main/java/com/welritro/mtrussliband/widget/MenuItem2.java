/*
 * Describes one menu entry and builds its row view. The entry text holds up to two lines separated
 * by "/": splitParts splits it into parts, which createMenuView fills lazily, using parts[0] as
 * the main line and parts[1] as an optional second line. The selected flag, set by MenuAdapter on
 * touch, picks between the normal and highlight colours from Styles, and button-style framing is
 * applied only to MenuItem3 instances.
 */
package com.welritro.mtrussliband.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.mtrussliband.lib.ActivityLifecycleHelper;

public class MenuItem2 {
	public int      	id    			= 0;
	private String 		text    		= "";
	/**
	 * Stays null until splitParts runs; setText refreshes it, while the constructors leave it for
	 * createMenuView to fill.
	 */
	public String[] 	parts 			= null;
	public Bitmap 		icon   			= null;
	public int  		style  			= 0;
	public String 		subtitle 		= "";
	public String   	summary  		= "";
	public String     	extra    		= "";
	public int  		viewType 		= 0;
	public boolean  	enabled   		= true;
	/**
	 * Toggled by MenuAdapter while the row is pressed and read when createMenuView builds the
	 * view.
	 */
	public boolean    	selected    	= false;
	public String     	tooltip     	= "";
	public String     	hint      		= "";
	public int   		order      		= 0;
	public String 		count    		= "0";
	public int      	width     		= 0;
	public int   		position    	= 0;
	public int      	height     		= 0;
	public String 		url       		= "";
		
	public MenuItem2(){
	}
		
	/**
	 * Only id, text, subtitle, summary and icon are set; the other fields keep their defaults.
	 */
	public MenuItem2(int id,String text,String subtitle,String summary,Bitmap icon){
		this.id    = id;
		this.text  = text;
		this.subtitle = subtitle;
		this.summary  = summary;
		this.icon     = icon;
	}
	
	public void splitParts() {
		parts = ActivityLifecycleHelper.splitByString( text,  "/" );
	}
	
	public String getText() {
		return this.text;
	}
		
	public LinearLayout createLayout( Context context ) 	
	{	
		if( parts == null)
				splitParts();
			
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.WRAP_CONTENT,
		                                                                                 RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setLayoutParams(params);
		
		
		return null;
	}
		
	/**
	 * Returns a horizontal row holding an optional icon, then a vertical block with the first text
	 * line and, when present, the second.
	 */
	public LinearLayout createMenuView( Context context ) {
			
		if( parts == null)
			splitParts();
			
		LinearLayout layout = new LinearLayout(context);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  
				                                                          LinearLayout.LayoutParams.WRAP_CONTENT, 
				                                                          1.0f);
			
		layout.setOrientation(	LinearLayout.HORIZONTAL );
			
		layout.setLayoutParams( params );
			
		TextView text1 = new TextView(context);
		TextView text2 = new TextView(context);
			
		// With an icon, both text lines get side padding and are kept to one line each so they sit
		// beside the image.
		if( this.icon != null) 
		{
			ImageView image = new ImageView(context);
			image.setImageBitmap( this.icon );
			layout.addView( image );
			text1.setPadding(5, 0, 5, 0);
			text2.setPadding(5, 0, 5, 0);
			text1.setSingleLine();
			text2.setSingleLine();
		}
		
	    LinearLayout ilayout = new LinearLayout(context);
	
	 	LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  
		                                                                    LinearLayout.LayoutParams.WRAP_CONTENT, 
		                                                                    1.0f);
		
		ilayout.setOrientation( LinearLayout.VERTICAL );
		
		ilayout.setLayoutParams( iparams );
			
		// Requires that the split yields at least one entry.
		text1.setText( parts[0] );
		
		int Id = android.R.style.TextAppearance_Medium;
		
		text1.setTextAppearance(context, Id);
		
		if( selected == true)
			text1.setTextColor( Styles.STYLE_MENU_TEXT1_COLOR_HI );
		else text1.setTextColor( Styles.STYLE_MENU_TEXT1_COLOR );
			
		
		// The inner if has no braces, so button styling needs both the button menu style and a
		// MenuItem3 instance.
		if( Styles.STYLE_MENU == Styles.STYLE_TYPE_BUTTON )
			if( this instanceof MenuItem3 )	{
				text1.setGravity( Gravity.CENTER_HORIZONTAL );
				text1.setPadding( 10, 5, 10, 5);
				 
				LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  
		                LinearLayout.LayoutParams.WRAP_CONTENT, 
		                1.0f);
				
				tparams.setMargins(10, Styles.STYLE_HEIGHT_BUTTON_SPACING, 10, Styles.STYLE_HEIGHT_BUTTON_SPACING);
				
				text1.setLayoutParams( tparams );
				
				int corner   = 5;
				// RoundRectShape takes eight radii, an x and y pair for each corner, so all four
				// corners get a 5-pixel radius.
				float[] outerR = new float[] { corner, corner, corner, corner, corner, corner, corner, corner};
				RoundRectShape rr = new RoundRectShape(outerR ,null,null);
				ShapeDrawable drawable = new ShapeDrawable(rr);
				
				if( selected == true )
					drawable.getPaint().setColor( Styles.STYLE_MENU_BACKGROUND_COLOR_HI );
				else drawable.getPaint().setColor( Styles.STYLE_MENU_BACKGROUND_COLOR );
				
				text1.setBackgroundDrawable( drawable );
			}
		
		ilayout.addView( text1 );
		
		// A second line is added only when the split gave two or more entries and the second one
		// is non-empty.
		if( parts.length > 1 && parts[1].length() > 0 )		{
			text2.setText( parts[1] );
			Id    = android.R.style.TextAppearance_Small;
				
			text2.setTextAppearance(context, Id);
			
			text2.setTextColor( Styles.STYLE_MENU_TEXT2_COLOR );
			ilayout.addView( text2 );
		}
		
		layout.addView( ilayout );
			
		layout.setGravity( Gravity.TOP );
		
		return layout;
	}

	/**
	 * Re-splitting here keeps parts in step with the new text.
	 */
	public void setText(String text) {
		this.text = text;
		splitParts();
	}
}
