/*
 * Like the plain page listeners, but a matching reply goes to parseBookmarkNewsJson together with
 * the position fixed at construction. The reply is used only when page equals fragment.offset, and
 * the footer is cleared in either case.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;

import org.json.JSONObject;

class NewsPageWithPositionListener implements Response.Listener<JSONObject> {
    final NewsListFragment fragment;
    final int page;
    final int position;

    NewsPageWithPositionListener(NewsListFragment fragment, int page, int position){
        this.fragment = fragment;
        this.page = page;
        // position is passed through unchanged as the second argument to parseBookmarkNewsJson.
        this.position = position;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response)
    {
        if (this.page == fragment.offset)
            fragment.parseBookmarkNewsJson(response, this.position);
        if (fragment.loadingMore)
        {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }

}
