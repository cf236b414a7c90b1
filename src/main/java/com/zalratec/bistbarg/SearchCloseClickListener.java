package com.zalratec.bistbarg;

import android.view.View;

/**
 * Closes the search screen from the toolbar's close icon.
 */
class SearchCloseClickListener implements View.OnClickListener {

    final SearchActivity activity;

    SearchCloseClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only finishes the screen; a running search request is not cancelled here.
        activity.finish();
    }
}
