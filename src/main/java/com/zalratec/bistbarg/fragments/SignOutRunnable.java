/*
 * Performs sign-out after the delay: deletes the database named 20barg, removes the app's data
 * folders except lib, and clears the default SharedPreferences. It then restarts at
 * SplashScreenActivity in a fresh task and hides the dialog if the fragment still has one.
 */
package com.zalratec.bistbarg.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalratec.bistbarg.SplashScreenActivity;

class SignOutRunnable implements Runnable {
    final SignOutClickListener signOutListener;

    SignOutRunnable(SignOutClickListener signOutListener) {
        this.signOutListener = signOutListener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        signOutListener.fragment.getActivity().deleteDatabase("20barg");
        signOutListener.fragment.clearCacheFiles();
        SharedPreferences.Editor preference =
                PreferenceManager.getDefaultSharedPreferences(signOutListener.fragment.getActivity()).edit();
        preference.clear();
        // commit writes synchronously, so the cleared preferences are on disk before the next
        // activity starts.
        preference.commit();
        Intent intent = new Intent(signOutListener.fragment.getActivity().getApplicationContext(), SplashScreenActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the old task, so Back
        // cannot return to the signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        signOutListener.fragment.startActivity(intent);
        if (signOutListener.fragment.progressDialog != null) signOutListener.fragment.progressDialog.hide();
    }
}
