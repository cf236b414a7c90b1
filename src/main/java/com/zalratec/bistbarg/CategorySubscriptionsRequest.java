package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that loads the subscriptions after subscribing. The only behaviour it adds is the User-agent
 * header.
 */
class CategorySubscriptionsRequest extends JsonMapRequest {

    final CategoryActivity activity;

    CategorySubscriptionsRequest(CategoryActivity activity, int method, String url, Map params,
                                 Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
        this.activity = activity;
    }

    /**
     * Passing some request headers
     */
    @Override
    public Map<String, String> getHeaders() {
        // A new map is returned instead of extending the base class headers, so User-agent is the
        // only header this request adds.
        HashMap headers = new HashMap();
        headers.put("User-agent", "NewsReader (http://news-reader.example)");
        return headers;
    }
}
