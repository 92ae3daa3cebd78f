package com.welritro.cms.front.controls;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

/**
 * Triggers paging when a NestedScrollView nears its bottom. It uses the item count from the layout
 * manager to tell when a load has finished. Subclasses implement onLoadMore.
 */
public abstract class EndlessScrollListener implements
        NestedScrollView.OnScrollChangeListener {
    // The distance in pixels from the bottom at which more data is loaded.
    private int visibleThreshold = 300;
    // The current offset index of data you have loaded
    private int page = 0;
    // The total number of items in the dataset after the last load
    private int previousItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startPage = 0;

    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Assumes the scroll view has at least one child; an empty NestedScrollView causes a
     * NullPointerException.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                               int oldScrollX, int oldScrollY) {
            // Remaining distance between the bottom of the last child and the
            // bottom of the visible area
            int endHasBeenReached = v
                    .getChildAt(v.getChildCount() - 1)
                    .getBottom()
                    - (v.getHeight() + v.getScrollY());
            int totalItemCount = layoutManager.getItemCount();

            // A drop in item count means the list was reset, so paging restarts from startPage.
            if (totalItemCount < previousItemCount) {
                this.page = this.startPage;
                this.previousItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    // Reset value so that new list can be loaded
                    this.loading = true;
                }
            }

            // If it's still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the
            // total item count.
            if (loading && (totalItemCount > previousItemCount)) {
                // Loading starts as true, so the first callback only records the initial count and
                // never loads straight away.
                loading = false;
                previousItemCount = totalItemCount;
            }

            // If it isn't currently loading, we check to see if we have
            // breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to
            // fetch the data.
            if (!loading
                    && endHasBeenReached <= visibleThreshold) {


                // Page is increased before the call. For example, the first load asks for page 1
                // when startPage is 0. Loading stays true until the item count grows, so a load
                // that adds nothing blocks any further loads.
                page++;
                onLoadMore(page, totalItemCount);
                loading = true;
            }

    }


    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);


}
