package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Error callback for the change-password request; it shows an error and closes the progress dialog.
 */
class ChangePasswordErrorListener implements Response.ErrorListener {

    final ChangePasswordActivity activity;

    ChangePasswordErrorListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendChangePasswordRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        // The dialog may be null, so it is checked before hiding; the error toast is shown either
        // way.
        if (activity.progressDialog != null) activity.progressDialog.hide();
    }
}
