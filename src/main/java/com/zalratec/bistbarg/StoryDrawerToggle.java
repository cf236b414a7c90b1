/*
 * Drawer toggle that links the story screen's toolbar to its DrawerLayout through
 * ActionBarDrawerToggle; the open and close overrides add nothing beyond the base behaviour.
 */
package com.zalratec.bistbarg;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class StoryDrawerToggle extends ActionBarDrawerToggle {

    final StoryActivity activity;

    /**
     * host and activity come in as separate parameters; host, not activity, is what the base
     * toggle is bound to.
     */
    StoryDrawerToggle(StoryActivity activity, Activity host, DrawerLayout drawerLayout, Toolbar toolbar,
                      int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(host, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }
}
