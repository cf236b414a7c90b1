package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the fixed User-agent header to reader requests.
 */
class ReaderRequest extends JsonMapRequest {

    final NewsListFragment fragment;

    ReaderRequest(NewsListFragment fragment, int method, String url, Map requestMap, com.a.a.v listener, com.a.a.u errorListener) {
        super(method, url, requestMap, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map g() {
        HashMap headers = new HashMap();
        headers.put("User-agent", "NewsApp (http://newsapp.example)");
        return headers;
    }
}
