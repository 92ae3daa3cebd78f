/*
 * Backs a RecyclerView of Item cards, passing view creation and binding to VCmsUtils along with
 * the item, the header item, the position, the section title and the adapter itself. The item's
 * count field selects the view type. An empty result list is replaced by one placeholder item
 * whose count of -100 maps to view type 100. The activity, context and header item live in static
 * fields, so constructing an instance or calling setItems replaces them for every instance.
 * Further pages arrive through appendItems, which only inserts at the end.
 */
package com.welritro.cms.front.controls;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welritro.cms.front.and.PlaylistsFragment;
import com.welritro.cms.front.and.core.AppItemViewHolder;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.welritro.cms.front.and.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xml.sax.XMLReader;

public class ResultsAdapter extends RecyclerView.Adapter {
    private static Activity activity;
    private LayoutInflater inflater;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private String placeholder = "";
    private static Context context;
    public int selectedPosition = 0;
    private String sectionTitle = "";
    private static Item headerItem;
    private ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Expects the clicked view's tag to be a map from an item to its section item; a null tag does
     * nothing, and any cast or iteration failure is caught and printed.
     */
    public static View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HashMap<Item,Item> object = (HashMap<Item, Item>) view.getTag();
            if(object != null){
                try {
                    Set set = (Set) object.entrySet();
                    Iterator iterator = set.iterator();
                    while(iterator.hasNext()) {
                        Map.Entry<Item,Item> mentry = (Map.Entry<Item,Item>)iterator.next();
                        Item item = mentry.getKey();
                        Item section = mentry.getValue();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }
    };
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { bindViewHolder((AppItemViewHolder) holder, position); }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return createItemViewHolder(parent, viewType); }
    public ResultsAdapter(Context mContext, Activity a, Item item, String title) {
        activity = a;
        sectionTitle = title;
        context = mContext;
        headerItem = item;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The screen size is captured here; if reading the metrics or updating VCmsUtils throws,
        // both sizes fall back to 0.
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            VCmsUtils.updateScreenSize(activity);
        }catch (Exception e) {
            screenWidth = 0; screenHeight = 0; e.printStackTrace();
        }
    }
    /**
     * Html.TagHandler for list tags: ul and ol set the current list kind, and each li gets a
     * numbered prefix. handleTag is called for both the opening and closing tag, so toggle lets
     * only every other li call write. An ol with three items gives "1. ", "2. ", "3. ", while a ul
     * never increments, so each of its items reads "1. ".
     */
    public class ListTagHandler implements Html.TagHandler {
        boolean toggle = true; String listType = null;  int itemIndex = 1;
        @Override public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equals("ul")) listType = "ul";
            else if (tag.equals("ol")) listType = "ol";
            if (tag.equals("li")) {
                if (listType.equals("ul")) {
                    if (toggle) { output.append("\n\t" + (itemIndex) + ". "); toggle = false; }
                    else { toggle = true; }
                }
                else {
                    if (toggle) { output.append("\n\t" + (itemIndex++) + ". "); toggle = false; }
                    else { toggle = true; }
                }
            }
        }
    }
    @Override
    public int getItemViewType(int position) {
        Item home = items.get(position);
        // Count -100 marks the empty-state placeholder (view type 100); counts 1 to 9 become the
        // view type of the same number, and any other count, such as 12, falls back to type 0.
        if (home.count == -100) return 100;
        else {
            if (home.count == 1) return 1;
            else if (home.count == 2) return 2;
            else if (home.count == 3) return 3;
            else if (home.count == 4) return 4;
            else if (home.count == 5) return 5;
            else if (home.count == 6) return 6;
            else if (home.count == 7) return 7;
            else if (home.count == 8) return 8;
            else if (home.count == 9) return 9;
            else return 0;
        }
    }
    @Override
    public int getItemCount() { return (items != null ? items.size() : 0); }
    /**
     * The second argument is the view type RecyclerView passed to onCreateViewHolder, whatever its
     * name says.
     */
    public AppItemViewHolder createItemViewHolder(ViewGroup parent, int position) { return VCmsUtils.createViewHolder(activity, null, position, inflater, parent); }
    public Item getItem(int pos) {
        try {
            // Positions at or past the end give null; a negative one throws, is caught and also
            // gives null.
            if(pos<getItemCount()) return items.get(pos);
        }catch (Exception e){e.printStackTrace();}
        return null;
    }
    public void bindViewHolder(AppItemViewHolder holder, final int position) { VCmsUtils.bindItemView(activity, items.get(position), headerItem, holder, position, sectionTitle, this); }
    public void setItems(ArrayList<Item> cards, Item item) {
        // Clears the list, copies the cards in order and replaces the shared header item.
        items.clear(); headerItem = item; for(int i=0;i<cards.size();i++) items.add(i, cards.get(i));
        // Only showEmptyState depends on the empty check; notifyDataSetChanged runs in both cases.
        if(items == null || items.size()<=0) showEmptyState(); notifyDataSetChanged();
    }
    public void showEmptyState() {
        items.clear();
        Item item = new Item();
        // The placeholder's count of -100 makes getItemViewType return 100. When a
        // PlaylistsFragment instance exists, its own empty message is shown too.
        item.count = -100; item.order = 12; items.add(item); notifyDataSetChanged();           // Show empty view holder
        if(PlaylistsFragment.instance!=null) PlaylistsFragment.instance.showEmptyState();         // show empty info message
    }
    public void appendItems(ArrayList<Item> cards) {
        // Example: with 20 items and 10 appended, this notifies an insertion at 20 for 10 items,
        // while a null or empty list notifies a range of 0; if the placeholder is still present,
        // appended cards follow it.
        int currentPosition = items.size();
        if(cards!=null && cards.size()>0) items.addAll(cards);
        notifyItemRangeInserted(currentPosition, items.size() - currentPosition);
    }
}
