package com.zalratec.bistbarg;

import android.util.Log;

import org.json.JSONObject;

/**
 * Success callback for the likes request. It does not touch any progress dialog.
 */
class LikesResponseListener implements com.a.a.v {

    final SingleStoryActivity activity;

    LikesResponseListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        a((JSONObject) response);
    }

    public void a(JSONObject response) {
        Log.d("sendLikesRequest()", response.toString());
        // All parsing and any UI update happen in the activity.
        activity.parseLikes(response);
    }
}
