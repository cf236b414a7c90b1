package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Error callback for the subscriptions request of the category screen; it shows an error and closes
 * the progress dialog.
 */
class CategorySubscriptionsErrorListener implements Response.ErrorListener {

    final CategoryActivity activity;

    CategorySubscriptionsErrorListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The same toast and dialog handling run whatever kind of VolleyError arrives;
        // error.getMessage() may be null.
        VolleyLog.d("sendSubscriptionsRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        // The dialog may be null, so it is checked before hiding; the toast is shown either way.
        if (activity.progressDialog != null) activity.progressDialog.hide();
    }
}
