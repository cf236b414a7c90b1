/*
 * Volley error callback for a bookmark request on SingleStoryActivity. It logs the error message
 * under the sendBookmarkRequest() tag, hides the activity's progress dialog and then shows a
 * communication-error toast.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class BookmarkErrorListener implements Response.ErrorListener {

    final SingleStoryActivity activity;

    BookmarkErrorListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendBookmarkRequest()",
                "Error: " + error.getMessage());
        activity.progressDialog.hide();
        activity.showToast(R.string.error_communicating);
    }

}
