/*
 * Error callback for the forecast call on the weather screen: it logs, shows a communication-error
 * toast, hides the progress bar and shows the weather layout again.
 */
package com.zalratec.bistbarg;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class ForecastErrorListener implements Response.ErrorListener {

    final WeatherActivity activity;

    ForecastErrorListener(WeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendForecastRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.weatherLayout.setVisibility(View.VISIBLE);
    }
}
