/*
 * Lists category entries of the form "sectionId;catName" as rows showing only the name. Tapping a
 * row opens ActAptifun with the section id under "subname" and the name under "subHeading".
 */
package com.welritro.cms.front.and;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.econet.musicplayer.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> items = new ArrayList<String>();
    LayoutInflater inflater = null;
    int[] sectionIds;
    public CategoryAdapter(Activity activity,ArrayList<String> items) {

        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not show.
        this.items.addAll(items);

        context = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position as an Integer, not the entry string.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View vi = null;
        try {
            ViewHolder holder = new ViewHolder();
            // A new row is inflated on every call, and the recycled view is not reused; the tag
            // holds the entry string, not the holder.
            vi = inflater.inflate(R.layout.n_layout_mainscreen_textview, null);
            holder.title = (TextView) vi.findViewById(R.id.textView1);
            holder.icon=(ImageView)vi.findViewById(R.id.imageView1);
            // Each entry is "sectionId;catName": the row shows the name and carries the entry as its tag.
            holder.title.setText(items.get(position).substring(items.get(position).indexOf(';') + 1));
            vi.setTag(items.get(position));
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String dd=(String)view.getTag();
                    // Example: "12;Rock" gives sectionId "12" and catName "Rock".
                    String  rr[]=dd.split(";");
                    String sectionId=rr[0];
                    String catName=rr[1];
                    // context is the activity passed in, so it can start ActAptifun without a
                    // new-task flag.
                    Intent intent = new Intent(context, ActAptifun.class);
                    intent.putExtra("subname", sectionId);
                    intent.putExtra("subHeading", catName);
                    context.startActivity(intent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return vi;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    public class ViewHolder {
        TextView title;
        ImageView icon;
    }
}
