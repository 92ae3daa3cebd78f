/*
 * Builds the rows of a popup option list: each row shows the title at its position and, when an
 * icon array is given and non-empty, the icon at the same position, so the two arrays run in
 * parallel.
 */
package com.welritro.cms.front.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.TypefaceHelper;

public class ItemOptionsMenu extends ArrayAdapter<String> {

    private final Activity activity;
    private final String[] items;
    private final Integer[] icons;
    public ItemOptionsMenu(Activity context, String[] web, Integer[] icons) {
        super(context, R.layout.popupwindow_list_item, web);
        activity = context;
        items = web;
        this.icons = icons;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated on every call; convertView is not reused.
        View rowView= inflater.inflate(R.layout.popupwindow_list_item, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
        try {
            TypefaceHelper.applyRegularFontKeepStyle(txtTitle, activity.getAssets());
        }catch (Exception e){e.printStackTrace();}
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
        txtTitle.setText(items[position]);

        // A non-empty icons array needs an entry for every title position, since it is indexed
        // with the same position.
        if(icons!=null && icons.length>0)
        imageView.setImageResource(icons[position]);
        // The row is tagged with its title so a click handler can tell which option was chosen.
        rowView.setTag(items[position]);
        return rowView;
    }
}
