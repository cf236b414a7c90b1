/*
 * A Volley request built on JsonMapRequest that keeps a reference to its owning fragment and sends
 * a fixed User-agent header.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

class HomeRequest extends JsonMapRequest {
    final HomeFragment owner;

    HomeRequest(HomeFragment frag, int method, String url,
            Map params,
            Response.Listener listener,
            Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
        owner = frag;
    }

    // Request headers: only a fixed User-agent.
    @Override
    public Map<String, String> getHeaders() {
        // Because super is not called, these headers replace any the base request would send, and
        // a fresh map is built on each call.
        Map headers = new HashMap();
        headers.put("User-agent", "NewsReader (http://newsreader.example)");
        return headers;
    }
}
