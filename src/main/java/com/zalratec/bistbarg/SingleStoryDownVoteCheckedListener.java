/*
 * Check-change handler for the dislike button: a logged-out user gets a toast and the button is
 * unchecked.
 */
package com.zalratec.bistbarg;

import android.widget.CompoundButton;

class SingleStoryDownVoteCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SingleStoryActivity activity;

    SingleStoryDownVoteCheckedListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!activity.isLoggedIn()) {
            activity.showToast(R.string.login_for_action);
            activity.dislikeButton.setChecked(false);
        } else if (isChecked) {
            // Only checking sends a vote, here -1; unchecking while logged in sends no request.
            activity.sendLike(activity.story.getId(), -1);
        }

    }
}
