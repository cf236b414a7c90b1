package com.zalratec.bistbarg;

import android.view.View;

/**
 * Closes the settings screen from the toolbar's back arrow.
 */
class SettingBackClickListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingBackClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishes the screen only; nothing is saved here.
        activity.finish();
    }
}
