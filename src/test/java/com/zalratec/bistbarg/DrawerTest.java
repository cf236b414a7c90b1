/*
 * Drives the main screen's navigation drawer as a user does, through MainScreen's helpers that
 * find a row by its shown text, tap it and let the looper settle. The first test checks the
 * drawer's rows in order, then checks that each list group pushes a titled news list over the home
 * fragment and that back returns to home. It also checks that back at the root must be pressed
 * twice to finish. The second test checks that a guest's tap on bookmarks is refused with a toast
 * and leaves home on top.
 */
package com.zalratec.bistbarg;

import static com.zalratec.bistbarg.MainScreen.drawer;
import static com.zalratec.bistbarg.MainScreen.title;
import static com.zalratec.bistbarg.MainScreen.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalratec.bistbarg.fragments.HomeFragment;
import com.zalratec.bistbarg.fragments.NewsListFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerTest extends AppTest {

    @Test
    public void eachGroupOpensItsListOrScreenAndBackLeavesAtTheRoot() {
        Activity story = signedIn(Device.text(R.string.sporty), Device.text(R.string.economic));
        assertEquals(NAME, ((TextView) story.findViewById(R.id.tvNavigationDrawerUserName)).getText().toString());
        drawer(story, Device.text(R.string.nav_category));
        // The two subscribed categories appear right after the category group because the tap
        // above expanded it; the other groups have no child rows here.
        assertEquals(Arrays.asList(R.string.nav_last_news, R.string.nav_hot_news, R.string.nav_category, R.string.sporty,
                R.string.economic, R.string.nav_faved_news, R.string.nav_recently_readed, R.string.nav_today_news,
                R.string.nav_settings).stream().map(Device::text).collect(java.util.stream.Collectors.toList()), rows(story));

        // Each of these groups opens a NewsListFragment titled after the group. Categories and
        // settings are checked apart: a category gets a composed title, and settings opens an
        // activity.
        for (int group : new int[]{R.string.nav_last_news, R.string.nav_hot_news, R.string.nav_faved_news,
                R.string.nav_recently_readed, R.string.nav_today_news}) {
            drawer(story, Device.text(group));
            assertTrue(top(story) instanceof NewsListFragment);
            assertEquals(Device.text(group), title(story));
            story.onBackPressed();
            assertTrue(top(story) instanceof HomeFragment);
            assertEquals(Device.text(R.string.bistbarg), title(story));
        }
        drawer(story, Device.text(R.string.sporty));
        // A category list's title joins the newsha string and the category name with one space.
        assertEquals(Device.text(R.string.newsha) + " " + Device.text(R.string.sporty), title(story));
        story.onBackPressed();
        drawer(story, Device.text(R.string.nav_settings));
        // Settings is an activity, not a fragment, so it is reached through the next started
        // intent rather than through top().
        assertTrue(Device.next() instanceof SettingActivity);

        // The first back press at the root only shows a toast and keeps the activity; the second
        // press finishes it.
        story.onBackPressed();
        assertEquals(Device.text(R.string.doube_back), Device.toast());
        assertFalse(story.isFinishing());
        story.onBackPressed();
        assertTrue(story.isFinishing());
    }

    @Test
    public void aGuestIsAskedToSignInForBookmarks() {
        Activity story = MainScreen.guest(Device.text(R.string.sporty));
        assertEquals(Device.text(R.string.guest), ((TextView) story.findViewById(R.id.tvNavigationDrawerUserName)).getText().toString());

        drawer(story, Device.text(R.string.nav_faved_news));

        assertEquals(Device.text(R.string.login_for_action), Device.toast());
        assertTrue(top(story) instanceof HomeFragment);
    }

    /**
     * Reads rows by position in the flattened visible list, so the children of a collapsed group
     * are not counted.
     */
    private static List<String> rows(Activity story) {
        ExpandableListView nav = story.findViewById(R.id.navExpandableListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < nav.getCount(); i++) {
            rows.add((String) nav.getItemAtPosition(i));
        }
        return rows;
    }
}
