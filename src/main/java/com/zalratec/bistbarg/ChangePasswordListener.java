package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success callback for the change-password request. It hides the dialog before the activity handles
 * the response.
 */
class ChangePasswordListener implements Response.Listener<JSONObject> {

    final ChangePasswordActivity activity;

    ChangePasswordListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendChangePasswordRequest()", response.toString());
        // Hiding comes first, so the dialog is closed even if parsing the response throws; a null
        // dialog is skipped.
        if (activity.progressDialog != null) activity.progressDialog.hide();
        activity.parseForgotJson(response);
    }
}
