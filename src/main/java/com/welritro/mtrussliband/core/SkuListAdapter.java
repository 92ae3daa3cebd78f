/*
 * Turns a list of JSON SKU strings into tappable rows for the choice view. The constructor parses
 * each string once, keeping non-empty titles for display and the first non-blank confirm text.
 * getSkuId parses the raw string at a position again to return its skuid. Entries that fail to
 * parse are skipped without notice.
 */
package com.welritro.mtrussliband.core;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SkuListAdapter extends BaseAdapter implements View.OnTouchListener {
    private MTrussIAPActivity activity;
    private ArrayList<String> titles;
    private ArrayList<String> skuJson; 
    private String confirmText = "";
    
    public SkuListAdapter(MTrussIAPActivity act, ArrayList<String> titles) {
        activity = act;
        this.skuJson = titles;
        this.titles = new ArrayList<String>();
        for (String sku : skuJson) {
        	try{
				JSONObject  dToSKU 		= new JSONObject(sku);
				String title = dToSKU.optString("title", "");
				// Entries without a title add no row, so rows are counted from titles only.
				if(title.length()>0)
					this.titles.add(title);
				
				// Example: confirm values "", "   ", " Pay now " and "Other" give "Pay now",
				// because a blank value trims to "" and the search continues.
				if(confirmText.length() == 0){
					confirmText = dToSKU.optString("confirm", "");
					confirmText = confirmText.trim();
				}
			}catch(Exception e){
				;
			}	
        }
    }
    
    public String getConfirmText(){
    	return confirmText;
    }
   
    public int getCount() {
        return titles.size();
    }
    
    public Object getItem(int position) {
        return titles.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	// The density is cut to an int, so 1.5 becomes 1 and 0.75 becomes 0, which removes padding
    	// and margins.
    	int scale = (int)activity.getResources().getDisplayMetrics().density;
    	// Each call builds a new row; convertView is not reused.
    	TextView tv = new TextView(activity);
        tv.setText(titles.get(position));
        tv.setBackgroundDrawable(activity.getButtonStyle());
        tv.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        tv.setPadding(10*scale, 10*scale, 10*scale, 10*scale);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setOnTouchListener(this);
        
        FrameLayout flTxt = new FrameLayout(activity);
        FrameLayout.LayoutParams  txtparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        
        txtparams.setMargins(5*scale, 5*scale, 5*scale, 5*scale);
        flTxt.addView(tv,txtparams);
        return flTxt;
    }
    
   
    
    public String getSkuId(int position) {
    	String skuid = "";
        try {
			JSONObject dToSKU 		= new JSONObject(skuJson.get(position));
			 // optString without a default gives "" when the key is missing.
			 skuid = dToSKU.optString("skuid");
		} catch (Exception e) {
			skuid = "";
		}
        return skuid;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event to normal handling, so the pressed state and the list's
		// item click still work.
		return false;
	}

}
