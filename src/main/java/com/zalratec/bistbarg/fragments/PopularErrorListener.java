/*
 * Handles a failed popular-list request. It logs under the "sendPopularRequest()" tag, toasts the
 * communication error and, while loadingMore is set, removes the footer view and clears
 * loadingMore.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.bistbarg.R;

class PopularErrorListener implements Response.ErrorListener {
    final NewsListFragment fragment;

    PopularErrorListener(NewsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error){
        VolleyLog.d("sendPopularRequest()", "Error: " + error.getMessage());
        fragment.showToast(R.string.error_communicating);
        if (fragment.loadingMore)
        {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }
}
