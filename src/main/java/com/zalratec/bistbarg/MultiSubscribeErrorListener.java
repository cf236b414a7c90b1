package com.zalratec.bistbarg;

/**
 * Error callback for subscribing to several categories; it shows an error and closes the progress
 * dialog.
 */
class MultiSubscribeErrorListener implements com.a.a.u {

    final CategoryActivity activity;

    MultiSubscribeErrorListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendMultiSubscribeRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        activity.progressDialog.hide();
    }
}
