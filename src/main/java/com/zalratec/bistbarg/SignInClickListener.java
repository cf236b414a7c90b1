/*
 * Click handler that forwards each tap to SignInActivity.attemptSignIn and ignores the view
 * argument.
 */
package com.zalratec.bistbarg;

import android.view.View;

class SignInClickListener implements View.OnClickListener {

    final SignInActivity activity;

    SignInClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.attemptSignIn();
    }

}
