/*
 * A JsonMapRequest bound to a NewsListFragment that differs from its superclass only in the
 * headers it sends; the method, URL, params and both listeners go unchanged to the superclass.
 */
package com.zalratec.bistbarg.fragments;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

class NewsListRequest extends JsonMapRequest {
    final NewsListFragment fragment;

    NewsListRequest(NewsListFragment fragment, int method, String url, Map params, Response.Listener listener, Response.ErrorListener errorListener){
        super(method, url, params, listener, errorListener);
        this.fragment = fragment;
    }

    // Headers sent with the request
    @Override
    public Map<String, String> getHeaders(){
        // super.getHeaders is not called, so each call builds a new map that holds only this
        // User-agent entry.
        HashMap headers = new HashMap();
        headers.put("User-agent", "NewsReader (http://newsreader.example)");
        return headers;
    }


}
