/*
 * Supplies RecyclerView item spacing: an item gets the same inner margin, read from a dimension
 * resource, on all four sides, unless an adapter was given and it holds a non-null item at the
 * view's position, in which case this class sets no offset.
 */
package com.welritro.cms.front.controls;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.model.Item;

public class GridSpacingDecoration  extends RecyclerView.ItemDecoration {
    ResultsAdapter adapter = null;
    private int mLeftMargin;
    private int mRightMargin;
    private int mTopMargin;
    private int mBottomMargin;
    private int innerMargin;

    public GridSpacingDecoration(Context context) {
        // Dimensions are read once and already converted to pixels by getDimensionPixelSize, so
        // the offsets need no further conversion.
        innerMargin = context.getResources().getDimensionPixelSize(R.dimen.item_margin_inneerrr);
        mLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.item_margin_left);
        mRightMargin = context.getResources().getDimensionPixelSize(R.dimen.item_margin_right);
        mTopMargin = context.getResources().getDimensionPixelSize(R.dimen.item_margin_top);
        mBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.item_margin_bottom);
    }
    /**
     * Same as the one-argument form but keeps the adapter, which turns on the per-item check in
     * getItemOffsets.
     */
    public GridSpacingDecoration(Context mContext, ResultsAdapter rAdapter) {
        innerMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_inneerrr);
        mLeftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_left);
        mRightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_right);
        mTopMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_top);
        mBottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_bottom);
        adapter = rAdapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(adapter!=null) {
            int position = parent.getChildLayoutPosition(view);
            // getItem returns null past the end of the list, so such positions and views with no
            // layout position fall through to the uniform margin; for a found item the rect is
            // left as RecyclerView passed it in.
            if (position != RecyclerView.NO_POSITION && adapter.getItem(position) != null) {
                Item item = adapter.getItem(position);
            }
            else outRect.set(innerMargin, innerMargin, innerMargin,innerMargin); // item margin in dp to px
        }
        else   outRect.set(innerMargin, innerMargin, innerMargin,innerMargin); // item margin in dp to px
    }
}
