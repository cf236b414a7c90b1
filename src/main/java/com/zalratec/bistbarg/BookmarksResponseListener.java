package com.zalratec.bistbarg;

import android.util.Log;

import org.json.JSONObject;

/**
 * Success callback for the bookmarks request; the response goes to the activity for parsing.
 */
class BookmarksResponseListener implements com.a.a.v {

    final SingleStoryActivity activity;

    BookmarksResponseListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        a((JSONObject) response);
    }

    public void a(JSONObject response) {
        Log.d("sendBookmarksRequest()", response.toString());
        activity.parseBookmarks(response);
        // The dialog is hidden after parsing, so it stays up while parseBookmarks runs.
        activity.progressDialog.hide();
    }
}
