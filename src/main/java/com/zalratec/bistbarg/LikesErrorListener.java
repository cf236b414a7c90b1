package com.zalratec.bistbarg;

/**
 * Error callback for the likes request. It only shows a toast, and the current counts stay on
 * screen.
 */
class LikesErrorListener implements com.a.a.u {

    final SingleStoryActivity activity;

    LikesErrorListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendLikesRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
    }
}
