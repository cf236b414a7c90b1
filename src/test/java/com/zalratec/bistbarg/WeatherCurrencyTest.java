package com.zalratec.bistbarg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The weather screen (from the home weather tile) and the currency screen (from the home ticker). */
public class WeatherCurrencyTest extends AppTest {

    /** A verified user of the city signs in and subscribes; returns the main screen. */
    private Activity home(String city) {
        // The user's stored city decides which city's forecast the weather screen asks for.
        backend.addUser(EMAIL, PASSWORD, true, NAME);
        backend.user(EMAIL).city = city;
        Activity category = signIn(EMAIL, PASSWORD);
        Device.clickText(category, Device.text(R.string.sporty));
        shadowOf(category).clickMenuItem(R.id.action_subscribe);
        return Device.next();
    }

    private Activity openWeather(Activity home) {
        GridView grid = home.findViewById(R.id.homeNormalGridView);
        Device.await(() -> grid.getChildCount() > 0);
        // Grid position 0 is the weather tile. It needs a child view before it can be clicked.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return Device.next();
    }

    private Activity openCurrency(Activity home) {
        ViewPager ticker = home.findViewById(R.id.homeCurrencyViewpager);
        Device.await(() -> ticker.getChildCount() > 0);
        // Clicking any page of the ticker opens the currency screen. The first child is simply the
        // one that exists once the pager has filled.
        ticker.getChildAt(0).performClick();
        return Device.next();
    }

