package com.welritro.cms.front.controls;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Fires onLoadMore once the last visible item comes within visibleThreshold items of the end of
 * the list. One page is requested at a time, and no further page is requested until the item count
 * grows.
 */
public abstract class EndlessScrollListener2 extends RecyclerView.OnScrollListener {

    // Defines whether data is currently loading
    public boolean loading = false;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 2;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // Sets the starting page index
    private int startingPageIndex = 0;
    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener2(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The threshold is counted in items, so it is scaled to whole rows. With the default 2 and
        // 3 spans the threshold is 6 items.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }
    public EndlessScrollListener2(LinearLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }
    public EndlessScrollListener2(StaggeredGridLayoutManager layoutManager){
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }
    /**
     * Staggered grids report one last position per span, so the furthest one is taken. An empty
     * array returns 0.
     */
    public int findMax (int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            }
            else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        try {
            int lastVisibleItem = 0;
            int totalItemCount = layoutManager.getItemCount();
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                lastVisibleItem = findMax(lastPositions);
            }
            else if (layoutManager instanceof LinearLayoutManager) {
                // GridLayoutManager extends LinearLayoutManager, so grids are also handled by this
                // branch.
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            else if(layoutManager instanceof GridLayoutManager) {
                lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            // If the total item count dropped below the previous one, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotal) {
                this.currentPage = this.startingPageIndex;
                this.previousTotal = totalItemCount;
                // An emptied list stays in the loading state, so no page is requested until items
                // arrive and the count rises above zero.
                if (totalItemCount == 0) { this.loading = true; }
            }
            // If it’s still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the
            // total item count.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
            }
            // If it isn’t currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
                currentPage++;
                onLoadMore(currentPage, totalItemCount);
                // Set after the call, and cleared only when a later scroll sees more items than
                // previousTotal.
                loading = true;
            }
        }
        catch(Exception ex) {
            // Exceptions are swallowed so that a scroll callback never throws.
            ex.printStackTrace();
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);
}
