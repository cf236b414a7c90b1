/*
 * Success callback for fetching likes: it logs the raw JSON and passes it unchanged to the story
 * screen's parseLikes.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class LikesResponseListener implements Response.Listener<JSONObject> {

    final SingleStoryActivity activity;

    LikesResponseListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendLikesRequest()", response.toString());
        activity.parseLikes(response);
    }
}
