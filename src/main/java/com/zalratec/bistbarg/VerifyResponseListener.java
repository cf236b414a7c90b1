/*
 * Success callback for verification: it logs the JSON and leaves the outcome to
 * handleVerifyResponse.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class VerifyResponseListener implements Response.Listener<JSONObject> {

    final VerifyActivity activity;

    VerifyResponseListener(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendVerifyRequest()", response.toString());
        // The dialog is hidden first, when present, so it is gone before handleVerifyResponse acts
        // on the result.
        if (activity.progressDialog != null) activity.progressDialog.hide();
        activity.handleVerifyResponse(response);
    }
}
