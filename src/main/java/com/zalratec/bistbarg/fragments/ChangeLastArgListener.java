package com.zalratec.bistbarg.fragments;

import android.preference.Preference;

/**
 * Sends only the new value, as the city, with name and phone passed empty. Returning true lets the
 * preference store the new value.
 */
class ChangeLastArgListener implements Preference.OnPreferenceChangeListener {

    final SettingsFragment settingsFragment;

    ChangeLastArgListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    // Handler for changes on the last argument
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Build the args
        String name = "";
        String phone = "";
        String city = newValue.toString();

        // Send request to update user's profile
        settingsFragment.sendUpdateRequest(name, phone, city);
        return true;
    }
}
