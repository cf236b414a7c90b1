package com.zalratec.bistbarg;

class SignUpErrorListener implements com.a.a.u {

    final SignUpActivity activity;

    SignUpErrorListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendSignUpRequest()",
                "Error: " + error.getMessage());
        SignUpActivity.showToast(activity, R.string.error_communicating);
        activity.progressDialog.hide();
    }

}
