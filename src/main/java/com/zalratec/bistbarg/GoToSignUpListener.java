package com.zalratec.bistbarg;

import android.content.Intent;
import android.view.View;

/**
 * Opens the sign-up screen from the sign-in screen, which stays on the back stack.
 */
class GoToSignUpListener implements View.OnClickListener {

    final SignInActivity activity;

    GoToSignUpListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent signUpIntent = new Intent(activity, SignUpActivity.class);
        // The sign-in screen is not finished, so back returns to it.
        activity.startActivity(signUpIntent);
        // Called right after startActivity so this slide replaces the default transition.
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

}
