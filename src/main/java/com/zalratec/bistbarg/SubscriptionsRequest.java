package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that loads the subscriptions after sign-in. The only behaviour it adds is the User-agent
 * header.
 */
class SubscriptionsRequest extends JsonMapRequest {

    final SignInActivity activity;

    SubscriptionsRequest(SignInActivity activity, int method, String url, Map params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // This User-agent value differs from the one the other requests in this package send; it
        // is the only header returned.
        HashMap headers = new HashMap();
        headers.put("User-agent", "NewsApp (http://newsapp.example)");
        return headers;
    }

}
