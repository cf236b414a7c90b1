package com.zalratec.bistbarg;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalratec.bistbarg.app.AppController;

/**
 * Starts a new search for the typed keyword on the keyboard's search key or Enter, and hides the
 * keyboard.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final SearchActivity activity;

    SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event can be null for soft keyboard actions, so a missing event counts as not Enter.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
            // Returning false leaves other editor actions to the default handling.
            return false;
        }
        // Enter comes as a down and an up event; only the down one searches.
        if (enter && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        // A page of the previous keyword still on its way must not land in the new results.
        AppController.getInstance().getRequestQueue().cancelAll("json_obj_req_search");
        // loading and offset are reset before submitSearch, so the new keyword starts at offset 0
        // with no page marked as in flight.
        activity.loading = false;
        activity.offset = 0;
        activity.newsList.clear();
        activity.newsAdapter.notifyDataSetChanged();
        activity.submitSearch();
        activity.hideKeyboard(activity);
        return true;
    }
}
