package com.zalratec.bistbarg;

import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that verifies the entered code. The only behaviour it adds is the User-agent header.
 */
class VerifyRequest extends JsonMapRequest {

    final VerifyActivity activity;

    VerifyRequest(VerifyActivity activity, int method, String url, Map params,
                  com.a.a.v listener, com.a.a.u errorListener) {
        super(method, url, params, listener, errorListener);
        this.activity = activity;
    }

    /**
     * Passing some request headers
     */
    @Override
    public Map g() {
        HashMap headers = new HashMap();
        headers.put("User-agent", "NewsReader (http://news-reader.example)");
        return headers;
    }
}
