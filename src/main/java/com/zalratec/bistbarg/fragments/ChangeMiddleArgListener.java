package com.zalratec.bistbarg.fragments;

import android.preference.Preference;

/**
 * Sends only the new value, as the phone, with name and city passed empty. Returning true lets the
 * preference store the new value.
 */
class ChangeMiddleArgListener implements Preference.OnPreferenceChangeListener {

    final SettingsFragment settingsFragment;

    ChangeMiddleArgListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    // Handler for changes on the second argument
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Build the args
        String name = "";
        String phone = newValue.toString();
        String city = "";

        // Send request to update user's profile
        settingsFragment.sendUpdateRequest(name, phone, city);
        return true;
    }
}
