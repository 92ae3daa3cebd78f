/*
 * Builds a vertical card for a recommended item: an image, a bold one-line title, a five-star
 * rating bar and a small "Play @" subtitle, over a rounded, light grey, shadowed background. The
 * constructor stores its arguments, wraps the bitmap in a drawable and calls buildLayout, which
 * creates the child views and adds them in that order. The public id, aid, cid, lic, pkg and url
 * fields play no part in drawing; WidRecommendBlock fills them after construction and hands the
 * whole card to the activity on click.
 */
package com.welritro.mtrussliband.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class WidRecommend  extends LinearLayout {
	
	private TextView 		titleView 		= null;
	private TextView		subtitleView	= null;
	private ImageView 		imageView 		= null;
	private RatingBar 		ratingBar 		= null;
   
	public 	String 			title 			= "";
	private BitmapDrawable 	imageDrawable 	= null;
	private String 			source 			= "";
	private float   		rating 			= 5;
	
	public  String 			id  			= "";
	public  String 			aid  			= "";
	public  String 			cid 			= "";
	public  String 			lic  			= "";
	public  String 			pkg  			= "";
	public  String 			url 			= "";

	Context		context		= null;
	
	/**
	 * Background drawable that paints the shape twice: first filled with the shape's own paint,
	 * which carries a drop shadow, then outlined with a separate stroke paint.
	 */
	class ShadowShapeDrawable extends ShapeDrawable {
        private Paint   			fillPaint;
        private Paint   			strokePaint;
        private static final int 	BORDER_WIDTH 	= 3;

        public ShadowShapeDrawable(Shape s) {
            super(s);
            fillPaint = getPaint();
            fillPaint.setARGB(255, 230, 230, 230);

            // The stroke paint is copied before the shadow layer is set, so only the fill casts
            // the shadow.
            strokePaint = new Paint(fillPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(BORDER_WIDTH);
            strokePaint.setARGB(202, 187, 187, 187);

            // Blur radius 10, shifted 5 pixels down, in half-transparent black.
            fillPaint.setShadowLayer(10, 0, 5, Color.argb(128, 0, 0, 0));
       }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            // paint is the drawable's own paint, which fillPaint also refers to, so the fill goes
            // first and the border is drawn on top.
            shape.draw(canvas, paint);
            shape.draw(canvas, strokePaint); // draw the border
        }

        /**
         * Changes only the fill; the border keeps its fixed grey.
         */
        public void setFillColor(int argb) {
            fillPaint.setColor(argb);
        }
    }
	
	/**
	 * The source argument is shown after "Play @" in the subtitle. The stored rating is
	 * applied to the bar.
	 */
	public WidRecommend(Context context, Bitmap bitmapIn,String title,String source,float rating) {
		super(context);
		this.context = context;
	
		this.title	 	= title;
		
		this.source 	= source;
		
		this.rating 	= rating;
		
		// Wrapping the bitmap with the app's resources lets the drawable scale it for the screen
		// density.
		Bitmap bitmap = Bitmap.createBitmap(bitmapIn);
		
		imageDrawable = new BitmapDrawable(context.getResources(), bitmap);
		
		buildLayout();
	}
   
	private void buildLayout() {
     try
     {
    	setPadding(dpToPx(4), dpToPx(10), dpToPx(40), dpToPx(4));
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		                                           												LayoutParams.WRAP_CONTENT, 
         			                                                   							LayoutParams.WRAP_CONTENT);
    	layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
     
		setLayoutParams(layoutParams);
         
		setOrientation(VERTICAL);
		
							
		imageView = new ImageView( context );
		imageView.setImageDrawable( imageDrawable );
        
		imageView.setPadding( dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1) );
		imageView.setScaleType( ImageView.ScaleType.FIT_XY );
 	
		// The image is fixed at 200 by 113 dp, and FIT_XY stretches any bitmap to exactly that
		// size regardless of its aspect ratio.
		LayoutParams imglayoutParams = new LayoutParams(dpToPx(200), dpToPx(113));
		imageView.setLayoutParams( imglayoutParams );

		titleView 	= new TextView(context);
		titleView.setMaxLines( 1);
		titleView.setPadding( 0, dpToPx(1), 0, dpToPx(1) );
     	titleView.setTextColor( Color.parseColor("#000000"));
     	titleView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14);
     	titleView.setText( title );
     	
     	titleView.setTypeface(null, Typeface.BOLD);
     	
     	LinearLayout.LayoutParams titlelayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
                                                                					LayoutParams.WRAP_CONTENT);
     	titlelayoutParams.gravity 	= Gravity.CENTER;
	 	titleView.setPadding( 0, 0, 0, 0 );
     	titleView.setLayoutParams(titlelayoutParams);
     	titleView.setGravity(Gravity.CENTER);
     	
     	ratingBar = new RatingBar( context, null, android.R.attr.ratingBarStyleSmall );
     	ratingBar.setNumStars( 5 );
     	ratingBar.setStepSize( 1.0f ) ;
     	  
     	LinearLayout.LayoutParams ratingbarlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
                														  LayoutParams.WRAP_CONTENT);
     	ratingbarlayoutParams.gravity = Gravity.CENTER;
     	ratingBar.setLayoutParams( ratingbarlayoutParams );
     	ratingBar.setRating( rating );
     	 	
     	subtitleView 	= new TextView( context);
     	subtitleView.setMaxLines( 1 );
     	subtitleView.setGravity( Gravity.RIGHT );
     	subtitleView.setTextColor( Color.parseColor("#000000"));
     	subtitleView.setText( "Play @ "+ source );
		subtitleView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 10  );
	
     	LinearLayout.LayoutParams subtitlelayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
                														LayoutParams.WRAP_CONTENT);
     	subtitlelayoutParams.gravity 	= Gravity.CENTER;
     	subtitleView.setLayoutParams( subtitlelayoutParams );
     
    	// Children are added in this order, so the card reads top to bottom as image, title,
    	// stars, subtitle.
    	addView( imageView );
     	addView( titleView );
     	addView( ratingBar );
     	addView( subtitleView );
	      
     	// Converts 5dp to pixels with rounding; at density 2.0 this gives (int)(10 + 0.5) = 10
     	// pixels.
     	int corners = (int) (5*(getContext().getResources().getDisplayMetrics().density) + 0.5f);
     	float[] outerR = new float[] { corners, corners, corners, corners, corners, corners, corners, corners };
     	RoundRectShape rr = new RoundRectShape( outerR ,null,null);
     	ShapeDrawable drawable = new ShadowShapeDrawable(rr);

     	setBackground( drawable );
     }
     catch(Exception ex)
     {
         // Any failure during layout is printed and swallowed, so the card may hold only the views
         // created before the failure.
         ex.printStackTrace();
     }
	}
	
	private int dpToPx(int dp) 
	{
	   // For example, 40dp at density 1.5 gives 60 pixels; applyDimension returns a float, which
	   // the cast truncates.
	   return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics() );
	}
	
	/**
	 * Returns a new bitmap of the same size with its corners rounded to the given pixel radius,
	 * drawn from the input.
	 */
	Bitmap roundBitmap(Bitmap name,int corners)
	{
		Bitmap output = Bitmap.createBitmap( name.getWidth(), name.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
        
	    int color = 0xff424242;
	    Paint paint = new Paint();
	    Rect rect = new Rect(0, 0,name.getWidth(), name.getHeight());
	    RectF rectF = new RectF(rect);
	    float roundPx = corners;
	      
	    paint.setAntiAlias(true);
	    canvas.drawARGB( 0, 0, 0, 0);
	    paint.setColor( color );
	    // The rounded rectangle only marks which pixels are kept; its colour does not reach the
	    // output.
	    canvas.drawRoundRect( rectF, roundPx ,roundPx,paint );
	        
	    // SRC_IN keeps the bitmap only where the rounded rectangle was drawn, so pixels outside
	    // the corners stay transparent.
	    paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
	    canvas.drawBitmap( name, rect, rect, paint );
	
	    return output;
	}
}
