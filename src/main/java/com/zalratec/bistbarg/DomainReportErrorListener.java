package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Error callback for the domain report. It skips the domains fetch and starts the splash delay
 * straight away, unless the next domain is reported in turn.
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
        if (!activity.handleForbidden(error)) {
            activity.startAfterDelay();
        }
    }
}
