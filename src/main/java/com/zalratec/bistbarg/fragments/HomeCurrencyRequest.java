package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the same fixed User-agent as HomeRequest. A header change here should be mirrored
 * there to keep both home requests identical.
 */
class HomeCurrencyRequest extends JsonMapRequest {
    final HomeFragment owner;

    HomeCurrencyRequest(HomeFragment frag, int method,
            String url,
            Map params,
            Response.Listener listener,
            Response.ErrorListener errorListener) {
        // Parameters go out as the form body, and JsonMapRequest parses the reply.
        super(method, url, params, listener, errorListener);
        owner = frag;
    }

    // Request headers: only a fixed User-agent.
    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on each call, so only this one header is ever returned.
        Map headers = new HashMap();
        // HTTP header names are case-insensitive, so User-agent is read as User-Agent.
        headers.put("User-agent", "NewsReader (http://newsreader.example)");
        return headers;
    }

}
