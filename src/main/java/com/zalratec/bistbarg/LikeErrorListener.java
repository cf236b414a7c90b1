package com.zalratec.bistbarg;

/**
 * Error callback for a like or dislike; it unchecks the same button that LikeResponseListener
 * would reset.
 */
class LikeErrorListener implements com.a.a.u {

    final SingleStoryActivity activity;
    final int likeType;

    LikeErrorListener(SingleStoryActivity activity, int likeType) {
        this.activity = activity;
        this.likeType = likeType;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendLikeRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        // likeType 1 resets the like button; every other value resets the dislike button.
        if (likeType == 1)
            activity.likeButton.setChecked(false);
        else
            activity.dislikeButton.setChecked(false);
    }
}
