package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success callback for the subscriptions request of the category screen. It hides the dialog before
 * the activity handles the response.
 */
class CategorySubscriptionsListener implements Response.Listener<JSONObject> {

    final CategoryActivity activity;

    CategorySubscriptionsListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendSubscriptionsRequest()", response.toString());
        // Hiding comes first, so the dialog is closed even if parseSubscriptionsJson throws; a
        // null dialog is skipped.
        if (activity.progressDialog != null) activity.progressDialog.hide();
        activity.parseSubscriptionsJson(response);
    }
}
