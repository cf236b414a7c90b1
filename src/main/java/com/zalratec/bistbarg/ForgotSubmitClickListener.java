package com.zalratec.bistbarg;

import android.view.View;

/**
 * Sends the entered email for a reset code when the button is clicked.
 */
class ForgotSubmitClickListener implements View.OnClickListener {

    final ForgotPasswordActivity activity;

    ForgotSubmitClickListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click submits, so repeated taps each call submitForgotForm; nothing here guards
        // against that.
        activity.submitForgotForm();
    }
}
