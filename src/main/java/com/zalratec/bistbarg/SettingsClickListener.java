/*
 * Click handler on the story screen that opens SettingActivity; the story screen is not finished,
 * so back returns to it.
 */
package com.zalratec.bistbarg;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {

    final StoryActivity activity;

    SettingsClickListener(StoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }
}
