/*
 * A non-selectable MenuItem2 that shows a single text line as an option box. With the default
 * theme it builds its own vertical layout, taking font, colour, alignment and background from
 * Styles; otherwise ThemeBuilder builds the view.
 */
package com.welritro.mtrussliband.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OptionItem extends MenuItem2 {
	
	private Typeface typeface = null;
	
	public OptionItem( ) 	
	{
		super();
		viewType = 0;
	}
	
	public OptionItem(int id, String text, Bitmap icon,Context context) {
		super(id, text, "", "", null);

		// viewType 2 marks this form, and enabled set to false makes MenuAdapter.isEnabled report
		// the row as not selectable.
		viewType 	= 2;
		this.icon 	= icon;
		enabled 	= false;
		
		// The typeface is loaded from assets once here and reused by each createMenuView call;
		// when it is not loaded it stays null and the default font is kept.
		if( Styles.STYLE_OPTIONBOX_TEXT_FONT != "")
			typeface = Typeface.createFromAsset( context.getAssets(), Styles.STYLE_OPTIONBOX_TEXT_FONT);
	}

	 @Override
	 public LinearLayout createMenuView( Context context ) {
		 
		 if( ThemeBuilder.getInstance(context).isDefaultStyle() ) {		 
			 LinearLayout layout = new LinearLayout(context);
		  	 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  
		 			                                                           LinearLayout.LayoutParams.WRAP_CONTENT, 
		 				                                                       1.0f);
		  	 layout.setOrientation( LinearLayout.VERTICAL );
		  	 layout.setLayoutParams( params );
		  	      	 
		  	 TextView text = new TextView(context);
		  	 if( typeface != null )
		  		 text.setTypeface( typeface );
		  	 
		  	 // Uses the whole text rather than parts, so any "/" in it is shown as is.
		  	 text.setText( this.getText() );
		  	 
		  	 text.setTextAppearance( context, android.R.style.TextAppearance_Medium);
		  	 text.setTextColor( Styles.STYLE_OPTIONBOX_TEXT_COLOR );
		  	 
		 	 text.setPadding( 5, 0, 0, 10 );
		 	 
		 	 // An alignment value other than the three listed leaves the text's default gravity.
		 	 if( Styles.STYLE_OPTIONBOX_TEXT_ALIGN == Styles.ALIGN_LEFT )
					text.setGravity( Gravity.LEFT );
			 else	if( Styles.STYLE_OPTIONBOX_TEXT_ALIGN == Styles.ALIGN_CENTER )
					text.setGravity( Gravity.CENTER_HORIZONTAL );
			 else	if( Styles.STYLE_OPTIONBOX_TEXT_ALIGN == Styles.ALIGN_RIGHT )
					text.setGravity( Gravity.RIGHT );
			 	  	 
		 	 layout.addView( text );
		 	 layout.setBackgroundColor( Styles.STYLE_OPTIONBOX_BACKGROUND_COLOR );
		  	 return layout;
		  }
		  else return ThemeBuilder.getInstance(context).createOptionBox(context,this);
	 }
}
