package com.zalratec.bistbarg;

/**
 * Runs whenever the fragment back stack changes, and calls k() on the fragment in main_frame.
 */
class BackStackChangedListener implements android.support.v4.app.u {

    final StoryActivity activity;

    BackStackChangedListener(StoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        android.support.v4.app.t fm = activity.f();
        if (fm != null) {
            // Throws if main_frame holds no fragment, for example once the back stack is empty.
            fm.a(R.id.main_frame).k();
        }
    }
}
