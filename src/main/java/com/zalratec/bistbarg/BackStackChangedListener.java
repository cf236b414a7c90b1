package com.zalratec.bistbarg;

/**
 * Runs whenever the fragment back stack changes, and calls onResume() on the fragment in main_frame.
 */
class BackStackChangedListener implements android.support.v4.app.FragmentManager.OnBackStackChangedListener {

    final StoryActivity activity;

    BackStackChangedListener(StoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        if (fm != null) {
            // Throws if main_frame holds no fragment, for example once the back stack is empty.
            fm.findFragmentById(R.id.main_frame).onResume();
        }
    }
}
