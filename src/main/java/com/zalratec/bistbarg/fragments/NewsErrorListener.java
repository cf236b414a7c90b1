package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.R;

/**
 * On a failed news request, logs it, shows a toast and ends any load-more state.
 */
class NewsErrorListener implements com.a.a.u {
    final NewsListFragment fragment;

    NewsErrorListener(NewsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void a(com.a.a.aa error){
        com.a.a.ab.b("sendNewsRequest()", "Error: " + error.getMessage());
        NewsListFragment.showToast(fragment, R.string.error_communicating);
        // Removing the footer lets a later scroll start another load.
        if (fragment.loadingMore)
        {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }
}
