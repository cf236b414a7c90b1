/*
 * Click handler that passes the tap on to the verify screen's submitCode, with no checks of its
 * own.
 */
package com.zalratec.bistbarg;

import android.view.View;

class VerifyClickListener implements View.OnClickListener {

    final VerifyActivity activity;

    VerifyClickListener(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitCode();
    }
}
