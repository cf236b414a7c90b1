package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success callback for adding a bookmark. storyId is passed on to the activity with the response.
 */
class BookmarkResponseListener implements Response.Listener<JSONObject> {

    final SingleStoryActivity activity;
    final int storyId;

    BookmarkResponseListener(SingleStoryActivity activity, int storyId) {
        this.activity = activity;
        this.storyId = storyId;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendBookmarkRequest()", response.toString());
        // The dialog is hidden before the response is handled, so it is already gone if handling
        // throws.
        activity.progressDialog.hide();
        activity.handleBookmarkResponse(response, storyId);
    }
}
