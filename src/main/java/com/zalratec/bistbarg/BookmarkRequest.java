package com.zalratec.bistbarg;

import com.zalratec.bistbarg.app.JsonMapRequest;

import java.util.HashMap;
import java.util.Map;

class BookmarkRequest extends JsonMapRequest {

    final SingleStoryActivity activity;

    BookmarkRequest(SingleStoryActivity activity, int method, String url, Map params, com.a.a.v listener, com.a.a.u errorListener) {
        super(method, url, params, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map g() {
        HashMap headers = new HashMap();
        headers.put("User-agent", "NewsApp (http://newsapp.example)");
        return headers;
    }

}
