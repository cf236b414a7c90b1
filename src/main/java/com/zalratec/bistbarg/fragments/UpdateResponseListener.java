/*
 * Handles the server's reply to a profile update. A status of "0" under user_update means success:
 * a toast confirms it, StoryActivity's name view shows the new name, and each non-empty preference
 * gets its new value as its summary. Any other status, or a reply missing those fields, resets the
 * three preferences to their old values.
 */
package com.zalratec.bistbarg.fragments;

import android.util.Log;

import com.android.volley.Response;

import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.StoryActivity;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateResponseListener implements Response.Listener<JSONObject> {
    final SettingsFragment fragment;
    final String newName;
    final String newCity;
    final String newPhone;
    final String oldCity;
    final String oldName;
    final String oldPhone;

    UpdateResponseListener(SettingsFragment fragment, String newName, String newCity, String newPhone, String oldCity, String oldName, String oldPhone) {
        this.fragment = fragment;
        this.newName = newName;
        this.newCity = newCity;
        this.newPhone = newPhone;
        this.oldCity = oldCity;
        this.oldName = oldName;
        this.oldPhone = oldPhone;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        Log.d("sendUpdateRequest()", response.toString());
        // Hidden first, so the dialog goes away whatever the reply contains.
        if (fragment.progressDialog != null) fragment.progressDialog.hide();

        try {
            JSONObject jsonUserObj = response.getJSONObject("user_update");
            String status = jsonUserObj.getString("status");

            if (status.equals("0")) {
                fragment.showToast(R.string.info_updated);
                // userNameView is a static field of StoryActivity, so it is written without
                // needing an activity reference.
                StoryActivity.userNameView.setText(newName);

                // A summary is set only where the preference holds non-empty text, matching how
                // onCreate fills the summaries.
                if (!fragment.namePreference.getText().equals("")) {
                    fragment.namePreference.setSummary(newName);
                }

                if (!fragment.cityPreference.getValue().equals("")) {
                    fragment.cityPreference.setSummary(newCity);
                }

                if (!fragment.phonePreference.getText().equals("")) {
                    fragment.phonePreference.setSummary(newPhone);
                }
            } else {
                // setValue and setText also write the old values back to SharedPreferences, so the
                // stored values match the server's refusal.
                fragment.cityPreference.setValue(oldCity);
                fragment.phonePreference.setText(oldPhone);
                fragment.namePreference.setText(oldName);
            }
        } catch (JSONException e) {
            // A malformed reply is treated the same as a refusal: all three old values are
            // restored.
            fragment.cityPreference.setValue(oldCity);
            fragment.phonePreference.setText(oldPhone);
            fragment.namePreference.setText(oldName);
            e.printStackTrace();
        }
    }
}
