/*
 * Feeds a list of MenuItem2 entries to an Android list view, building one ActiWidgetView per row
 * and listening to touches on each row. A touch marks the touched item selected and clears every
 * other item in the SDK's configured menu list, then asks the activity's own SDK menu adapter to
 * redraw on the UI thread. setSdk must be called before any row is touched, because selection goes
 * through that SDK's configuration.
 */
package com.welritro.mtrussliband.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritro.mtrussliband.core.MTrussSDK;
import com.welritro.mtrussliband.core.MTrussSDKHandler;
import com.welritro.mtrussliband.core.MTrussSDKHandlerGal;
import com.welritro.mtrussliband.core.MTrussSDKHandlerGalN;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter implements View.OnTouchListener {
	
	private ArrayList<MenuItem2> 	items;
	private Activity 				activity;

	private MTrussSDK		sdk;
	
	public MenuAdapter(Activity activity, ArrayList<MenuItem2> items) {
		this.activity = activity;
		this.items	  = items;
	}
	 
	public void setSdk(MTrussSDK psdk)
	{
		this.sdk = psdk;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View arg1, ViewGroup arg2) {
		// Builds a fresh widget for the item at index on each call and registers this adapter as
		// its touch listener.
		ActiWidgetView view = new ActiWidgetView( activity, items.get(index) );											
		 									
		view.setOnTouchListener(this);
	    return (View) view;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		
		ActiWidgetView widget = (ActiWidgetView) view;
		
		// Down and move keep the item highlighted; up and any other action, such as cancel, clear
		// it.
		switch (motionEvent.getAction() ) {
        
			case MotionEvent.ACTION_DOWN :
        	
        		setItemSelected( widget.builder, true );
        		break;
        	
        	case MotionEvent.ACTION_UP :
        	        		
        		setItemSelected( widget.builder, false );
        		break;
        	
        	case MotionEvent.ACTION_MOVE :
        	        		
        		setItemSelected( widget.builder, true );
        		break;
        	
        	default:
         		setItemSelected( widget.builder, false );
         		break;
        }
		
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
		
	 @Override
	 public boolean isEnabled(int position) {
	   	MenuItem2 mi = items.get(position);
	    // Items with enabled set to false, such as OptionItem entries built with text, are
	    // reported as not selectable.
	    return mi.enabled;
	 } 
	    
	 private void setItemSelected( MenuItem2 item, boolean selected )
	{
		// Items are compared with equals, so only the matching entry ends up selected and all the
		// others are cleared.
		for(int i=0;i<sdk.mtConfig.menuItems.size();i++)
		{
			MenuItem2 ltmenu = sdk.mtConfig.menuItems.get(i);
			if( ltmenu.equals( item ) )
				ltmenu.selected = selected;
			else ltmenu.selected = false;
		}
		
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
            	// If the activity is none of the three handler types, no adapter is notified.
            	if( activity instanceof MTrussSDKHandler )
            		( (MTrussSDKHandler) activity ).sdk.mtConfig.menuAdapter.notifyDataSetChanged();
            	else if( activity instanceof MTrussSDKHandlerGal )
            		( (MTrussSDKHandlerGal) activity ).sdk.mtConfig.menuAdapter.notifyDataSetChanged();
            	else if( activity instanceof MTrussSDKHandlerGalN )
            		( (MTrussSDKHandlerGalN) activity ).sdk.mtConfig.menuAdapter.notifyDataSetChanged();
            }
        });
	}

	public void setItems(ArrayList<MenuItem2> items2) {
		this.items = items2;
		
		notifyDataSetChanged();
	}
	 
}
