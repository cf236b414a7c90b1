/*
 * Success callback for the bookmarks fetch: it logs the raw JSON, hands it to the story screen's
 * parseBookmarks and then hides the progress dialog.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class BookmarksResponseListener implements Response.Listener<JSONObject> {

    final SingleStoryActivity activity;

    BookmarksResponseListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendBookmarksRequest()", response.toString());
        activity.parseBookmarks(response);
        activity.progressDialog.hide();
    }
}
