/*
 * Takes a news page's JSON and passes it to the fragment's parseNewsJson only if the page this
 * listener was built with still equals fragment.offset when the reply arrives; otherwise the reply
 * is dropped.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;

import org.json.JSONObject;

class NewsPageListener implements Response.Listener<JSONObject> {
    final NewsListFragment fragment;
    final int page;

    NewsPageListener(NewsListFragment fragment, int page){
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(JSONObject response){
        handleResponse(response);
    }

    public void handleResponse(JSONObject response)
    {
        if (this.page == fragment.offset)
            fragment.parseNewsJson(response);
        // Runs whether or not the page was parsed, so the footer is removed and loadingMore reset
        // even for a dropped reply.
        if (fragment.loadingMore)
        {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }


}
