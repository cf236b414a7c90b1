package com.zalratec.bistbarg.fragments;

import android.util.Log;

import org.json.JSONObject;

class ChangePasswordResponseListener implements com.a.a.v<JSONObject> {
    final SettingsFragment fragment;
    final String newPassword;

    ChangePasswordResponseListener(SettingsFragment fragment, String newPassword) {
        this.fragment = fragment;
        this.newPassword = newPassword;
    }

    @Override
    public void a(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        Log.d("sendChangePasswordRequest()", response.toString());
        fragment.progressDialog.hide();
        fragment.handleChangePasswordResponse(response, newPassword);
    }
}
