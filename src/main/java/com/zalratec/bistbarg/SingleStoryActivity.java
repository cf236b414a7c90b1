/*
 * Shows one locally stored news story, picked by the "newsSid" Intent extra. The story's summary
 * is rendered in a right-to-left WebView, and the activity lets a logged-in user bookmark,
 * unbookmark, like, dislike and share it. Each server call reads the email and password settings,
 * encrypts them into a "key" form field and POSTs a map through the app's shared Volley queue. A
 * matching pair of inner listener classes applies the JSON answer to the shared `story` field, the
 * local NewsDatabase and the buttons. onCreate must call loadBaseUrl before any request is built,
 * and onStop nulls progressDialog, so later callbacks check it before use.
 */
package com.zalratec.bistbarg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.JsonMapRequest;
import com.zalratec.bistbarg.app.TrackerType;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Bookmark;
import com.zalratec.bistbarg.model.News;
import com.zalratec.bistbarg.model.Setting;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one story in `story` from onCreate to the end; the inner listener classes are non-static,
 * so they read and write that field and the view fields directly and assume onCreate has already
 * assigned them.
 */
public class SingleStoryActivity
        extends android.support.v7.app.AppCompatActivity
{

    // topToolbar :
    private Toolbar toolbar;
    /**
     * Shows the story title, set once in onCreate.
     */
    private TextView titleView;
    /**
     * Icon toggles between selected and unselected to mirror story.getBookmark(); click handling
     * and the bookmark listeners switch it.
     */
    private ImageButton bookmarkButton;
    /**
     * Radio buttons whose text carries the plus and minus counts and whose checked state mirrors
     * story.getLike() (1 or -1).
     */
    RadioButton likeButton, dislikeButton;
    private Button sourceButton;
    private TextView timeView;
    private ImageView imageView;
    /**
     * Row fetched by server id in onCreate; every change to it is written back with db.updateNews
     * so the list screens see the same flags and counts.
     */
    News story;
    /**
     * Mirrors the "loadImages" shared preference, default true; decides whether Picasso loads the
     * header image and whether img tags stay in the HTML.
     */
    private boolean loadImages = true;
    /**
     * Null between onStop and the next onResume, which is why most listener callbacks test it
     * before hiding.
     */
    ProgressDialog progressDialog;
    /**
     * Sent as the "type" form field and compared with the type stored in the like listeners; the
     * same 1 and -1 appear in story.getLike().
     */
    final int upVote = 1;
    final int downVote = -1;
    /**
     * Fallback host used only when setting 13 is absent; loadBaseUrl replaces it, and every
     * request URL is this value plus an "/api/..." path.
     */
    private String baseUrl = "http://newsfeed.example";
    private WebView webView;
    /**
     * Font loaded from assets in onCreate and applied to the toolbar title, labels and buttons.
     */
    private Typeface typeface;
    /**
     * Text size in CSS pixels as a string, taken from setting 12 or "16", spliced into the page
     * style.
     */
    private String fontSize;

    /**
     * Finds the TextView the Toolbar uses for its title by matching the title text against its
     * direct children; returns null when there is no title or no match, and onCreate dereferences
     * the result, so the title must already be set.
     */
    private TextView findToolbarTitle(android.support.v7.app.AppCompatActivity activity, Toolbar toolbar)
    {
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
        CharSequence title = null;
        if (actionBar != null)
        {
            title = actionBar.getTitle();
        }
        // An empty or missing action-bar title falls back to the toolbar's own title.
        if (TextUtils.isEmpty(title))
        {
            title = toolbar.getTitle();
        }

        TextView titleTextView = null;
        if (!TextUtils.isEmpty(title))
        {
            for (int i = 0; i < toolbar.getChildCount(); i++)
            {
                View child = toolbar.getChildAt(i);
                if (child != null && child instanceof TextView)
                {
                    TextView textView = (TextView) child;
                    CharSequence text = textView.getText();
                    // Requiring View.NO_ID skips children that carry an id, so a layout view that
                    // happens to show the same text is not mistaken for the title.
                    if (!TextUtils.isEmpty(text) && title.equals(text) && textView.getId() == View.NO_ID)
                    {
                        titleTextView = textView;
                        break;
                    }
                }
            }
        }
        return titleTextView;
    }

    /**
     * Peels the stored domain in layers: decrypt, Base64-decode, cut 32 characters off each end,
     * Base64-decode again, decrypt again, then prefix a scheme. For a 100-character middle layer,
     * substring(32, 68) keeps the central 36 characters. A layer shorter than 64 characters makes
     * substring throw, and any exception leaves the result as "".
     */
    private String decryptDomain(String str, int regularOrSSL)
    {
        String call = "";
        CryptoHelper cryptoHelper = new CryptoHelper("YOUR_16_CHAR_KEY");
        try
        {
            byte[] valueDecoded = Base64.decode(cryptoHelper.decrypt(str), Base64.DEFAULT);
            String decoded = new String(valueDecoded, "UTF-8");
            String decoded2 = new String(Base64.decode(decoded.substring(32, decoded.length() - 32), Base64.DEFAULT), "UTF-8");
            String decoded3 = new String(cryptoHelper.decrypt(decoded2), "UTF-8");
            Log.d("decryptDomain", decoded3);

            // Only 1 selects https; every other scheme number, including 0, gives http.
            if (regularOrSSL == 1)
            {
                call = "https://" + decoded3;
            }
            else call = "http://" + decoded3;
        }
        catch (Exception e)
        {
            // On failure `call` stays empty, so loadBaseUrl stores "" in baseUrl and later request
            // URLs are bare paths such as "/api/view".
            e.printStackTrace();
        }
        return call;
    }

    /**
     * Reports that the story was opened. onCreate calls it only for a logged-in user and an unread
     * story; if the network call fails, ViewErrorListener stores the id in the pending list kept
     * by queueViewRequest.
     */
    private void markViewed(int newsId)
    {
        final int news_id = newsId;

        // Fetch from database
        NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
        // Credentials are read from the database on each request rather than cached in fields, so
        // a later login or password change takes effect on the next call.
        String userEmail = db.getSettingByName("email").getValue();
        String userPass = db.getSettingByName("password").getValue();
        db.close();

        // Construct request
        String url = baseUrl + "/api/view";
        String key = userEmail + " " + userPass;


        //------------------------------------------------------------------------------------
        // Send story views data to server
        //------------------------------------------------------------------------------------
        HashMap map = new HashMap<>();
        map.put("key", CryptoHelper.encrypt(key, "YOUR_16_CHAR_KEY"));
        map.put("news", String.valueOf(news_id));

        // The error listener receives the id so a failed view can be queued; the success listener
        // only logs.
        JsonMapRequest jsonRequest = new ViewRequest(
                SingleStoryActivity.this,
                Request.Method.POST,
                url,
                map,
                new ViewResponseListener(SingleStoryActivity.this),
                new ViewErrorListener(SingleStoryActivity.this, news_id));

        // Set timeout to 15 seconds
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "view");
    }

    //------------------------------------------------------------------------------------------------------
    // Send Likes to server
    //------------------------------------------------------------------------------------------------------
    void sendLike(int newsId, int like)
    {
        // Posts a vote for the story: `like` is upVote (1) or downVote (-1). Both listeners get
        // the same type, so the success path can bump the matching count and the failure path can
        // uncheck the matching button.
        final int news_id = newsId;
        final int type = like;

        // Fetch from database
        NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
        String userEmail = db.getSettingByName("email").getValue();
        String userPass = db.getSettingByName("password").getValue();
        db.close();

        // Construct request
        String url = baseUrl + "/api/like";
        // Same key format as every other request in this class: email, a space, then the password,
        // encrypted below.
        String key = userEmail + " " + userPass;

        //------------------------------------------------------------------------------------
        // Send like/dislike to server
        //------------------------------------------------------------------------------------
        HashMap map = new HashMap<>();
        map.put("key", CryptoHelper.encrypt(key, "YOUR_16_CHAR_KEY"));

        map.put("news", String.valueOf(news_id));
        // The vote goes out as "1" or "-1" in the "type" field.
        map.put("type", String.valueOf(type));

        JsonMapRequest jsonRequest = new LikeRequest(
                SingleStoryActivity.this,
                Request.Method.POST,
                url,
                map,
                new LikeResponseListener(SingleStoryActivity.this, type),
                new LikeErrorListener(SingleStoryActivity.this, type));

        // Set timeout to 15 seconds
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "like");
    }

    //-------------------------------------------------------------------------------------
    // Parse bookmark list json and insert or update to db
    //-------------------------------------------------------------------------------------
    void parseBookmarks(JSONObject response)
    {
        // Rebuilds the local bookmark table from the server list. Every row is deleted first and
        // then each entry is inserted, so the table ends up matching the response exactly.
        NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
        try
        {
            JSONArray bookmarksJson = response.getJSONArray("bookmarks");
            Bookmark bookmark;
            Log.d("parseBookmarksJson()", "Number Of bookmarks : " + String.valueOf(bookmarksJson.length()));

            // Iterate bookmark array and Add to the db
            JSONObject bookmarkObject;
            // After this clear, getBookmarkByNews below only finds rows added earlier in the same
            // loop, so a news id repeated in the response updates its first row instead of adding
            // a second.
            if (db.countBookmarks() > 0)
            {
                db.deleteAllBookmarks();
            }
            for (int i = 0; i < bookmarksJson.length(); i++)
            {
                bookmarkObject = (JSONObject) bookmarksJson.get(i);
                bookmark = new Bookmark();

                // Ids arrive as strings; a non-numeric value throws NumberFormatException, the
                // loop stops, and rows written before it stay while the rest are lost, since the
                // table was already cleared.
                bookmark.setSid(Integer.parseInt(bookmarkObject.getString("id")));
                bookmark.setNewsId(Integer.parseInt(bookmarkObject.getString("news")));
                bookmark.setTime(bookmarkObject.getString("time"));
                if (db.getBookmarkByNews(bookmark.getNewsId()) == null)
                {
                    Log.d("saveBookmark()", "Bookmark Added");
                    db.addBookmark(bookmark);
                }
                else
                {
                    Log.d("saveBookmark()", "Bookmark Already exist");
                    // Update the old bookmark record
                    db.updateBookmark(bookmark);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing "bookmarks" array or a bad number, ends in the same
            // retry toast; the database is still closed below because close sits outside the try.
            showToast(R.string.try_again);
        }
        db.close();
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    // Response received from the server to bookmark request
    //---------------------------------------------------------------------------------------------------------------------------------
    void handleBookmarkResponse(JSONObject response, int newsId)
    {
        // Expects {"bookmark":{"msg":…,"status":…}}; a status of "0" means the server stored the
        // bookmark, any other number means it did not.
        try
        {
            JSONObject bookmarkObj = response.getJSONObject("bookmark");

            String msgStr = bookmarkObj.getString("msg");
            String statusStr = bookmarkObj.getString("status");
            Log.d("parseBookmarkJson()", "msg = " + msgStr + " status = " + statusStr);
            // On success the icon stays selected, as set by the click, and the story row records
            // bookmark = 1. fetchBookmarks then pulls the full list so the local bookmark table
            // gains the server's record with its id and time.
            if (Integer.parseInt(statusStr) == 0)
            {
                // Bookmark was successful!
                bookmarkButton.setImageResource(R.drawable.icon_fav_selected);

                // Update News record as being bookmarked
                NewsDatabase db = new NewsDatabase(getApplicationContext());
                story.setBookmark(1);
                db.updateNews(story);
                db.close();

                fetchBookmarks();
            }
            else
            {
                // Reverts the icon that StoryActionClickListener switched to selected before
                // sending.
                bookmarkButton.setImageResource(R.drawable.icon_fav_unselected);
                showToast(R.string.try_again);
                // Bookmark is pending!
            }

        }
        catch (JSONException e)
        {
            // A response without the expected "bookmark" object is treated like a refusal.
            bookmarkButton.setImageResource(R.drawable.icon_fav_unselected);
            showToast(R.string.try_again);
        }
    }

    /**
     * Adds a story id to the pending-views list kept as a JSON array in setting 6, named
     * "viewRequestLater". The setting is created with a single element the first time. Example: a
     * stored "[12,40]" plus id 57 becomes "[12,40,57]"; duplicates are not filtered, so queuing 57
     * twice stores it twice.
     */
    void queueViewRequest(int newsId)
    {
        final int news_id = newsId;

        NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
        Setting viewRequestSetting = db.getSettingById(6);
        if (viewRequestSetting == null)
        {
            // Create new pending view request list
            JSONArray viewRequestList = new JSONArray();
            viewRequestList.put(news_id);
            Setting viewRequestLater = new Setting(6, "viewRequestLater", viewRequestList.toString());
            db.addSetting(viewRequestLater);
        }
        else
        {
            // Get previous pending view requests
            try
            {
                JSONArray list = new JSONArray(viewRequestSetting.getValue());
                list.put(news_id);
                viewRequestSetting.setValue(list.toString());
                db.updateSetting(viewRequestSetting);
            }
            catch (JSONException e)
            {
                // If the stored value is not a JSON array, the setting is left unchanged and this
                // id is not recorded.
                e.printStackTrace();
            }
        }
        db.close();
    }

    //-------------------------------------------------------------------------------------
    // Parse likes json, store the counts and update the like buttons
    //-------------------------------------------------------------------------------------
    void parseLikes(JSONObject response)
    {
        // Expects a "likes" object with string fields plus, minus, user and userlike. "user" is
        // only logged; the others are stored in `story` and the database before the buttons are
        // updated.
        try
        {
            JSONObject likesObj = response.getJSONObject("likes");
            String plusStr = likesObj.getString("plus");
            String minusStr = likesObj.getString("minus");
            String userStr = likesObj.getString("user");
            String userLikeStr = likesObj.getString("userlike");
            Log.d("parseLikesJson()",
                    "plus = " + plusStr + " minus = " + minusStr + "\nuser = " + userStr + " userlike = " + userLikeStr);

            NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
            story.setLike(Integer.parseInt(userLikeStr));
            story.setMinus(Integer.parseInt(minusStr));
            story.setPlus(Integer.parseInt(plusStr));
            db.updateNews(story);
            db.close();

            // A positive count gets a trailing sign, so "5" shows as "5+" and "0" stays "0"; the
            // minus count below follows the same rule with "-".
            if (Integer.parseInt(plusStr) > 0)
            {
                likeButton.setText(plusStr + "+");
            }
            else
            {
                likeButton.setText(plusStr);
            }

            if (Integer.parseInt(minusStr) > 0)
            {
                dislikeButton.setText(minusStr + "-");
            }
            else
            {
                dislikeButton.setText(minusStr);
            }

            // A userlike of 0 or any other value leaves both buttons unchanged. CompoundButton
            // only calls its listener when the state actually changes, so re-checking the button
            // the user just pressed does not send the vote again.
            if (Integer.parseInt(userLikeStr) == 1)
            {
                likeButton.setChecked(true);
            }
            else if (Integer.parseInt(userLikeStr) == -1)
            {
                dislikeButton.setChecked(true);
            }
        }
        catch (JSONException e)
        {
            // A missing "likes" object or field shows the retry toast, and `story` keeps whatever
            // values the like response had already applied.
            showToast(R.string.try_again);
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    // Response received from the server to unbookmark request
    //---------------------------------------------------------------------------------------------------------------------------------
    void handleUnbookmarkResponse(JSONObject response, int newsId)
    {
        // Mirror of handleBookmarkResponse for the "unbookmark" object. Here the catch takes any
        // Exception, so a non-numeric status also restores the selected icon.
        try
        {
            JSONObject unbookmarkObj = response.getJSONObject("unbookmark");
            String statusStr = unbookmarkObj.getString("status");
            Log.d("unbookmarkObject()", "msg = " + unbookmarkObj.getString("msg") + "\nstatus = " + statusStr);
            // Status "0" means the server removed the bookmark. The row then gets bookmark = 0,
            // and the list is re-fetched so the local bookmark table drops the entry.
            if (Integer.parseInt(statusStr) == 0)
            {
                // Unbookmark was successful!
                bookmarkButton.setImageResource(R.drawable.icon_fav_unselected);

                // Update News record as not bookmarked
                NewsDatabase db = new NewsDatabase(getApplicationContext());
                story.setBookmark(0);
                db.updateNews(story);
                db.close();

                fetchBookmarks();
            }
            else
            {
                // Restores the selected icon that the click had switched to unselected before
                // sending.
                bookmarkButton.setImageResource(R.drawable.icon_fav_selected);
                showToast(R.string.try_again);
            }
        }
        catch (Exception e)
        {
            bookmarkButton.setImageResource(R.drawable.icon_fav_selected);
            showToast(R.string.try_again);
        }
    }

    /**
     * Runs on any Volley failure of the view report, including timeout after the single 15-second
     * attempt. It reloads the header image if the preference allows it and then queues the story
     * id in setting 6.
     */
    private class ViewErrorListener
            implements Response.ErrorListener
    {
        private int news_id;

        public ViewErrorListener(SingleStoryActivity singleStoryActivity, int newsId)
        {
            news_id = newsId;
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Unable to send story views request ikn Offline mode
            Log.d("markViewed()/onErrorResponse()", "Not Loggedin! status = -1 or Volley Error");
            // The preference is read again rather than trusting the field, so a change made since
            // onCreate is honoured here.
            loadImages = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("loadImages", true);
            if (loadImages)
            {
                com.squareup.picasso.Picasso.with(SingleStoryActivity.this)
                        .load(story.getImage())
                        .into(imageView);
            }
            queueViewRequest(news_id);
        }
    }

    /**
     * Only logs the server's answer; neither outcome changes local state, because the story was
     * already marked read in onCreate.
     */
    private class ViewResponseListener
            implements Response.Listener<JSONObject>
    {
        public ViewResponseListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onResponse(JSONObject response)
        {
            assert response != null;
            // Store successful
            String erMsg = null, viewMsg = null, stat = null;
            try
            {
                // getJSONObject throws when "view" is absent, and that exception is what moves
                // control to the "error" object lookup.
                JSONObject viewObj = response.getJSONObject("view");
                assert viewObj != null;
                viewMsg = viewObj.getString("msg");
                stat = viewObj.getString("status");

                Log.d("onResponse()", "Viewed(Online mode)\n View msg = " + viewMsg + "\nstatus = " + stat);
            }
            catch (JSONException e)
            {
                try
                {
                    JSONObject errorObj = response.getJSONObject("error");
                    assert errorObj != null;
                    erMsg = errorObj.getString("msg");
                    Log.d("onResponse()", "error msg = " + erMsg);
                    // TODO manage errors
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }

            }
            // erMsg is non-null only when "view" was missing and an "error" message was found.
            if (erMsg != null)
            {
                Log.d("onResponse()", "Issue from server-side : " + erMsg);
            }
        }
    }

    /**
     * Forwards method, URL, form map and both listeners to JsonMapRequest unchanged; the separate
     * type only gives the view call its own name.
     */
    private class ViewRequest
            extends JsonMapRequest
    {
        public ViewRequest(SingleStoryActivity singleStoryActivity, int method, String url, HashMap map, Response.Listener listener, Response.ErrorListener errorListener)
        {
            super(method, url, map, listener, errorListener);
        }
    }

    /**
     * Runs when the vote request fails outright and unchecks the button the user had just pressed,
     * so the display does not show a vote the server never got.
     */
    private class LikeErrorListener
            implements Response.ErrorListener
    {
        /**
         * Holds upVote or downVote as passed to sendLike.
         */
        private int up_or_down;

        public LikeErrorListener(SingleStoryActivity singleStoryActivity, int type)
        {
            up_or_down = type;
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            // unable to connect to server for like request in Offline mode
            if (up_or_down == upVote)
            {
                likeButton.setChecked(false);
            }
            else if (up_or_down == downVote)
            {
                dislikeButton.setChecked(false);
            }
            Log.d("sendLike()/onErrorResponse()", "Not Loggedin! status = -1 or Volley Error");
            showToast(R.string.try_again);
        }
    }

    /**
     * Applies the server's answer to a vote. On success it updates local counts and then
     * re-fetches the server's counts; on refusal it restores the button from the vote saved before
     * the press.
     */
    private class LikeResponseListener
            implements Response.Listener<JSONObject>
    {
        private int up_or_down;

        public LikeResponseListener(SingleStoryActivity singleStoryActivity, int type)
        {
            up_or_down = type;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            assert response != null;
            // Store successful
            JSONObject likeObj, errorObj;
            try
            {
                // Expects {"like":{"msg","status","type"}}; when "like" is missing, control goes
                // to the catch, which only logs any "error" object.
                likeObj = response.getJSONObject("like");
                assert likeObj != null;
                String msgStr = likeObj.getString("msg");
                String statusStr = likeObj.getString("status");
                String typeStr = likeObj.getString("type");
                Log.d("onResponse()", "Like/Dislike(Online mode)\n like msg = " + msgStr + "\nstatus = " + statusStr + "\ntype = " + typeStr);
                if (Integer.parseInt(statusStr) == 0)
                {
                    // Like/Dislike was successful!
                    // update news like/dislike column to 1/-1
                    NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
                    // The stored vote comes from the response's "type", not from the local
                    // up_or_down value.
                    story.setLike(Integer.parseInt(typeStr));
                    if (up_or_down == upVote)
                    {
                        // Local bump of the matching count, e.g. plus 4 becomes 5. fetchLikes
                        // below then replaces both counts with the server's figures through
                        // parseLikes.
                        story.setPlus(story.getPlus() + 1);
                    }
                    else if (up_or_down == downVote)
                    {
                        story.setMinus(story.getMinus() + 1);
                    }

                    db.updateNews(story);
                    db.close();

                    fetchLikes();
                }
                else
                {
                    // Like/Dislike is pending!
                    // Rollback to previous state
                    if (up_or_down == upVote)
                    {
                        // story.getLike() still holds the vote from before this press. With a
                        // saved vote of 0, a refused like leaves the like button unchecked; with a
                        // saved vote of 1, it stays checked.
                        if (story.getLike() == 1)
                        {
                            likeButton.setChecked(true);
                        }
                        else
                        {
                            likeButton.setChecked(false);
                        }
                    }
                    else if (up_or_down == downVote)
                    {
                        if (story.getLike() == -1)
                        {
                            dislikeButton.setChecked(true);
                        }
                        else
                        {
                            dislikeButton.setChecked(false);
                        }
                    }
                    // The toast follows the rollback so the user sees why the button changed back.
                    showToast(R.string.try_again);
                }

            }
            catch (JSONException e)
            {
                // An "error" object is only logged; the pressed button keeps the state the user
                // gave it.
                try
                {
                    errorObj = response.getJSONObject("error");
                    String erMsg = errorObj.getString("msg");
                    assert errorObj != null;
                    String errorCode = errorObj.getString("code");
                    Log.d("onResponse()", "error msg = " + erMsg + "\nerror code = " + errorCode);
                    // TODO manage errors
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Pass-through to JsonMapRequest for the vote call.
     */
    private class LikeRequest
            extends JsonMapRequest
    {
        public LikeRequest(SingleStoryActivity activity, int method, String url, HashMap map, Response.Listener listener, Response.ErrorListener errorListener)
        {
            super(method, url, map, listener, errorListener);
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------
    // Collection of classes to handle json string responses from the server
    //---------------------------------------------------------------------------------------------------------------------------
    private class UnbookmarkErrorListener
            implements Response.ErrorListener
    {

        /**
         * Holds no state; the failure handling needs only the enclosing activity's fields.
         */
        public UnbookmarkErrorListener(SingleStoryActivity singleStoryActivity)
        {
        }

        /**
         * The click switched the icon to unselected before sending, so a network failure switches
         * it back to selected and hides the dialog shown by sendUnbookmark.
         */
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Unable to send unbookmark request ikn Offline mode
            if (progressDialog != null) progressDialog.hide();
            bookmarkButton.setImageResource(R.drawable.icon_fav_selected);
            showToast(R.string.try_again);
            Log.d("sendUnbookmark()/onErrorResponse()", "Offline bookmark");
        }
    }

    private class UnbookmarkResponseListener
            implements Response.Listener<JSONObject>
    {

        /**
         * Story id handed on to handleUnbookmarkResponse.
         */
        private int news_id;

        public UnbookmarkResponseListener(SingleStoryActivity singleStoryActivity, int newsId)
        {
            news_id = newsId;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            // Store successful
            if (progressDialog != null) progressDialog.hide();
            // The dialog is hidden first; on success, handleUnbookmarkResponse calls
            // fetchBookmarks, which shows it again until the list arrives.
            handleUnbookmarkResponse(response, news_id);
        }
    }

    /**
     * Pass-through to JsonMapRequest for the unbookmark call.
     */
    private class UnbookmarkRequest
            extends JsonMapRequest
    {
        public UnbookmarkRequest(SingleStoryActivity singleStoryActivity, int method, String url, HashMap map, Response.Listener listener, Response.ErrorListener errorListener)
        {
            super(method, url, map, listener, errorListener);
        }
    }

    /**
     * Hides the dialog from sendBookmark and hands the JSON to handleBookmarkResponse along with
     * the story id.
     */
    private class BookmarkResponseListener
            implements Response.Listener<JSONObject>
    {

        private int news_id;

        public BookmarkResponseListener(SingleStoryActivity singleStoryActivity, int newsId)
        {
            news_id = newsId;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            assert response != null;
            // Store successful
            if (progressDialog != null) progressDialog.hide();
            // On success this leads to fetchBookmarks, which shows the dialog again until the
            // refreshed list arrives.
            handleBookmarkResponse(response, news_id);
        }
    }

    /**
     * Network failure of the bookmark call: hides the dialog and undoes the optimistic selected
     * icon.
     */
    private class BookmarkErrorListener
            implements Response.ErrorListener
    {

        public BookmarkErrorListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Unable to send bookmark request in Offline mode
            if (progressDialog != null) progressDialog.hide();
            // Back to unselected, matching story.getBookmark(), which is still 0 because only a
            // successful response sets it to 1.
            bookmarkButton.setImageResource(R.drawable.icon_fav_unselected);
            showToast(R.string.try_again);
            Log.d("sendBookmark()/onErrorResponse()", "Offline bookmark");
        }
    }

    /**
     * Receives the full bookmark list requested by fetchBookmarks.
     */
    private class BookmarksResponseListener
            implements Response.Listener<JSONObject>
    {
        public BookmarksResponseListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onResponse(JSONObject response)
        {
            assert response != null;

            // Parse json string and insert/update data to/from the db
            parseBookmarks(response);
            // The dialog is hidden only after parsing, so it covers the database rewrite as well
            // as the network wait.
            if (progressDialog != null) progressDialog.hide();
        }
    }

    /**
     * Failure of the bookmark list fetch: the local bookmark table is left as it was, and the
     * story row's bookmark flag has already been updated by the earlier response.
     */
    private class BookmarksErrorListener
            implements Response.ErrorListener
    {
        public BookmarksErrorListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            Log.d("fetchBookmarks()/onErrorResponse()", "Fetch bookmark onErrorResponse");
            if (progressDialog != null) progressDialog.hide();
            showToast(R.string.try_again);
        }
    }

    /**
     * Failure of the count refresh after a successful vote: the locally bumped counts in `story`
     * and the database remain, and the button labels keep their old text.
     */
    private class LikesErrorListener
            implements Response.ErrorListener
    {
        public LikesErrorListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            Log.d("fetchLikes()/onErrorResponse()", "onErrorResponse/VolleyError");
            showToast(R.string.try_again);
        }
    }

    /**
     * Hands the "likes" answer to parseLikes, which updates the story, the database and both
     * buttons.
     */
    private class LikesResponseListener
            implements Response.Listener<JSONObject>
    {
        public LikesResponseListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onResponse(JSONObject response)
        {

            assert response != null;
            // Store successful
            parseLikes(response);
        }
    }

    /**
     * Pass-through to JsonMapRequest for the like-count call.
     */
    private class LikesRequest
            extends JsonMapRequest
    {
        public LikesRequest(SingleStoryActivity activity, int method, String url, HashMap map, Response.Listener listener, Response.ErrorListener errorListener)
        {
            super(method, url, map, listener, errorListener);
        }
    }

    /**
     * Pass-through to JsonMapRequest for the bookmark call.
     */
    private class BookmarkRequest
            extends JsonMapRequest
    {
        public BookmarkRequest(SingleStoryActivity singleStoryActivity, int method, String url, HashMap map, Response.Listener listener, Response.ErrorListener errorListener)
        {
            super(method, url, map, listener, errorListener);
        }
    }

    /**
     * Pass-through to JsonMapRequest for the bookmark list call.
     */
    private class BookmarksRequest
            extends JsonMapRequest
    {
        public BookmarksRequest(SingleStoryActivity singleStoryActivity, int method, String url, HashMap map, Response.Listener listener, Response.ErrorListener errorListener)
        {
            super(method, url, map, listener, errorListener);
        }
    }

    /**
     * Bookmark button handler. It switches the icon at once and then sends the matching request;
     * the response and error listeners switch it back when the server does not confirm.
     */
    private class StoryActionClickListener
            implements View.OnClickListener
    {
        public StoryActionClickListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ibSingleStoryBookmark:
                    if (isLoggedIn())
                    {
                        // A bookmark flag of 0 sends a bookmark; any other value sends an
                        // unbookmark.
                        if (story.getBookmark() == 0)
                        {
                            // Change the image to bookmarked
                            bookmarkButton.setImageResource(R.drawable.icon_fav_selected);
                            sendBookmark(story.getSid());
                        }
                        else
                        {
                            bookmarkButton.setImageResource(R.drawable.icon_fav_unselected);
                            sendUnbookmark(story.getSid());
                        }
                    }
                    else
                    {
                        // Logged-out path: no request is sent and the icon is left as it was; the
                        // user is asked to log in.
                        progressDialog.hide();
                        showToast(R.string.plz_login);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the story's link with whatever app handles ACTION_VIEW for that URI.
     */
    private class ViewOriginalClickListener
            implements View.OnClickListener
    {
        public ViewOriginalClickListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.btnSingleStorySource:
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    // The link is parsed as stored in the story row.
                    i.setData(Uri.parse(story.getLink()));
                    startActivity(i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toolbar navigation icon handler; it hands the press to onBackPressed, so it behaves like the
     * system back key.
     */
    private class BackClickListener
            implements View.OnClickListener
    {
        public BackClickListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onClick(View view)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            {
                onBackPressed();
            }
            else onBackPressed();
        }
    }

    /**
     * Acts only when the like button becomes checked; unchecking it, including when the dislike
     * listener clears it, sends nothing.
     */
    private class SingleStoryUpVoteCheckedListener
            implements CompoundButton.OnCheckedChangeListener
    {
        public SingleStoryUpVoteCheckedListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                // For a logged-in user it clears dislike first; that unchecks dislike, whose
                // listener ignores the false state, and then sends the up vote.
                if (isLoggedIn())
                {
                    dislikeButton.setChecked(false);
                    sendLike(story.getSid(), upVote);
                }
                else
                {

                    // Logged out: the button unchecks itself; the resulting callback has isChecked
                    // false, so it does not loop.
                    likeButton.setChecked(false);
                    showToast(R.string.plz_login);
                }
            }
        }
    }

    /**
     * Mirror of the like listener for the dislike button and downVote.
     */
    private class SingleStoryDownVoteCheckedListener
            implements CompoundButton.OnCheckedChangeListener
    {

        public SingleStoryDownVoteCheckedListener(SingleStoryActivity singleStoryActivity)
        {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                // Clearing like here fires the like listener with false, which does nothing,
                // before the down vote is sent.
                if (isLoggedIn())
                {
                    likeButton.setChecked(false);
                    sendLike(story.getSid(), downVote);
                }
                else
                {
                    dislikeButton.setChecked(false);
                    showToast(R.string.plz_login);
                }
            }
        }
    }

    //------------------------------------------------------------------------------------------------------
    // Send bookmark request to server
    //------------------------------------------------------------------------------------------------------
    final void sendBookmark(int newsId)
    {
        // Fetch from database
        NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
        // Posts the story id to /api/bookmark behind a modal progress dialog. It has no null check
        // on the dialog because it runs from a bookmark click, after onResume has made sure a
        // dialog exists.
        String userEmail = db.getSettingByName("email").getValue();
        String userPass = db.getSettingByName("password").getValue();
        db.close();

        // Construct request
        String url = baseUrl + "/api/bookmark";
        // The dialog is shown, given the custom progress layout, and made non-cancellable, so it
        // stays until one of the bookmark listeners hides it.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCancelable(false);
        String key = userEmail + " " + userPass;

        HashMap map = new HashMap<>();
        map.put("key", CryptoHelper.encrypt(key, "YOUR_16_CHAR_KEY"));
        map.put("news", String.valueOf(newsId));

        JsonMapRequest jsonRequest = new BookmarkRequest(
                SingleStoryActivity.this,
                Request.Method.POST,
                url,
                map,
                new BookmarkResponseListener(SingleStoryActivity.this, newsId),
                new BookmarkErrorListener(SingleStoryActivity.this));

        // Set timeout to 15 seconds
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "bookmark");
    }

    //------------------------------------------------------------------------------------------------------
    // Send unbookmark request to server
    //------------------------------------------------------------------------------------------------------
    final void sendUnbookmark(int newsId)
    {
        // Fetch from database
        NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
        // Same flow as sendBookmark against /api/unbookmark, with the unbookmark listeners
        // restoring the selected icon on failure.
        String userEmail = db.getSettingByName("email").getValue();
        String userPass = db.getSettingByName("password").getValue();
        db.close();

        // Construct request
        String url = baseUrl + "/api/unbookmark";
        // Modal until UnbookmarkResponseListener or UnbookmarkErrorListener hides it.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCancelable(false);
        String key = userEmail + " " + userPass;

        HashMap map = new HashMap<>();
        map.put("key", CryptoHelper.encrypt(key, "YOUR_16_CHAR_KEY"));
        map.put("news", String.valueOf(newsId));

        JsonMapRequest jsonRequest = new UnbookmarkRequest(
                SingleStoryActivity.this,
                Request.Method.POST,
                url,
                map,
                new UnbookmarkResponseListener(SingleStoryActivity.this, newsId),
                new UnbookmarkErrorListener(SingleStoryActivity.this));

        // Set timeout to 15 seconds
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "unbookmark");
    }

    // Create some helper functions

    final void showToast(int msgID)
    {
        // Uses the application context and the long duration; the caller passes a string resource
        // id, not text.
        Toast.makeText(getApplicationContext(), msgID, Toast.LENGTH_LONG).show();
    }

    /**
     * Requests the user's bookmark list; BookmarksResponseListener passes the answer to
     * parseBookmarks, which replaces the local table. It is called after a successful bookmark or
     * unbookmark.
     */
    private void fetchBookmarks()
    {
        // Fetch from database
        NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
        String userEmail = db.getSettingByName("email").getValue();
        String userPass = db.getSettingByName("password").getValue();
        db.close();

        // Construct request
        String url = baseUrl + "/api/bookmarks";
        // onStop releases the dialog, and this can follow an answer that came after it
        if (progressDialog != null)
        {
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_layout);
            progressDialog.setCancelable(false);
        }
        String key = userEmail + " " + userPass;

        //------------------------------------------------------------------------------------
        // Request the bookmark list from the server
        //------------------------------------------------------------------------------------
        HashMap map = new HashMap<>();
        map.put("key", CryptoHelper.encrypt(key, "YOUR_16_CHAR_KEY"));
        // Paging fields sent as strings: at most 500 entries starting from offset 0, with category
        // "0".
        map.put("limit", "500");
        map.put("from", "0");
        map.put("category", "0");

        JsonMapRequest jsonRequest = new BookmarksRequest(
                SingleStoryActivity.this,
                Request.Method.POST,
                url,
                map,
                new BookmarksResponseListener(SingleStoryActivity.this),
                new BookmarksErrorListener(SingleStoryActivity.this));

        // Set timeout to 20 seconds
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "bookmarks");
    }

    //------------------------------------------------------------------------------------------------------
    // Fetch Likes data to from the server
    //------------------------------------------------------------------------------------------------------
    final void fetchLikes()
    {
        // Fetch from database
        NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
        // Requests the current like counts and the user's own vote for `story`. It reads the id
        // from the field rather than taking a parameter, so it always refers to the story on
        // screen.
        String userEmail = db.getSettingByName("email").getValue();
        String userPass = db.getSettingByName("password").getValue();
        db.close();

        // Construct request
        String url = baseUrl + "/api/likes";
        // Same email-space-password key as the other requests.
        String key = userEmail + " " + userPass;

        //------------------------------------------------------------------------------------
        // Request the story likes from the server
        //------------------------------------------------------------------------------------
        HashMap map = new HashMap<>();
        map.put("key", CryptoHelper.encrypt(key, "YOUR_16_CHAR_KEY"));
        map.put("news", String.valueOf(story.getSid()));

        JsonMapRequest jsonRequest = new LikesRequest(
                SingleStoryActivity.this, Request.Method.POST, url, map,
                new LikesResponseListener(SingleStoryActivity.this),
                new LikesErrorListener(SingleStoryActivity.this));

        // Set timeout to 15 seconds
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "likes");
    }

    //-------------------------------------------------------------------------------------------------------------------------------
    // Check whether user has logged in or not
    //-------------------------------------------------------------------------------------------------------------------------------
    final boolean isLoggedIn()
    {
        //Fetch Setting by id
        NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
        // Setting 3 counts as logged in only when it exists and its value is exactly "1"; a
        // missing setting or any other value means logged out. Each call opens and closes the
        // database.
        Setting loginSetting = db.getSettingById(3);
        db.close();
        return (loginSetting != null && loginSetting.getValue().equals("1"));
    }

    private String getSavedUserId()
    {
        android.content.SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Returns "-1" when no user id has been saved; onCreate only reads it for a logged-in
        // user.
        return sharedPrefs.getString("userId", "-1");
    }

    private void loadBaseUrl()
    {
        NewsDatabase db = new NewsDatabase(SingleStoryActivity.this);
        if (db.getSettingById(13) != null)
        {
            String encryptedDomain = db.getSettingById(13).getValue();
            // First character selects the scheme (1 = https)
            int schemeNumber = Integer.parseInt(String.valueOf(encryptedDomain.charAt(0)));
            encryptedDomain = encryptedDomain.substring(1);
            // decryptDomain returns "" on any failure, which then replaces the default host.
            baseUrl = decryptDomain(encryptedDomain, schemeNumber);
        }
        db.close();
    }

    public void shareStory()
    {
        // Builds a plain-text share: the title as subject and the title, a blank line and the link
        // as body, offered through a chooser titled with R.string.share.
        String shareStr = this.getResources().getString(R.string.share);

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_EMAIL, "emailaddress@emailaddress.com");
        sharingIntent
                .putExtra(Intent.EXTRA_SUBJECT, story.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, story
                .getTitle() + "\n\n" + story.getLink());
        startActivity(Intent.createChooser(sharingIntent, shareStr));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_story);

        // Must run before any request method, since they all build URLs from baseUrl; markViewed
        // near the end of onCreate is the first one.
        loadBaseUrl();
        // Created here as well as in onResume, so the bookmark handlers find a dialog from the
        // first click.
        progressDialog = new ProgressDialog(SingleStoryActivity.this);

        // Tracking Code
        com.google.android.gms.analytics.Tracker t = ((AppController) getApplication()).getTracker(
                TrackerType.APP_TRACKER);

        // -----------------------------------------
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.actionbar_logo);
        toolbar.setTitle(R.string.title_activity_single_story);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        // The title must be set before these lookups, because findToolbarTitle matches children by
        // title text.
        findToolbarTitle(SingleStoryActivity.this, toolbar).setTypeface(typeface);
        findToolbarTitle(SingleStoryActivity.this, toolbar).setPadding(12, 15, 12, 0);

        // Back icon direction depends on RTL support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            toolbar.setNavigationIcon(R.drawable.ic_action_back_rtl);
        }
        else
        {
            toolbar.setNavigationIcon(R.drawable.ic_action_back_ltr);
        }
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        //-----------------------------------------

        titleView = (TextView) findViewById(R.id.tvSingleStoryTitle);
        imageView = (ImageView) findViewById(R.id.ivSingleStoryMain);
        bookmarkButton = (ImageButton) findViewById(R.id.ibSingleStoryBookmark);
        webView = (WebView) findViewById(R.id.webViewSignleStory);
        timeView = (TextView) findViewById(R.id.tvSingleStoryTime);
        sourceButton = (Button) findViewById(R.id.btnSingleStorySource);
        likeButton = (RadioButton) findViewById(R.id.radioSignleStorylike);
        dislikeButton = (RadioButton) findViewById(R.id.radioSignleStoryDisklike);

        titleView.setTypeface(typeface);
        sourceButton.setTypeface(typeface);
        likeButton.setTypeface(typeface);
        dislikeButton.setTypeface(typeface);

        // -1 when the Intent carries no "newsSid" extra; the id is then looked up like any other.
        int newsSid = getIntent().getIntExtra("newsSid", -1);
        NewsDatabase db = new NewsDatabase(getApplicationContext());
        story = db.getNewsBySid(newsSid);
        db.close();

        // The analytics user id is attached only for a logged-in user; the event below is sent
        // either way, with the story id in its action text.
        if (isLoggedIn())
        {
            // Tracking Analytics
            t.set("&uid", getSavedUserId());
        }
        // Analytics
        t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("SingleStory").setAction("News ID = " + newsSid).build());

        // Check whether images should be loaded
        loadImages = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("loadImages", true);

        // With the preference off, the header image is not requested and the img tags are later
        // stripped from the summary.
        if (loadImages)
        {
            // Load the story image
            com.squareup.picasso.Picasso.with(SingleStoryActivity.this)
                    .load(story.getImage())
                    .into(imageView);
        }

        titleView.setText(story.getTitle());

        // Get the font size setting from the database
        NewsDatabase db3 = new NewsDatabase(getApplicationContext());
        // Setting 12 holds the text size as a plain number string; for example "18" becomes
        // "font-size:18px" in the CSS below.
        if (db3.getSettingById(12) != null)
        {
            fontSize = db3.getSettingById(12).getValue();
        }
        else
        {
            fontSize = "16";
        }
        db3.close();

        //html-style
        String head = "<!DOCTYPE HTML PUBLIC \\\"-//W3C//DTD HTML 4.01//EN\\\" \\\"http://www.w3.org/TR/html4/strict.dtd\\\">\n" +
                "<html xmlns=\\\"http://www.w3.org/1999/xhtml\\\" dir=\\\"rtl\\\" lang=\\\"en\\\">\n" +
                "<head profile=\\\"http://gmpg.org/xfn/11\\\">\n" +
                "    <meta http-equiv=\\\"content-type\\\" content=\\\"text/html; charset=UTF-8\\\" />\n"+
                "    <style>\n" +
                "        @font-face {\n" +
                "        font-family: 'webyekan';\n" +
                "        src: url('file:///android_asset/fonts/BYekan.ttf') format('truetype');\n" +
                "        }\n" +
                "        body {line-height: 30px; direction:rtl; text-align:right; font-family:webyekan;\n" +
                "        font-size:" + fontSize + "px; color:#72b8b1; }\n" +
                "        img{display:block;margin:10px auto; height: auto; max-width: 100%;}\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body>";

        // The page is the fixed head with the right-to-left style and asset font, followed by the
        // story summary, then closing tags.
        String storyContent = "";
        if (loadImages)
        {
            storyContent = head + story.getSummary() + "</body>\n" +
                    "</html>";
        }
        else
        {
            // The lazy pattern removes each img tag up to its first '>', so 'a<img src="x">b'
            // becomes "ab" and no image is fetched.
            storyContent = head + story.getSummary().replaceAll("<img.+?>", "") +
                    "</body></html>";
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript stays off; the summary is shown as static HTML, and the font is referenced by
        // an absolute asset URL, so it does not depend on a base URL.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadDataWithBaseURL(null, storyContent, "text/html; charset=utf-8", "UTF-8", null);

        // Set source button
        String name = story.getSourceName();
        // Without a source name the button shows only the "source" label.
        if (name != null)
        {
            sourceButton.setText(getString(R.string.source) + " : " + name);
        }
        else
        {
            sourceButton.setText(getString(R.string.source));
        }
        sourceButton.setOnClickListener(new ViewOriginalClickListener(this));

        // Set elapsed time
        long newsTimestamp = Long.parseLong(story.getPubtime()) / 1000;
        // Pubtime is stored as milliseconds in a string; both times are cut to seconds to get the
        // story's age in seconds.
        long nowTimestamp = (System.currentTimeMillis() / 1000) - newsTimestamp;
        String timestamp = "";
        // Buckets are under a minute, hour, day and week (60, 3600, 86400 and 604800 seconds). The
        // division truncates before Math.round, so 7,199 seconds shows as 1 hour and 119 seconds
        // as 1 minute.
        if (nowTimestamp < 60)
        {
            timestamp = getString(R.string.time_pub) + " " + getString(R.string.time_sec_ago);
        }
        else if (nowTimestamp < 3600)
        {
            timestamp = getString(R.string.time_pub) + " " + Math.round(
                    nowTimestamp / 60) + " " + getString(R.string.time_min_ago);
        }
        else if (nowTimestamp < 86400)
        {
            timestamp = getString(R.string.time_pub) + " " + Math.round(
                    nowTimestamp / 3600) + " " + getString(R.string.time_hour_ago);
        }
        else if (nowTimestamp < 604800)
        {
            timestamp = getString(R.string.time_pub) + " " + Math.round(
                    nowTimestamp / 86400) + " " + getString(R.string.time_day_ago);
        }
        else
        {
            // A week or older shows an absolute date in the Persian calendar with the fa_IR locale
            // instead of a relative age.
            com.ibm.icu.util.ULocale persianLocale = new com.ibm.icu.util.ULocale(
                    "fa_IR" + "@calendar=persian");
            com.ibm.icu.util.Calendar persianCal = com.ibm.icu.util.Calendar.getInstance(persianLocale);
            // The calendar takes the raw millisecond value, then the device's default time zone.
            persianCal.setTimeInMillis(Long.parseLong(story.getPubtime()));
            persianCal.setTimeZone(com.ibm.icu.util.TimeZone.getDefault());
            String persianDate = com.ibm.icu.text.DateFormat.getDateInstance(com.ibm.icu.text.DateFormat.FULL, persianLocale)
                    .format(persianCal);
            com.ibm.icu.text.DateFormat.getInstanceForSkeleton("Hm")
                    .format(persianCal);
            // The last five characters of the formatted full date are dropped before display.
            persianDate = persianDate.substring(0, persianDate.length() - 5);
            // Unlike the relative cases, this text has no "published" prefix, just a leading
            // space.
            timestamp = " " + persianDate;
        }

        timeView.setTypeface(typeface);
        timeView.setText(timestamp);

        // Report the view to the server if the story is unread
        if (isLoggedIn() && story.getRead() == 0)
        {
            // This check must come before the block below sets read to 1; in the other order a
            // view would never be reported.
            markViewed(story.getSid());
        }

        // Mark the story as read if it's unread
        if (story.getRead() == 0)
        {
            // The first opening stores the current time in milliseconds as the story's time and
            // marks it read, whether or not the user is logged in.
            NewsDatabase db2 = new NewsDatabase(getApplicationContext());
            Date now = new Date();
            story.setTime(String.valueOf(now.getTime()));
            story.setRead(1);
            db2.updateNews(story);
            db2.close();
        }


        // The icon comes from the local flag, which the bookmark responses keep in step with the
        // server.
        if (story.getBookmark() == 1)
        {
            bookmarkButton.setImageResource(R.drawable.icon_fav_selected);
        }
        else
        {
            bookmarkButton.setImageResource(R.drawable.icon_fav_unselected);
        }
        // Story Action buttons click listeners
        bookmarkButton.setOnClickListener(new StoryActionClickListener(this));

        // Set Likes From SQLite
        if (story.getPlus() > 0)
        {
            // Initial counts come from the database; parseLikes replaces them later with the
            // server's figures and the same sign format.
            likeButton.setText(String.valueOf(story.getPlus()) + "+");
        }
        else
        {
            likeButton.setText(String.valueOf(story.getPlus()));
        }

        if (story.getMinus() > 0)
        {
            dislikeButton.setText(String.valueOf(story.getMinus()) + "-");
        }
        else
        {
            dislikeButton.setText(String.valueOf(story.getMinus()));
        }

        // A saved vote is shown only to a logged-in user; logged out, both buttons start unchecked
        // whatever the row holds.
        if (isLoggedIn())
        {
            if (story.getLike() == 1)
            {
                likeButton.setChecked(true);
            }
            else if (story.getLike() == -1)
            {
                dislikeButton.setChecked(true);
            }
        }

        // Listeners are attached after the saved vote is restored, so the setChecked calls above
        // do not send that vote to the server again.
        likeButton.setOnCheckedChangeListener(new SingleStoryUpVoteCheckedListener(this));
        dislikeButton.setOnCheckedChangeListener(new SingleStoryDownVoteCheckedListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds the share action from menu_single_story to the toolbar.
        getMenuInflater().inflate(R.menu.menu_single_story, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Share is handled here; every other item goes to the default handling.
            case R.id.action_single_share:
                shareStory();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onStop drops the dialog, so coming back to the activity needs a fresh one before
        // bookmark clicks can show it.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(SingleStoryActivity.this);
    }

    @Override
    protected void onStop()
    {
        // Dismisses the dialog so its window is not kept while the activity is stopped. Nulling it
        // tells callbacks that arrive later to skip the dialog, and onResume creates a new one.
        super.onStop();
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
