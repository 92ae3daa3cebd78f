/*
 * Lays out tab title views in a row and draws a selection bar along its bottom edge under the
 * selected tab. The owning tab layout reports pager scrolling through onViewPagerPageChanged,
 * which stores the page and scroll fraction and redraws. onDraw then slides the bar between the
 * selected tab and the next one in proportion to that fraction. Indicator colours come from a
 * custom colorizer when one is set, otherwise from a built-in one that cycles an array of colours.
 */
package com.welritro.cms.front.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {
    private static final byte DEFAULT_ALPHA = 17;
    private static final int DEFAULT_DIVIDER_WIDTH = 1;
    private static final int DEFAULT_BORDER_COLOR = 0x99212121;
    private static final float INDICATOR_THICKNESS_DP = 3.5f;
    private int selectedPosition;
    private float positionOffset;
    private SlidingTabLayout.TabColorizer tabColorizer;
    private final Paint indicatorPaint, borderPaint;
    private final DefaultTabColorizer defaultColorizer;
    private final int borderThickness, indicatorColor;
    private final float indicatorThickness;
    SlidingTabStrip(Context context) { this(context, null); }
    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups such as LinearLayout skip onDraw by default; this turns drawing on so the
        // indicator appears.
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        // Takes the theme's foreground colour and keeps only its RGB, with an alpha of 17 out of
        // 255.
        indicatorColor = withAlpha(outValue.data, DEFAULT_ALPHA);
        defaultColorizer = new DefaultTabColorizer();
        defaultColorizer.setColors(DEFAULT_BORDER_COLOR);
        // Converts dp to pixels with the screen density; at density 2.0 the 1 dp divider is 2 px
        // and the 3.5 dp indicator is 7 px.
        borderThickness = (int) (DEFAULT_DIVIDER_WIDTH * density);
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#FAFAFA"));
        indicatorThickness = INDICATOR_THICKNESS_DP * density;
        indicatorPaint = new Paint();
    }
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer; invalidate();
    }
    void setSelectedIndicatorColors(int... colors) {
        // Setting plain colours drops any custom colorizer so the default one is used again.
        tabColorizer = null; defaultColorizer.setColors(colors); invalidate();
    }
    void onViewPagerPageChanged(int position, float positionOffset) {
        this.selectedPosition = position; this.positionOffset = positionOffset; invalidate();
    }
    @Override protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = this.tabColorizer != null ? this.tabColorizer : defaultColorizer;
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft(); int right = selectedTitle.getRight();
            final int color = tabColorizer.getIndicatorColor(selectedPosition);
            // Interpolation happens only while the pager is part way toward a next tab that
            // exists. With the selected tab spanning 0 to 200, the next 200 to 400, and an offset
            // of 0.25, the bar runs from 50 to 250.
            if (positionOffset > 0f && (selectedPosition < (getChildCount() - 1))) {
                final int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) { blendColors(nextColor, color, positionOffset); }
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
            }
            indicatorPaint.setColor(Color.parseColor("#FAFAFA"));
            // The bar fills the bottom indicatorThickness pixels of the strip.
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }
    }
    private static int withAlpha(int color, byte alpha) { return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)); }
    /**
     * Mixes channel by channel, taking ratio parts of color1 and the rest of color2; a ratio of
     * 0.5 with reds of 200 and 100 gives 150. The result is opaque because alpha is dropped.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;
        /**
         * Colours repeat by position; with two colours, position 3 uses colors[1]. At least one
         * colour must be set, or the modulo throws ArithmeticException.
         */
        @Override public final int getIndicatorColor(int position) { return colors[position % colors.length]; }
        void setColors(int... colors) { this.colors = colors; }
    }
}
