package com.zalratec.bistbarg.fragments;

import java.util.HashMap;
import java.util.Map;

import com.zalratec.bistbarg.app.JsonMapRequest;

/**
 * Request for a news page with a fixed User-agent header.
 */
class NewsPageRequest extends JsonMapRequest {
    final NewsListFragment fragment;

    NewsPageRequest(NewsListFragment fragment, int method, String url, Map params, com.a.a.v listener, com.a.a.u errorListener) {
        super(method, url, params, listener, errorListener);
        this.fragment = fragment;
    }

    // Headers sent with the request
    @Override
    public Map g() {
        // A new header map is built for each call; callers get only the User-agent entry.
        HashMap headers = new HashMap();
        headers.put("User-agent", "NewsReader (http://newsreader.example)");
        return headers;
    }
}
