/*
 * Group-click handler for the navigation drawer: it adjusts the list height, then groups 0, 1, 3,
 * 4 and 5 push a NewsListFragment titled by the group, and group 6 opens SettingActivity.
 */
package com.zalratec.bistbarg;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalratec.bistbarg.fragments.NewsListFragment;

class StoryGroupClickListener implements ExpandableListView.OnGroupClickListener {

    final StoryActivity activity;

    StoryGroupClickListener(StoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                long id) {
        // Runs for every group before any branch, including group 2, whose children
        // StoryChildClickListener handles.
        activity.setExpandableListHeight(parent, groupPosition);
        if (groupPosition == 0 || groupPosition == 1 || groupPosition == 3 ||
                groupPosition == 4 || groupPosition == 5) {

            // Group 3 needs isUserSigned to be true; otherwise a toast is shown and no fragment is
            // pushed.
            if (groupPosition == 3 && !activity.isUserSigned()) {
                activity.showToast(R.string.login_for_action);
            } else {
                NewsListFragment fragment = NewsListFragment.newInstance
                        (activity.navAdapter.getGroupTitle(groupPosition), groupPosition, -1);
                android.support.v4.app.FragmentTransaction fragmentTransaction =
                        activity.getSupportFragmentManager().beginTransaction();
                // Added over the current fragment and put on the back stack, so back pops it off
                // again.
                fragmentTransaction.add(R.id.main_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                activity.drawerLayout.closeDrawers();
            }
        } else if (groupPosition == 6) {
            Intent intent = new Intent(activity, SettingActivity.class);
            activity.startActivity(intent);
        }
        // Returning false keeps the list's default handling, so the group still expands or
        // collapses.
        return false;
    }
}
