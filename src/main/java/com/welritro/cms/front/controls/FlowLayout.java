/*
 * Places children in rows. onMeasure and onLayout walk the visible children in the same order with
 * the same wrap rule, so the rows sized in measure match the rows placed in layout. Each child's
 * FlowSpacing sets the gap after it and the extra space below it, and the layout-params overrides
 * give every child one.
 */
package com.welritro.cms.front.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right and wraps them onto a new line when a line is full. */
public class FlowLayout extends ViewGroup {
    /** The gaps a child keeps to its right and below it. */
    public static class FlowSpacing extends ViewGroup.LayoutParams {
        public final int hSpacing, vSpacing;

        public FlowSpacing(int hSpacing, int vSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.hSpacing = hSpacing;
            this.vSpacing = vSpacing;
        }
    }

    public FlowLayout(Context context) { super(context); }

    public FlowLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The space a row can use, inside the padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so measure does no wrapping.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, lineHeight = 0, maxX = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(MeasureSpec.makeMeasureSpec(width, bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            FlowSpacing sp = (FlowSpacing) child.getLayoutParams();
            // A child wraps only when the row already holds something (x > 0), so a child wider
            // than the row sits alone on its own line rather than leaving an empty row. With width
            // 100 and children 60 and 50 at hSpacing 10, the second starts at x 70, and 70 + 50 =
            // 120 > 100, so it moves down.
            if (bounded && x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // maxX leaves out the spacing after a child, so the gap after the last child of a row
            // adds nothing to the width.
            maxX = Math.max(maxX, x + child.getMeasuredWidth());
            x += child.getMeasuredWidth() + sp.hSpacing;
            // A row's height is its tallest child plus that child's vSpacing.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + sp.vSpacing);
        }
        // The height is the finished rows plus the current row, and resolveSize fits each
        // dimension to the parent's spec.
        setMeasuredDimension(resolveSize(maxX + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            FlowSpacing sp = (FlowSpacing) child.getLayoutParams();
            // Layout always tests the wrap against the real width, even when measure was
            // unbounded.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + sp.hSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + sp.vSpacing);
        }
    }

    /**
     * Only FlowSpacing is accepted, and every generate method returns one with zero gaps, which
     * keeps the casts in measure and layout valid.
     */
    @Override protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof FlowSpacing; }

    @Override protected ViewGroup.LayoutParams generateDefaultLayoutParams() { return new FlowSpacing(0, 0); }

    @Override public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) { return new FlowSpacing(0, 0); }

    @Override protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) { return new FlowSpacing(0, 0); }
}
