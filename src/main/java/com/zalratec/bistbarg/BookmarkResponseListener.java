package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success callback for adding or removing a bookmark. bookmarkType is passed on so the activity
 * knows which action was made.
 */
class BookmarkResponseListener implements Response.Listener<JSONObject> {

    final SingleStoryActivity activity;
    final int bookmarkType;

    BookmarkResponseListener(SingleStoryActivity activity, int bookmarkType) {
        this.activity = activity;
        this.bookmarkType = bookmarkType;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendBookmarkRequest()", response.toString());
        // The dialog is hidden before the response is handled, so it is already gone if handling
        // throws.
        activity.progressDialog.hide();
        activity.handleBookmarkResponse(response, bookmarkType);
    }
}
