/*
 * Holds direct references to the views of one RecyclerView row so an adapter can fill them without
 * looking them up again. The constructor only passes the row view to RecyclerView.ViewHolder, so
 * every field starts null until outside code assigns it, whether or not it has an explicit null
 * initializer. The fields cover several row designs, such as an overlay, a banner pager,
 * screenshots, a header and footer, and download buttons. A given layout fills only some of them,
 * and the rest stay null.
 */
package com.welritro.cms.front.and.core;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.cms.front.gallery.viewpager.LoopingViewPager;

public class AppItemViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout rootLayout;

    public ImageView overlayImage = null;
    public RelativeLayout overlayLayout = null;
    public com.welritro.cms.front.controls.ResultsAdapter progressControl = null;

    public RelativeLayout contentLayout;
    public ImageView iconImage;
    public TextView categoryText;
    public TextView nameText;
    public TextView counterText;
    public ImageView title1ImageView;
    public TextView shortdescView;
    public ImageView bannerImage;
    public RatingBar ratingBar;
    public TextView ratingTextView;
    public ImageView actionImage;
    public ImageView checkImage = null;
    public ImageView playImage = null;

    /**
     * Used together with bannerAdapter; both stay null for rows that have no banner carousel.
     */
    public LoopingViewPager bannerPager = null;
    public com.welritro.cms.front.gallery.viewpager.BannerPagerAdapter bannerAdapter = null;

    public TextView descText = null;
    public TextView descriptionView;
    /**
     * The array itself, and not just its elements, is null until code allocates it with a length
     * that matches the layout.
     */
    public ImageView[] screenshotImages;
    public RecyclerView recyclerView;

    public ImageView previewImage = null;

    public ImageView shareImage;

    public ImageView thumbnailImage;
    public TextView titleText;
    public ImageView badgeImage;
    public LinearLayout buttonLayout;
    public TextView downloadText;
    public TextView installText;

    public LinearLayout extraLayout;
    public TextView sizeText;
    public TextView priceText;
    public LinearLayout imageLayout, moreDetails;
    public ImageView image;
    public TextView title;
    public TextView timeText = null;
    public TextView sourceText = null;

    public LinearLayout headerLayout = null;
    public LinearLayout footerLayout = null;
    public TextView headerText = null;
    public TextView footerText = null;
    public TextView moreText = null;

    public AppItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
