/*
 * Covers the home fragment's grid and currency ticker. Online, the ticker shows six rates and the
 * grid shows a weather tile first and five news tiles of the subscribed category; tapping a tile
 * opens a story or the weather screen. Offline, a relaunch must rebuild the same tiles in the same
 * order from what the first run stored. The refresh menu item reloads the weather for the city in
 * preferences, or shows a communication error toast once the backend stops.
 */
package com.zalratec.bistbarg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.FeedItem;
import com.zalratec.bistbarg.ui.AutoScrollViewPager.AutoScrollViewPager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheRatesTheWeatherAndTheSubscribedNewsAndOpensThem() {
        Activity story = signedIn(Device.text(R.string.sporty));
        AutoScrollViewPager ticker = story.findViewById(R.id.homeCurrencyViewpager);
        GridView grid = story.findViewById(R.id.homeNormalGridView);
        // Waits for both the grid and the ticker, since either may still be empty after the other
        // has filled.
        Device.await(() -> grid.getCount() == 6 && ticker.getAdapter().getCount() == 6);

        // screen() joins visible texts with a newline and two spaces, so this checks that the
        // label and its rate sit in adjacent text views.
        assertTrue(Device.screen(story).contains("دلار آمریکا\n  584,200"));
        // The ticker moves on as the looper's clock runs, so reaching page 1 shows that it scrolls
        // by itself.
        Device.await(() -> ticker.getCurrentItem() == 1);
        FeedItem weather = (FeedItem) grid.getItemAtPosition(0);
        // Type 1 marks the weather tile; every other tile carries a news item.
        assertEquals(1, weather.getType());
        assertEquals(Device.text(R.string.tehran), weather.getWeather().getCity());
        assertEquals("22", weather.getWeather().getTemperature());
        for (int i = 1; i < 6; i++) {
            // Category 2 is the sporty category this user subscribed to.
            assertEquals(2, ((FeedItem) grid.getItemAtPosition(i)).getNews().getCategory());
        }
        NewsDatabase db = new NewsDatabase(story);
        // Settings 7 and 10 must be stored once home has loaded.
        assertNotNull(db.getSettingById(7));
        assertNotNull(db.getSettingById(10));

        // Position 3 is a news tile and opens its story; position 0 is the weather tile and opens
        // WeatherActivity instead.
        MainScreen.tap(grid, 3);
        Activity single = Device.next();
        assertEquals(((FeedItem) grid.getItemAtPosition(3)).getNews().getTitle(), MainScreen.storyTitle(single));
        MainScreen.tap(grid, 0);
        assertTrue(Device.next() instanceof WeatherActivity);
    }

    @Test
    public void offlineTheHomeIsBuiltFromTheCache() {
        Activity story = signedIn(Device.text(R.string.sporty));
        GridView grid = story.findViewById(R.id.homeNormalGridView);
        Device.await(() -> grid.getCount() == 6);
        List<String> tiles = tiles(grid);

        // Stopping the backend and reporting a disconnected network leave the relaunch only stored
        // data.
        backend.stop();
        MainScreen.offline();
        Device.launch();
        Activity offline = Device.next();

        GridView cached = offline.findViewById(R.id.homeNormalGridView);
        // The same cities and titles in the same order show that the cache keeps the grid's order.
        assertEquals(tiles, tiles(cached));
        assertEquals(6, ((AutoScrollViewPager) offline.findViewById(R.id.homeCurrencyViewpager)).getAdapter().getCount());
    }

    @Test
    public void refreshReloadsTheWeatherAndTheRatesOrTellsOfAFailure() {
        Activity story = signedIn(Device.text(R.string.sporty));
        AutoScrollViewPager ticker = story.findViewById(R.id.homeCurrencyViewpager);
        GridView grid = story.findViewById(R.id.homeNormalGridView);
        Device.await(() -> grid.getCount() == 6 && ticker.getAdapter().getCount() == 6);
        // the city as the settings screen stores it
        PreferenceManager.getDefaultSharedPreferences(story).edit().putString("city", "مشهد").commit();

        shadowOf(story).clickMenuItem(R.id.action_news_refresh);
        // Refresh empties the ticker at once, before new rates arrive, so a count of 0 right after
        // the click shows that the reload began.
        assertEquals(0, ticker.getAdapter().getCount());
        Device.await(() -> grid.getCount() == 6 && ticker.getAdapter().getCount() == 6);
        // The weather tile now names the city from preferences instead of the one it showed
        // before.
        assertEquals("مشهد", ((FeedItem) grid.getItemAtPosition(0)).getWeather().getCity());

        backend.stop();
        shadowOf(story).clickMenuItem(R.id.action_news_refresh);
        Device.await(() -> Device.text(R.string.error_communicating).equals(Device.toast()));
    }

    /**
     * Builds a comparable list of tiles: the city for a weather tile and the title for a news
     * tile.
     */
    private static List<String> tiles(GridView grid) {
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            FeedItem item = (FeedItem) grid.getItemAtPosition(i);
            tiles.add(item.getType() == 1 ? item.getWeather().getCity() : item.getNews().getTitle());
        }
        return tiles;
    }
}
