package com.zalratec.bistbarg.util;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once each time the list is scrolled near its end, and again only after the
 * list has grown.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    // Rows left below the screen when the next page is asked for
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starting as loading, the first rows to arrive count as page 1, and nothing is asked for
     * while the list is empty.
     */
    private boolean loading = true;

    public EndlessScrollListener() {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list was cleared: start again from the first page
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        // The list has grown: the page that was asked for has arrived
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // Example: 20 rows, first visible 10, 6 visible: 10 + 6 + 5 = 21 ≥ 20, so page currentPage
        // + 1 is asked for.
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
