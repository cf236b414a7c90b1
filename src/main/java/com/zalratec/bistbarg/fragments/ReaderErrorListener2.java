/*
 * Reacts to a failed reader request for NewsListFragment: it logs the Volley error and shows the
 * communication-error toast. If loadingMore is set, it removes the footer view from the list and
 * clears the flag.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.bistbarg.R;

class ReaderErrorListener2 implements Response.ErrorListener {

    final NewsListFragment fragment;

    ReaderErrorListener2(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendReaderRequest()", "Error: " + error.getMessage());
        fragment.showToast(R.string.error_communicating);

        if(fragment.loadingMore) {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }
}
