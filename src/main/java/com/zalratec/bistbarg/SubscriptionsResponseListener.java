package com.zalratec.bistbarg;

import android.util.Log;

import org.json.JSONObject;

class SubscriptionsResponseListener implements com.a.a.v {

    final SignInActivity activity;

    SubscriptionsResponseListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        JSONObject responseJson = (JSONObject) response;
        handleSubscriptionsResponse(responseJson);
    }

    public void handleSubscriptionsResponse(JSONObject response) {
        Log.d("sendSubscriptionsRequest()", response.toString());
        activity.progressDialog.hide();
        SignInActivity.handleSubscriptionsResponse(activity, response);
    }

}
