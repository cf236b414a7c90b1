/*
 * Handles a failed currency request by logging the Volley error, showing an error toast through
 * the owning fragment and hiding its currency progress indicator.
 */
package com.zalratec.bistbarg.fragments;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.bistbarg.R;

class HomeCurrencyErrorListener implements Response.ErrorListener {
    final HomeFragment owner;

    HomeCurrencyErrorListener(HomeFragment frag) {
        owner = frag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendCurrencyRequest()", "Error: " + error.getMessage());
        owner.showToast(R.string.error_communicating);
        // Without this the indicator would stay visible after a failed request.
        owner.currencyProgress.setVisibility(View.INVISIBLE);
    }
}
