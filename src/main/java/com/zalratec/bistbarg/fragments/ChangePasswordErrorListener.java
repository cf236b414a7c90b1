package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.R;

class ChangePasswordErrorListener implements com.a.a.u {
    final SettingsFragment fragment;

    ChangePasswordErrorListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendChangePasswordRequest()", "Error: " + error.getMessage());
        fragment.showToast(R.string.error_communicating);
        fragment.progressDialog.hide();
    }
}
