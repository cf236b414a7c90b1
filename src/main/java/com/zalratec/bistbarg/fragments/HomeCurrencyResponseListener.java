package com.zalratec.bistbarg.fragments;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success side of a HomeFragment's currency request: logs the reply, then hands it to the
 * fragment.
 */
class HomeCurrencyResponseListener implements Response.Listener<JSONObject> {
    final HomeFragment owner;

    HomeCurrencyResponseListener(HomeFragment frag) {
        owner = frag;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Only forwards, so handleResponse can be called directly too.
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        Log.d("sendCurrencyRequest()", response.toString());
        // The progress indicator is hidden before the data is handed on, so it is gone even if
        // parseCurrencyJson throws.
        owner.currencyProgress.setVisibility(View.INVISIBLE);
        owner.parseCurrencyJson(response);
    }
}
