/*
 * Exercises the drawer's news lists from end to end: latest, popular, one category, today,
 * bookmarks and recently read. A list loads a page of 20 and grows to 27 when the user selects its
 * last row; refresh brings it back to the first page. Offline, or after a failed request, the
 * lists fall back to news stored by earlier loads. The wifi-only preference holds requests back on
 * mobile data and shows a toast.
 */
package com.zalratec.bistbarg;

import static com.zalratec.bistbarg.MainScreen.drawer;
import static com.zalratec.bistbarg.MainScreen.list;
import static com.zalratec.bistbarg.MainScreen.rows;
import static com.zalratec.bistbarg.MainScreen.sids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import com.zalratec.bistbarg.model.FeedItem;
import com.zalratec.bistbarg.model.News;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class NewsListTest extends AppTest {

    @Test
    public void latestOfTheSubscribedCategoriesPagesRefreshesAndOpensAStory() {
        Activity story = signedIn(Device.text(R.string.political), Device.text(R.string.sporty),
                Device.text(R.string.economic), Device.text(R.string.society));
        drawer(story, Device.text(R.string.nav_last_news));
        ListView list = list(story);
        // The first page holds 20 rows from categories 1 to 4, the four this user subscribed to.
        Device.await(() -> list.getCount() == 20);
        List<News> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Each row must be in a subscribed category and must not be newer than the row above
            // it.
            assertTrue(rows.get(i).getCategory() <= 4);
            assertTrue(i == 0 || rows.get(i - 1).getPubtime().compareTo(rows.get(i).getPubtime()) >= 0);
        }

        // Selecting the last row stands in for scrolling to the end, which asks for the next page.
        // Ending at 27 distinct sids means 7 new rows were added without repeating the first 20.
        list.setSelection(list.getCount() - 1);
        Device.await(() -> rows(list).size() == 27);
        assertEquals(27, new HashSet<>(sids(list)).size());

        // Refresh reloads only the first page, so the list shrinks back to 20 and still starts
        // with the same newest story.
        shadowOf(story).clickMenuItem(R.id.action_news_refresh);
        Device.await(() -> rows(list).size() == 20);
        assertEquals(rows.get(0).getSid(), rows(list).get(0).getSid());

        // The story opened from position 2 is checked by its title against the third row read
        // earlier.
        Activity single = MainScreen.open(list, 2);
        assertTrue(single instanceof SingleStoryActivity);
        assertEquals(rows.get(2).getTitle(), MainScreen.storyTitle(single));
    }

    @Test
    public void aGuestGetsEachNewsOnceFromTheNewsList() {
        Activity story = MainScreen.guest(Device.text(R.string.sporty));
        drawer(story, Device.text(R.string.nav_last_news));
        ListView list = list(story);
        // A guest subscribed to one category gets 7 news, fewer than a full page.
        Device.await(() -> list.getCount() == 7);
        list.setSelection(list.getCount() - 1);
        Device.settle();

        assertEquals(7, list.getCount());
        assertEquals(7, new HashSet<>(sids(list)).size());
        // the page was asked for once, and nothing past the end of the news
        assertEquals(1, ShadowLog.getLogsForTag("sendNewsRequest()").size());
        for (News news : rows(list)) {
            assertEquals(2, news.getCategory());
        }
    }

    @Test
    public void popularOneCategoryAndTodayShowTheirNews() {
        Activity story = MainScreen.guest(Device.text(R.string.sporty), Device.text(R.string.economic));
        drawer(story, Device.text(R.string.nav_hot_news));
        ListView popular = list(story);
        Device.await(() -> rows(popular).size() == 20);
        List<News> rows = rows(popular);
        for (int i = 1; i < rows.size(); i++) {
            // Popular rows are ordered by view count, highest first.
            assertTrue(rows.get(i - 1).getView() >= rows.get(i).getView());
        }
        story.onBackPressed();

        // The category group is tapped first to expand it, so that the economic row becomes a
        // drawer row.
        drawer(story, Device.text(R.string.nav_category));
        drawer(story, Device.text(R.string.economic));
        ListView economic = list(story);
        Device.await(() -> economic.getCount() == 7);
        assertEquals(Device.text(R.string.newsha) + " " + Device.text(R.string.economic), MainScreen.title(story));
        for (News news : rows(economic)) {
            assertEquals(3, news.getCategory());
        }
        story.onBackPressed();

        drawer(story, Device.text(R.string.nav_today_news));
        ListView today = list(story);
        // The today list has finished loading once its footer is gone.
        Device.await(() -> today.getFooterViewsCount() == 0);
        // Midnight today in the default time zone; milliseconds are left unset, which is what the
        // one second margin below allows for.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        for (News news : rows(today)) {
            assertTrue(Long.parseLong(news.getPubtime()) >= midnight.getTimeInMillis() - 1000);
        }
    }

    @Test
    public void bookmarksAndRecentlyReadShowTheStoryTheUserMarkedAndRead() {
        Activity story = signedIn(Device.text(R.string.sporty));
        drawer(story, Device.text(R.string.nav_last_news));
        ListView latest = list(story);
        Device.await(() -> latest.getCount() == 7);
        // Row 1 is the story read and bookmarked here, so it must be the only entry in both the
        // bookmarks list and the recently read list.
        News read = rows(latest).get(1);
        Activity single = MainScreen.open(latest, 1);
        Device.click(single, R.id.ibSingleStoryBookmark);
        // Waiting until the backend holds the bookmark ensures the bookmarks list can find it.
        Device.await(() -> backend.bookmarks(EMAIL).contains(read.getSid()));
        // finish closes the story screen, and back pops the latest list off the home fragment.
        single.finish();
        story.onBackPressed();

        drawer(story, Device.text(R.string.nav_faved_news));
        ListView bookmarks = list(story);
        Device.await(() -> bookmarks.getCount() == 1);
        assertEquals(read.getSid(), rows(bookmarks).get(0).getSid());
        story.onBackPressed();

        drawer(story, Device.text(R.string.nav_recently_readed));
        // Recently read is checked without waiting, so its row must already be there once the
        // drawer tap has settled.
        assertEquals(Collections.singletonList(read.getSid()), sids(list(story)));
    }

    @Test
    public void offlineTheListsComeFromTheStoredNews() {
        Activity story = signedIn(Device.text(R.string.political), Device.text(R.string.sporty),
                Device.text(R.string.economic), Device.text(R.string.society));
        drawer(story, Device.text(R.string.nav_last_news));
        // Two pages are loaded online so the offline run has 27 stored news to page through.
        Device.await(() -> list(story).getCount() == 20);
        list(story).setSelection(19);
        Device.await(() -> list(story).getCount() == 27);
        List<Integer> latest = sids(list(story));

        backend.stop();
        MainScreen.offline();
        Device.launch();
        Activity offline = Device.next();
        // Old toasts are cleared so the null check below sees only toasts from the offline lists.
        ShadowToast.reset();
        drawer(offline, Device.text(R.string.nav_last_news));
        // Offline, the first page is the first 20 in the same order, and selecting the last row
        // adds the other 7 from storage.
        assertEquals(latest.subList(0, 20), sids(list(offline)));
        list(offline).setSelection(19);
        Device.settle();
        assertEquals(latest, sids(list(offline)));
        // No error toast is shown, because the stored news are enough offline.
        assertNull(Device.toast());
        offline.onBackPressed();
        drawer(offline, Device.text(R.string.nav_category));
        drawer(offline, Device.text(R.string.sporty));
        // Offline, a category list shows the 7 stored news of that category.
        assertEquals(7, list(offline).getCount());
        for (News news : rows(list(offline))) {
            assertEquals(2, news.getCategory());
        }
    }

    @Test
    public void aFailedRequestShowsTheErrorAndTheStoredNews() {
        Activity story = signedIn(Device.text(R.string.sporty));
        GridView home = story.findViewById(R.id.homeNormalGridView);
        // Loading home first stores its five news tiles, which the latest list then falls back to
        // after its request fails.
        Device.await(() -> home.getCount() == 6);
        backend.stop();

        drawer(story, Device.text(R.string.nav_last_news));
        Device.await(() -> Device.text(R.string.error_communicating).equals(Device.toast()));
        assertEquals(5, list(story).getCount());
        for (int i = 0; i < 5; i++) {
            // Grid positions 1 to 5 are the news tiles after the weather tile at 0, and the list
            // must show them in that order.
            assertEquals(((FeedItem) home.getItemAtPosition(i + 1)).getNews().getSid(), sids(list(story)).get(i).intValue());
        }
        story.onBackPressed();
        // The reset makes the next wait need a new toast, not the one already shown.
        ShadowToast.reset();

        drawer(story, Device.text(R.string.nav_hot_news));
        Device.await(() -> Device.text(R.string.error_communicating).equals(Device.toast()));
    }

    @Test
    public void syncOnlyOnWifiSendsNothingOnMobileData() {
        Activity story = signedIn(Device.text(R.string.sporty));
        // The device has no wifi, and the preference below asks for sync only on wifi.
        MainScreen.withoutWifi();
        // as the settings screen stores it
        PreferenceManager.getDefaultSharedPreferences(story).edit().putBoolean("syncOnlyWifi", true).commit();
        drawer(story, Device.text(R.string.nav_last_news));
        Device.settle();
        // Nothing is fetched: the list stays empty and a toast tells why.
        assertEquals(Device.text(R.string.sync_only_wifi), Device.toast());
        assertEquals(0, list(story).getCount());
        story.onBackPressed();

        // Once wifi is connected, the same list loads the 7 sporty news.
        MainScreen.onWifi();
        drawer(story, Device.text(R.string.nav_last_news));
        Device.await(() -> list(story).getCount() == 7);
    }
}
