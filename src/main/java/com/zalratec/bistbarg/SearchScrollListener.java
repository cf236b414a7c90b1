package com.zalratec.bistbarg;

import android.widget.AbsListView;

/**
 * Loads the next page of results when the end of the list shows and no page is loading.
 */
class SearchScrollListener implements AbsListView.OnScrollListener {

    final SearchActivity activity;

    SearchScrollListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A page shorter than a full one (fewer results than offset) was the last one.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !activity.loading && activity.newsList.size() >= activity.offset) {
            // totalItemCount > 0 keeps an empty list from starting a request by itself.
            activity.submitSearch();
        }
    }
}
