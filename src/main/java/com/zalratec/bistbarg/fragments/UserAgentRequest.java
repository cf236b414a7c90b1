/*
 * A JsonMapRequest for CurrencyFragment whose headers carry only a User-agent value. It is built
 * with the same method, URL, params and listeners as its parent class.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

/*
Adds "User-Agent" header to the requests sent to the server
 */
class UserAgentRequest extends JsonMapRequest {

    final CurrencyFragment owner;

    UserAgentRequest(CurrencyFragment owner, int method, String url, Map params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
        this.owner = owner;
    }

    @Override
    public Map getHeaders() {
        // A new map is returned on each call, so no other header from the parent class is sent.
        Map params = new HashMap();
        params.put("User-agent", "NewsReader (http://newsreader.example)");
        return params;
    }
}
