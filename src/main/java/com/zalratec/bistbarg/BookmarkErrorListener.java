package com.zalratec.bistbarg;

class BookmarkErrorListener implements com.a.a.u {

    final SingleStoryActivity activity;

    BookmarkErrorListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendBookmarkRequest()",
                "Error: " + error.getMessage());
        activity.progressDialog.hide();
        activity.showToast(R.string.error_communicating);
    }

}
