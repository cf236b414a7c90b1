/*
 * Chooses the first screen after the splash and then finishes the splash screen. A signed-in user
 * and a guest take the same path: setting 5 is read from NewsDatabase and parsed as a JSON array.
 * A non-empty array leads to StoryActivity, and an empty one leads to CategoryActivity. Anyone
 * else gets seedCategories and then SignInActivity. Each route uses the same slide-in-from-right
 * animation pair.
 */
package com.zalratec.bistbarg;

import android.content.Intent;
import android.util.Log;

import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Setting;

import org.json.JSONArray;

class SplashRedirectRunnable implements Runnable {

    final SplashScreenActivity activity;

    SplashRedirectRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // isUserSigned is tested before isGuestSigned, but both branches do the same work, so the
        // order only matters for which check runs first.
        if (activity.isUserSigned()) {
            NewsDatabase db = new NewsDatabase(activity.getApplicationContext());
            // The database is opened only for this single read and closed before any parsing or
            // navigation.
            Setting subscribedItems = db.getSettingById(5);
            db.close();
            try {
                // A missing setting counts as no subscriptions; bad JSON is caught below.
                JSONArray jsonArray = new JSONArray(subscribedItems == null ? "[]" : subscribedItems.getValue());
                Log.d("check subscriptions size", jsonArray.toString());
                // With no subscriptions the user picks categories first, as after sign-in.
                if (jsonArray.length() > 0) {
                    Intent intent = new Intent(activity, StoryActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    // finish() after startActivity takes the splash screen off the back stack, so
                    // back from the next screen does not return here.
                    activity.finish();
                } else {
                    activity.startActivity(new Intent(activity, CategoryActivity.class));
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    activity.finish();
                }
            } catch (Exception e) {
                // On a parse failure the exception is only printed: no activity starts and the
                // splash screen is not finished, so the user stays on it.
                e.printStackTrace();
            }

        } else if (activity.isGuestSigned()) {
            NewsDatabase db = new NewsDatabase(activity.getApplicationContext());
            Setting subscribedItems = db.getSettingById(5);
            db.close();
            try {
                // Same parse as the signed-in branch, with a null setting again read as an empty
                // array.
                JSONArray jsonArray = new JSONArray(subscribedItems == null ? "[]" : subscribedItems.getValue());
                Log.d("check subscriptions size", jsonArray.toString());
                if (jsonArray.length() > 0) {
                    Intent intent = new Intent(activity, StoryActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    activity.finish();
                } else {
                    activity.startActivity(new Intent(activity, CategoryActivity.class));
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // seedCategories runs on this branch only, before SignInActivity is started.
            activity.seedCategories();
            Intent intent = new Intent(activity, SignInActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);
            activity.finish();
        }
    }
}
