/*
 * Click handler for the weather screen's close control; finishing the activity returns to the
 * screen below it on the back stack.
 */
package com.zalratec.bistbarg;

import android.view.View;

class WeatherCloseClickListener implements View.OnClickListener {

    final WeatherActivity activity;

    WeatherCloseClickListener(WeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
