/*
 * Refreshes the news list from the network when connected, and loads the cached news otherwise.
 * The connectivity check is repeated on each run.
 */
package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.SplashScreenActivity;

class RefreshRunnable implements Runnable {

    final NewsListFragment fragment;

    RefreshRunnable(NewsListFragment mainScreen) {
        fragment = mainScreen;
    }

    @Override
    public void run() {
        if(SplashScreenActivity.connected)
            fragment.refreshNews();
        else
            fragment.loadCachedNews();
    }
}
