package com.zalratec.bistbarg;

import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that sends the domain report. The only behaviour it adds is the User-agent header.
 */
class DomainReportRequest extends JsonMapRequest {

    final SplashScreenActivity activity;

    DomainReportRequest(SplashScreenActivity activity, int method, String url, Map params,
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
