/*
 * Builds one TextView tab per adapter page inside a SlidingTabStrip and keeps the strip in step
 * with the pager through a private page listener. setViewPager rebuilds the tabs, so it must be
 * called again when the adapter or its page count changes, and setDistributeEvenly takes effect
 * only if called before it. The internal listener moves the indicator and scrolls the row, then
 * passes each event on to the listener set with setOnPageChangeListener, if there is one.
 */
package com.welritro.cms.front.controls;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles, one per page of a ViewPager, with the SlidingTabStrip indicator under the
 * selected one. Tapping a title selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) { this(context, null); }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip stretch to full width when the tabs are narrower than the
        // view, which evenly distributed tabs need.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) { this.distributeEvenly = distributeEvenly; }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) { pageChangeListener = listener; }

    public void setCustomTabColorizer(TabColorizer tabColorizer) { tabStrip.setCustomTabColorizer(tabColorizer); }

    public void setViewPager(ViewPager pager) {
        // Old tabs are cleared first, so a null pager leaves an empty row.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) return;
        // Removing the listener before adding it means calling setViewPager twice on one pager
        // does not register the listener twice.
        pager.removeOnPageChangeListener(internalListener);
        pager.addOnPageChangeListener(internalListener);
        PagerAdapter adapter = pager.getAdapter();
        // 12dp converted to pixels, so at density 2.0 the padding is 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(pad, pad, pad, pad);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) { viewPager.setCurrentItem(position); }
            });
            // Even distribution gives every tab a width of 0 and a weight of 1, so the tabs share
            // the row equally. Otherwise each tab is as wide as its text.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabStrip.addView(tab, lp);
        }
        // Places the indicator on the pager's current page straight away.
        tabStrip.onViewPagerPageChanged(pager.getCurrentItem(), 0f);
    }

    private final ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips indicator and scroll updates for a position that has no tab, as after the
            // adapter grew without setViewPager being called again.
            if (position < tabStrip.getChildCount()) {
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                View tab = tabStrip.getChildAt(position);
                // The row scrolls with the swipe. At offset 0.5 on a tab whose left edge is at 300
                // and whose width is 200, it scrolls to 400.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
            if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        public void onPageSelected(int position) {
            // On selection the indicator snaps fully onto the page, with offset 0.
            tabStrip.onViewPagerPageChanged(position, 0f);
            if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
        }

        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
        }
    };
}
