/*
 * A JsonMapRequest holding a NewsListFragment reference that passes its method, URL, params and
 * listeners straight to JsonMapRequest and overrides only the headers.
 */
package com.zalratec.bistbarg.fragments;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

class NewsPageRequest extends JsonMapRequest {
    final NewsListFragment fragment;

    NewsPageRequest(NewsListFragment fragment, int method, String url, Map params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
        this.fragment = fragment;
    }

    // Headers sent with the request
    @Override
    public Map<String, String> getHeaders() {
        // super.getHeaders is not called, so each call builds a new map that holds only this
        // User-agent entry.
        HashMap headers = new HashMap();
        headers.put("User-agent", "NewsReader (http://newsreader.example)");
        return headers;
    }
}
