/*
 * Volley success callback for CategoryActivity's multi-subscribe request. The JSON is logged and
 * the dialog is hidden when present before parseMultiSubscribeJson runs, so the dialog is already
 * closed even if parsing throws.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class MultiSubscribeListener implements Response.Listener<JSONObject> {

    final CategoryActivity activity;

    MultiSubscribeListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleSubscribeResponse(response);
    }

    public void handleSubscribeResponse(JSONObject response) {
        Log.d("sendMultiSubscribeRequest()", response.toString());
        if (activity.progressDialog != null) activity.progressDialog.hide();
        activity.parseMultiSubscribeJson(response);
    }

}
