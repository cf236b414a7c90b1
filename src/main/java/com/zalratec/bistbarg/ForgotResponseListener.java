package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success callback for the forgot-password request. It hides the dialog before the activity handles
 * the response.
 */
class ForgotResponseListener implements Response.Listener<JSONObject> {

    final ForgotPasswordActivity activity;

    ForgotResponseListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendForgotRequest()", response.toString());
        // Hiding comes first, so the dialog is closed even if parsing the response throws; a null
        // dialog is skipped.
        if (activity.progressDialog != null) activity.progressDialog.hide();
        activity.parseForgotJson(response);
    }
}
