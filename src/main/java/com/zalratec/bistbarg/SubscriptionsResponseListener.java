/*
 * Volley success callback for the subscriptions request issued from SignInActivity. It logs the
 * JSON, hides any existing progress dialog and then hands the object to parseSubscriptionsJson, so
 * parsing starts only after the dialog is closed.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class SubscriptionsResponseListener implements Response.Listener<JSONObject> {

    final SignInActivity activity;

    SubscriptionsResponseListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleSubscriptionsResponse(response);
    }

    public void handleSubscriptionsResponse(JSONObject response) {
        Log.d("sendSubscriptionsRequest()", response.toString());
        if (activity.progressDialog != null) activity.progressDialog.hide();
        activity.parseSubscriptionsJson(response);
    }

}
