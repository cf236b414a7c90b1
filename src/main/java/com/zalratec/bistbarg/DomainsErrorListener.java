package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Error callback for the domains request. It starts the delay so the splash screen moves on,
 * unless a domain report is sent, whose answer does that.
 */
class DomainsErrorListener implements Response.ErrorListener {

    final SplashScreenActivity activity;

    DomainsErrorListener(SplashScreenActivity activity){
        this.activity=activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendDomainsRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        // The error is handed to handleForbidden; the delay starts here only when no report was sent.
        if (!activity.handleForbidden(error)) {
            activity.startAfterDelay();
        }
    }
}
