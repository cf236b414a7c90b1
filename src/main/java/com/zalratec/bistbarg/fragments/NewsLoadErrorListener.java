package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.R;

/**
 * Error path for news page loads: logs, toasts, and clears the loading footer.
 */
class NewsLoadErrorListener implements com.a.a.u {
    final NewsListFragment fragment;

    NewsLoadErrorListener(NewsListFragment fragment){
        this.fragment =fragment;
    }

    @Override
    public void a(com.a.a.aa error){
        com.a.a.ab.b("sendNewsRequest()", "Error: " + error.getMessage());
        NewsListFragment.showToast(fragment, R.string.error_communicating);
        // Clearing loadingMore lets the next scroll trigger a new load.
        if (fragment.loadingMore)
        {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }

}
