/*
 * Error callback for sending a like or dislike: after logging and a toast, it unchecks the button
 * that was pressed, so the toggle does not keep showing a vote that failed.
 */
package com.zalratec.bistbarg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class LikeErrorListener implements Response.ErrorListener {

    final SingleStoryActivity activity;
    /**
     * A value of 1 selects the like button; any other value, such as -1 from the down-vote
     * listener, selects the dislike button.
     */
    final int likeType;

    LikeErrorListener(SingleStoryActivity activity, int likeType) {
        this.activity = activity;
        this.likeType = likeType;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendLikeRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        if (likeType == 1)
            activity.likeButton.setChecked(false);
        else
            activity.dislikeButton.setChecked(false);
    }
}
