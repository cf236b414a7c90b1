/*
 * Child-click handler for the navigation drawer list: only children of group 2 act, looking up the
 * category by its shown name and pushing a NewsListFragment for it.
 */
package com.zalratec.bistbarg;

import android.view.View;
import android.widget.ExpandableListView;

import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.fragments.NewsListFragment;
import com.zalratec.bistbarg.model.Category;

class StoryChildClickListener implements ExpandableListView.OnChildClickListener {

    final StoryActivity activity;

    StoryChildClickListener(StoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Children of every other group skip this block and just return false.
        if (groupPosition == 2) {
            String name = activity.navAdapter.getChildName(groupPosition, childPosition);
            NewsDatabase db = new NewsDatabase(activity.getApplicationContext());
            // The name shown in the adapter is the key used to look up the category's id in the
            // database.
            Category category = db.getCategoryByName(name);
            db.close();
            NewsListFragment detailFragment = NewsListFragment.newInstance
                    (category.getName(), groupPosition, category.getId());
            android.support.v4.app.FragmentTransaction fragmentTransaction =
                    activity.getSupportFragmentManager().beginTransaction();
            // add stacks the new fragment over the current one in main_frame rather than replacing
            // it, and addToBackStack lets back pop it off again.
            fragmentTransaction.add(R.id.main_frame, detailFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            activity.drawerLayout.closeDrawers();
        }
        // Returning false reports the click as not handled by this listener.
        return false;
    }
}
