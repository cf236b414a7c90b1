/*
 * Volley error callback for the sign-up request. It logs the message under the sendSignUpRequest()
 * tag, shows a communication-error toast and hides the dialog when it exists.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class SignUpErrorListener implements Response.ErrorListener {

    final SignUpActivity activity;

    SignUpErrorListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendSignUpRequest()",
                "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        // The null check covers a dialog field that the activity may have cleared before this
        // callback runs.
        if (activity.progressDialog != null) activity.progressDialog.hide();
    }

}
