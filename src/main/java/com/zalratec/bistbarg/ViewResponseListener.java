package com.zalratec.bistbarg;

import android.util.Log;

import org.json.JSONObject;

/**
 * Success callback for recording a story view. It only logs the response.
 */
class ViewResponseListener implements com.a.a.v {

    final SingleStoryActivity activity;

    ViewResponseListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        a((JSONObject) response);
    }

    public void a(JSONObject response) {
        Log.d("sendViewRequest()", response.toString());
    }
}
