/*
 * When the sign-out preference is tapped, shows the non-cancellable progress dialog and posts
 * SignOutRunnable to run 1500 ms later on the current thread's looper. The spinner is therefore on
 * screen before the data is wiped.
 */
package com.zalratec.bistbarg.fragments;

import android.os.Handler;
import android.preference.Preference;

import com.zalratec.bistbarg.R;

class SignOutClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    SignOutClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.progressDialog.show();
        fragment.progressDialog.setContentView(R.layout.progress_layout);
        fragment.progressDialog.setCancelable(false);
        new Handler().postDelayed(new SignOutRunnable(this), 1500);
        return false;
    }
}
