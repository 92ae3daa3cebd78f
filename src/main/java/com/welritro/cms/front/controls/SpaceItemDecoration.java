/*
 * Gives each RecyclerView item fixed pixel margins read from dimension resources, and a raw
 * 4-pixel margin on each side for a view with no layout position.
 */
package com.welritro.cms.front.controls;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.PlaylistsFragment;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    ContentAdapter listener = null;
    PlaylistsFragment.PlaylistAdapter callback = null;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;
    private int emptyMargin = 4;

    public SpaceItemDecoration(Context mContext) {
        leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.frag_item_margin_left);
        rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.frag_item_margin_right);
        topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.frag_item_margin_top);
        bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.frag_item_margin_bottom);
    }
    /**
     * Reads the left-margin dimension for all four sides, so this form spaces items evenly; the
     * adapter argument is not kept.
     */
    public SpaceItemDecoration(Context mContext, RecyclerView.Adapter rAdapter) {
        leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.frag_item_margin_left);
        rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.frag_item_margin_left);
        topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.frag_item_margin_left);
        bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.frag_item_margin_left);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // NO_POSITION means RecyclerView has no layout position for the view; such views get
        // emptyMargin, which is in pixels, not dp.
        if (position != RecyclerView.NO_POSITION) {
            outRect.set(leftMargin, topMargin, rightMargin, bottomMargin);
        }else{
            outRect.set(emptyMargin,emptyMargin,emptyMargin,emptyMargin);
        }
    }
}
