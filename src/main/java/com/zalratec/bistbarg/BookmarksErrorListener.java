/*
 * Volley error callback for the bookmarks fetch: it logs the failure, shows a communication-error
 * toast on the story screen and hides that screen's progress dialog.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class BookmarksErrorListener implements Response.ErrorListener {

    final SingleStoryActivity activity;

    BookmarksErrorListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendBookmarksRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        activity.progressDialog.hide();
    }

}
