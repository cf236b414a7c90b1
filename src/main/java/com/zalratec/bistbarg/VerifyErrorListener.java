/*
 * Error callback for the verification call: it logs, shows a communication-error toast and hides
 * the progress dialog when one exists.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class VerifyErrorListener implements Response.ErrorListener {

    final VerifyActivity activity;

    VerifyErrorListener(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendVerifyRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        if (activity.progressDialog != null) activity.progressDialog.hide();
    }
}
