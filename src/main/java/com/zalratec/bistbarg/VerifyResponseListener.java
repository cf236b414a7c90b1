package com.zalratec.bistbarg;

import android.util.Log;

import org.json.JSONObject;

/**
 * Success callback for the verify request. It hides the dialog before the activity handles the
 * response.
 */
class VerifyResponseListener implements com.a.a.v {

    final VerifyActivity activity;

    VerifyResponseListener(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        a((JSONObject) response);
    }

    public void a(JSONObject response) {
        Log.d("sendVerifyRequest()", response.toString());
        // Hidden first, so a failure in handleVerifyResponse does not leave the dialog on screen.
        activity.progressDialog.hide();
        activity.handleVerifyResponse(response);
    }
}
