/*
 * Runnable that resets the story screen's backPressedOnce flag to false whenever it runs.
 */
package com.zalratec.bistbarg;

class ClearBackPressedFlagRunnable implements Runnable {

    final StoryActivity activity;

    ClearBackPressedFlagRunnable(StoryActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.backPressedOnce = false;
    }
}
