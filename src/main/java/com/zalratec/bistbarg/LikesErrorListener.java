/*
 * Error callback for fetching like counts: it logs and shows a communication-error toast, with no
 * button or dialog to reset.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class LikesErrorListener implements Response.ErrorListener {

    final SingleStoryActivity activity;

    LikesErrorListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendLikesRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
    }
}
