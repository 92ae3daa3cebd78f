/*
 * Feeds an ExpandableListView with a navigation drawer. Group rows come from the header titles
 * list, and each group's child rows are the DrawerItem list stored in the map under that same
 * title. Group views show the title and a plus or minus marker that follows the expanded state.
 * Child views show an item's title and an icon chosen first by the item's type and then, for
 * groups 0 to 4, by a per-group drawable array indexed by child position. Rows reuse a recycled
 * view when one is passed in and are tagged with their data so click handlers can read it back.
 */
package com.welritro.cms.front.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.TypefaceHelper;
import com.welritro.cms.front.and.model.DrawerItem;

import java.util.HashMap;
import java.util.List;

public class DrawerListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> headers; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<DrawerItem>> childrenMap;

     /**
      * Keeps the given list and map as they are; lookups use headers.get(groupPosition) as the key
      * into the map, so each title needs a list under it or the lookup fails with a
      * NullPointerException.
      */
     public DrawerListAdapter(Context context, List<String> headers,  HashMap<String, List<DrawerItem>> deviceMap) {
		this.context = context;
		this.headers = headers;
		this.childrenMap = deviceMap;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Resolves the group's title first, then indexes that title's child list; e.g. group 1
		// titled "Music" returns childrenMap.get("Music").get(childPosititon).
		return childrenMap.get(headers.get(groupPosition)).get(childPosititon);

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child and group ids are just their positions; hasStableIds returns false, so the list
		// does not rely on these ids surviving data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Any failure while building the row is caught and printed, and whatever convertView holds
		// at that point is still returned.
		try {
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated only when the list has no recycled one to hand back.
				convertView = infalInflater.inflate(R.layout.list_item, null);
			}
			DrawerItem child = (DrawerItem) getChild(groupPosition,childPosition);
			if(child!=null){

				// The DrawerItem is stored as the row's tag so a click handler can recover it from
				// the view.
				convertView.setTag(child);
				TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
				txtListChild.setText(child.title);
				try {
					TypefaceHelper.applyRegularFontKeepStyle(txtListChild, context.getAssets());
				}catch (Exception e){e.printStackTrace();}

				ImageView sub_item_image = (ImageView) convertView.findViewById(R.id.sub_item_image);
				// First pass picks an icon from the item's type code, 1 to 18; types 4 and 5 share
				// the radio icon, and any other type leaves whatever image the row already showed,
				// which may come from a recycled row.
				if(child.type==1) {
					sub_item_image.setImageResource(R.drawable.ic_artists);

				}
				else if(child.type==2) {
					sub_item_image.setImageResource(R.drawable.ic_tracks);
				}
				else if(child.type==3) {
					sub_item_image.setImageResource(R.drawable.ic_playlists);
				}
				else if(child.type==4) {
					sub_item_image.setImageResource(R.drawable.ic_radios);
				}
				else if(child.type==5) {
					sub_item_image.setImageResource(R.drawable.ic_radios);
				}
				else if(child.type==6) {
					sub_item_image.setImageResource(R.drawable.ic_caller_tunes);
				}
				else if(child.type==7) {
					sub_item_image.setImageResource(R.drawable.ic_offline_tracks);
				}
				else if(child.type==8) {
					sub_item_image.setImageResource(R.drawable.ic_download_tracks);
				}
				else if(child.type==9) {
					sub_item_image.setImageResource(R.drawable.ic_myaccount);
				}
				else if(child.type==10) {
					sub_item_image.setImageResource(R.drawable.ic_edit_profile);
				}
				else if(child.type==11) {
					sub_item_image.setImageResource(R.drawable.ic_log_out);
				}
				else if(child.type==12) {
					sub_item_image.setImageResource(R.drawable.ic_notifications);
				}
				else if(child.type==13) {
					sub_item_image.setImageResource(R.drawable.ic_manage_apps);
				}
				else if(child.type==14) {
					sub_item_image.setImageResource(R.drawable.ic_app_tour);
				}
				else if(child.type==15) {
					sub_item_image.setImageResource(R.drawable.ic_about);
				}
				else if(child.type==16) {
					sub_item_image.setImageResource(R.drawable.ic_help);
				}
				else if(child.type==17) {
					sub_item_image.setImageResource(R.drawable.ic_rate);
				}
				else if(child.type==18) {
					sub_item_image.setImageResource(R.drawable.ic_feedback);
				}

                // Second pass: for groups 0 to 4 the icon is replaced by the entry at
                // childPosition in that group's drawable array, so the group array wins over the
                // type icon.
                TypedArray dd = null;
				if(groupPosition==0)
                dd = context.getResources().obtainTypedArray(R.array.cat_imgs);
                else if(groupPosition==1)
                dd = context.getResources().obtainTypedArray(R.array.music_imgs);
                else if(groupPosition==2)
                dd = context.getResources().obtainTypedArray(R.array.profile_imgs);
                else if(groupPosition==3)
                dd = context.getResources().obtainTypedArray(R.array.settings_imgs);
                else if(groupPosition==4)
                dd = context.getResources().obtainTypedArray(R.array.others_imgs);
                // If the array lookup throws, for example because dd is still null for group 5 or
                // higher, the exception is caught and the type-based icon from the first pass
                // stays.
                try {
                    sub_item_image.setImageResource(dd.getResourceId(childPosition, -1));
					dd.recycle();
                }catch (Exception e){e.printStackTrace();}

				// Left padding is 40 raw pixels, indenting children under their group header.
				convertView.setPadding(40,0,0,0);
			}
		}catch (Exception e){e.printStackTrace();}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A "my account" header, matched ignoring case, reports zero children so it never expands;
		// any other header returns the size of its child list.
		if(headers.get(groupPosition).equalsIgnoreCase("my account"))
			return 0;
		else
		return childrenMap.get(headers.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}

		String s = (String) getGroup(groupPosition);
		if (s != null)
			convertView.setTag(s);

		ImageView plus_txt = (ImageView) convertView.findViewById(R.id.plus_txt);
		// The marker is hidden only when the header is "my account" and the map also holds that
		// key; a recycled row may have hidden it earlier, so visibility is set on every call.
		if(this.childrenMap.containsKey(s) && s.equalsIgnoreCase("my account"))plus_txt.setVisibility(View.GONE); else plus_txt.setVisibility(View.VISIBLE);
		if (isExpanded)
			plus_txt.setImageResource(R.drawable.ic_minus);
		else
			plus_txt.setImageResource(R.drawable.ic_plus);

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		try {
			// The font is applied both before and after setting the text, each attempt wrapped so
			// a failure still leaves the title shown.
			TypefaceHelper.applyRegularFontKeepStyle(lblListHeader, context.getAssets());
		}catch (Exception e){e.printStackTrace();}
		lblListHeader.setText(headerTitle);
		try {
			TypefaceHelper.applyRegularFontKeepStyle(lblListHeader, context.getAssets());
		}catch (Exception e){e.printStackTrace();}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row accepts selection clicks.
		return true;
	}

}
