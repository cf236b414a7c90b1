package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Error callback for the domains request. It still starts the delay so the splash screen moves on.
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
        // The error is handed to handleForbidden before the delay is started.
        activity.handleForbidden(error);
        activity.startAfterDelay();
    }
}
