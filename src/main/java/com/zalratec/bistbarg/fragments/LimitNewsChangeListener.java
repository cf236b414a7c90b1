/*
 * Passes each newly chosen news-limit value to the fragment as a string, and returns true so the
 * list preference stores the choice as well.
 */
package com.zalratec.bistbarg.fragments;

import android.preference.Preference;

class LimitNewsChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    LimitNewsChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.saveLimitNews(newValue.toString());
        return true;
    }
}
