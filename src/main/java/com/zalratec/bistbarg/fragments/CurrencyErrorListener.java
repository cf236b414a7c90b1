package com.zalratec.bistbarg.fragments;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalratec.bistbarg.R;

class CurrencyErrorListener implements Response.ErrorListener {

    final CurrencyFragment owner;

    CurrencyErrorListener(CurrencyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        com.a.a.ab.b("sendCurrencyRequest()", "Error: " + error.getMessage());
        owner.showToast(R.string.error_communicating);

        // Hide progress bar
        owner.progressBar.setVisibility(View.INVISIBLE);
        owner.contentLayout.setVisibility(View.VISIBLE);
    }
}
