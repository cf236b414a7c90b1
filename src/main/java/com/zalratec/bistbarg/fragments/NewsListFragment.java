/*
 * Shows one scrolling page of news items, with the source chosen by the group position passed in
 * at creation. Most groups load from a remote API: category, popular, bookmarked and today lists.
 * Recently read items come from the local NewsDatabase, and loadCachedNews can fill most groups
 * from the database instead of the network. onCreate reads the arguments, preferences and API base
 * URL, and onCreateView builds the list, adapter and load-more footer and starts the first load;
 * later loads come from the scroll listener or the refresh menu item. Each network request posts
 * paging parameters through Volley and shows the footer while in flight. On success the JSON goes
 * to a parser that builds News objects, appends them to newsList, usually saves them, and advances
 * offset by one page. The fields offset, loadingMore and localLoaded are shared by all these paths
 * and keep paging in step.
 */
package com.zalratec.bistbarg.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.SearchActivity;
import com.zalratec.bistbarg.StoryActivity;
import com.zalratec.bistbarg.adapters.NewsAdapter;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.JsonMapRequest;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.News;
import com.zalratec.bistbarg.model.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * groupPosition selects the list: 0 uses the category stored in setting 5 sorted by time, 1 the
 * popular list, 2 the categoryId argument, 3 bookmarks, 4 recently read local items, and 5 the
 * setting 5 category sorted by today; any other value loads nothing in refreshNews or
 * loadCachedNews.
 */
public class NewsListFragment extends Fragment {

    /**
     * Default base URL, replaced in onCreate by loadDomain when setting 13 exists; every API path
     * and every image and thumbnail URL is built by appending to it.
     */
    private String apiBaseUrl = "http://news-api.example";
    private String pageTitle;
    /**
     * Both come from the arguments in onCreate and default to -1 when the key is missing; the int
     * categoryId is sent only for group 2.
     */
    private int categoryId, groupPosition;

    /**
     * Static, so one value is shared by every instance and readable from other classes;
     * loadPreferences rewrites all three on each onCreate and onResume.
     */
    public static boolean syncOnlyWifi = false;
    public static boolean wifiConnected = false;
    public static boolean loadImages = true;

    /**
     * Raw list backing newsAdapter. It is created in onCreateView, so no loader or parser may run
     * before the view exists; items are only appended, except on refresh, where the list is
     * cleared.
     */
    private List newsList;
    NewsAdapter newsAdapter;
    ListView listView;
    /**
     * Index of the next page to request. Each successful parse or database page adds pageSize
     * whatever count came back, so after two pages of 20 it is 40.
     */
    int offset = 0;
    private final int pageSize = 20;
    /**
     * True while a network request is in flight and the footer is shown; it stops the scroll
     * listener from starting a second load and keeps the footer from being added twice.
     */
    boolean loadingMore = false;
    /**
     * Guards group 4, whose items are read in one go without paging, so scrolling does not append
     * the same recently read items again; refresh resets it.
     */
    private boolean localLoaded = false;
    View footerView;
    /**
     * Sent as the order parameter of news and reader requests; today is used only for group 5.
     */
    private final String sortByTime   = "time";
    private final String sortByToday  = "today";

    /**
     * Title of the resumed page, or null once it pauses; onOptionsItemSelected compares it to
     * pageTitle so that only the visible page reacts to menu items.
     */
    public static String activePage = null;

    public NewsListFragment() {
    }


