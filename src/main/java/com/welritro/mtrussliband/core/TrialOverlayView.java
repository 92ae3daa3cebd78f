/*
 * A full-screen overlay that dims the display and draws a centered box: an app-name header,
 * wrapped "free trial over" text and an OK button. onDraw computes the layout and also records the
 * OK area in hitRect, so touches act only after a draw. The creator must set metrics before the
 * first draw. A touch in that area calls stopSelf on the given MTHudSvc and ends the process.
 */
package com.welritro.mtrussliband.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welritro.mtrussliband.widget.Styles;

class TrialOverlayView extends ViewGroup {
	private static final float TEXT_SIZE_DP = 18; 
	public  DisplayMetrics			metrics;
	private Paint					fillPaint;
	private Paint 					textPaint;  
	private MTHudSvc 				service;
	
	/**
	 * Used twice each draw: first to measure the OK label, then overwritten with the button's
	 * touch area for onTouchEvent.
	 */
	private Rect 					hitRect 		 = new Rect();
	public int                      offset           = 0;  
	
	public TrialOverlayView(Context context, MTHudSvc service) {
		super(context);
		this.service = service;
		fillPaint = new Paint();
		textPaint = new Paint();
	}
	@Override 
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try{
			canvas.save();
			// A REPLACE clip lets drawing cover the whole canvas whatever clip the parent set. It
			// is wrapped because some platform levels reject this op.
			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
		}catch(Exception e){;}
		
		fillPaint.setColor(Color.BLACK);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAlpha(190);
		canvas.drawPaint(fillPaint);

	////----Start Menu View
		int widthPixels  = metrics.widthPixels;
		int heightPixels = metrics.heightPixels; 
	    
	    // The box is 80% of the display width; 1080 px gives w = 864 and left = 108.
	    int w 		= (int)(widthPixels * 0.8);
	    float scale = getContext().getResources().getDisplayMetrics().density;
	    // 18 dp in pixels, rounded: density 2.0 gives 36.5, truncated to 36.
	    int hp 		= (int) (TEXT_SIZE_DP * scale + 0.5f);
		textPaint.setTextSize(hp);
		// This paint is copied from fillPaint as it stands now, not from textPaint, so the wrapped
		// text takes fillPaint's size and color.
		TextPaint paint = new TextPaint(fillPaint);
		StaticLayout freetrialOver = new StaticLayout(Styles.getText("TXT_FREETRIAL_OVER"), paint, w-10, Layout.Alignment.ALIGN_CENTER, 1.2f, 1.0f, false);
		textPaint.setTypeface(Typeface.DEFAULT);
	    
		Rect x = new Rect();
		textPaint.getTextBounds(Styles.getText("TXT_OK"), 0, Styles.getText("TXT_OK").length(), hitRect);
		textPaint.getTextBounds(MTrussSDK.GLO_APP_NAME, 0, MTrussSDK.GLO_APP_NAME.length(), x);
		
		// Height is four OK-label heights, the message, and the header (name height plus 10).
		// Label 30, message 100 and name 30 give 260; on a 1920 px display top = 830.
		int h = (hitRect.height()*4) + freetrialOver.getHeight() + 10 + x.height() ;
		int left = (widthPixels-w)/2;
		int top  = (heightPixels-h)/2;
	    
	    canvas.translate(left, top);  
	    
	    textPaint.setColor(Color.argb(0xFF, 0x5E, 0x8B, 0x3A));
	    canvas.drawRect(0, 0, w, h ,textPaint);
	    
	    textPaint.setColor(0xFFAAAAAA);
	    canvas.drawRect(0,0, w, 10 + x.height() , textPaint);
	    
	    textPaint.setColor(Color.BLACK);
	    textPaint.setStyle(Paint.Style.STROKE);
	    canvas.drawRect(0, 0, w - 1, h-1 , textPaint);
	    textPaint.setAntiAlias(true);
	    
	    textPaint.setTextAlign(Paint.Align.CENTER);
	    //----GENERATE HEADER----
	    canvas.drawText(MTrussSDK.GLO_APP_NAME, w/2, x.height() , textPaint);
	    //----END HEADER ----
	    canvas.drawLine(0, 10+x.height(), w , 10+x.height(), textPaint);
	    
	    textPaint.setColor(Color.WHITE);
		// Moves 5 px in and below the header line plus a 10 px gap, where the message starts.
		canvas.translate(5, 10+x.height()+10);  
		freetrialOver.draw(canvas);
		canvas.translate(-5, 0);
	    	
	    int xshift = hitRect.width();
	    int yshift = hitRect.height();
	    // The button sits one label-height below the message, twice the label width wide and
	    // centered.
	    canvas.translate(0, freetrialOver.getHeight() + yshift);
	    canvas.drawRect(w/2 - xshift, 0, w/2 + xshift, hitRect.height() + 6 ,textPaint);
	    
	    textPaint.setColor(Color.argb(0xFF, 0x1c, 0x8d, 0xd9));
	    textPaint.setStyle(Paint.Style.FILL);
	    canvas.drawRect(w/2 - xshift + 1, 1, w/2 + xshift -1, hitRect.height() + 5 ,textPaint);
	    
	    textPaint.setColor(Color.WHITE);
	    //----GENERATE FOOTER----
	    canvas.drawText(Styles.getText("TXT_OK"), w/2, hitRect.height()+2 , textPaint);
	    //----END FOOTER ----
	    hitRect.left   = w/2 - xshift - 20 + left;
	    hitRect.right  = w/2 + xshift + 20 + left;
	    hitRect.top    = top + 10+x.height() + 10 + yshift  + freetrialOver.getHeight()-10;
	    hitRect.bottom = hitRect.top + yshift + 10;
	    
	    
////----END Menu View
		canvas.restore();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed so nothing reaches views below; only ACTION_DOWN is tested
		// against the area.
		if(event.getAction() != MotionEvent.ACTION_DOWN) return true;
		
		int x 		= (int) event.getX();
		int y 		= (int) event.getY();
		
		if(hitRect.contains(x, y)){
			service.stopSelf();
			// The whole process ends right after the service is told to stop.
			System.exit(0);
		}
		
		return true;
	}
}
