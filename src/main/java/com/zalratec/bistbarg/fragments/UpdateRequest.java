package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

class UpdateRequest extends JsonMapRequest {
    final SettingsFragment fragment;

    UpdateRequest(SettingsFragment fragment, int method, String url, Map params, com.a.a.v responseListener, com.a.a.u errorListener) {
        super(method, url, params, responseListener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> g() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-agent", "NewsReader (http://news.example)");
        return headers;
    }
}
