/*
 * Runs a paged keyword search over the news backend. submitSearch posts the keyword with the
 * current offset and a page size of 20 to /api/search. parseSearchJson turns each returned item
 * into a News, appends it to newsList, which the ListView's adapter shares, and advances offset by
 * one page. A "load more" footer is attached to the list on the first request, and the loading
 * flag is raised while a page is in flight so the scroll listener does not stack requests. The
 * base URL comes from the same encrypted setting 13 that the other screens decrypt.
 */
package com.zalratec.bistbarg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.zalratec.bistbarg.adapters.NewsAdapter;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.JsonMapRequest;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    /**
     * Index of the first result of the next page to request, advanced by pageSize after each
     * parsed response.
     */
    int offset = 0;
    private final int pageSize = 20;
    private Toolbar toolbar;
    private Typeface typeface;
    private EditText searchInput;
    ListView resultsList;
    NewsAdapter newsAdapter;
    /**
     * A "load more" row inflated once in onCreate; footerAdded ensures it is attached to the list
     * only once.
     */
    View footerView;
    boolean footerAdded = false;
    /**
     * True while a search page is on its way; the scroll listener waits for it.
     */
    boolean loading = false;
    /**
     * Shared with the adapter; pages are appended to it, and a new search clears it.
     */
    List newsList;
    /**
     * Overwritten in onCreate when setting 13 exists; image, thumbnail and link URLs are built
     * from it too.
     */
    private String baseUrl = "http://backend.example";

    /**
     * Decrypts the stored domain and prefixes it with https:// or http://.
     * @param encrypted the encrypted domain
     * @param schemeSecure 1 for https, anything else for http
     * @return the base url, or an empty string if decryption fails
     */
    private String decryptDomain(String encrypted, int schemeSecure) {
        String domain = "";
        CryptoHelper crypto = new CryptoHelper("YOUR_16_CHAR_KEY");
        try {
            byte[] decrypted = crypto.decrypt(encrypted);
            String temp = new String(Base64.decode(decrypted, Base64.DEFAULT), "UTF-8");
            // Keeps only what lies between the first and last 32 characters of temp, which is then
            // Base64-decoded and decrypted a second time to give the host name.
            byte[] encryptedPart1 = Base64.decode(temp.substring(32, temp.length() - 32), Base64.DEFAULT);
            byte[] hostBytes = crypto.decrypt(new String(encryptedPart1, "UTF-8"));
            domain = new String(hostBytes, "UTF-8");
            Log.d("decryptDomain", domain);
            if (schemeSecure == 1) domain = "https://" + domain;
            else domain = "http://" + domain;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domain;
    }

    private void showToast (int resourceId) {
        Toast.makeText(getApplicationContext(), resourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * The offset and pageSize parameters hide the fields of the same names, so the page requested
     * is whatever the caller passes in.
     */
    private void sendSearchRequest(final String keyword, int offset, int pageSize){
        String tag_json_obj = "json_obj_req_search";
        String url = baseUrl + "/api/search";
        if(!footerAdded) {
            // Passing false makes the footer row not selectable, so tapping it triggers no item
            // click.
            resultsList.addFooterView(footerView, null, false);
            footerAdded = true;
        }
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("limit", String.valueOf(pageSize));
        params.put("from", String.valueOf(offset));
        // Results are always ordered by time and not limited by category (category "0").
        params.put("order", "time");
        params.put("category", "0");
        Log.d("sendSearchRequest()", "keyword = " + keyword + " limit = " + pageSize + " From = " + offset);
        JsonMapRequest request = new SearchRequest(this, Request.Method.POST,
                url, params,
                new SearchResponseListener(this, offset),
                new SearchErrorListener(this));
        // Caching is off, so the same keyword and offset always reach the server instead of being
        // answered from the cache.
        request.setShouldCache(false);
        // 30-second timeout with one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        // Raised before the request is queued so the scroll listener sees it at once.
        loading = true;
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }

    /**
     * Cuts text longer than length and marks the cut: a 150-character string with length 100
     * becomes its first 100 characters plus "[...]", 105 characters in all.
     */
    private String truncate(String str, int length) {
        if (str.length() <= length)
            return str;
        else
            return str.substring(0, length) + "[...]";
    }

    final void submitSearch(){
        String keyword = searchInput.getText().toString();
        // An empty keyword sends nothing; the offset field is passed, so a repeated submit asks
        // for the page after those already loaded.
        if (!keyword.equals("")) {
            sendSearchRequest(keyword, offset, pageSize);
        }
    }

    private void loadBaseUrl() {
        NewsDatabase db = new NewsDatabase(this);
        if (db.getSettingById(13) != null) {
            String encodedDomain = db.getSettingById(13).getValue();
            int schemeSecure = Integer.parseInt(String.valueOf(encodedDomain.charAt(0)));
            baseUrl = decryptDomain(encodedDomain.substring(1), schemeSecure);
        }
        db.close();
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)   activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Expects {"search":{"news":[...]}}. If any item lacks a field, a JSONException stops the
     * loop: items parsed so far stay in newsList, but the adapter is not notified and offset does
     * not advance.
     */
    public void parseSearchJson(JSONObject response) {
        try {
            JSONObject root = response.getJSONObject("search");
            JSONArray newsArray = root.getJSONArray("news");
            Log.d("parseSearchJson()", "the number of downloaded news = " + newsArray.length());
            // looping through all found items and adding them to newsList
            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject item = (JSONObject) newsArray.get(i);
                News news = new News();
                news.setSid(Integer.parseInt(item.getString("id")));
                news.setTitle(item.getString("title"));
                // The summary keeps the raw HTML, while content gets the plain-text preview built
                // below.
                news.setSummary(item.getString("desc"));
                // Image tags are removed first so that Html.fromHtml has nothing to render for
                // them, and the remaining text is turned into plain text and cut to 100
                // characters.
                String desc = news.getSummary().replaceAll("<img.+?>", "");
                desc = Html.fromHtml(desc).toString();
                desc = truncate(desc, 100);
                news.setContent(desc);
                news.setCategory(Integer.parseInt(item.getString("category")));
                news.setView(Integer.parseInt(item.getString("view")));
                JSONObject likes = item.getJSONObject("likes");
                news.setPlus(Integer.parseInt(likes.getString("plus")));
                news.setMinus(Integer.parseInt(likes.getString("minus")));
                JSONObject source = item.getJSONObject("dsource");
                news.setSource(Integer.parseInt(source.getString("id")));
                news.setSourceName(source.getString("name"));
                // pubtime comes in seconds; appending three zeros makes it milliseconds
                news.setPubtime(item.getString("pubtime") + "000");
                JSONArray imagesArray = item.getJSONArray("images");
                for (int j = 0; j < imagesArray.length(); j++) {
                    JSONObject image = (JSONObject) imagesArray.get(j);
                    int width = Integer.parseInt(image.getString("width"));
                    // Takes the first image whose width is between 0.6 and 2 times half the screen
                    // width, with integer halving: a screen 1080 wide accepts widths from 324 to
                    // 1080. If none fits, no image is set.
                    if (width <= StoryActivity.screenWidth/2 * 2 && width >= StoryActivity.screenWidth/2 * 0.6) {
                        news.setImage(baseUrl + "/" + image.getString("image"));
                        break;
                    }
                }
                // A JSON null read through getString comes back as the text "null", so that text
                // is treated as having no thumbnail.
                if (!item.getString("thumb").equals("null")) news.setThumbnail(baseUrl+"/"+item.getString("thumb"));
                news.setLink(baseUrl+"/go/"+item.getString("id"));
                newsList.add(news);
            }
            // Advances by a full page even when fewer than pageSize items came back.
            offset += pageSize;
            // Counts the whole list, so the no-result toast only appears when nothing has been
            // loaded at all.
            if (newsList.size() > 0)
                newsAdapter.notifyDataSetChanged();
            else
                showToast(R.string.no_result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        loadBaseUrl();
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new SearchCloseClickListener(this));
        searchInput = (EditText) findViewById(R.id.etToolbarSearch);
        searchInput.setTypeface(typeface);
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is attached later through addFooterView.
        footerView = inflater.inflate(R.layout.news_list_loadmore, null, false);
        resultsList = (ListView) findViewById(R.id.lvSearch);
        newsList = new ArrayList();
        // The adapter holds the same list instance that parseSearchJson appends to, so
        // notifyDataSetChanged is enough to show new pages.
        newsAdapter = new NewsAdapter(this, newsList);
        resultsList.setAdapter(newsAdapter);
        resultsList.setOnItemClickListener(new SearchItemClickListener(this));
        resultsList.setOnScrollListener(new SearchScrollListener(this));
    }
}