    /** The tab at the position of the currency screen. */
    private static View tab(Activity currency, int position) {
        // FragmentPagerAdapter tags each page's fragment as "android:switcher:" plus the pager's
        // id and the position, which is how the tab is found without its adapter.
        Fragment tab = ((AppCompatActivity) currency).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerCurrency + ":" + position);
        return tab.getView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view in the row of the list. */
    private static String text(ListView list, int position, int id) {
        // Asking the adapter for a fresh row view reads a row's text even when the list has not
        // laid it out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Moves the "lastupdate" of the cached answer in the setting that many hours back. */
    private static void age(int id, String name, int hours) throws Exception {
        NewsDatabase db = new NewsDatabase(Device.app());
        Setting setting = db.getSettingById(id);
        JSONObject answer = new JSONObject(setting.getValue());
        // The timestamp is in seconds. For 2 hours it becomes now/1000 minus 7200, so the cached
        // answer looks two hours old.
        answer.getJSONObject(name).put("lastupdate", String.valueOf(System.currentTimeMillis() / 1000 - hours * 3600L));
        setting.setValue(answer.toString());
        db.updateSetting(setting);
        // The database helper is closed because this test opens its own.
        db.close();
    }

    @Test
    public void tileOpensTheWeatherWithTheForecastOfTheUsersCity() {
        Activity weather = openWeather(home("مشهد"));
        View content = weather.findViewById(R.id.allWeatherViews);
        View spinner = weather.findViewById(R.id.weatherProgress);
        // The content view stays hidden while loading, so its becoming visible marks the forecast
        // as arrived.
        Device.await(content::isShown);

        // the current weather the tile carried, and the five days of Mashhad from the backend
        assertEquals("مشهد", text(weather, R.id.tvWeatherCity));
        assertEquals("17°", text(weather, R.id.tvWeatherTemp));
        assertEquals("کمی ابری", text(weather, R.id.tvWeatherDesc));
        ListView forecast = weather.findViewById(R.id.lvWeather);
        assertEquals(5, forecast.getAdapter().getCount());
        assertEquals("19°", text(forecast, 0, R.id.tvWeatherItemTemp));
        assertEquals("بارانی", text(forecast, 2, R.id.tvWeatherItemDesc));
        String date = text(weather, R.id.tvWeatherDate);
        for (String field : new String[]{"EEEE", "MMMM"}) { // today's Persian weekday and month
            String part = new SimpleDateFormat(field, new ULocale("fa@calendar=persian")).format(new Date());
            // The update line must begin with the lastupdate label and contain today's Persian
            // weekday and month, whatever day the test runs.
            assertTrue(date, date.startsWith(Device.text(R.string.lastupdate)) && date.contains(part));
        }
        // The fetched forecast is cached in setting 9, which the cache tests age below.
        assertTrue(new NewsDatabase(weather).getSettingById(9).getValue().contains("بارانی"));

        shadowOf(weather).clickMenuItem(R.id.action_weather_refresh);
        // The spinner is visible right after the refresh is asked for, and the test then waits for
        // it to give way to the content.
        assertTrue(spinner.isShown());
        Device.await(() -> content.isShown() && !spinner.isShown());
        assertEquals(5, forecast.getAdapter().getCount());
    }

    @Test
    public void forecastIsReadFromTheCacheForThreeHoursAndOffline() throws Exception {
        Activity weather = openWeather(home("مشهد"));
        Device.await(weather.findViewById(R.id.allWeatherViews)::isShown);
        backend.stop();
        // The toast count is taken now, so later waits react only to toasts caused after the
        // backend stopped.
        int toasts = ShadowToast.shownToastCount();

        age(9, "forecast", 2);
        Activity fresh = Device.start(weather.getIntent());
        // At 2 hours old the cache is still used. Five days show even though the backend is down,
        // with no waiting.
        assertEquals(5, ((ListView) fresh.findViewById(R.id.lvWeather)).getAdapter().getCount());

        age(9, "forecast", 4);
        Activity stale = Device.start(weather.getIntent());
        // At 4 hours old, past three hours, the screen refetches. The fetch fails with an error
        // toast and an empty list under visible content.
        Device.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(Device.text(R.string.error_communicating), Device.toast());
        assertTrue(stale.findViewById(R.id.allWeatherViews).isShown());
        assertEquals(0, ((ListView) stale.findViewById(R.id.lvWeather)).getAdapter().getCount());

        // Without a connection, the screen reads the 4-hour-old cache again instead of trying the
        // backend.
        SplashScreenActivity.connected = false;
        Activity offline = Device.start(weather.getIntent());
        assertEquals(5, ((ListView) offline.findViewById(R.id.lvWeather)).getAdapter().getCount());
    }

    @Test
    public void tickerPageOpensGoldAndCurrencyTabs() {
        Activity currency = openCurrency(home("تهران"));
        View gold = tab(currency, 0), currencies = tab(currency, 1);
        Device.await(() -> gold.findViewById(R.id.rlFragmentCurrency).isShown()
                || currencies.findViewById(R.id.rlFragmentCurrency).isShown());

        ViewPager pager = currency.findViewById(R.id.pagerCurrency);
        // The currency screen opens on tab 1, the currencies. Gold is tab 0.
        assertEquals(1, pager.getCurrentItem());
        ListView list = currencies.findViewById(R.id.lvFragmentCurrency);
        // The currency tab lists 6 rows and the gold tab lists 9, read through their adapters.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("دلار آمریکا", text(list, 0, R.id.tvCurrencyItemName));
        ListView goldList = gold.findViewById(R.id.lvFragmentCurrency);
        assertEquals(9, goldList.getAdapter().getCount());
        assertEquals("سکه گرمی", text(goldList, 8, R.id.tvCurrencyItemName));

        View spinner = currencies.findViewById(R.id.currencyFragmentProgress);
        shadowOf(currency).clickMenuItem(R.id.action_currency_refresh);
        assertTrue(spinner.isShown());
        // Refreshing while the currency tab is shown reloads that tab only.
        Device.await(() -> currencies.findViewById(R.id.rlFragmentCurrency).isShown() && !spinner.isShown());

        // the refresh fetches the tab in view
        Device.clickText(currency, "طلا و سکه");
        View goldSpinner = gold.findViewById(R.id.currencyFragmentProgress);
        shadowOf(currency).clickMenuItem(R.id.action_currency_refresh);
        // After switching to the gold tab, refreshing shows only the gold spinner, so the other
        // tab is not fetched.
        assertTrue(goldSpinner.isShown() && !spinner.isShown());
        Device.await(() -> !goldSpinner.isShown());
    }

    @Test
    public void currenciesAreReadFromTheCacheForThreeHoursAndOffline() throws Exception {
        Activity currency = openCurrency(home("تهران"));
        backend.stop();
        int toasts = ShadowToast.shownToastCount();

        age(10, "currency", 2);
        ListView fresh = tab(Device.start(currency.getIntent()), 1).findViewById(R.id.lvFragmentCurrency);
        // A 2-hour-old currency cache is used as is, giving 6 rows with the backend down.
        assertEquals(6, fresh.getAdapter().getCount());

        age(10, "currency", 4);
        View stale = tab(Device.start(currency.getIntent()), 1);
        // At 4 hours each tab fetches on its own and fails, so two error toasts follow the
        // baseline.
        Device.await(() -> ShadowToast.shownToastCount() == toasts + 2); // both tabs asked
        assertEquals(Device.text(R.string.error_communicating), Device.toast());
        assertTrue(stale.findViewById(R.id.rlFragmentCurrency).isShown());
        // After the failure the tab's content is shown and its spinner hidden, not left loading.
        assertFalse(stale.findViewById(R.id.currencyFragmentProgress).isShown());

        SplashScreenActivity.connected = false;
        ListView offline = tab(Device.start(currency.getIntent()), 1).findViewById(R.id.lvFragmentCurrency);
        // Without a connection, the stale currency cache fills the tab with its 6 rows.
        assertEquals(6, offline.getAdapter().getCount());
    }
}
