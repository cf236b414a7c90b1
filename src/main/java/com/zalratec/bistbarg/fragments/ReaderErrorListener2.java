package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.R;

/**
 * Shows an error and resets the load-more state so scrolling can retry.
 */
class ReaderErrorListener2 implements com.a.a.u {

    final NewsListFragment fragment;

    ReaderErrorListener2(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendReaderRequest()", "Error: " + error.getMessage());
        fragment.showToast(R.string.error_communicating);

        if(fragment.loadingMore) {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }
}
