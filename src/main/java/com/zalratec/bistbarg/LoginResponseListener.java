package com.zalratec.bistbarg;

import android.util.Log;

import org.json.JSONObject;

class LoginResponseListener implements com.a.a.v {

    final SignInActivity activity;

    LoginResponseListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        JSONObject responseJson = (JSONObject) response;
        handleLoginResponse(responseJson);
    }

    public void handleLoginResponse(JSONObject response) {
        Log.d("sendLoginRequest()", response.toString());
        activity.progressDialog.hide();
        SignInActivity.handleLoginResponse(activity, response);
    }

}
