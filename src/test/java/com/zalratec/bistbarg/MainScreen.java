package com.zalratec.bistbarg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.bistbarg.model.News;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The main screen as its tests use it: a guest's way in, the drawer, the news list on top. */
final class MainScreen {

    private MainScreen() {
    }

    /** A guest picks categories on the category screen; returns the main screen. */
    static Activity guest(String... categories) {
        Device.launch();
        Activity signIn = Device.next();
        // The guest link skips sign-in and opens the category screen.
        Device.click(signIn, R.id.tvSignInGuest);
        Activity category = Device.next();
        for (String name : categories) {
            Device.clickText(category, name);
        }
        shadowOf(category).clickMenuItem(R.id.action_subscribe);
        return Device.next();
    }

    /** Taps the drawer's row (a group or a category) that shows the title. */
    static void drawer(Activity story, String title) {
        ExpandableListView nav = story.findViewById(R.id.navExpandableListView);
        for (int i = 0; i < nav.getCount(); i++) {
            // Titles are matched against the flattened rows, so a category row is found only while
            // its group is expanded.
            if (title.equals(nav.getItemAtPosition(i))) {
                tap(nav, i);
                // Settles so the fragment switch and its first requests have run before the caller
                // checks.
                Device.settle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the drawer");
    }

    static void tap(AdapterView<?> list, int position) {
        // getChildAt takes an index among the views on screen, so the first visible position is
        // subtracted. A position off screen passes a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    /** The device loses its network: the active one is a mobile network that is not connected. */
    static void offline() {
        // A disconnected mobile network stays the active one, so there is a network but it is not
        // connected.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** A device that has no wifi at all. */
    static void withoutWifi() {
        // Removing the wifi entry means any lookup of a wifi network finds none.
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    static void onWifi() {
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static Fragment top(Activity story) {
        return ((AppCompatActivity) story).getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    static String title(Activity story) {
        return ((AppCompatActivity) story).getSupportActionBar().getTitle().toString();
    }

    /** The news list on top of the main screen. */
    static ListView list(Activity story) {
        return top(story).getView().findViewById(R.id.lvFragmentNewsList);
    }

    static List<News> rows(ListView list) {
        List<News> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Header, footer and other non-News rows are skipped, so indexes here can differ from
            // list positions.
            if (list.getItemAtPosition(i) instanceof News) {
                rows.add((News) list.getItemAtPosition(i));
            }
        }
        return rows;
    }

    static List<Integer> sids(ListView list) {
        List<Integer> sids = new ArrayList<>();
        for (News news : rows(list)) {
            sids.add(news.getSid());
        }
        return sids;
    }

    /** Opens the list row's story; returns the story screen. */
    static Activity open(ListView list, int position) {
        tap(list, position);
        return Device.next();
    }

    static String storyTitle(Activity singleStory) {
        return ((TextView) singleStory.findViewById(R.id.tvSingleStoryTitle)).getText().toString();
    }
}
