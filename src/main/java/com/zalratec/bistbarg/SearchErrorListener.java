package com.zalratec.bistbarg;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Error callback for the search request. It tells the user the server could not be reached.
 */
class SearchErrorListener implements Response.ErrorListener {

    final SearchActivity activity;

    SearchErrorListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendSearchRequest()", "Error: " + error.getMessage());
        // Clearing loading lets the scroll listener request the page again; the rows already shown
        // are kept.
        activity.loading = false;
        Toast.makeText(activity.getApplicationContext(), R.string.error_communicating, Toast.LENGTH_LONG).show();
    }
}
