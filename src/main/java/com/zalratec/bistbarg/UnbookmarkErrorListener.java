package com.zalratec.bistbarg;

/**
 * Error callback for the unbookmark request; it logs the failure, closes the progress dialog and
 * shows a communication error.
 */
class UnbookmarkErrorListener implements com.a.a.u {

    final SingleStoryActivity activity;

    UnbookmarkErrorListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendUnbookmarkRequest()", "Error: " + error.getMessage());
        activity.progressDialog.hide();
        activity.showToast(R.string.error_communicating);
    }
}
