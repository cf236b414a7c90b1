/*
 * Shows the home screen: a news grid headed by a weather card, and an auto-scrolling currency
 * strip. onCreate first resolves the API base URL from setting 13. onCreateView then wires
 * adapters over the item lists and calls loadHome, which either queues Volley requests or reads
 * the cached JSON in settings 7 and 10. Response listeners hide the progress bars and pass the
 * JSON to parseHomeJson or parseCurrencyJson. These rebuild the lists, notify the adapters and
 * store the JSON as the new cache. Cached currency is reused until its server timestamp is three
 * hours old, but the refresh menu action requests it regardless.
 */
package com.zalratec.bistbarg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.SearchActivity;
import com.zalratec.bistbarg.SplashScreenActivity;
import com.zalratec.bistbarg.StoryActivity;
import com.zalratec.bistbarg.adapters.CurrencyPagerAdapter;
import com.zalratec.bistbarg.adapters.NewsGridAdapter;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.JsonMapRequest;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.CurrencyItem;
import com.zalratec.bistbarg.model.FeedItem;
import com.zalratec.bistbarg.model.News;
import com.zalratec.bistbarg.model.Setting;
import com.zalratec.bistbarg.model.Weather;
import com.zalratec.bistbarg.ui.AutoScrollViewPager.AutoScrollViewPager;
import com.zalratec.bistbarg.util.ExpandableHeightGridView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Package-visible so the Volley listeners can hide them when a request ends. onCreateView
     * hides both, and each request method shows its own.
     */
    CircularProgressBar homeProgress;
    CircularProgressBar currencyProgress;

    private ExpandableHeightGridView normalGridView;
    /**
     * Feed items for the grid. parseHomeJson puts the weather entry (type 1) first, then one type
     * 0 entry per news item.
     */
    private List<FeedItem> homeItems;
    /**
     * Only currencies whose group is "1" are added here.
     */
    private List<CurrencyItem> currencyItems;
    NewsGridAdapter newsAdapter;
    private CurrencyPagerAdapter currencyAdapter;

    ScrollView scrollView;
    /**
     * Default base URL. onCreate replaces it through loadApiDomain when setting 13 exists, and
     * parseHomeJson prefixes image paths with it.
     */
    private String apiBaseUrl = "http://api.newsreader.example";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.homeScrollView);
        // Posting defers the scroll to the top until the view has been attached and laid out.
        scrollView.post(new ScrollToTopRunnable(this));

        // Hide progress bar
        homeProgress = (CircularProgressBar) rootView.findViewById(R.id.homeProgress);
        currencyProgress = (CircularProgressBar) rootView.findViewById(R.id.homeCurrencyProgress);

        homeProgress.setVisibility(View.INVISIBLE);
        currencyProgress.setVisibility(View.INVISIBLE);

        currencyItems = new ArrayList<>();
        final AutoScrollViewPager currencyPager = (AutoScrollViewPager) rootView.findViewById(R.id.homeCurrencyViewpager);
        currencyAdapter = new CurrencyPagerAdapter(getActivity(), currencyItems);
        currencyPager.setAdapter(currencyAdapter);

        currencyPager.setInterval(2500);
        currencyPager.setAutoScrollDurationFactor(3);
        currencyPager.startAutoScroll();

        homeItems = new ArrayList<>();
        normalGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.homeNormalGridView);
        newsAdapter = new NewsGridAdapter(getActivity(), homeItems);
        normalGridView.setAdapter(newsAdapter);
        normalGridView.setExpanded(true);

        // The listener looks the tapped entry up by position in newsAdapter.
        normalGridView.setOnItemClickListener(new HomeItemClickListener(this));


        // Called only after both adapters exist, because the parsers it triggers notify them.
        loadHome();

        return rootView;
    }


    /**
     * Chooses between network and cache using SplashScreenActivity.connected. When connected, home
     * is always requested. Currency is requested only when shouldRefreshCurrency reports the cache
     * missing or stale; otherwise the cached JSON is parsed.
     */
    private void loadHome(){

        if(SplashScreenActivity.connected){
            // Request home from server
            requestHomeFromServer();

            // Request currency only once in 3 hours
            if(shouldRefreshCurrency()) {
                requestCurrency();

            } else {
                parseCurrencyJson(loadCachedCurrency());
            }
        }
        else {
            // Connection is off, load cached data from the internal storage
            loadCachedHome();

            // Load cached currency only if it was fetched from server at least once
            NewsDatabase _db = new NewsDatabase(getActivity().getApplicationContext());
            // When offline, cached currency is parsed only if setting 10 exists, so a first launch
            // without a connection leaves the strip empty.
            Setting currencySetting = _db.getSettingById(10);
            _db.close();
            if(currencySetting != null)
                parseCurrencyJson(loadCachedCurrency());
        }
    }


    /**
     * Posts the home query with limit 5 and offset 0. It adds the category id stored as setting 5
     * and the city from the default shared preferences, which falls back to the R.string.tehran
     * text.
     */
    private void requestHomeFromServer(){
        String url = apiBaseUrl + "/api/home";

        // Get category and city settings from DB
        NewsDatabase _db = new NewsDatabase(getActivity().getApplicationContext());
        // Setting 5 must already exist here, because getValue is called on the result without a
        // null check.
        String catId = _db.getSettingById(5).getValue();
        _db.close();
        String city = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("city", getString(R.string.tehran));

        // Show progress bar
        homeProgress.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "5");
        params.put("from", "0");
        params.put("category", catId);
        params.put("city", city);

        JsonMapRequest homeRequest = new HomeRequest(this, Request.Method.POST, url, params, new HomeResponseListener(this), new HomeErrorListener(this));
        // Response caching is turned off, so each home request goes to the server.
        homeRequest.setShouldCache(false);
        // Timeout is 30000 ms with one retry. Volley adds the timeout times the multiplier of 1,
        // so the retry waits up to 60000 ms.
        homeRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        AppController.getInstance().addToRequestQueue(homeRequest, "json_obj_req_home");
    }


    /**
     * Parses the home JSON cached as setting 7. If the setting is absent nothing is shown, and a
     * JSON error is only printed.
     */
    private void loadCachedHome(){
        NewsDatabase _db = new NewsDatabase(getActivity().getApplicationContext());
        Setting homeContentSetting = _db.getSettingById(7);
        _db.close();
        if(homeContentSetting != null){

            JSONObject content = null;
            try {
                content = new JSONObject(homeContentSetting.getValue());
                parseHomeJson(content);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Asks the currency endpoint for type "0" with the same timeout and retry rule as the home
     * request. HomeCurrencyResponseListener and HomeCurrencyErrorListener receive the outcome.
     */
    private void requestCurrency(){
        String url = apiBaseUrl + "/api/currency";

        // Show progress bar
        currencyProgress.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");

        JsonMapRequest currencyRequest = new HomeCurrencyRequest(this, Request.Method.POST, url, params, new HomeCurrencyResponseListener(this), new HomeCurrencyErrorListener(this));
        currencyRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        AppController.getInstance().addToRequestQueue(currencyRequest, "json_obj_req_auth");
    }


    /**
     * Returns true when no currency cache exists or its currency.lastupdate is more than three
     * hours old. A cache that fails JSON parsing returns false, so no request is made.
     */
    private boolean shouldRefreshCurrency(){
        boolean shouldSendRequest = false;

        // Check if currency setting exists
        NewsDatabase _db = new NewsDatabase(getActivity().getApplicationContext());
        Setting currencySetting = _db.getSettingById(10);
        _db.close();

        if(currencySetting == null)
        {
            // No currencies found, send request
            Log.d("canSendSendRequest()", "true = setting is null");
            shouldSendRequest = true;
        }
        else
        {
            long lastUpdateTime = 0;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(currencySetting.getValue());
                // lastupdate is in seconds, and appending "000" makes it milliseconds: "1500"
                // becomes 1500000. 10800000 ms is 3 × 60 × 60 × 1000, so a refresh is due once the
                // current time passes 1500000 + 10800000.
                lastUpdateTime = Long.parseLong(jsonObject.getJSONObject("currency").getString("lastupdate") + "000");

                // Check if it has been three houres since the previous request
                if(System.currentTimeMillis() > lastUpdateTime + 10800000)
                {
                    // More than three hours late, send request
                    Log.d("canSendSendRequest()", "true = current > three houre late");
                    shouldSendRequest = true;
                }
                else
                {
                    // No need to update, send false
                    Log.d("canSendSendRequest()", "false = current < three houre late");
                    shouldSendRequest = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();

                // Shouldn't send the request?
                Log.d("canSendSendRequest()", "false = jsonexception");
                shouldSendRequest = false;
            }
        }

        return  shouldSendRequest;
    }

    /**
     * Returns setting 10 as JSON, or null when it is missing or not valid JSON. parseCurrencyJson
     * absorbs a null in its catch.
     */
    private JSONObject loadCachedCurrency(){
        // Load setting cache
        NewsDatabase _db = new NewsDatabase(getActivity().getApplicationContext());
        Setting currencySetting = _db.getSettingById(10);
        _db.close();

        JSONObject content = null;
        if(currencySetting != null){
            try {
                content = new JSONObject(currencySetting.getValue());
                return content;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return content;
    }


    /**
     * The first character of setting 13 chooses the scheme (1 gives https, any other digit gives
     * http). The remainder is passed to decryptDomain. Without setting 13 the default apiBaseUrl
     * stays.
     */
    private void loadApiDomain(){
        NewsDatabase _db = new NewsDatabase(getActivity().getApplicationContext());

        if(_db.getSettingById(13) != null){
            // First character tells whether to use https, the rest is the encrypted domain
            String apiLoc = _db.getSettingById(13).getValue();
            int sslEnabled = Integer.parseInt(String.valueOf(apiLoc.charAt(0)));

            apiBaseUrl = decryptDomain(apiLoc.substring(1),sslEnabled);
        }

        _db.close();
    }


    /**
     * Unwraps the stored domain in layers: decrypt and Base64-decode, drop 32 characters from each
     * end, Base64-decode again, decrypt again, then prefix the scheme. Any exception in these
     * steps returns the empty string.
     */
    private String decryptDomain(String apiLoc, int sslEnabled){
        String result = "";
        CryptoHelper crypto = new CryptoHelper("YOUR_16_CHAR_KEY");
        try {
            byte[] decoded = Base64.decode(crypto.decrypt(apiLoc), Base64.DEFAULT);
            apiLoc = new String(decoded, "UTF-8");
            // Keeps only the text between two 32-character margins. Example: a 100-character
            // string keeps indexes 32 to 67, which is 36 characters.
            apiLoc = apiLoc.substring(32, apiLoc.length() - 32);

            decoded = Base64.decode(apiLoc, Base64.DEFAULT);
            apiLoc = new String(decoded, "UTF-8");
            decoded = crypto.decrypt(apiLoc);

            apiLoc = new String(decoded, "UTF-8");
            Log.d("decryptDomain",apiLoc);
            if(sslEnabled==1) apiLoc = "https://" + apiLoc;
            else apiLoc = "http://" + apiLoc;

            result = apiLoc;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Insert-or-update keyed by the setting's id, so callers need not know whether the row exists
     * yet.
     */
    private void saveSetting(Setting newSetting){
        NewsDatabase _db = new NewsDatabase(getActivity().getApplicationContext());

        if(_db.getSettingById(newSetting.getId()) == null){
            _db.addSetting(newSetting);
        }
        else {
            _db.updateSetting(newSetting);
        }

        _db.close();
    }

    /**
     * Rebuilds homeItems from home.weather and home.news: the weather entry goes first, then each
     * news item, which is also written to the database. The JSON is cached as setting 7 and the
     * adapter notified only after every item has parsed. A missing or malformed field anywhere
     * jumps to the catch and skips both steps.
     */
    void parseHomeJson(JSONObject homeJson){

        // Cleared first, so the network and cache paths both replace the list rather than append
        // to it.
        homeItems.clear();

        try {
            NewsDatabase _db = new NewsDatabase(getActivity().getApplicationContext());
            JSONObject home = homeJson.getJSONObject("home");
            JSONObject weather = home.getJSONObject("weather");
            JSONArray homeNews = home.getJSONArray("news");

            // Add a feed item for weather
            Weather weatherObj = new Weather();
            weatherObj.setTemperature(weather.getString("temp"));
            weatherObj.setCity(weather.getString("city"));
            weatherObj.setIcon(weather.getString("icon"));
            weatherObj.setWind(weather.getString("desc"));
            // Type 1 marks the weather card; HomeItemClickListener checks this type to open the
            // weather screen.
            homeItems.add(new FeedItem(1, null, weatherObj));

            // Run through home news one by one
            for (int i = 0; i < homeNews.length(); i++) {
                JSONObject _currNews = (JSONObject) homeNews.get(i);
                News tmpNews = new News();
                // Numeric fields arrive as strings and are parsed here. A non-numeric value throws
                // and ends the whole parse.
                tmpNews.setSid(Integer.parseInt(_currNews.getString("id")));
                tmpNews.setTitle(_currNews.getString("title"));
                tmpNews.setSummary(_currNews.getString("desc"));

                // Cut the summary to 100 and strip tags
                String summary = Html.fromHtml(tmpNews.getSummary().replaceAll("<img.+?>", "")).toString();
                summary = truncateText(summary, 100);
                tmpNews.setContent(summary);

                // News meta data: cat id, read times, good votes, bad votes
                tmpNews.setCategory(Integer.parseInt(_currNews.getString("category")));
                tmpNews.setView(Integer.parseInt(_currNews.getString("view")));
                JSONObject innerObj = _currNews.getJSONObject("likes");
                tmpNews.setPlus(Integer.parseInt(innerObj.getString("plus")));
                tmpNews.setMinus(Integer.parseInt(innerObj.getString("minus")));

                // Main source
                JSONObject dsource = _currNews.getJSONObject("dsource");
                tmpNews.setSource(Integer.parseInt(_currNews.getString("source")));
                tmpNews.setSourceName(dsource.getString("name"));
                // pubtime is in seconds, and "000" turns it into milliseconds, kept as text.
                tmpNews.setPubtime(_currNews.getString("pubtime") + "000");

                // Primary image
                JSONArray images = _currNews.getJSONArray("images");
                // Takes the first image whose width lies between a quarter and one and a half
                // screen widths. Example: with screenWidth 1080, widths 270 to 1620 qualify. If
                // none qualifies, no image is set.
                for (int j = 0; j < images.length(); j++) {
                    JSONObject currImage = (JSONObject) images.get(j);
                    int imgWidth = Integer.parseInt(currImage.getString("width"));
                    if (imgWidth <= StoryActivity.screenWidth * 1.5 && imgWidth >= StoryActivity.screenWidth / 4) {
                        tmpNews.setImage(apiBaseUrl + "/" + currImage.getString("image"));
                        break;
                    }
                }

                // Small image, ignore if null
                if (!_currNews.getString("thumb").equals("null")) {
                    // Set only when thumb is not the literal text "null", which is what getString
                    // gives for a JSON null.
                    tmpNews.setThumbnail(apiBaseUrl + "/" + _currNews.getString("thumb"));
                }

                // Original link
                tmpNews.setLink("http://newsreader.example/go/" + _currNews.getString("id"));

                // All set up, add it to DB and list
                homeItems.add(new FeedItem(0, tmpNews, null));
                // Each parsed news item is also added to the database.
                _db.addNews(tmpNews);
            }

            // Cache the result
            cacheHomeJson(homeJson);

            // Update the adapter
            newsAdapter.notifyDataSetChanged();

            _db.close();
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Example: a 150-character summary becomes its first 100 characters plus "[...]", 105 in
     * total. Text of 100 characters or fewer is returned unchanged.
     */
    private String truncateText(String summary, int maxChars){
        if(summary.length() > maxChars){
            return summary.substring(0, maxChars) + "[...]";
        }
        else{
            return summary;
        }
    }

    /*
    Parsers for currency request
     */
    void parseCurrencyJson(JSONObject currencyJson){
        // Reads currency.data and keeps entries whose group is "1" as name and fvalue pairs. It
        // then refreshes the pager and saves the whole JSON as setting 10, even when the JSON came
        // from that cache. Staleness is judged from lastupdate inside the JSON, so saving it again
        // does not extend its lifetime. A null argument ends in the catch with the list left
        // empty.
        currencyItems.clear();

        try {
            JSONArray currencies = currencyJson.getJSONObject("currency").getJSONArray("data");

            for(int i=0; i<currencies.length(); i++){
                JSONObject currentCurrency = (JSONObject) currencies.get(i);

                // Currency data
                String group = currentCurrency.getString("group");
                String name = currentCurrency.getString("name");
                String value = currentCurrency.getString("fvalue");
                CurrencyItem newItem = new CurrencyItem(name, value);

                if(group.equals("1")){
                    currencyItems.add(newItem);
                }
            }

            // Notify currency pager adapter that there are new items
            currencyAdapter.notifyDataSetChanged();

            // Cache result
            saveSetting(new Setting(10, "currency", currencyJson.toString()));
        } catch (Exception ex) { ex.printStackTrace(); }
    }


    /**
     * Used by the response and error listeners to report results; the toast stays for LENGTH_LONG.
     */
    void showToast(int msgId){
        Toast.makeText(getActivity().getApplicationContext(), msgId, Toast.LENGTH_LONG).show();
    }


    /**
     * Insert-or-update of setting 7, named "homeNews", holding the raw response. loadCachedHome
     * reads it back when offline.
     */
    private void cacheHomeJson(JSONObject homeJson){
        // Get the DB
        NewsDatabase _db = new NewsDatabase(getActivity().getApplicationContext());

        // Cache the news in the internal storage
        if (_db.getSettingById(7) == null){
            // Setting does not exist in db
            _db.addSetting(new Setting(7, "homeNews", homeJson.toString()));
        }
        else{
            // Setting exists in DB
            Setting setting = _db.getSettingById(7);
            setting.setValue(homeJson.toString());
            _db.updateSetting(setting);
        }

        // Close the db
        _db.close();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so this fragment receives menu clicks in onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Runs before onCreateView reaches loadHome, so the first requests already use the
        // resolved base URL.
        loadApiDomain();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Actions are handled only while NewsListFragment.activePage is null; otherwise the item
        // goes to super.
        if(NewsListFragment.activePage == null){
            if (id == R.id.action_news_refresh) {
                // Both lists are emptied and their adapters notified before the requests go out,
                // so old content disappears while loading. Currency is requested here regardless
                // of the three-hour rule.
                currencyItems.clear();
                homeItems.clear();
                newsAdapter.notifyDataSetChanged();
                currencyAdapter.notifyDataSetChanged();
                requestHomeFromServer();
                requestCurrency();

                return true;
            }
            else if (id == R.id.action_news_search) {
                // News search
                startActivity(new Intent(getActivity(), SearchActivity.class));

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The cast needs the host activity to be an AppCompatActivity with a support action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bistbarg));
    }
}
