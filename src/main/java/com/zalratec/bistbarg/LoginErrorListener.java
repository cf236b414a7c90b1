/*
 * Volley error callback for the login request. It logs the message under the sendLoginRequest()
 * tag, toasts a communication error and hides the progress dialog.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class LoginErrorListener implements Response.ErrorListener {

    final SignInActivity activity;

    LoginErrorListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendLoginRequest()",
                "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        // The null check covers the case where the activity's dialog field is unset by the time
        // the error arrives.
        if (activity.progressDialog != null) activity.progressDialog.hide();
    }

}
