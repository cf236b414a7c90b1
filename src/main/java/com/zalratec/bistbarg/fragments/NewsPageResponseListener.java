/*
 * Parses a news page reply through parseNewsJson when its page matches fragment.offset, then
 * removes the loading footer if one is showing. For example, a listener built for page 2 ignores
 * its reply once offset has moved to 3.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;

import org.json.JSONObject;

class NewsPageResponseListener implements Response.Listener<JSONObject> {
    final NewsListFragment fragment;
    final int page;

    /**
     * The argument named position is stored as page and is what gets compared with
     * fragment.offset.
     */
    NewsPageResponseListener(NewsListFragment fragment, int position) {
        this.fragment = fragment;
        this.page = position;
    }

    @Override
    public void onResponse(JSONObject response){
        handleResponse(response);
    }

    public void handleResponse(JSONObject response)
    {
        if (this.page == fragment.offset)
            fragment.parseNewsJson(response);
        if (fragment.loadingMore)
        {
            fragment.listView.removeFooterView(fragment.footerView);
            fragment.loadingMore = false;
        }
    }


}
