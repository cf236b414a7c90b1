/*
 * Volley error callback for the subscriptions request. It is bound to SignInActivity, so the
 * failure is reported there: the message is logged, a communication-error toast appears and the
 * dialog is hidden if present.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class SubscriptionsErrorListener implements Response.ErrorListener {

    final SignInActivity activity;

    SubscriptionsErrorListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendSubscriptionsRequest()",
                "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        if (activity.progressDialog != null) activity.progressDialog.hide();
    }

}
