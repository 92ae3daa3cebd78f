/*
 * Measures the grid to its full content height when expanded, so it does not scroll inside its
 * parent.
 */
package com.welritro.cms.front.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that, once expanded, takes the full height of its rows (for use inside a scroll view). */
public class ExpandableHeightGridView extends GridView {
    /**
     * False by default, so the grid measures like a plain GridView until setExpanded(true) is
     * called.
     */
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context) { super(context); }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setExpanded(boolean expanded) { this.expanded = expanded; }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // A very large AT_MOST height lets GridView measure every row. The value is shifted
            // right by two to stay clear of the two high bits that MeasureSpec uses for its mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The measured height is written into the layout params so the parent lays the grid
            // out at full height.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
