/*
 * Volley request for reader data that posts its map through JsonMapRequest. getHeaders builds a
 * new map without calling the superclass, so only a fixed User-agent header is sent. The owning
 * fragment is kept in a field.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

class ReaderRequest extends JsonMapRequest {

    final NewsListFragment fragment;

    ReaderRequest(NewsListFragment fragment, int method, String url, Map requestMap, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, requestMap, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap headers = new HashMap();
        headers.put("User-agent", "NewsApp (http://newsapp.example)");
        return headers;
    }
}
