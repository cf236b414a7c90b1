package com.zalratec.bistbarg;

import android.util.Log;

import org.json.JSONObject;

/**
 * Success callback for the domains request. It starts the splash delay once parsing is done.
 */
class DomainsResponseListener implements com.a.a.v {

    final SplashScreenActivity activity;

    DomainsResponseListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        a((JSONObject) response);
    }

    public void a(JSONObject response) {
        Log.d("sendDomainsRequest()", response.toString());
        activity.parseDomainsJson(response);
        // Runs after parseDomainsJson, so the redirect happens only once the domains have been
        // parsed.
        activity.startAfterDelay();
    }
}
