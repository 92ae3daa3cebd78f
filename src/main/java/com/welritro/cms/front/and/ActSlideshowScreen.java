/*
 * Turns the intent's slideshow Item into an array of image URLs and pages through them with a
 * ViewPager. onCreate fills the shared slides array before the adapter is set, because both
 * SlideAdapter and the page listener read it. The adapter builds one ImageView per page, and the
 * listener keeps the "n / total" caption in step with the selected page.
 */
package com.welritro.cms.front.and;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.model.Item;

/**
 * Pages through the pictures of the slideshow item in "CONTENT_WIDGET": its "screenshots" (color), a
 * comma-separated list of image URLs, or else its large image (date).
 */
public class ActSlideshowScreen extends AppCompatActivity {

    /**
     * Set once in onCreate, and its length is the page count.
     */
    private String[] slides;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Item slideshow = (Item) getIntent().getSerializableExtra("CONTENT_WIDGET");
        // Without the item there is nothing to show, so the screen closes before any layout is
        // set.
        if (slideshow == null) {
            finish();
            return;
        }
        setContentView(R.layout.other_slideshow_screen);
        setTitle(slideshow.link);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // color is used unless it is exactly empty. split always yields at least one entry, so
        // even an empty date gives one page. For example, "a.jpg, b.jpg" gives two slides, and the
        // second keeps its leading space until it is trimmed at load time.
        slides = (slideshow.color.equals("") ? slideshow.date : slideshow.color).split(",");
        final TextView captionText = (TextView) findViewById(R.id.slide_caption);
        // The caption starts at 1 because the pager opens on its first page.
        captionText.setText("1 / " + slides.length);
        ViewPager pager = (ViewPager) findViewById(R.id.slideshow_pager);
        pager.setAdapter(new SlideAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                captionText.setText((position + 1) + " / " + slides.length);
            }
        });
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return slides.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, so the view and the key are compared
            // by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(ActSlideshowScreen.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The space left after each comma is trimmed before the image loads.
            ApiManager.loadImage(slides[position].trim(), image, getApplicationContext());
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are dropped when the pager releases them and are rebuilt, with the image
            // loaded again, when the user scrolls back.
            container.removeView((View) object);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
