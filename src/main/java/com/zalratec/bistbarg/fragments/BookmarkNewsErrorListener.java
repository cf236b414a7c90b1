/*
 * Handles a failed bookmark-news request for NewsListFragment. It logs the Volley error, shows the
 * communication-error toast and clears any pending load-more state on the fragment.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.bistbarg.R;

class BookmarkNewsErrorListener implements Response.ErrorListener {

    final NewsListFragment fragment;

    BookmarkNewsErrorListener(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendBookmarkNewsRequest()", "Error: " + error.getMessage());
        fragment.showToast(R.string.error_communicating);

        // The footer removal and the flag reset happen together, and only while a load-more is
        // marked pending. An ordinary load leaves the list untouched.
        if(fragment.loadingMore) {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }
}
