/*
 * Opens CategoryActivity when the category preference is clicked. The owning SettingsFragment
 * supplies the activity used as the Intent's context, and it also starts the new screen.
 */
package com.zalratec.bistbarg.fragments;

import android.content.Intent;
import android.preference.Preference;

import com.zalratec.bistbarg.CategoryActivity;

/**
 * Handler for clicks on the category preference
 */
class CategoryPreferenceListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment settingsFragment;


    CategoryPreferenceListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Open category activity
        Intent changeCategory = new Intent(settingsFragment.getActivity(), CategoryActivity.class);
        settingsFragment.startActivity(changeCategory);
        // Returning false reports the click as not consumed by this listener.
        return false;
    }
}
