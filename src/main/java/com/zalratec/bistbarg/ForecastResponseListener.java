/*
 * Success callback for the forecast: it logs the JSON, hides the progress bar and passes the
 * response to parseForecast; weatherLayout is not touched here.
 */
package com.zalratec.bistbarg;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

class ForecastResponseListener implements Response.Listener<JSONObject> {

    final WeatherActivity activity;

    ForecastResponseListener(WeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendForecastRequest()", response.toString());
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.parseForecast(response);
    }
}
