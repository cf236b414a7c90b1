/*
 * Scrolls HomeFragment's ScrollView to the top; onCreateView posts it so it runs after layout.
 */
package com.zalratec.bistbarg.fragments;

import android.widget.ScrollView;

class ScrollToTopRunnable implements Runnable {

    final HomeFragment homeFragment;

    ScrollToTopRunnable(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void run() {
        homeFragment.scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
