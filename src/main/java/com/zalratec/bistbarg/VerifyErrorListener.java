package com.zalratec.bistbarg;

/**
 * Error callback for the verify request; it shows an error and closes the progress dialog.
 */
class VerifyErrorListener implements com.a.a.u {

    final VerifyActivity activity;

    VerifyErrorListener(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendVerifyRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        activity.progressDialog.hide();
    }
}
