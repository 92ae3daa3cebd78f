// Stand-in for com.sothree.slidinguppanel.SlidingUpPanelLayout (the app's fork), written from its callers.
// The first child is the main content; the second is the panel, which fills the layout when EXPANDED, shows its
// top android:minHeight (68dp if unset) below the content when COLLAPSED, and is out of sight when HIDDEN.
// It starts COLLAPSED; once setdragVisibility(true), the panel can also be dragged up or down by touch and settles
// at the nearer end. The listener hears each change of state and each move.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        /**
         * The library's PanelState also has ANCHORED and DRAGGING; this layout never enters them.
         */
        EXPANDED, COLLAPSED, HIDDEN
    }

    public interface PanelSlideListener {
        /** The panel moved; offset 0 is collapsed, 1 expanded. */
        void onPanelSlide(View panel, float slideOffset);

        /** Collapsed. */
        void a(View panel);

        /** Expanded. */
        void b(View panel);

        /** Anchored (this layout has no anchor point, so never called). */
        void c(View panel);

        /** Hidden. */
        void d(View panel);
    }

    private PanelState state = PanelState.COLLAPSED;
    private PanelSlideListener listener;
    private boolean dragEnabled;
    private float downY;
    private int downTop;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int panelHeight() {
        int height = getMinimumHeight();
        return height > 0 ? height : Math.round(68 * getResources().getDisplayMetrics().density);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        if (newState == null || newState == state) return;
        state = newState;
        // The library animates the panel here, reporting each step to onPanelSlide; this stub
        // jumps, with a single call at the end offset.
        requestLayout();
        View panel = getChildAt(1);
        if (listener == null) return;
        if (newState == PanelState.HIDDEN) {
            listener.d(panel);
            return;
        }
        listener.onPanelSlide(panel, newState == PanelState.EXPANDED ? 1f : 0f);
        if (newState == PanelState.EXPANDED) listener.b(panel);
        else listener.a(panel);
    }

    /** Lets the panel be dragged by touch (true) or not (false). */
    public void setdragVisibility(boolean enabled) {
        dragEnabled = enabled;
    }

    private boolean draggable(MotionEvent event) {
        View panel = getChildAt(1);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && panel != null) {
            downY = event.getY();
            downTop = panel.getTop();
        }
        return dragEnabled && panel != null && state != PanelState.HIDDEN && downY >= downTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return draggable(event) && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable(event)) return false;
        View panel = getChildAt(1);
        int collapsedTop = getHeight() - panelHeight();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int top = Math.max(0, Math.min(collapsedTop, downTop + Math.round(event.getY() - downY)));
            panel.offsetTopAndBottom(top - panel.getTop());
            if (listener != null) listener.onPanelSlide(panel, 1f - top / (float) Math.max(1, collapsedTop));
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            PanelState settled = panel.getTop() < collapsedTop / 2 ? PanelState.EXPANDED : PanelState.COLLAPSED;
            if (settled == state) requestLayout();
            else setPanelState(settled);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View main = getChildAt(0);
        View panel = getChildAt(1);
        int bar = state == PanelState.HIDDEN ? 0 : panelHeight();
        if (main != null) {
            main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - bar), MeasureSpec.EXACTLY));
        }
        if (panel != null) {
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View main = getChildAt(0);
        View panel = getChildAt(1);
        if (main != null) main.layout(0, 0, width, main.getMeasuredHeight());
        if (panel != null) {
            int top = state == PanelState.EXPANDED ? 0 : state == PanelState.COLLAPSED ? height - panelHeight() : height;
            panel.layout(0, top, width, top + height);
        }
    }
}
