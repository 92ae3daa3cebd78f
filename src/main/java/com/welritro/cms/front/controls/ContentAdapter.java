/*
 * Feeds a RecyclerView with CMS items on a 12-column grid: the constructor installs a
 * GridLayoutManager whose span lookup lets Image items set their own width, and getItemViewType
 * maps each item's class (or, for images and other items, its count) to a view type. Holder
 * creation and binding are handed to VCmsUtils, while inflateHolder and bindItem hold the per-type
 * layouts and binding: section headers with a more link, horizontal or gridded child lists backed
 * by ResultsAdapter, a looping banner pager with dot indicators, and a Banner row that shows a
 * please-wait text as a loading footer. The Context, Activity and inflater are static, so every
 * instance shares the ones set by the latest constructor, and the static click listener opens
 * content through that Activity. Items are appended with addItem or addAll, and the trailing
 * loading row is dropped with removeFooter.
 */
package com.welritro.cms.front.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.TypefaceHelper;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.welritro.cms.front.and.model.Header;
import com.welritro.cms.front.and.model.Image;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.and.model.Text;
import com.welritro.cms.front.and.model.Video;
import com.welritro.cms.front.gallery.viewpager.BannerPagerAdapter;
import com.welritro.cms.front.gallery.viewpager.LoopingViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter {

    /**
     * The application Context
     */
    public static Context appContext;
    /**
     * The Activity Context
     */
    private static Activity activity;
    /**
     * Recyclerview LayoutInflator
     */
    private static LayoutInflater inflater;

    /**
     * The items in the Adapter
     */
    private List<com.welritro.cms.front.and.model.Item> items = new ArrayList<com.welritro.cms.front.and.model.Item>();
    /**
     * Screen width in pixels
     */
    int screenWidth = 0;

    /**
     * Source list that getJItems copies; in bindItem an Image item shows its child grid only while
     * this list has entries.
     */
    public ArrayList<com.welritro.cms.front.and.model.Item> jItems = new ArrayList<com.welritro.cms.front.and.model.Item>();
    /**
     * Span count for the grid
     */
    int spanCount = 12;
    /**
     * If we are loading more data items
     */
    boolean loading = false;
    /**
     * Dot parameters to set different width and height for Indicatorts
     */
    LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
            ApiManager.dpToPixels(8), ApiManager.dpToPixels(8));
    /**
     * Layout params for the selected dot; setupIndicators gives it the same 4dp side margins and
     * vertical centring as the plain dots.
     */
    LinearLayout.LayoutParams selectedDotParams = new LinearLayout.LayoutParams(
            ApiManager.dpToPixels(8), ApiManager.dpToPixels(8));
    /**
     * RecyclerView
     */
    RecyclerView recyclerView;
    /**
     * GridLayoutManager
     */
    GridLayoutManager gridManager;
    /**
     * Header items
     */
    ArrayList<com.welritro.cms.front.and.model.ContentRequest> headerItems = null;

    /**
     * Copies the references from _items into the adapter's own list, so later changes to the
     * caller's list are not seen, and attaches the grid manager to the given RecyclerView at once;
     * the static context, activity and inflater are replaced for every instance.
     */
    public ContentAdapter(Context con, Activity act, RecyclerView recyclerView,
                          ArrayList<com.welritro.cms.front.and.model.Item> _items, int _spanCount) {
        spanCount = _spanCount;
        appContext = con;
        items.addAll(_items);
        activity = act;
        this.recyclerView = recyclerView;
        gridManager = new GridLayoutManager(appContext, spanCount);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                com.welritro.cms.front.and.model.Item item = items.get(position);
                // items.get throws for a position outside the list; an Image's span is its
                // position field, so an Image with position 6 takes half of a 12-column row and
                // two such images sit side by side.
                if (item != null && item instanceof Image) {
                    return item.position; // Image items use their own span size

                } else{
                    return 12; // All other views span all 12
                }
            }
        });
        this.recyclerView.setLayoutManager(gridManager);
        screenWidth = appContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // screenWidth ends up holding the display width in pixels.
        screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;

        inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        VCmsUtils.updateScreenSize(activity);
    }

    public GridLayoutManager getLayoutManager() {
        return gridManager;
    }

    /**
     * Returns null instead of throwing when index is outside the list, since the
     * IndexOutOfBoundsException is caught and printed.
     */
    public com.welritro.cms.front.and.model.Item getItem(int index) {
        try {
            return items.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // The class checks run in this order, so the fixed negative types for Header (-1), Video
        // (-2), Text (-3) and Banner (-100) never collide with the count-based types 0 to 9 used
        // for Image and any other item.
        Item item = items.get(position);
        if (item instanceof Header) {
            return -1;
        } else if (item instanceof Video) {
            return -2;
        } else if (item instanceof Text) {
            return -3;
        } else if (item instanceof Image) {

            return getViewTypeForItem(item);
        } else if (item instanceof com.welritro.cms.front.and.model.Banner) {
            return -100;
        } else {
           return getViewTypeForItem(item);
        }
    }

    /**
     * Maps counts 1 to 9 to the same number and any other count, such as 0 or 12, to type 0; for
     * example an Image with count 3 gets view type 3.
     */
    private int getViewTypeForItem(Item item){
        int type = 0;
        if (item.count == 1) {
            type = 1;

        } else if (item.count == 2) {
            type = 2;

        } else if (item.count == 3) {
            type = 3;

        } else if (item.count == 4) {
            type = 4;

        } else if (item.count == 5) {
            type = 5;
        } else if (item.count == 6) {
            type = 6;
        } else if (item.count == 7) {
            type = 7;
        } else if (item.count == 8) {
            type = 8;
        } else if (item.count == 9) {
            type = 9;
        }
        return type;
    }


    /**
     * Empties the list and redraws all rows with one full notification.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * Sets columns to 12 on the caller's item object before appending it, then announces a single
     * insertion at the old size.
     */
    public void addItem(Item _item) {
        int pos = items.size();
        _item.columns = 12;
        items.add(pos, _item);
        notifyItemInserted(pos);
    }

    /**
     * Drops the last row only when it is a Banner, the loading row bound with the please-wait
     * text; on an empty list or with any other last item nothing changes.
     */
    public void removeFooter() {
        if (getItemCount() > 0) {
            int position = getItemCount() - 1;
            Item item = items.get(position);
            if (item instanceof com.welritro.cms.front.and.model.Banner) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }


    /**
     * onCreateViewHolder routes every new holder through here to VCmsUtils, with the shared
     * activity and inflater.
     */
    public com.welritro.cms.front.and.core.AppItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return VCmsUtils.createViewHolder(activity, null, viewType, inflater, parent);

    }

    public void bindHolder(com.welritro.cms.front.and.core.AppItemViewHolder holder, int position) {
        // Passes this adapter and the outer RecyclerView along with the item at position, so
        // VCmsUtils can reach both while binding.
        VCmsUtils.bindSectionView(activity, items.get(position), null, holder, position, recyclerView, this);
    }

    /**
     * Unlike clear, this sends no change notification, so the caller must notify the RecyclerView
     * itself.
     */
    public void clearList() {
        if (items != null && items.size() > 0)
            items.clear();
    }

    /**
     * Both branches append at the end, since current_pos equals items.size() either way; with 5
     * items and 3 results the new ones land at 5, 6 and 7, each with its own insertion notice.
     */
    public void addAll(List<Item> results) {
        int current_pos = 0;
        if (items.size() >= 1) {
            current_pos = items.size();
            for (int k = 0; k < results.size(); k++) {
                items.add(current_pos + k, results.get(k));
                notifyItemInserted(current_pos + k);

            }
        } else {
            for (int k = 0; k < results.size(); k++) {
                items.add(current_pos + k, results.get(k));
                notifyItemInserted(current_pos + k);

            }
        }
    }

    /**
     * Used for OnClick handling of the each Material Item The RecyclerView class
     * handles onClick etc. by itself so inorder to handle the clicks we pass our
     * own onClickLister
     */
    public static View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Item that bindItem stored on the row view; it is opened with the
            // static activity set by the latest constructor, and any failure is only printed.
            Item item = (Item) v.getTag();
            try {
                ApiManager.openContent(item, activity);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns holders built by createHolder.
        bindHolder((com.welritro.cms.front.and.core.AppItemViewHolder) viewHolder, position);
    }

    // Here we create the individual items for the
    // Android Material Support the logical branch is implemented in the
    // getViewType
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The view argument is replaced by the inflated layout; a viewType other than 1, 2, 3, 4 or
     * -100, including the Header, Video and Text types -1 to -3 and type 0, leaves vHolder null.
     */
    public com.welritro.cms.front.and.core.AppItemViewHolder inflateHolder(Context context, View view, int viewType, LayoutInflater inflater, ViewGroup parent) {
        com.welritro.cms.front.and.core.AppItemViewHolder vHolder = null;
        // Type 1 is the banner header: a looping pager, the dots row that setupIndicators fills,
        // and the header title and more texts.
        if (viewType == 1) {
            view = inflater.inflate(
                    R.layout.parallalax_header_view, parent,
                    false);
            vHolder = new com.welritro.cms.front.and.core.AppItemViewHolder(view);
            vHolder.buttonLayout = (LinearLayout) view.findViewById(R.id.dotslayout);
            vHolder.bannerPager = (LoopingViewPager) view.findViewById(R.id.viewpager);
            vHolder.extraLayout = (LinearLayout) view.findViewById(R.id.header_layout);
            vHolder.ratingTextView = (TextView) view.findViewById(R.id.group_header_more);
            vHolder.descriptionView = (TextView) view.findViewById(R.id.group_header_txt);


        } else if (viewType == 2) {
            view = inflater.inflate(
                    R.layout.n_layout_customscroll_rec, parent,
                    false);
            vHolder = new com.welritro.cms.front.and.core.AppItemViewHolder(view);
            vHolder.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_scroller_);
            vHolder.extraLayout = (LinearLayout) view.findViewById(R.id.header_layout);
            vHolder.descriptionView = (TextView) view.findViewById(R.id.group_header_txt);
            vHolder.ratingTextView = (TextView) view.findViewById(R.id.group_header_more);
            // Type 2 gets its child adapter and a horizontal LinearLayoutManager at creation, with
            // nested scrolling turned off on the inner list.
            vHolder.progressControl = new ResultsAdapter(activity.getApplicationContext(), activity, null, "");
            vHolder.recyclerView.setVisibility(View.VISIBLE);
            vHolder.recyclerView.setHasFixedSize(true);
            vHolder.recyclerView.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(vHolder.recyclerView, false);
            vHolder.recyclerView.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
            vHolder.recyclerView.setAdapter(vHolder.progressControl);
        } else if (viewType == 3) {
            view = inflater.inflate(
                    R.layout.n_layout_customscroll_rec, parent,
                    false);
            vHolder = new com.welritro.cms.front.and.core.AppItemViewHolder(view);
            vHolder.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_scroller_);
            vHolder.extraLayout = (LinearLayout) view.findViewById(R.id.header_layout);
            vHolder.descriptionView = (TextView) view.findViewById(R.id.group_header_txt);
            vHolder.ratingTextView = (TextView) view.findViewById(R.id.group_header_more);

        } else if (viewType == 4) {
            view = inflater.inflate(
                    R.layout.n_layout_customscroll_rec, parent,
                    false);
            vHolder = new com.welritro.cms.front.and.core.AppItemViewHolder(view);
            vHolder.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_scroller_);
            vHolder.extraLayout = (LinearLayout) view.findViewById(R.id.header_layout);
            vHolder.descriptionView = (TextView) view.findViewById(R.id.group_header_txt);
            vHolder.ratingTextView = (TextView) view.findViewById(R.id.group_header_more);
        }else if (viewType == -100) {
            // -100 is the Banner loading row; only descText is looked up, which is the one view
            // bindItem's Banner branch writes.
            view = inflater.inflate(R.layout.n_view_load_progress, parent, false);
            vHolder = new com.welritro.cms.front.and.core.AppItemViewHolder(view);
            vHolder.descText = (TextView) view.findViewById(R.id.text_loading);
        }

        if (view != null) {
            // Makes each created row clickable so the itemClickListener set in bindItem receives
            // taps.
            view.setClickable(true);
        }
        return vHolder;
    }

    /**
     * Replaces the dots in buttonLayout with size new ones and marks the first one as selected.
     * A size of 0 or less does nothing.
     */
    public void setupIndicators(int size, com.welritro.cms.front.and.core.AppItemViewHolder holder) {
        if (size > 0) {
            try {
                // A fresh array replaces the previous dots so onPageSelected loops over exactly
                // size entries.
                holder.screenshotImages = new ImageView[size];

                // dotParams is one object shared by every plain dot, so its margins and gravity
                // are set again on each call before use.
                dotParams.setMargins(ApiManager.dpToPixels(4), 0,
                        ApiManager.dpToPixels(4), 0);
                dotParams.gravity = Gravity.CENTER_VERTICAL;
                // Old dots are removed first so rebinding a recycled holder does not stack
                // indicators.
                holder.buttonLayout.removeAllViews();
                for (int i = 0; i < size; i++) {

                    holder.screenshotImages[i] = new ImageView(activity);
                    holder.screenshotImages[i].setLayoutParams(dotParams);
                    holder.screenshotImages[i]
                            .setImageResource(R.drawable.circle_indicator);

                    holder.buttonLayout.addView(holder.screenshotImages[i]);

                }

                selectedDotParams.gravity = Gravity.CENTER_VERTICAL;
                selectedDotParams.setMargins(ApiManager.dpToPixels(4), 0,
                        ApiManager.dpToPixels(4), 0);
                // Index 0 starts highlighted with the black drawable, matching the pager's first
                // page.
                holder.screenshotImages[0]
                        .setImageResource(R.drawable.circle_indicator_black);
                holder.screenshotImages[0].setLayoutParams(selectedDotParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills a holder according to the item's class, then tags the whole row with the item and
     * attaches the static click listener; a null holder returns at once, and exceptions in most
     * branches are printed rather than thrown.
     */
    public void bindItem(Context context, Item _item, final com.welritro.cms.front.and.core.AppItemViewHolder holder) {

        if (holder == null) {
            return;
        }

     if (_item instanceof Video) {
            try {
                // parentId 1 shows the section header with its title and more link, and any other
                // value hides it; every branch but Banner applies this rule.
                if (_item.parentId == 1) {
                    holder.extraLayout.setVisibility(View.VISIBLE);
                } else{
                    holder.extraLayout.setVisibility(View.GONE);
                }

                // link is shown as the section title, and both the more text and the header open
                // the item stored in their tag.
                holder.descriptionView.setText(_item.link);
                holder.ratingTextView.setText(ApiManager.moreText);
                holder.ratingTextView.setTag(_item);
                holder.ratingTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Item item = (Item)v.getTag();
                        ApiManager.openContent(item,activity);
                    }
                });
                holder.extraLayout.setTag(_item);
                holder.extraLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Item item = (Item)v.getTag();
                        ApiManager.openContent(item,activity);
                    }
                });

                try{
                    TypefaceHelper.applyRegularFontKeepStyle(holder.descriptionView,appContext.getAssets());
                    TypefaceHelper.applyRegularFontKeepStyle(holder.ratingTextView,appContext.getAssets());
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(_item.children!=null && _item.children.size()>0) {
                    holder.recyclerView.setVisibility(View.VISIBLE);
                    holder.recyclerView.setVisibility(View.VISIBLE);
                    // A new ResultsAdapter is built on each bind with this item as parent and
                    // filled with its children; with no children the list is hidden.
                    holder.progressControl = new ResultsAdapter(appContext, activity,_item, "");
                    // An item decoration is set on every bind, replacing the one from the
                    // previous bind of a recycled holder.
                    VCmsUtils.setSpacing(holder.recyclerView, new SpacingItemDecoration(context,
                            holder.progressControl));
                    holder.recyclerView.setHasFixedSize(true);
                    holder.recyclerView.setAdapter(holder.progressControl);
                    holder.progressControl.setItems(_item.children,_item);
                } else{
                    holder.recyclerView.setVisibility(View.GONE);
                }


            } catch (Exception e){
                e.printStackTrace();
            }
        } else if (_item instanceof Header) {
            try{
                if (_item.parentId == 1) {
                    holder.extraLayout.setVisibility(View.VISIBLE);
                } else{
                    holder.extraLayout.setVisibility(View.GONE);
                }


                // Only a Header with level 1 shows the more link.
                if(_item.level == 1){
                    holder.ratingTextView.setVisibility(View.VISIBLE);
                }else {
                    holder.ratingTextView.setVisibility(View.GONE);
                }

                holder.ratingTextView.setText(ApiManager.moreText);
                holder.descriptionView.setText(_item.link);
                holder.ratingTextView.setTag(_item);
                holder.ratingTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Item item = (Item)v.getTag();
                        ApiManager.openContent(item,activity);
                    }
                });
                holder.extraLayout.setTag(_item);
                holder.extraLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Item item = (Item)v.getTag();
                        ApiManager.openContent(item,activity);
                    }
                });

                try{
                    TypefaceHelper.applyRegularFontKeepStyle(holder.descriptionView,appContext.getAssets());
                    TypefaceHelper.applyRegularFontKeepStyle(holder.ratingTextView,appContext.getAssets());
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(_item.children!=null && _item.children.size()>0) {
                    // One dot per child; the listener below reads screenshotImages from the
                    // holder, so it follows the array setupIndicators has just built.
                    setupIndicators(_item.children.size(), holder);
                    holder.bannerPager
                            .setIndicatorPageChangeListener(new LoopingViewPager.PageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v) {

                                }

                                // Highlight the dot of the selected page

                                @Override
                                public void onPageSelected(int position) {

                                    try {
                                        for (int i = 0; i < holder.screenshotImages.length; i++) {
                                            // The dot whose index equals the selected page turns
                                            // black and the rest stay plain; with 4 children and
                                            // page 2 selected, dot 2 is black and dots 0, 1 and 3
                                            // are plain.
                                            if (i == position) {
                                                holder.screenshotImages[i]
                                                        .setImageResource(R.drawable.circle_indicator_black);
                                            } else {
                                                holder.screenshotImages[i]
                                                        .setImageResource(R.drawable.circle_indicator);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            });

                    // The pager adapter gets the children list and the Header item itself.
                    holder.bannerAdapter = new BannerPagerAdapter(context, _item.children, true);
                    holder.bannerAdapter.setItem(_item);
                    holder.bannerPager.setAdapter(holder.bannerAdapter);
                }else{
                    // Without children both the child list and the dots row are hidden.
                    holder.recyclerView.setVisibility(View.GONE);
                    holder.buttonLayout.setVisibility(View.GONE);
                }
            } catch (Exception e){
                e.printStackTrace();
            }


        } else if (_item instanceof Text) {
            if (_item.parentId == 1) {
                holder.extraLayout.setVisibility(View.VISIBLE);
            } else{
                holder.extraLayout.setVisibility(View.GONE);
            }

            holder.descriptionView.setText(_item.link);
            holder.ratingTextView.setText(ApiManager.moreText);
            try{
                TypefaceHelper.applyRegularFontKeepStyle(holder.descriptionView,appContext.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.ratingTextView,appContext.getAssets());
            }catch (Exception e){
                e.printStackTrace();
            }
            holder.extraLayout.setTag(_item);
            holder.extraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Item item = (Item)v.getTag();
                    ApiManager.openContent(item,activity);
                }
            });
            if(_item.children!=null && _item.children.size()>0) {
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.progressControl = new ResultsAdapter(appContext, activity,_item, "");
                holder.recyclerView.setHasFixedSize(false);
                // Children are laid out on 12 columns with each child's position field as its
                // span, so children with positions 6, 6, 4, 4, 4 fill two rows; a null child falls
                // back to the parent's order field.
                GridLayoutManager manager = new GridLayoutManager(appContext, 12);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int maxSpanCount = _item.order;
                        Item item = _item.children.get(position);

                        if (item != null) {
                            return item.position;
                        }
                        return maxSpanCount;

                    }
                });
                holder.recyclerView.setLayoutManager(manager);
                VCmsUtils.setSpacing(holder.recyclerView, new SpacingItemDecoration(context,
                        holder.progressControl));
                holder.recyclerView.setAdapter(holder.progressControl);
                holder.progressControl.setItems(_item.children,_item);

                HashMap<Item,ResultsAdapter> map = new HashMap<Item,ResultsAdapter>();
                map.put(_item,holder.progressControl);
            }else{
                holder.recyclerView.setVisibility(View.GONE);
            }


        } else if (_item instanceof Image) {

            if (_item.parentId == 1) {
                holder.extraLayout.setVisibility(View.VISIBLE);
            } else{
                holder.extraLayout.setVisibility(View.GONE);
            }
            // The child grid is shown only while jItems has entries; the children it displays
            // still come from _item.children.
            ArrayList<Image> mItems = getJItems();
            holder.descriptionView.setText(_item.link);
            holder.ratingTextView.setText(ApiManager.moreText);
            try{
                TypefaceHelper.applyRegularFontKeepStyle(holder.descriptionView,appContext.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.ratingTextView,appContext.getAssets());
            }catch (Exception e){
                e.printStackTrace();
            }
            holder.extraLayout.setTag(_item);
            holder.extraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Item item = (Item)v.getTag();
                    ApiManager.openContent(item,activity);
                }
            });

            if (mItems != null && mItems.size() > 0) {
                holder.recyclerView.setVisibility(View.VISIBLE);


                holder.progressControl = new ResultsAdapter(appContext, activity,_item, "");

                holder.recyclerView.setHasFixedSize(false);
                GridLayoutManager manager = new GridLayoutManager(appContext, 12);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Same span rule as the Text branch: a child's position is its span, and
                        // the parent's order is used for a null child.
                        int maxSpanCount = _item.order;
                        Item item = _item.children.get(position);

                        if (item != null) {
                            return item.position;
                        }
                        return maxSpanCount;


                    }
                });
                holder.recyclerView.setLayoutManager(manager);

                VCmsUtils.setSpacing(holder.recyclerView, new SpacingItemDecoration(context,
                        holder.progressControl));

                holder.recyclerView.setAdapter(holder.progressControl);
                holder.progressControl.setItems(_item.children,_item);
                HashMap<Item,ResultsAdapter> map = new HashMap<Item,ResultsAdapter>();
                map.put(_item,holder.progressControl);
            } else {
                holder.recyclerView.setVisibility(View.GONE);

            }


        }   else if (_item instanceof com.welritro.cms.front.and.model.Banner) {
            try{
                // Banner rows are the loading footer and only show the please-wait text.
                holder.descText.setText(ApiManager.pleaseWaitText);

                TypefaceHelper.applyRegularFontKeepStyle(holder.descText,appContext.getAssets());
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        if (holder.itemView != null) {
            // This tag is what itemClickListener reads to know which item to open; it is set for
            // every item class.
            holder.itemView.setTag(_item);
            holder.itemView.setOnClickListener(itemClickListener);

        }

    }

    /**
     * Returns a new list with each jItems element cast to Image, so a non-Image element throws
     * ClassCastException; jItems itself is left as it is.
     */
    private ArrayList<Image> getJItems() {

        ArrayList<Image> mItems = new ArrayList<Image>();
        for (int i = 0; i < jItems.size(); i++) {
            mItems.add((Image) jItems.get(i));
        }
        return mItems;
    }


    /**
     * Fetches more children for item on a background thread: revision is set to the adapter's
     * current count before the request, and results are read from getSingleItems right after
     * loadMoreItems returns.
     */
    private void loadRelatedItems(final ResultsAdapter adapter, final  Item item){

        new Thread(new Runnable() {
            @Override
            public void run() {
                item.revision = adapter.getItemCount();
                ApiManager.getInstance(appContext).loadMoreItems(activity,item);
                final ArrayList<Item> list1 = ApiManager.getInstance(appContext).getSingleItems();
                if (list1!=null && list1.size()>0){
                    // The list changes go back to the main thread because RecyclerView adapters
                    // must be updated there; new items are added both to the first adapter item's
                    // children and to the child adapter, so items must be non-empty by then.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.get(0).children.addAll(list1);
                            adapter.appendItems(list1);
                        }
                    });

                }
            }
        }).start();
    }
}
