/*
 * Saves the font size picked in the dialog built by FontSizePreferenceListener. The tapped index
 * selects a string from that listener's fontSizeOptions, the string replaces the value of setting
 * 12, and a toast confirms the change.
 */
package com.zalratec.bistbarg.fragments;

import android.content.DialogInterface;

import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Setting;

class FontSizeChoiceListener implements DialogInterface.OnClickListener {

    final FontSizePreferenceListener listener;

    FontSizeChoiceListener(FontSizePreferenceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NewsDatabase db = new NewsDatabase(listener.settingsFragment.getActivity().getApplicationContext());
        Setting fontSettings = db.getSettingById(12);
        // The preference listener creates setting 12 before the dialog shows, so it exists here.
        // It later reads this text with Integer.parseInt, so each option must be a plain integer.
        fontSettings.setValue(listener.fontSizeOptions[which]);
        db.updateSetting(fontSettings);
        db.close();
        listener.settingsFragment.showToast(R.string.font_size_changed);
    }
}
