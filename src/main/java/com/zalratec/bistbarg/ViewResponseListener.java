/*
 * Success callback for recording a story view: it only logs the response; nothing on screen
 * changes and the body is not read.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class ViewResponseListener implements Response.Listener<JSONObject> {

    final SingleStoryActivity activity;

    ViewResponseListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendViewRequest()", response.toString());
    }
}
