/*
 * Error callback for removing a bookmark: it logs, hides the story screen's progress dialog and
 * shows a communication-error toast; the story's bookmark flag is not touched here.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class UnbookmarkErrorListener implements Response.ErrorListener {

    final SingleStoryActivity activity;

    UnbookmarkErrorListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendUnbookmarkRequest()", "Error: " + error.getMessage());
        activity.progressDialog.hide();
        activity.showToast(R.string.error_communicating);
    }
}
