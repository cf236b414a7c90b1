/*
 * Click handler on SignInActivity that stores "0" through saveSignedIn and then opens
 * CategoryActivity with the pull_in_right and push_out_left transition.
 */
package com.zalratec.bistbarg;

import android.content.Intent;
import android.view.View;

class ContinueClickListener implements View.OnClickListener {

    final SignInActivity activity;

    ContinueClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.saveSignedIn("0");
        Intent categoryIntent = new Intent(activity, CategoryActivity.class);
        activity.startActivity(categoryIntent);
        // This must follow startActivity, because overridePendingTransition applies to the
        // transition that was just started.
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

}
