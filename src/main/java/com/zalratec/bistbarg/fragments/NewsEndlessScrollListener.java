/*
 * Forwards each load-more event from the scroll listener to the fragment's runOnUiRefresh and
 * ignores the page number and item count it is given.
 */
package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.util.EndlessScrollListener;

class NewsEndlessScrollListener extends EndlessScrollListener {
    final NewsListFragment fragment;

    NewsEndlessScrollListener(NewsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        fragment.runOnUiRefresh();
    }
}
