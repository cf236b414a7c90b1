/*
 * A JsonMapRequest built for a NewsListFragment that passes its method, URL, params and listeners
 * to the superclass and supplies only a fixed User-agent header.
 */
package com.zalratec.bistbarg.fragments;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

class PopularRequest extends JsonMapRequest {
    final NewsListFragment fragment;

    PopularRequest(NewsListFragment fragment, int method, String url, Map params, Response.Listener listener, Response.ErrorListener errorListener) {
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
