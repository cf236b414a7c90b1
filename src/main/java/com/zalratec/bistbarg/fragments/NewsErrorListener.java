/*
 * Handles a failed news request. It logs the error message, shows the communication-error toast
 * and, when the fragment's loadingMore flag is set, removes the list footer and clears that flag.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.bistbarg.R;

class NewsErrorListener implements Response.ErrorListener {
    final NewsListFragment fragment;

    NewsErrorListener(NewsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error){
        VolleyLog.d("sendNewsRequest()", "Error: " + error.getMessage());
        fragment.showToast(R.string.error_communicating);
        if (fragment.loadingMore)
        {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }
}
