package com.welritro.cms.front.gallery.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A ViewPager over a repeating BannerPagerAdapter; it reports page positions within the real item count. */
public class LoopingViewPager extends ViewPager {
    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset);

        void onPageSelected(int position);
    }

    private PageChangeListener indicatorListener;

    public LoopingViewPager(Context context) { this(context, null); }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override public void onPageScrolled(int position, float offset, int pixels) {
                // The listener gets the page within the real items, e.g. page 2503 of 5 items is
                // reported as 3.
                if (indicatorListener != null) indicatorListener.onPageScrolled(realPosition(position), offset);
            }

            @Override public void onPageSelected(int position) {
                if (indicatorListener != null) indicatorListener.onPageSelected(realPosition(position));
            }
        });
    }

    public void setIndicatorPageChangeListener(PageChangeListener listener) { indicatorListener = listener; }

    @Override public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Only a repeating adapter is moved off page 0, so a swipe backwards works at once.
        if (adapter instanceof BannerPagerAdapter && adapter.getCount() > ((BannerPagerAdapter) adapter).getRealCount()) {
            int real = ((BannerPagerAdapter) adapter).getRealCount();
            // Starts at the middle page that is a multiple of the real count, so item 0 shows
            // first. For example, 5 items and 5000 pages give page 2500.
            setCurrentItem(adapter.getCount() / 2 / real * real, false);
        }
    }

    /**
     * Other adapters, or a BannerPagerAdapter with no items, keep the raw position.
     */
    private int realPosition(int position) {
        PagerAdapter adapter = getAdapter();
        int real = adapter instanceof BannerPagerAdapter ? ((BannerPagerAdapter) adapter).getRealCount() : 0;
        return real > 0 ? position % real : position;
    }
}
