package com.welritro.cms.front.gallery.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.model.Item;

import java.util.ArrayList;

/** One picture page per banner item; tapping a page opens its item. Infinite: the pages repeat. */
public class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<Item> items;
    private final boolean infinite;
    private Item item;

    public BannerPagerAdapter(Context context, ArrayList<Item> items, boolean infinite) {
        this.context = context;
        this.items = items;
        this.infinite = infinite;
    }

    public void setItem(Item item) { this.item = item; }

    public int getRealCount() { return items == null ? 0 : items.size(); }

    /**
     * With more than one item the pages repeat 1000 times, e.g. 5 items give 5000 pages. A single
     * item never repeats.
     */
    @Override public int getCount() { return infinite && getRealCount() > 1 ? getRealCount() * 1000 : getRealCount(); }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        // Maps the page to its item, e.g. page 2503 of 5 items is item 3. An empty list gives a
        // count of 0, so this is not reached then.
        final Item page = items.get(position % getRealCount());
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // author is the image address when not empty, else date. author must not be null.
        ApiManager.loadImage(!page.author.equals("") ? page.author : page.date, image, context);
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { ApiManager.openContent(page, context); }
        });
        container.addView(image);
        return image;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }

    @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
}
