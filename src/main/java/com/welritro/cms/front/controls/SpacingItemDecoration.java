/*
 * Sets RecyclerView item offsets by card kind. With an adapter, items whose count is 1 or 4 get
 * the same margin on every side, and count 5 gets that margin except vuMargin on top. Any other
 * item, or a view with no position, gets no offset from this class.
 */
package com.welritro.cms.front.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.model.Item;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    ResultsAdapter adapter = null;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;
    private int vuMargin;
    private int uniformMargin;
    /**
     * This form loads the per-side margins but keeps no adapter, so getItemOffsets sets nothing
     * for it.
     */
    public SpacingItemDecoration(Context mContext) {
        vuMargin = mContext.getResources().getDimensionPixelSize(R.dimen.vu_item_margin);
        leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_left);
        rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_right);
        topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_top);
        bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_bottom);
        uniformMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_7);
    }
    /**
     * Only uniformMargin is loaded here, so vuMargin stays 0 and count-5 items get no top offset.
     */
    public SpacingItemDecoration(Context mContext, ResultsAdapter rAdapter) {
        uniformMargin = mContext.getResources().getDimensionPixelSize(R.dimen.item_margin_7);
        adapter = rAdapter;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(adapter!=null) {
            int position = parent.getChildLayoutPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                Item item = adapter.getItem(position);
                // getItem returns null past the end of the list, which is why each branch checks
                // for null first.
                if (item != null && item.count == 4) outRect.set(uniformMargin, uniformMargin, uniformMargin, uniformMargin);
                else if (item != null && item.count == 1) outRect.set(uniformMargin, uniformMargin, uniformMargin, uniformMargin);
                else if (item != null && item.count == 5) outRect.set(uniformMargin, vuMargin, uniformMargin, uniformMargin);
            }
        }
    }
    /**
     * Draws nothing under the items; only the offsets above affect the list.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }
}
