package com.zalratec.bistbarg;

import android.util.Log;

import org.json.JSONObject;

class UnbookmarkResponseListener implements com.a.a.v {

    final SingleStoryActivity activity;
    final int storyId;

    UnbookmarkResponseListener(SingleStoryActivity activity, int storyId) {
        this.activity = activity;
        this.storyId = storyId;
    }

    @Override
    public void a(Object response) {
        JSONObject responseJson = (JSONObject) response;
        handleUnbookmarkResponse(responseJson);
    }

    public void handleUnbookmarkResponse(JSONObject response) {
        Log.d("sendUnbookmarkRequest()", response.toString());
        activity.progressDialog.hide();
        SingleStoryActivity.handleUnbookmarkResponse(activity, response, storyId);
    }

}
