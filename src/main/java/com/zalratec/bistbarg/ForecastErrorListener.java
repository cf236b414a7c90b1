package com.zalratec.bistbarg;

import android.view.View;

/**
 * Error callback for the forecast. It hides the progress bar and still shows the weather layout.
 */
class ForecastErrorListener implements com.a.a.u {

    final WeatherActivity activity;

    ForecastErrorListener(WeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendForecastRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        activity.progressBar.setVisibility(View.INVISIBLE);
        // The layout is shown even after a failure, so the screen is not left blank.
        activity.weatherLayout.setVisibility(View.VISIBLE);
    }
}
