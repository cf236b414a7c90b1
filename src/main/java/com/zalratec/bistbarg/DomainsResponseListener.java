/*
 * Success callback for the domains fetch: it logs the JSON, lets the splash screen parse it and
 * then starts the splash delay.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class DomainsResponseListener implements Response.Listener<JSONObject> {

    final SplashScreenActivity activity;

    DomainsResponseListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendDomainsRequest()", response.toString());
        activity.parseDomainsJson(response);
        // The delay starts only after parseDomainsJson has returned, so the redirect cannot begin
        // before parsing is done.
        activity.startAfterDelay();
    }
}
