/*
 * Volley success callback for the sign-up request. handleSignUpResponse logs the JSON, hides the
 * dialog if there is one and leaves all interpretation of the reply to
 * SignUpActivity.parseSignUpJson.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class SignUpResponseListener implements Response.Listener<JSONObject> {

    final SignUpActivity activity;

    SignUpResponseListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleSignUpResponse(response);
    }

    public void handleSignUpResponse(JSONObject response) {
        Log.d("sendSignUpRequest()", response.toString());
        if (activity.progressDialog != null) activity.progressDialog.hide();
        activity.parseSignUpJson(response);
    }

}