    /**
     * Starts the next load for the current group. When only-Wi-Fi sync is on and Wi-Fi is down,
     * the repeated condition reduces to syncOnlyWifi && !wifiConnected, and a toast replaces the
     * request. Group 4 skips this check and reads the database. When reader mode is on, groups 0,
     * 2 and 5 use the authenticated reader endpoint instead of the plain one.
     */
    final void refreshNews() {
        if (groupPosition == 0) {
            if (syncOnlyWifi && !(syncOnlyWifi && wifiConnected))
                showToast(R.string.sync_only_wifi);
            else {
                NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
                // This local string read from setting 5 shadows the int categoryId field;
                // getSettingById(5) must return a setting or getValue throws here.
                String categoryId = db.getSettingById(5).getValue();
                db.close();
                if (isReaderEnabled())
                    requestReaderNewsByCategory(categoryId, offset, pageSize, sortByTime);
                else
                    requestNewsByCategory(categoryId, offset, pageSize, sortByTime);
            }
        } else if (groupPosition == 1) {
            if (syncOnlyWifi && !(syncOnlyWifi && wifiConnected))
                showToast(R.string.sync_only_wifi);
            else {
                requestPopularNews(offset, pageSize);
            }
        } else if (groupPosition == 2) {
            if (syncOnlyWifi && !(syncOnlyWifi && wifiConnected))
                showToast(R.string.sync_only_wifi);
            else
                if (isReaderEnabled())
                    requestReaderNews(categoryId, offset, pageSize, sortByTime);
                else
                    requestNews(categoryId, offset, pageSize, sortByTime);
        } else if (groupPosition == 3) {
            if (syncOnlyWifi && !(syncOnlyWifi && wifiConnected))
                showToast(R.string.sync_only_wifi);
            else
                requestBookmarkNews(offset, pageSize);
        } else if (groupPosition == 4) {
            // Recently read items are added only once; later calls from scrolling do nothing until
            // a refresh clears localLoaded.
            if(!localLoaded) {
                loadSavedNews();
                localLoaded = true;
            }
        } else if (groupPosition == 5) {
            if (syncOnlyWifi && !(syncOnlyWifi && wifiConnected))
                showToast(R.string.sync_only_wifi);
            else {
                NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
                // Same category source as group 0, but the request below asks for the today order.
                String categoryId = db.getSettingById(5).getValue();
                db.close();
                if (isReaderEnabled())
                    requestReaderNewsByCategory(categoryId, offset, pageSize, sortByToday);
                else
                    requestNewsByCategory(categoryId, offset, pageSize, sortByToday);
            }
        }
    }

    /**
     * Fills the next page from the local database instead of the network for most groups. Group 0
     * reads category 0 rather than the setting 5 category, group 2 reads its own category, and
     * group 1 still sends the popular network request.
     */
    final void loadCachedNews() {
        if (groupPosition == 0) {
            loadDbNewsByCategory(0, offset, pageSize);
        } else if (groupPosition == 1) {
            requestPopularNews(offset, pageSize);
        } else if (groupPosition == 2) {
            loadDbNewsByCategory(categoryId, offset, pageSize);
        } else if (groupPosition == 3) {
            loadDbBookmarkedNews(offset, pageSize);
        } else if (groupPosition == 4) {
            if(!localLoaded) {
                loadSavedNews();
                localLoaded = true;
            }
        } else if (groupPosition == 5) {
            loadDbTodayNews(offset, pageSize);
        }
    }

    /**
     *  Load the saved news from the database
     */

    private void loadSavedNews() {
        // offset is not advanced here, so the scroll listener's size >= offset check keeps
        // passing; localLoaded is what stops the same rows from being appended again.
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        List<News> temp = db.getRecentlyReadedNews();
        newsList.addAll(temp);
        newsAdapter.notifyDataSetChanged();
        db.close();
    }


    /**
     * Returns true only when setting 3 exists and its value is exactly "1"; any other value
     * selects the plain endpoints. The database is opened and closed for this one read on every
     * call.
     */
    private boolean isReaderEnabled() {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        Setting isReaderEnabled = db.getSettingById(3);
        db.close();
        return isReaderEnabled != null && isReaderEnabled.getValue().equals("1");
    }


    // The stored option starts with a digit selecting https (1) or http, followed by the encrypted domain
    private void loadDomain() {
        // When setting 13 is missing, the default apiBaseUrl stays. Otherwise the value must be
        // non-empty and start with a decimal digit, or charAt or parseInt throws. A leading 1
        // gives https and any other digit gives http.
        NewsDatabase db     = new NewsDatabase(getActivity().getApplicationContext());
        if(db.getSettingById(13) != null) {
            String dbOption = db.getSettingById(13).getValue();
            int prefix = Integer.parseInt(String.valueOf(dbOption.charAt(0)));
            apiBaseUrl = decryptDomain(dbOption.substring(1), prefix);
        }
        db.close();
    }

