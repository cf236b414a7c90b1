/*
 * Volley request for the story call on the story screen, built by JsonMapRequest from the caller's
 * method, URL, params and callbacks; it only changes the headers sent.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

class StoryRequest extends JsonMapRequest {

    final SingleStoryActivity activity;

    StoryRequest(SingleStoryActivity activity, int method, String url, Map params,
                 Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
        this.activity = activity;
    }

    /**
     * Passing some request headers
     */
    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on every call and holds only the User-agent entry, so this request
        // sends that one custom header.
        HashMap headers = new HashMap();
        headers.put("User-agent", "NewsReader (http://news-reader.example)");
        return headers;
    }
}
