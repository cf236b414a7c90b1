package com.zalratec.bistbarg.fragments;

import com.a.a.u;
import com.a.a.v;
import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

class CurrencyRequest extends JsonMapRequest {
    final HomeFragment owner;

    CurrencyRequest(HomeFragment frag, int method, String url,
            Map params,
            v listener,
            u errorListener) {
        super(method, url, params, listener, errorListener);
        owner = frag;
    }

    // Request headers: only a fixed User-agent.
    @Override
    public Map g() {
        // A new map is built on every call, so the returned headers always hold exactly this one
        // User-agent entry.
        Map headers = new HashMap();
        headers.put("User-agent", "NewsReader (http://newsreader.example)");
        return headers;
    }
}
