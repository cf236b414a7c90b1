package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success callback for the search request. It adds the page's results to the list.
 */
class SearchResponseListener implements Response.Listener<JSONObject> {

    final SearchActivity activity;
    final int offset;

    SearchResponseListener(SearchActivity activity, int offset) {
        this.activity = activity;
        this.offset = offset;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendSearchRequest()", "From = " + offset + " " + response.toString());
        // loading is cleared before parsing, so a parse that throws still lets the next page be
        // requested.
        activity.loading = false;
        activity.parseSearchJson(response);
    }
}
