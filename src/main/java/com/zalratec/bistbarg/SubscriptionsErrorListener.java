package com.zalratec.bistbarg;

class SubscriptionsErrorListener implements com.a.a.u {

    final SignInActivity activity;

    SubscriptionsErrorListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendSubscriptionsRequest()",
                "Error: " + error.getMessage());
        SignInActivity.showToast(activity, R.string.error_communicating);
        activity.progressDialog.hide();
    }

}
