/*
 * Click handler on SignInActivity that opens ForgotPasswordActivity with the same transition that
 * ContinueClickListener uses. SignInActivity stays on the back stack because it is not finished
 * here.
 */
package com.zalratec.bistbarg;

import android.content.Intent;
import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {

    final SignInActivity activity;

    ForgotPasswordClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent forgotIntent = new Intent(activity, ForgotPasswordActivity.class);
        activity.startActivity(forgotIntent);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

}
