/*
 * Shows a list of strings in a Spinner and builds a new TextView on every call: the closed spinner
 * shows the chosen string centred with a drop-down arrow on the right, and the open list shows
 * each string vertically centred in larger text. Both views use black text and try to apply the
 * regular font, printing any failure.
 */
package com.welritro.cms.front.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.TypefaceHelper;

import java.util.ArrayList;

public class SpinnerTextAdapter extends BaseAdapter implements SpinnerAdapter {

    private final Context context;
    private ArrayList<String> items;

    /**
     * Keeps the caller's list rather than a copy, so changes to it show up after
     * notifyDataSetChanged.
     */
    public SpinnerTextAdapter(Context context, ArrayList<String> objects) {
        this.items = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they shift whenever the list changes.
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        TextView txt = new TextView(context);
        // setPadding takes pixels and setTextSize(float) takes scaled pixels, so the 16 padding is
        // not density-scaled while the text is 18sp.
        txt.setPadding(16, 16, 16, 16);

        txt.setTextSize(18);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setText(items.get(position));
        txt.setTextColor(Color.parseColor("#000000"));
        try{
            if(context!=null)
                TypefaceHelper.applyRegularFontKeepStyle(txt,context.getAssets());
        }catch (Exception e){
            e.printStackTrace();
        }
        return txt;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // convertView is never reused; each call makes a new view.
        TextView txt = new TextView(context);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(16, 16, 16, 16);
        txt.setTextSize(16);
        txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.drop_down_icon, 0);
        txt.setText(items.get(i));
        txt.setTextColor(Color.parseColor("#000000"));
        try{
            if(context!=null)
                TypefaceHelper.applyRegularFontKeepStyle(txt,context.getAssets());
        }catch (Exception e){
            e.printStackTrace();
        }
        return txt;
    }

}
