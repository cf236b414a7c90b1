/*
 * Handles a failed currency request for CurrencyFragment. It logs the Volley error and shows the
 * communication-error toast. It then hides the progress bar and makes the content layout visible
 * again, so the screen is not left on the spinner.
 */
package com.zalratec.bistbarg.fragments;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.bistbarg.R;

class CurrencyErrorListener implements Response.ErrorListener {

    final CurrencyFragment owner;

    CurrencyErrorListener(CurrencyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendCurrencyRequest()", "Error: " + error.getMessage());
        owner.showToast(R.string.error_communicating);

        // Hide progress bar
        owner.progressBar.setVisibility(View.INVISIBLE);
        owner.contentLayout.setVisibility(View.VISIBLE);
    }
}
