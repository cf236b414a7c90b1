package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Error callback for the domain report. It skips the domains fetch and starts the splash delay
 * straight away.
 */
class DomainReportErrorListener implements Response.ErrorListener {

    final SplashScreenActivity activity;

    DomainReportErrorListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendDomainReportRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        activity.handleForbidden(error);
        activity.startAfterDelay();
    }
}
