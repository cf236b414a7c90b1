package com.zalratec.bistbarg.app;

/**
 * The Google Analytics trackers the app uses.
 */
public enum TrackerType {
    /**
     * AppController.getTracker returns the same tracker whatever value is passed.
     */
    APP_TRACKER
}
