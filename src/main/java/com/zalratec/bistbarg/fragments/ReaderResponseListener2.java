/*
 * Handles a reader response for NewsListFragment. The response is passed to parseReaderJson only
 * when its requestId equals the fragment's current offset. Afterwards, a pending load-more is
 * ended in either case.
 */
package com.zalratec.bistbarg.fragments;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class ReaderResponseListener2 implements Response.Listener<JSONObject> {

    final NewsListFragment fragment;
    final int requestId;

    ReaderResponseListener2(NewsListFragment fragment, int requestId) {
        this.fragment = fragment;
        this.requestId = requestId;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        Log.d("sendReaderRequest()", response.toString());

        //if requestId is the same as offset, then this is the latest batch
        if (requestId == fragment.offset) {
            fragment.parseReaderJson(response);

        }

        if(fragment.loadingMore) {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }
}
