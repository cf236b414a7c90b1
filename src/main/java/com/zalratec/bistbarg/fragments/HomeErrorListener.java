/*
 * On a failed home request, logs the Volley error, shows the communication-error toast and hides
 * the home progress bar. The grid keeps whatever items it had, which after a refresh is none.
 */
package com.zalratec.bistbarg.fragments;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.bistbarg.R;

class HomeErrorListener implements Response.ErrorListener {

    final HomeFragment homeFragment;

    HomeErrorListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendHomeRequest()", "Error: " + error.getMessage());
        homeFragment.showToast(R.string.error_communicating);

        // Hide progress bar
        homeFragment.homeProgress.setVisibility(View.INVISIBLE);
    }
}
