package com.zalratec.bistbarg.fragments;

import android.preference.Preference;

/**
 * Sends only the new value, as the name, with phone and city passed empty. Returning true lets the
 * preference store the new value.
 */
class ChangeFirstArgListener implements Preference.OnPreferenceChangeListener {

    final SettingsFragment settingsFragment;

    ChangeFirstArgListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    // Handler for changes on the first argument
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Build the args
        String name = newValue.toString();
        String phone = "";
        String city = "";

        // Send request to update user's profile
        settingsFragment.sendUpdateRequest(name, phone, city);
        return true;
    }
}
