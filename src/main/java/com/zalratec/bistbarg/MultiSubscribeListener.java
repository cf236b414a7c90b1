package com.zalratec.bistbarg;

import android.util.Log;

import org.json.JSONObject;

class MultiSubscribeListener implements com.a.a.v {

    final CategoryActivity activity;

    MultiSubscribeListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        JSONObject responseJson = (JSONObject) response;
        handleSubscribeResponse(responseJson);
    }

    public void handleSubscribeResponse(JSONObject response) {
        Log.d("sendMultiSubscribeRequest()", response.toString());
        activity.progressDialog.hide();
        CategoryActivity.parseMultiSubscribeJson2(activity, response);
    }

}
