/*
 * Weather screen. It shows current conditions from a Weather parcelable in the launching intent
 * and a forecast list filled either from /api/forecast or from a copy cached as setting 9.
 * refreshForecast picks the source. When SplashScreenActivity.connected is set, a missing cache or
 * one older than three hours triggers a fetch; otherwise the cache is parsed. When offline, the
 * cache is used if it exists. parseForecast refills the forecastItems list shared with the
 * WeatherAdapter, shows the last-update date in the Persian calendar and writes the raw response
 * back to setting 9. onCreate resolves the base URL from setting 13 before any request is made.
 */
package com.zalratec.bistbarg;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;
import com.zalratec.bistbarg.adapters.WeatherAdapter;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.JsonMapRequest;
import com.zalratec.bistbarg.app.TrackerType;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Setting;
import com.zalratec.bistbarg.model.Weather;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Scans the toolbar's direct children for a TextView whose text equals the action-bar title,
     * or the toolbar title as a fallback, and which has no id. Returns null when the title is
     * empty or no child matches.
     */
    private TextView findToolbarTitleView(
            AppCompatActivity activity, Toolbar toolbar) {
        ActionBar actionBar = activity.getSupportActionBar();
        CharSequence title = null;

        if (actionBar != null) {
            title = actionBar.getTitle();
        }

        // The toolbar's own title is used when the action bar has none or an empty one.
        if (TextUtils.isEmpty(title)) {
            title = toolbar.getTitle();
        }

        if (!TextUtils.isEmpty(title)) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);

                if (view != null && view instanceof TextView) {
                    TextView textview = (TextView) view;
                    CharSequence text = textview.getText();

                    if (!TextUtils.isEmpty(text) && title.equals(text) && textview.getId() == View.NO_ID) {
                        return textview;
                    }
                }
            }
        }

        return null;
    }

    private Typeface  typeface;
    ImageView backgroundImage;
    RelativeLayout weatherLayout;
    CircularProgressBar progressBar;
    TextView cityText;
    ImageView iconImage;
    TextView tempText;
    TextView descText;
    TextView dateText;
    ListView forecastList;
    /**
     * The adapter holds this same list instance; parseForecast clears and refills it in place, so
     * reassigning it would detach it from the adapter.
     */
    List forecastItems;
    WeatherAdapter adapter;

    /**
     * This default is kept when setting 13 is absent; a failed decryption replaces it with an
     * empty string.
     */
    private String baseUrl = "http://api.example";
    // Decrypts the domain, strips the 32-character padding on both sides and decrypts the inner value again.
    private String decryptBaseUrl(String Domain, int isHttps)
    {
        // This stays empty if any step throws, so loadServerUrl then stores an empty base URL.
        String FinalServer = "";
        CryptoHelper crypto = new CryptoHelper("YOUR_16_CHAR_KEY");
        try {
            String DecodeStep1 = new String(Base64.decode(crypto.decrypt(Domain),Base64.DEFAULT),"UTF-8");
            // For example, an 80-character first result keeps characters 32 to 47, a 16-character
            // body; anything under 64 characters throws and falls into the catch.
            String DecodeStep2 = new String(Base64.decode(DecodeStep1.substring(32, DecodeStep1.length() - 32),Base64.DEFAULT),"UTF-8");
            String DecodeStep3 = new String(crypto.decrypt(DecodeStep2),"UTF-8");
            Log.d("decryptDomain", DecodeStep3);
            // Any flag other than 1 yields plain http.
            if (isHttps == 1)
            {
                FinalServer = "https://" + DecodeStep3;
            }
            else
            {
                FinalServer = "http://" + DecodeStep3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FinalServer;
    }

    void showToast(int resourceId) {
        Toast.makeText(getApplicationContext(), resourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * Inserts when no row with this setting's id exists and updates otherwise, so the forecast
     * cache stays in the single row 9.
     */
    private void saveSetting(Setting setting) {
        NewsDatabase db = new NewsDatabase(getApplicationContext());
        if (db.getSettingById(setting.getId()) == null) {
            db.addSetting(setting);
        } else {
            db.updateSetting(setting);
        }
        db.close();
    }

    void parseForecast(JSONObject response) {
        // The list is cleared first so a refresh replaces the items rather than appending. If
        // parsing fails midway, the list keeps only the items added before the failure and the
        // adapter is not notified.
        forecastItems.clear();
        try {
            JSONObject forecastJson = response.getJSONObject("forecast");
            JSONArray weatherArray = forecastJson.getJSONArray("weather");
            for (int i = 0; i < weatherArray.length(); i++) {
                // Each entry needs the day, icon, temp and desc keys; a single missing key aborts
                // the whole parse through the catch below.
                JSONObject forecastItem = (JSONObject) weatherArray.get(i);
                Weather weather = new Weather();
                weather.setCountry(forecastItem.getString("day"));
                weather.setIcon(forecastItem.getString("icon"));
                weather.setTemperature(forecastItem.getString("temp"));
                // The desc value is stored through setWind, the same getter that
                // showWeatherDetails reads for its description text.
                weather.setWind(forecastItem.getString("desc"));
                forecastItems.add(weather);
            }
            ULocale locale = new ULocale("fa_IR@calendar=persian");
            Calendar dateTime = Calendar.getInstance(locale);
            // Appending three zeros turns seconds into milliseconds; for example, "1700000000"
            // becomes 1700000000000.
            dateTime.setTimeInMillis(Long.parseLong(forecastJson.getString("lastupdate") + "000"));
            // Setting the zone after the instant leaves the instant unchanged and only changes the
            // displayed fields.
            dateTime.setTimeZone(TimeZone.getDefault());
            DateFormat format = DateFormat.getDateInstance(DateFormat.FULL, locale);
            String time = format.format(dateTime);
            // The last five characters of the formatted date are dropped before the label text is
            // put in front.
            String dateText = getString(R.string.lastupdate) + " " + time.substring(0, time.length() - 5);
            this.dateText.setText(dateText);
            adapter.notifyDataSetChanged();
            // The layout is revealed only after every step above succeeds.
            weatherLayout.setVisibility(View.VISIBLE);
            // The whole response is cached, not only the forecast object, so isForecastExpired and
            // loadCachedForecast can read forecast.lastupdate from it.
            saveSetting(new Setting(9, "forecast", response.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshForecast() {
        // Both views are hidden first; fetchForecast shows the spinner when it sends a request.
        weatherLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // Connectivity is read from the static SplashScreenActivity.connected flag rather than
        // checked here.
        if (SplashScreenActivity.connected) {
            boolean isSendable = isForecastExpired();
            if (isSendable) {
                fetchForecast();
            } else {
                // isForecastExpired also returns false for unreadable cached JSON. In that case
                // this returns null and parseForecast's catch absorbs the failure.
                JSONObject cachedForecast = loadCachedForecast();
                parseForecast(cachedForecast);
            }
        } else {
            NewsDatabase db = new NewsDatabase(getApplicationContext());
            Setting s9 = db.getSettingById(9);
            db.close();
            if (s9 != null) {
                JSONObject cachedForecast = loadCachedForecast();
                parseForecast(cachedForecast);
            } else {
                // Offline with no cache, the layout still appears, holding only the current
                // conditions from the intent.
                weatherLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fetchForecast() {
        String url = baseUrl+"/api/forecast";
        weatherLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // This default city is used when no "city" preference is stored.
        String city = prefs.getString("city", "تهران");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city", city);
        JsonMapRequest jsonObjReq = new ForecastRequest(WeatherActivity.this,
                Request.Method.POST, url,
                params, new ForecastResponseListener(WeatherActivity.this),
                new ForecastErrorListener(WeatherActivity.this));
        // The first attempt waits 25000 ms. Volley's backoff adds 25000 × 1, so the single retry
        // waits 50000 ms, giving at most two attempts.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                1,
                1f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req_auth");
    }

    private void showWeatherDetails() {
        // A Weather parcelable under the "weather" extra is required; it supplies the city, icon,
        // temperature, description and background.
        Weather weather = getIntent().getParcelableExtra("weather");
        cityText.setText(weather.getCity());
        iconImage.setImageResource(weather.getWhiteIconResource());
        tempText.setText(weather.getTemperature() + "°");
        descText.setText(weather.getWind());
        backgroundImage.setImageResource(weather.getBackgroundResource());
    }

    /**
     * Returns true when no cache exists or when forecast.lastupdate is more than 10800000 ms
     * (three hours) in the past. Returns false for a fresh cache or unreadable JSON, so bad cached
     * data does not trigger a fetch on its own.
     */
    private boolean isForecastExpired() {
        NewsDatabase db = new NewsDatabase(getApplicationContext());
        Setting setting = db.getSettingById(9);
        db.close();
        if (setting == null) {
            Log.d("canSendSendRequest()", "true = setting is null");
            return true;
        }
        try {
            JSONObject forecastObj = new JSONObject(setting.getValue());
            JSONObject forecast = forecastObj.getJSONObject("forecast");
            long lastUpdate = Long.parseLong(forecast.getString("lastupdate") + "000");
            // For example, a lastupdate of 1700000000 becomes 1700000000000 ms, and requests
            // resume once the clock passes 1700010800000.
            if (System.currentTimeMillis() > (lastUpdate + 10800000)) {
                Log.d("canSendSendRequest()", "true = current > three houre late");
                return true;
            }
            Log.d("canSendSendRequest()", "false = current < three houre late");
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("canSendSendRequest()", "false = jsonexception");
        return false;
    }

    /**
     * Returns null when setting 9 is missing or its value is not valid JSON.
     */
    private JSONObject loadCachedForecast() {
        NewsDatabase db = new NewsDatabase(getApplicationContext());
        Setting setting = db.getSettingById(9);
        db.close();
        JSONObject forecastObj = null;
        if (setting != null) {
            try {
                forecastObj = new JSONObject(setting.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return forecastObj;
    }

    // Setting 13 holds the HTTPS flag as its first character, followed by the encrypted domain.
    private void loadServerUrl() {
        NewsDatabase db = new NewsDatabase(this);
        // When setting 13 is absent, baseUrl keeps its default.
        if (db.getSettingById(13) != null)
        {
            String RawData = db.getSettingById(13).getValue();
            // For example, a value "0abc" gives flag 0 (http) and domain "abc"; a non-digit first
            // character throws NumberFormatException.
            int isHttps = Integer.parseInt(String.valueOf(RawData.charAt(0)));
            String Domain = RawData.substring(1);
            baseUrl = decryptBaseUrl(Domain, isHttps);
        }
        db.close();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);

        // This runs before refreshForecast below, so any fetch builds its URL from the stored
        // server.
        loadServerUrl();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.actionbar_logo);
        toolbar.setTitle(R.string.title_activity_single_story);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        // The setTitle call above gives the toolbar a non-empty title, which the lookup needs in
        // order to find a matching child.
        findToolbarTitleView(this, toolbar).setTypeface(typeface);
        findToolbarTitleView(this, toolbar).setPadding(12, 15, 12, 0);

        // Devices on API 17 (JELLY_BEAN_MR1) or later, where right-to-left layout support exists,
        // use the rtl icon; older ones use the ltr icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toolbar.setNavigationIcon(R.drawable.ic_action_back_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_action_back_ltr);
        }

        toolbar.setNavigationOnClickListener(new WeatherCloseClickListener(this));

        backgroundImage = (ImageView) findViewById(R.id.ivWeatherBackground);
        weatherLayout = (RelativeLayout) findViewById(R.id.allWeatherViews);
        progressBar = (CircularProgressBar) findViewById(R.id.weatherProgress);
        cityText = (TextView) findViewById(R.id.tvWeatherCity);
        iconImage = (ImageView) findViewById(R.id.ivWeatherIcon);
        tempText = (TextView) findViewById(R.id.tvWeatherTemp);
        descText = (TextView) findViewById(R.id.tvWeatherDesc);
        dateText = (TextView) findViewById(R.id.tvWeatherDate);
        cityText.setTypeface(typeface);
        tempText.setTypeface(typeface);
        descText.setTypeface(typeface);
        dateText.setTypeface(typeface);

        forecastList = (ListView) findViewById(R.id.lvWeather);
        // The list is created before the adapter and passed to it, and parseForecast fills it
        // later.
        forecastItems = new ArrayList();
        adapter = new WeatherAdapter(WeatherActivity.this, forecastItems);
        forecastList.setAdapter(adapter);


        // Views and adapter must exist before refreshForecast, because it can parse cached data
        // into them immediately.
        weatherLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        showWeatherDetails();
        refreshForecast();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_weather, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_weather_refresh) {
            // The menu refresh skips the three-hour check and always sends a request.
            fetchForecast();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Track app opens.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
