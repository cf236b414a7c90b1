/*
 * Handles a successful currency response for CurrencyFragment. It logs the raw JSON, hides the
 * progress bar and passes the response to parseCurrencies. Unlike the error path, it does not
 * touch contentLayout itself.
 */
package com.zalratec.bistbarg.fragments;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

class CurrencyResponseListener implements Response.Listener<JSONObject> {

    final CurrencyFragment owner;

    CurrencyResponseListener(CurrencyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleCurrencyResponse(response);
    }

    public void handleCurrencyResponse(JSONObject response){

        // Response to currency request
        Log.d("sendCurrencyRequest()", response.toString());

        // Hide progress bar
        owner.progressBar.setVisibility(View.INVISIBLE);

        // Show output
        owner.parseCurrencies(response);
    }
}