    /**
     * Wi-Fi is probed now, so wifiConnected reflects the state at the last onCreate or onResume,
     * not at the moment a later request is made.
     */
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        syncOnlyWifi = prefs.getBoolean("syncOnlyWifi", false);
        wifiConnected = isWifiConnected(getActivity().getApplicationContext());
        loadImages = prefs.getBoolean("loadImages", true);
    }


    /**
     * Stores the three arguments under the keys that onCreate reads back. Passing them as
     * arguments rather than constructor parameters lets the framework rebuild the fragment with
     * the same values.
     */
    public static NewsListFragment newInstance(String pageTitle, int position, int categoryId) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString("page", pageTitle);
        args.putInt("group_position", position);
        args.putInt("category", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    // Hash and Decoding functions

    private String decryptDomain(String crypted, int prefix) {
        // Unwraps the stored domain in two layers. It decrypts the whole string, Base64-decodes
        // it, drops 32 characters from each end, Base64-decodes the middle and decrypts that again
        // to get the host. For a padded string of 100 characters, only characters 32 to 67 are
        // kept. Any exception is printed and the initial empty result is returned.
        String  decrypted   = "";
        String  cryptKey    = "YOUR_16_CHAR_KEY";
        CryptoHelper helper = new CryptoHelper(cryptKey);
        try {
            byte[]  data        = helper.decrypt(crypted);
            byte[]  base64Data  = Base64.decode(data, Base64.DEFAULT);
            String  padded      = new String(base64Data, "UTF-8");
            // A padded string shorter than 64 characters makes substring throw, which lands in the
            // catch below.
            String  innerBase64 = padded.substring(32, padded.length() - 32);
            byte[]  encryptedHost = Base64.decode(innerBase64, Base64.DEFAULT);
            byte[]  hostBytes   = helper.decrypt(new String(encryptedHost, "UTF-8"));
            String  host        = new String(hostBytes, "UTF-8");
            Log.d("decryptDomain", host);
            decrypted = (prefix == 1) ? "https://"+host : "http://"+host;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }


    // ********************* JSON Parsers  *************************

    public void parseReaderJson(JSONObject response) {
        // Parses a reader response whose items sit under reader.news. It reads the same fields as
        // parseNewsJson plus bookmark and the user's like state, then appends and saves each item.
        // offset advances by pageSize once per response, not once per item.
        try {
            NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
            JSONArray newsJsonArray = response.getJSONObject("reader").getJSONArray("news");
            Log.d("parseReaderJson()", "the number of downloaded news = " + newsJsonArray.length());
            // looping through All news
            for (int i = 0; i < newsJsonArray.length(); i++) {
                JSONObject newsObject = (JSONObject) newsJsonArray.get(i);
                News news       = new News();
                JSONObject      likes;
                JSONObject      source;
                // Numeric fields arrive as strings and go through Integer.parseInt; a non-numeric
                // value throws NumberFormatException, which neither catch below handles, so it
                // propagates to the caller.
                news.setSid(Integer.parseInt(newsObject.getString("id")));
                news.setTitle(newsObject.getString("title"));
                news.setSummary(newsObject.getString("desc"));
                // Summary keeps the raw HTML. Content drops img tags, renders the rest to plain
                // text and cuts it to 100 characters plus [...].
                String desc = news.getSummary().replaceAll("<img.+?>", "");
                desc = truncateDescription(Html.fromHtml(desc).toString(), 100);
                news.setContent(desc);
                news.setCategory(Integer.parseInt(newsObject.getString("category")));
                news.setView(Integer.parseInt(newsObject.getString("view")));
                news.setBookmark(Integer.parseInt(newsObject.getString("bookmark")));
                likes = newsObject.getJSONObject("likes");
                news.setLike(Integer.parseInt(likes.getString("userlike")));
                news.setPlus(Integer.parseInt(likes.getString("plus")));
                news.setMinus(Integer.parseInt(likes.getString("minus")));
                source = newsObject.getJSONObject("dsource");
                news.setSource(Integer.parseInt(source.getString("id")));
                news.setSourceName(source.getString("name"));
                // Appending three zeros turns a seconds string into milliseconds, so 1500000000
                // becomes 1500000000000.
                news.setPubtime(newsObject.getString("pubtime")+"000");
                JSONArray imagesArray   = newsObject.getJSONArray("images");
                JSONObject imageObject;
                for (int j = 0; j < imagesArray.length(); j++) {
                    imageObject = (JSONObject) imagesArray.get(j);
                    int width   = Integer.parseInt(imageObject.getString("width"));
                    // Takes the first image whose width is between a quarter and one and a half
                    // times the screen width. With screenWidth 1080 that range is 270 to 1620, so
                    // a 1200 image is taken and a 2000 one skipped. If none fits, no image is set.
                    if(width <= StoryActivity.screenWidth * 1.5 && width >= StoryActivity.screenWidth / 4) {
                        String imageUrl = apiBaseUrl + "/" + imageObject.getString("image");
                        news.setImage(imageUrl);
                        break;
                    }
                }
                // org.json's getString returns the text null for a JSON null, so this check skips
                // both a JSON null thumbnail and a literal "null" string.
                if(!newsObject.getString("thumb").equals("null")) {
                    String thumbUrl = apiBaseUrl + "/" + newsObject.getString("thumb");
                    news.setThumbnail(thumbUrl);
                }
                // The link is built from a fixed host and the item id, not from apiBaseUrl.
                String newsUrl = "http://news.example/go/" + newsObject.getString("id");
                news.setLink(newsUrl);
                newsList.add(news);
                // Each item is also written to the database so the database loaders can show it
                // later without a network.
                db.addNews(news);
            }
            offset += pageSize;
            newsAdapter.notifyDataSetChanged();
            db.close();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Same field mapping as parseReaderJson, but for a response whose reader value is the array
     * itself. It reads neither bookmark nor userlike and writes nothing to the database.
     */
    public void parseReaderListJson(JSONObject response) {
        try {
            JSONArray newsJsonArray = response.getJSONArray("reader");
            Log.d("parseReaderJson()", "the number of downloaded news = "+newsJsonArray.length());
            // looping through All news
            for (int i = 0; i < newsJsonArray.length(); i++) {
                JSONObject newsObject = (JSONObject) newsJsonArray.get(i);
                News news       = new News();
                JSONObject      likes;
                JSONObject      source;
                news.setSid(Integer.parseInt(newsObject.getString("id")));
                news.setTitle(newsObject.getString("title"));
                news.setSummary(newsObject.getString("desc"));
                String desc = news.getSummary().replaceAll("<img.+?>", "");
                desc = truncateDescription(Html.fromHtml(desc).toString(), 100);
                news.setContent(desc);
                news.setCategory(Integer.parseInt(newsObject.getString("category")));
                news.setView(Integer.parseInt(newsObject.getString("view")));
                likes = newsObject.getJSONObject("likes");
                news.setPlus(Integer.parseInt(likes.getString("plus")));
                news.setMinus(Integer.parseInt(likes.getString("minus")));
                source = newsObject.getJSONObject("dsource");
                news.setSource(Integer.parseInt(source.getString("id")));
                news.setSourceName(source.getString("name"));
                news.setPubtime(newsObject.getString("pubtime")+"000");
                JSONArray imagesArray   = newsObject.getJSONArray("images");
                JSONObject imageObject;
                for (int j = 0; j < imagesArray.length(); j++) {
                    imageObject = (JSONObject) imagesArray.get(j);
                    int width   = Integer.parseInt(imageObject.getString("width"));
                    if(width <= StoryActivity.screenWidth * 1.5 && width >= StoryActivity.screenWidth / 4) {
                        String imageUrl = apiBaseUrl + "/" + imageObject.getString("image");
                        news.setImage(imageUrl);
                        break;
                    }
                }
                if(!newsObject.getString("thumb").equals("null")) {
                    String thumbUrl = apiBaseUrl + "/" + newsObject.getString("thumb");
                    news.setThumbnail(thumbUrl);
                }
                String newsUrl = "http://news.example/go/" + newsObject.getString("id");
                news.setLink(newsUrl);
                newsList.add(news);
            }
            offset += pageSize;
            newsAdapter.notifyDataSetChanged();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Handles the news array of plain and popular responses. Like parseReaderJson it saves each
     * item to the database, but it does not read bookmark or like state.
     */
    public void parseNewsJson(JSONObject response) {
        try {
            NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
            JSONArray newsJsonArray = response.getJSONArray("news");
            Log.d("parseReaderJson()", "the number of downloaded news = "+newsJsonArray.length());
            // looping through All news
            for (int i = 0; i < newsJsonArray.length(); i++) {
                JSONObject newsObject = (JSONObject) newsJsonArray.get(i);
                News news       = new News();
                JSONObject      likes;
                JSONObject      source;
                news.setSid(Integer.parseInt(newsObject.getString("id")));
                news.setTitle(newsObject.getString("title"));
                news.setSummary(newsObject.getString("desc"));
                String desc = news.getSummary().replaceAll("<img.+?>", "");
                desc = truncateDescription(Html.fromHtml(desc).toString(), 100);
                news.setContent(desc);
                news.setCategory(Integer.parseInt(newsObject.getString("category")));
                news.setView(Integer.parseInt(newsObject.getString("view")));
                likes = newsObject.getJSONObject("likes");
                news.setPlus(Integer.parseInt(likes.getString("plus")));
                news.setMinus(Integer.parseInt(likes.getString("minus")));
                source = newsObject.getJSONObject("dsource");
                news.setSource(Integer.parseInt(source.getString("id")));
                news.setSourceName(source.getString("name"));
                news.setPubtime(newsObject.getString("pubtime")+"000");
                JSONArray imagesArray   = newsObject.getJSONArray("images");
                JSONObject imageObject;
                for (int j = 0; j < imagesArray.length(); j++) {
                    imageObject = (JSONObject) imagesArray.get(j);
                    int width   = Integer.parseInt(imageObject.getString("width"));
                    if(width <= StoryActivity.screenWidth * 1.5 && width >= StoryActivity.screenWidth / 4) {
                        String imageUrl = apiBaseUrl + "/" + imageObject.getString("image");
                        news.setImage(imageUrl);
                        break;
                    }
                }
                if(!newsObject.getString("thumb").equals("null")) {
                    String thumbUrl = apiBaseUrl + "/" + newsObject.getString("thumb");
                    news.setThumbnail(thumbUrl);
                }
                String newsUrl = "http://news.example/go/" + newsObject.getString("id");
                news.setLink(newsUrl);
                newsList.add(news);
                db.addNews(news);
            }
            offset += pageSize;
            newsAdapter.notifyDataSetChanged();
            db.close();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reads the news array of a bookmark response with the full field set, including bookmark and
     * userlike, and saves each item to the database.
     */
    public void parseBookmarkNewsJson(JSONObject response, int requestedNews) {
        try {
            NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
            JSONArray newsJsonArray = response.getJSONArray("news");
            Log.d("parseBookmarkNewsJson()", "the number of downloaded news = "+newsJsonArray.length());
            // looping through All news
            for (int i = 0; i < newsJsonArray.length(); i++) {
                JSONObject newsObject = (JSONObject) newsJsonArray.get(i);
                News news       = new News();
                JSONObject      likes;
                JSONObject      source;
                news.setSid(Integer.parseInt(newsObject.getString("id")));
                news.setTitle(newsObject.getString("title"));
                news.setSummary(newsObject.getString("desc"));
                String desc = news.getSummary().replaceAll("<img.+?>", "");
                desc = truncateDescription(Html.fromHtml(desc).toString(), 100);
                news.setContent(desc);
                news.setCategory(Integer.parseInt(newsObject.getString("category")));
                news.setView(Integer.parseInt(newsObject.getString("view")));
                news.setBookmark(Integer.parseInt(newsObject.getString("bookmark")));
                likes = newsObject.getJSONObject("likes");
                news.setLike(Integer.parseInt(likes.getString("userlike")));
                news.setPlus(Integer.parseInt(likes.getString("plus")));
                news.setMinus(Integer.parseInt(likes.getString("minus")));
                source = newsObject.getJSONObject("dsource");
                news.setSource(Integer.parseInt(source.getString("id")));
                news.setSourceName(source.getString("name"));
                news.setPubtime(newsObject.getString("pubtime")+"000");
                JSONArray imagesArray   = newsObject.getJSONArray("images");
                JSONObject imageObject;
                for (int j = 0; j < imagesArray.length(); j++) {
                    imageObject = (JSONObject) imagesArray.get(j);
                    int width   = Integer.parseInt(imageObject.getString("width"));
                    if(width <= StoryActivity.screenWidth * 1.5 && width >= StoryActivity.screenWidth / 4) {
                        String imageUrl = apiBaseUrl + "/" + imageObject.getString("image");
                        news.setImage(imageUrl);
                        break;
                    }
                }
                if(!newsObject.getString("thumb").equals("null")) {
                    String thumbUrl = apiBaseUrl + "/" + newsObject.getString("thumb");
                    news.setThumbnail(thumbUrl);
                }
                String newsUrl = "http://news.example/go/" + newsObject.getString("id");
                news.setLink(newsUrl);
                newsList.add(news);
                db.addNews(news);
            }
            // Advances by pageSize, 20, even when fewer items came back; that is what lets the
            // scroll listener's newsList.size() >= offset check stop paging after a short page.
            offset += pageSize;
            newsAdapter.notifyDataSetChanged();
            db.close();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Set actionbar title
     */
    @Override
    public void onResume() {
        // Group 2 titles are prefixed with the newsha string. The page also becomes activePage,
        // and preferences and Wi-Fi state are read again each time it returns to the foreground.
        super.onResume();
        if (groupPosition == 2)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.newsha) + " " + pageTitle);
        else
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(pageTitle);
        activePage = pageTitle;
        loadPreferences();
    }

    @Override
    public void onPause() {
        // Clears activePage; it is set again by the onResume of whichever page next comes to the
        // foreground.
        super.onPause();
        activePage = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Arguments are read first so groupPosition is known, then
        // preferences. loadDomain must run before onCreateView issues the first request, since
        // every URL is built from apiBaseUrl. setHasOptionsMenu lets onOptionsItemSelected receive
        // the refresh and search items.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageTitle = getArguments().getString("page");
            categoryId = getArguments().getInt("category", -1);
            groupPosition = getArguments().getInt("group_position", -1);
        }
        loadPreferences();
        setHasOptionsMenu(true);
        loadDomain();
    }


    /**
     * Posts a RefreshRunnable holding this fragment to the activity's UI thread; the fragment must
     * be attached, since getActivity() supplies the activity.
     */
    final void runOnUiRefresh() {
        getActivity().runOnUiThread(new RefreshRunnable(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title is set here as well as in onResume, with the same group 2 prefix.
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        if (groupPosition == 2)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.newsha) + " " + pageTitle);
        else
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(pageTitle);
        LayoutInflater footerInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent; it is attached to the list only while a network
        // request is in flight.
        footerView = footerInflater.inflate(R.layout.news_list_loadmore, null, false);
        listView = (ListView) view.findViewById(R.id.lvFragmentNewsList);
        // A new list and adapter are built on every view creation, while offset and localLoaded
        // keep whatever values they already hold.
        newsList = new ArrayList();
        newsAdapter = new NewsAdapter(getActivity(), newsList);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new NewsItemClickListener(this));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Loads more when the last visible row is the last row. With first 12, visible 8
                // and total 20, lastInScreen is 20, so a load starts if nothing is loading and
                // newsList.size() 20 is at least offset 20. After a page returns only 12 items,
                // size 12 stays below offset 20 and paging stops.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                //is loadingMore enabled? and is the last item of the list still in the screen?
                if ((lastInScreen == totalItemCount) && !(loadingMore) && totalItemCount > 0 && newsList.size() >= offset) {
                    runOnUiRefresh();
                }
            }
        });

        // Load the first page of news
        runOnUiRefresh();

        return view;
    }


    /**
     * Database counterparts of the network loaders read one page from offset, append it, and
     * advance this.offset by pageSize even when the page is short. The offset parameter shadows
     * the field, hence this.offset.
     */
    private void loadDbBookmarkedNews(int offset, int requestedNews) {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        List<News> temp = db.getBookmarkedNews(offset, requestedNews);
        newsList.addAll(temp);
        newsAdapter.notifyDataSetChanged();
        this.offset += pageSize;
        db.close();
    }

    /**
     * Same paging as loadDbBookmarkedNews, over the today query used by group 5.
     */
    private void loadDbTodayNews(int offset, int requestedNews) {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        List<News> temp = db.getTodayNews(offset, requestedNews);
        newsList.addAll(temp);
        newsAdapter.notifyDataSetChanged();
        this.offset += pageSize;
        db.close();
    }

    /**
     * Group 0 and the network fallbacks pass category 0 here, and group 2 passes its own category.
     */
    private void loadDbNewsByCategory(int categoryId, int offset, int requestedNews) {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        List<News> temp = db.getAllNews(categoryId, offset, requestedNews);
        newsList.addAll(temp);
        newsAdapter.notifyDataSetChanged();
        this.offset += pageSize;
        db.close();
    }

    // Http Requests
    private void requestNewsByCategory(String categoryId, final int offset, int requestedNews, String order) {
        // Posts limit, from, order and category to /api/news, with the category as the string read
        // from setting 5. offset is final so the callbacks use the page this request asked for,
        // not the field's later value.
        String URL = apiBaseUrl + "/api/news";
        if(!loadingMore) {
            // The footer is added only when nothing is loading, so one footer at most is shown.
            // Both callbacks remove it and clear loadingMore before doing anything else.
            listView.addFooterView(footerView, null, false);
            loadingMore = true;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(requestedNews));
        params.put("from", String.valueOf(offset));
        params.put("order", order);
        params.put("category", categoryId);

        Log.d("sendNewsRequest()", "limit = "+requestedNews+
                " From = "+offset+
                " CategoryID = "+categoryId);
        JsonMapRequest jsonObjReq = new JsonMapRequest(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        listView.removeFooterView(footerView);
                        loadingMore = false;
                        // On a null body, and likewise on any Volley error below, group 0 falls
                        // back to the database page for category 0 at the requested offset; other
                        // groups add nothing.
                        if (response != null) {
                            parseNewsJson(response);
                        } else {
                            Log.d("sendNewsRequest()", "Problem in loading news.  PLEASE TRY AGAIN!");
                            if(groupPosition == 0) {
                                loadDbNewsByCategory(0, offset, pageSize);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.removeFooterView(footerView);
                loadingMore = false;
                Log.d("sendNewsRequest()", "Error: You are offline!");
                showToast(R.string.error_communicating);

                if(groupPosition == 0) {
                    loadDbNewsByCategory(0, offset, pageSize);
                }
            }
        });

        // Caching is off so each page is fetched fresh from the server rather than from Volley's
        // cache.
        jsonObjReq.setShouldCache(false);
        int socketTimeOut = 30000;// u can change this .. here it is 30 seconds
        // Volley's DefaultRetryPolicy with 1 retry and multiplier 1.0 allows 30000 ms on the first
        // try and 30000 + 30000 × 1.0 = 60000 ms on the retry.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        jsonObjReq.setRetryPolicy(retryPolicy);
        // Plain and category requests share the tag json_obj_req_news in AppController's queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req_news");
    }

    private void requestNews(int categoryId, final int offset, int requestedNews, String order) {
        // Same as requestNewsByCategory, except that the category is the int argument used by
        // group 2, converted to a string.
        String URL = apiBaseUrl + "/api/news";
        if(!loadingMore) {
            listView.addFooterView(footerView, null, false);
            loadingMore = true;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(requestedNews));
        params.put("from", String.valueOf(offset));
        params.put("order", order);
        params.put("category", String.valueOf(categoryId));

        Log.d("sendNewsRequest()", "limit = "+requestedNews+
                " From = "+offset+
                " CategoryID = "+categoryId);
        JsonMapRequest jsonObjReq = new JsonMapRequest(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        listView.removeFooterView(footerView);
                        loadingMore = false;
                        if (response != null) {
                            parseNewsJson(response);
                        } else {
                            Log.d("sendNewsRequest()", "Problem in loading news.  PLEASE TRY AGAIN!");
                            if(groupPosition == 0) {
                                loadDbNewsByCategory(0, offset, pageSize);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.removeFooterView(footerView);
                loadingMore = false;
                Log.d("sendNewsRequest()", "Error: You are offline!");
                showToast(R.string.error_communicating);

                if(groupPosition == 0) {
                    loadDbNewsByCategory(0, offset, pageSize);
                }
            }
        });

        jsonObjReq.setShouldCache(false);
        int socketTimeOut = 30000;// u can change this .. here it is 30 seconds
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        jsonObjReq.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req_news");
    }

    private void requestReaderNewsByCategory(String categoryId, final int offset, int requestedNews, String order) {
        // Joins the email and password settings with a space, encrypts the result into the key
        // parameter and posts to /api/reader. Both settings must exist or getValue throws.
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        String auth = db.getSettingByName("email").getValue() + " " + db.getSettingByName("password").getValue();
        String URL = apiBaseUrl + "/api/reader";
        db.close();
        if(!loadingMore) {
            listView.addFooterView(footerView, null, false);
            loadingMore = true;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("key", CryptoHelper.encrypt(auth, "YOUR_16_CHAR_KEY"));
        params.put("limit", String.valueOf(requestedNews));
        params.put("from", String.valueOf(offset));
        params.put("order", order);
        params.put("category", categoryId);

        Log.d("sendReaderRequest()", "limit = "+requestedNews+
                " From = "+offset+
                " CategoryID = "+categoryId);

        JsonMapRequest jsonObjReq = new JsonMapRequest(Request.Method.POST, URL, params,
                new ReaderResponseListener(this, offset), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.removeFooterView(footerView);
                loadingMore = false;
                Log.d("sendReaderRequest()", "Error: You are offline!");
                showToast(R.string.error_communicating);
                if(groupPosition == 0) {
                    loadDbNewsByCategory(0, offset, pageSize);
                }
            }
        });

        jsonObjReq.setShouldCache(false);
        int socketTimeOut = 30000;// u can change this .. here it is 30 seconds
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        jsonObjReq.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req_reader");
    }

    private void requestReaderNews(int categoryId, final int offset, int requestedNews, String order) {
        // Reader request for group 2, with the same credentials and parameters as
        // requestReaderNewsByCategory but the int category; its reply is parsed here by
        // parseReaderJson.
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        String auth = db.getSettingByName("email").getValue() + " " + db.getSettingByName("password").getValue();
        String URL = apiBaseUrl + "/api/reader";
        db.close();
        if(!loadingMore) {
            listView.addFooterView(footerView, null, false);
            loadingMore = true;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("key", CryptoHelper.encrypt(auth, "YOUR_16_CHAR_KEY"));
        params.put("limit", String.valueOf(requestedNews));
        params.put("from", String.valueOf(offset));
        params.put("order", order);
        params.put("category", String.valueOf(categoryId));

        Log.d("sendReaderRequest()", "limit = "+requestedNews+
                " From = "+offset+
                " CategoryID = "+categoryId);

        JsonMapRequest jsonObjReq = new JsonMapRequest(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        listView.removeFooterView(footerView);
                        loadingMore = false;
                        if (response != null) {
                            parseReaderJson(response);
                        } else {
                            Log.d("sendReaderRequest()", "Problem in loading news.  PLEASE TRY AGAIN!");
                            if(groupPosition == 0) {
                                loadDbNewsByCategory(0, offset, pageSize);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.removeFooterView(footerView);
                loadingMore = false;
                Log.d("sendReaderRequest()", "Error: You are offline!");
                showToast(R.string.error_communicating);
                if(groupPosition == 0) {
                    loadDbNewsByCategory(0, offset, pageSize);
                }
            }
        });

        jsonObjReq.setShouldCache(false);
        int socketTimeOut = 30000;// u can change this .. here it is 30 seconds
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        jsonObjReq.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req_reader");
    }


    /**
     * Asks /api/popular for one page with type week and category 0. The reply has the plain news
     * layout, so parseNewsJson handles it; errors go to a PopularErrorListener given this
     * fragment.
     */
    private void requestPopularNews(final int offset, int requestedNews) {
        String URL = apiBaseUrl + "/api/popular";

        if(!loadingMore) {
            listView.addFooterView(footerView, null, false);
            loadingMore = true;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(requestedNews));
        params.put("from", String.valueOf(offset));
        params.put("type", "week");
        params.put("category", "0");

        Log.d("sendPopularRequest()", "limit = "+requestedNews+
                " From = "+offset);
        JsonMapRequest jsonObjReq = new JsonMapRequest(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        listView.removeFooterView(footerView);
                        loadingMore = false;
                        if (response != null) {
                            parseNewsJson(response);
                        } else {
                            // A null body only logs: the footer is already gone and offset is
                            // unchanged, so the next scroll to the end can ask again.
                            Log.d("sendPopularRequests()", "Problem in loading news.  PLEASE TRY AGAIN!");
                        }
                    }
                }, new PopularErrorListener(this));

        jsonObjReq.setShouldCache(false);
        int socketTimeOut = 30000;// u can change this .. here it is 30 seconds
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        jsonObjReq.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req_popular");
    }

    /**
     * Sends the encrypted credentials with limit and from to /api/bookmarknews. There is no order
     * or category parameter and no database fallback on error.
     */
    private void requestBookmarkNews(final int offset, final int requestedNews) {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        String auth = db.getSettingByName("email").getValue() + " " + db.getSettingByName("password").getValue();
        String URL = apiBaseUrl+"/api/bookmarknews";
        db.close();
        if(!loadingMore) {
            listView.addFooterView(footerView, null, false);
            loadingMore = true;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("key", CryptoHelper.encrypt(auth, "YOUR_16_CHAR_KEY"));
        params.put("limit", String.valueOf(requestedNews));
        params.put("from", String.valueOf(offset));

        Log.d("sendBookmarkNewsRequest()", "limit = "+requestedNews+
                " From = "+offset);
        JsonMapRequest jsonObjReq = new JsonMapRequest(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        listView.removeFooterView(footerView);
                        loadingMore = false;
                        if (response != null) {
                            parseBookmarkNewsJson(response, requestedNews);
                        } else {
                            Log.d("sendBookmarkNewsRequest()", "Problem in loading news.  PLEASE TRY AGAIN!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.removeFooterView(footerView);
                loadingMore = false;
                Log.d("sendBookmarkNewsRequest()", "Error: You are offline!");
                showToast(R.string.error_communicating);
            }
        });

        jsonObjReq.setShouldCache(false);
        int socketTimeOut = 30000;// u can change this .. here it is 30 seconds
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        jsonObjReq.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req_bookmarknews");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Android offers a selected menu item to each fragment that has an options menu, so the
        // activePage comparison limits refresh and search to the visible page; other items go to
        // the superclass. Refresh empties the list, rewinds offset to 0 and clears localLoaded
        // before loading the first page again.
        int id = item.getItemId();
        boolean result = false;

        if (activePage.equals(pageTitle)) {
            if (id == R.id.action_news_refresh) {
                newsList.clear();
                newsAdapter.notifyDataSetChanged();
                // Rewinding before refreshNews makes the new request start at from=0 and the next
                // parse set offset to 20.
                offset = 0;
                localLoaded = false;
                refreshNews();
                return result;
            } else if(id == R.id.action_news_search) {
                Intent mIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(mIntent);
                return result;
            }
        }
        result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Checks only the Wi-Fi network, and returns false when no Wi-Fi network info is available.
     */
    private boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return nInfo != null && nInfo.isConnected();
    }

    /**
     * Text up to maxLength is kept unchanged. Longer text is cut to maxLength characters with
     * [...] appended, so 150 characters with a maximum of 100 become 105.
     */
    private String truncateDescription (String text, int maxLength) {
        String  result  = "";
        if(text.length() > maxLength)
            result = text.substring(0, maxLength) + "[...]";
        else
            result = text;
        return result;
    }

    // Toast message for Error
    void showToast(int resourceId) {
        // Uses the application context and a long duration; the fragment must be attached, since
        // getActivity() supplies that context.
        Toast.makeText(getActivity().getApplicationContext(), resourceId, Toast.LENGTH_LONG)
                .show();
    }
}
