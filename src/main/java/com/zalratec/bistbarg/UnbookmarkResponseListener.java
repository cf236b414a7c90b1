/*
 * Volley success callback for removing a bookmark. The story id is captured when the listener is
 * built, so after hiding the progress dialog the untouched response can be paired with that story
 * in SingleStoryActivity.handleUnbookmarkResponse.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class UnbookmarkResponseListener implements Response.Listener<JSONObject> {

    final SingleStoryActivity activity;
    /**
     * This is fixed per request; the response itself is not searched for an id here.
     */
    final int storyId;

    UnbookmarkResponseListener(SingleStoryActivity activity, int storyId) {
        this.activity = activity;
        this.storyId = storyId;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleUnbookmarkResponse(response);
    }

    public void handleUnbookmarkResponse(JSONObject response) {
        Log.d("sendUnbookmarkRequest()", response.toString());
        activity.progressDialog.hide();
        activity.handleUnbookmarkResponse(response, storyId);
    }

}
