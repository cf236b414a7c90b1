/*
 * Feeds a popular-list reply to the fragment's parseReaderListJson when the page given at
 * construction still equals fragment.offset, and otherwise drops it. After that it removes the
 * footer and resets loadingMore if a load was in progress.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;

import org.json.JSONObject;

class PopularResponseListener implements Response.Listener<JSONObject> {
    final NewsListFragment fragment;
    final int page;

    PopularResponseListener(NewsListFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(JSONObject response){
        handleResponse(response);
    }

    public void handleResponse(JSONObject response){
        if (this.page == fragment.offset)
            fragment.parseReaderListJson(response);
        if (fragment.loadingMore)
        {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }

}
