/*
 * Volley request for the profile update. It passes method, URL, form parameters and listeners
 * straight to JsonMapRequest and overrides only the headers.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

class UpdateRequest extends JsonMapRequest {
    final SettingsFragment fragment;

    UpdateRequest(SettingsFragment fragment, int method, String url, Map params, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, params, responseListener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns a new map holding only the User-agent header; nothing from the superclass's
        // headers is merged in.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-agent", "NewsReader (http://news.example)");
        return headers;
    }
}
