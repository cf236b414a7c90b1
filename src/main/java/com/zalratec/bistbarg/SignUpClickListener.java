/*
 * Click handler that forwards each tap to SignUpActivity.attemptSignUp and ignores the view
 * argument.
 */
package com.zalratec.bistbarg;

import android.view.View;

class SignUpClickListener implements View.OnClickListener {

    final SignUpActivity activity;

    SignUpClickListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.attemptSignUp();
    }

}
