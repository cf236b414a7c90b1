/*
 * Handles a failed profile update. It logs the error and puts the old city, phone and name back
 * into their preferences, undoing the user's edit. It then shows the communication-error toast and
 * hides the progress dialog if it still exists.
 */
package com.zalratec.bistbarg.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.bistbarg.R;

class UpdateErrorListener implements Response.ErrorListener {
    final SettingsFragment fragment;
    /**
     * These values were read from SharedPreferences before the request was sent, and they are the
     * values restored on failure.
     */
    final String oldCity;
    final String oldName;
    final String oldPhone;

    UpdateErrorListener(SettingsFragment fragment, String oldCity, String oldName, String oldPhone) {
        this.fragment = fragment;
        this.oldCity = oldCity;
        this.oldName = oldName;
        this.oldPhone = oldPhone;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendUpdateRequest()", "Error: " + error.getMessage());

        fragment.cityPreference.setValue(oldCity);
        fragment.phonePreference.setText(oldPhone);
        fragment.namePreference.setText(oldName);
        fragment.showToast(R.string.error_communicating);
        if (fragment.progressDialog != null) fragment.progressDialog.hide();
    }
}
