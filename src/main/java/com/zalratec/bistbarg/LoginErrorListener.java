package com.zalratec.bistbarg;

class LoginErrorListener implements com.a.a.u {

    final SignInActivity activity;

    LoginErrorListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendLoginRequest()",
                "Error: " + error.getMessage());
        SignInActivity.showToast(activity, R.string.error_communicating);
        activity.progressDialog.hide();
    }

}
