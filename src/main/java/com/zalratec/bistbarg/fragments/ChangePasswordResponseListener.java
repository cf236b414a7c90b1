/*
 * Receives a successful password-change reply, logs it and hides the progress dialog. It then
 * passes the JSON, along with the new password it was built with, to the fragment, which decides
 * whether to store that password.
 */
package com.zalratec.bistbarg.fragments;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class ChangePasswordResponseListener implements Response.Listener<JSONObject> {
    final SettingsFragment fragment;
    /**
     * Kept from the moment the request was built, so the fragment can save it locally once the
     * server reports status 0.
     */
    final String newPassword;

    ChangePasswordResponseListener(SettingsFragment fragment, String newPassword) {
        this.fragment = fragment;
        this.newPassword = newPassword;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        Log.d("sendChangePasswordRequest()", response.toString());
        if (fragment.progressDialog != null) fragment.progressDialog.hide();
        fragment.handleChangePasswordResponse(response, newPassword);
    }
}
