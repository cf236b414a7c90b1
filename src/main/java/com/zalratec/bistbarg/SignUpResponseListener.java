package com.zalratec.bistbarg;

import android.util.Log;

import org.json.JSONObject;

class SignUpResponseListener implements com.a.a.v {

    final SignUpActivity activity;

    SignUpResponseListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        JSONObject responseJson = (JSONObject) response;
        handleSignUpResponse(responseJson);
    }

    public void handleSignUpResponse(JSONObject response) {
        Log.d("sendSignUpRequest()", response.toString());
        activity.progressDialog.hide();
        SignUpActivity.handleSignUpResponse(activity, response);
    }

}
