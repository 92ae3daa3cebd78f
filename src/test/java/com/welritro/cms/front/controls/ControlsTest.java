package com.welritro.cms.front.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tab row and the tag cloud the home and search screens are built from. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tabRowShowsOneTitlePerPageAndATapSelectsItsPage() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) { View v = new View(activity); container.addView(v); return v; }
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
            public CharSequence getPageTitle(int position) { return "Tab " + position; }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        final int[] selected = {-1};
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) { selected[0] = position; }
        });
        tabs.setViewPager(pager);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("Tab 2", ((TextView) strip.getChildAt(2)).getText().toString());
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selected[0]);
    }

    @Test
    public void tagCloudWrapsOntoANewLineWhenALineIsFull() {
        FlowLayout flow = new FlowLayout(activity);
        for (int i = 0; i < 3; i++) {
            TextView tag = new TextView(activity);
            tag.setWidth(40);
            tag.setHeight(10);
            flow.addView(tag, new FlowLayout.FlowSpacing(5, 5));
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        assertEquals(45, flow.getChildAt(1).getLeft()); // two fit on the first line
        assertEquals(0, flow.getChildAt(2).getLeft());  // the third wraps
        assertEquals(15, flow.getChildAt(2).getTop());
        assertEquals(30, flow.getMeasuredHeight());
    }
}
