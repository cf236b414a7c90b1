package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.R;

/**
 * Clears the load-more footer on failure so a later page load can start again.
 */
class BookmarkNewsErrorListener implements com.a.a.u {

    final NewsListFragment fragment;

    BookmarkNewsErrorListener(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendBookmarkNewsRequest()", "Error: " + error.getMessage());
        fragment.showToast(R.string.error_communicating);

        if(fragment.loadingMore) {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }
}
