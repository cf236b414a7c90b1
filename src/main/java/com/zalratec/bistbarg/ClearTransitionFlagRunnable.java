package com.zalratec.bistbarg;

/**
 * Clears the StoryActivity backPressedOnce flag whenever this runnable is run.
 */
class ClearTransitionFlagRunnable implements Runnable {

    final StoryActivity activity;

    ClearTransitionFlagRunnable(StoryActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.backPressedOnce = false;
    }
}
