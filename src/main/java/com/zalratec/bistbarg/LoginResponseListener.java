/*
 * Volley success callback for the login request. onResponse delegates to handleLoginResponse,
 * which logs the raw JSON, hides the progress dialog if there is one and passes the object to
 * SignInActivity.parseLoginJson.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class LoginResponseListener implements Response.Listener<JSONObject> {

    final SignInActivity activity;

    LoginResponseListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleLoginResponse(response);
    }

    public void handleLoginResponse(JSONObject response) {
        Log.d("sendLoginRequest()", response.toString());
        if (activity.progressDialog != null) activity.progressDialog.hide();
        activity.parseLoginJson(response);
    }

}
