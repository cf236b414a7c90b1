/*
 * Click handler for the story action button: logged-out users get a toast; otherwise the story's
 * bookmark flag chooses between sending a bookmark for 0 and an unbookmark for 1.
 */
package com.zalratec.bistbarg;

import android.view.View;

class StoryActionClickListener implements View.OnClickListener {

    final SingleStoryActivity activity;

    StoryActionClickListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isLoggedIn()) {
            activity.showToast(R.string.login_for_action);
        } else {
            // A flag value other than 0 or 1 leads to no request.
            if (activity.story.getBookmark() == 0)
                activity.sendBookmark(activity.story.getId());
            else if (activity.story.getBookmark() == 1)
                activity.sendUnbookmark(activity.story.getId());
        }
    }
}
