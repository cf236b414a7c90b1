/*
 * Success callback for a like or dislike: it reads msg and status from the response's like object,
 * refetches the counts when status is 0, and otherwise shows a try-again toast and unchecks the
 * pressed button.
 */
package com.zalratec.bistbarg;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class LikeResponseListener implements Response.Listener<JSONObject> {

    final SingleStoryActivity activity;
    final int likeType;

    LikeResponseListener(SingleStoryActivity activity, int likeType) {
        this.activity = activity;
        this.likeType = likeType;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("sendLikeRequest()", response.toString());
        try {
            JSONObject like = response.getJSONObject("like");
            String msg = like.getString("msg");
            String status = like.getString("status");

            Log.d("parseLikeJson()", "msg = " + msg + "\nstatus = " + status);
            // Status arrives as a string: "0" counts as success and calls fetchLikes, while for
            // example "1" takes the else branch and undoes the button.
            if (Integer.parseInt(status) == 0) {
                activity.fetchLikes();
            } else {
                activity.showToast(R.string.try_again);
                if (likeType == 1)
                    activity.likeButton.setChecked(false);
                else
                    activity.dislikeButton.setChecked(false);
            }
        } catch (JSONException e) {
            // A missing like object, msg or status lands here and gets the same toast and undo as
            // a non-zero status.
            activity.showToast(R.string.try_again);
            if (likeType == 1)
                activity.likeButton.setChecked(false);
            else
                activity.dislikeButton.setChecked(false);
        }
    }
}
