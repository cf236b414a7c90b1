package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.R;

/**
 * Error path for the popular list: logs, toasts, clears the footer.
 */
class PopularErrorListener implements com.a.a.u {
    final NewsListFragment fragment;

    PopularErrorListener(NewsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void a(com.a.a.aa error){
        com.a.a.ab.b("sendPopularRequest()", "Error: " + error.getMessage());
        NewsListFragment.showToast(fragment, R.string.error_communicating);
        // Without this reset, loadingMore would stay true after a failure.
        if (fragment.loadingMore)
        {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }
}
