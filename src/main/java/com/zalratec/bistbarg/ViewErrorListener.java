/*
 * Error callback for recording a story view: instead of showing a toast, it hands the story id to
 * queueViewRequest.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class ViewErrorListener implements Response.ErrorListener {

    final SingleStoryActivity activity;
    /**
     * The story id is given at construction because the error object passed to onErrorResponse
     * does not carry it.
     */
    final int storyId;

    ViewErrorListener(SingleStoryActivity activity, int storyId) {
        this.activity = activity;
        this.storyId = storyId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("sendViewRequest()", "Error: " + error.getMessage());

        activity.queueViewRequest(storyId);

        Log.d("sendViewRequest()", "View() ersal nashod");
    }
}
