package com.zalratec.bistbarg;

/**
 * Error callback for the bookmarks request; it shows a communication error and closes the progress
 * dialog.
 */
class BookmarksErrorListener implements com.a.a.u {

    final SingleStoryActivity activity;

    BookmarksErrorListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendBookmarksRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        activity.progressDialog.hide();
    }

}
