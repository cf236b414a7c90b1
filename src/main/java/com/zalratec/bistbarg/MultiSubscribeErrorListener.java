/*
 * Error callback for the multi-subscribe call on the category screen: it logs and shows a
 * communication-error toast.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class MultiSubscribeErrorListener implements Response.ErrorListener {

    final CategoryActivity activity;

    MultiSubscribeErrorListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendMultiSubscribeRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        // The null check lets this run even when no progress dialog was ever created.
        if (activity.progressDialog != null) activity.progressDialog.hide();
    }
}
