/*
 * Reports a failed news load. It logs the Volley error, toasts the communication-error string and,
 * only while loadingMore is true, takes the footer view off the list and sets loadingMore back to
 * false.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.bistbarg.R;

class NewsLoadErrorListener implements Response.ErrorListener {
    final NewsListFragment fragment;

    NewsLoadErrorListener(NewsListFragment fragment){
        this.fragment =fragment;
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
