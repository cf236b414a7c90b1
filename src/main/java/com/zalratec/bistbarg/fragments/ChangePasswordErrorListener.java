/*
 * Handles a failed password-change request: it logs the Volley error message, shows the
 * communication-error toast and hides the fragment's shared progress dialog. The null check
 * matters because the fragment sets that field to null in onStop, so a late error after the screen
 * has stopped just skips the hide.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.bistbarg.R;

class ChangePasswordErrorListener implements Response.ErrorListener {
    final SettingsFragment fragment;

    ChangePasswordErrorListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendChangePasswordRequest()", "Error: " + error.getMessage());
        fragment.showToast(R.string.error_communicating);
        if (fragment.progressDialog != null) fragment.progressDialog.hide();
    }
}
