/*
 * Click handler that closes its SingleStoryActivity by calling finish whenever the attached view
 * is tapped.
 */
package com.zalratec.bistbarg;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final SingleStoryActivity activity;

    BackClickListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
