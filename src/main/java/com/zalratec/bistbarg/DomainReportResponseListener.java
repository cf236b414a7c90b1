/*
 * Success callback for the domain report: it logs the response, does not read its content and
 * moves the splash screen on by calling fetchDomains.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class DomainReportResponseListener implements Response.Listener<JSONObject> {

    final SplashScreenActivity activity;

    DomainReportResponseListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendDomainReportRequest()", response.toString());
        activity.fetchDomains();
    }
}
