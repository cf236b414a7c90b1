package com.zalratec.bistbarg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.zalratec.bistbarg.adapters.CategoryAdapter;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.JsonMapRequest;
import com.zalratec.bistbarg.app.TrackerType;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Category;
import com.zalratec.bistbarg.model.Setting;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick news categories. A signed-in user's picks are sent to the server; a guest's
 * are only saved locally. Either way, success opens StoryActivity as a fresh task.
 */
public class CategoryActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Used until loadBaseUrl replaces it from setting 13. If decryption fails there, it becomes an
     * empty string and request URLs start with "/api/".
     */
    private String baseUrl = "http://feed-api.example";
    private Toolbar toolbar; // Declaring the Toolbar Object
    private CategoryAdapter categoryAdapter;
    ProgressDialog progressDialog;

    /**
     * find toolbar title from toolbar
     *
     * @param activity The Activiy Object which is using the toolbar and we want to access that
     * @param toolbar The Toolbar Object which is associated with the activity
     * @return The Textview Object which handles the title of the toolbar, or null if none is found
     */
    private TextView findToolbarTitleView(android.support.v7.app.AppCompatActivity activity, Toolbar toolbar) {
        // Prefers the action bar title and falls back to the toolbar's own title. Returns null
        // when neither is set or when no child view shows that text.
        CharSequence title = null;
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            title = actionBar.getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = toolbar.getTitle();
        }
        if (!TextUtils.isEmpty(title)) {
            for (int i = 0; i < toolbar.getChildCount(); ++i) {
                View v = toolbar.getChildAt(i);
                if (null != v && v instanceof TextView) {
                    TextView t = (TextView) v;
                    CharSequence text = t.getText();
                    if (!TextUtils.isEmpty(text) && title.equals(text)) {
                        // Only a TextView without an id is accepted, so a child with an id that
                        // shows the same text is skipped.
                        if (t.getId() != View.NO_ID)
                            continue;
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decrypt and decode the stored domain
     *
     * @param str The encrypted and encoded domain string
     * @param ssl If SSL should be used
     * @return decrypted domain with its scheme, or an empty string on failure
     */
    private String decryptDomain(String str, int ssl) {
        // Expected layout: decrypt, Base64-decode, drop 32 characters at each end, Base64-decode
        // the middle, decrypt again. For example, 100 characters keep indices 32 to 67. Text
        // shorter than 64 characters, or any other exception, leaves the empty string without a
        // scheme.
        String decoded = "";
        String cryptoKey = "YOUR_16_CHAR_KEY";
        CryptoHelper crypt = new CryptoHelper(cryptoKey);
        try {
            byte[] data = Base64.decode(crypt.decrypt(str), Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            int start = 32; // remove unused prefix
            int end = text.length() - 32; // remove unused suffix
            byte[] enc = Base64.decode(text.substring(start,end), Base64.DEFAULT);
            String textEnc = new String(enc, "UTF-8");
            byte[] message = crypt.decrypt(textEnc);
            decoded = new String(message, "UTF-8");
            Log.d("decryptDomain", decoded);
            // ssl is the leading digit of setting 13. Only 1 gives https; any other value gives
            // http.
            if (ssl == 1) {
                decoded = "https://"+decoded;
            } else {
                decoded = "http://"+decoded;
            }
        } catch (Exception e) { e.printStackTrace(); }
        return decoded;
    }

    /**
     * Show a Toast message
     *
     * @param stringId The resource id of string to show as toast message
     */
    void showToast(int stringId){
        Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_LONG).show();
    }

    /**
     * Send subscribed category ids to the server
     *
     * @param array The JSON array containing subscribed category ids
     */
    private void sendSubscriptions(JSONArray array) {
        // Get login data from local database
        NewsDatabase db = new NewsDatabase(this);
        // Both the email and password settings must exist. A missing one throws here before any
        // request is made.
        String email = db.getSettingByName("email").getValue();
        String password = db.getSettingByName("password").getValue();
        db.close();
        // Tag used to cancel the request
        String tag_json_obj = "subscriptions";

        // The custom layout is set after show(), because showing installs the dialog's default
        // content and would replace a layout set earlier.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCancelable(false);

        String url = baseUrl+"/api/multisubscribe";

        String emailAndPassword = email+" "+password;
        HashMap<String, String> data = new HashMap<>();
        data.put("key", CryptoHelper.encrypt(emailAndPassword, "YOUR_16_CHAR_KEY"));
        // The selected ids are sent as the JSON text of the array.
        data.put("category", array.toString());

        JsonMapRequest jsonObjReq = new MultiSubscribeRequest(this, Request.Method.POST,
                url, data, new MultiSubscribeListener(this),
                new MultiSubscribeErrorListener(this));

        // Adding request to request queue
        int socketTimeout = 15000; // 15 seconds
        // 15 s timeout, 0 retries, backoff multiplier 1. The POST is tried once and fails after 15
        // s without an answer; it is never resent.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout,
                0,
                1f);
        jsonObjReq.setRetryPolicy(policy);
        // fetchSubscriptions uses the same tag, so cancelling by "subscriptions" drops either
        // request.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Status "0" under "multisubscribe" means success and triggers fetchSubscriptions. Setting 5
     * is then filled from the server's list, not from the ids sent. A status that is not an
     * integer throws NumberFormatException out of this method.
     */
    void parseMultiSubscribeJson(JSONObject jObj) {
        try {
            JSONObject jMulti = jObj.getJSONObject("multisubscribe");
            String msg = jMulti.getString("msg");
            String status = jMulti.getString("status");
            Log.d("parseMultiSubscribeJson()-multisubscribe", "msg = "+msg+"\nstatus = "+status);
            if (Integer.parseInt(status)==0) {
                // Show subscriptions
                fetchSubscriptions();
            } else {
                showToast(R.string.try_again);
            }
        } catch (JSONException e1) {
            // Without a "multisubscribe" object, the response is read as an error object. Every
            // path here ends in the same try-again toast; msg and status are only logged.
            try {
                JSONObject jError = jObj.getJSONObject("error");
                String msg = jError.getString("msg");
                String status = jError.getString("status");
                Log.d("parseSubscribeJson()-error", "msg = "+msg+"\nstatus = "+status);
                showToast(R.string.try_again);
            }catch (Exception e) {
                showToast(R.string.try_again);
            }
        }
    }

    /**
     * The server's list is saved as setting 5 even when it is empty. Any exception, including a
     * missing "subscriptions" key, shows try-again and saves nothing.
     */
    void parseSubscriptionsJson(JSONObject jObj) {
        try {
            // Getting subscriptions array
            JSONArray subscriptions = jObj.getJSONArray("subscriptions");
            Log.d("parseSubscriptionsJson()-category", subscriptions.toString());
            // Save the subscriptions
            saveSubscriptions(subscriptions.toString());
            // Only a non-empty list leaves this screen.
            if (subscriptions.length() > 0) {
                // Show story activity
                Intent intent = new Intent(CategoryActivity.this, StoryActivity.class);
                // Closing all the Activities
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(intent);
                // Must follow startActivity to apply to that transition.
                this.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                // Close this activity
                this.finish();
            } else {
                showToast(R.string.pick_a_category);
            }
        } catch (Exception e) {
            showToast(R.string.try_again);
        }
    }

    /**
     * Setting id 5 holds the subscription list as JSON array text, and loadSavedSubscriptions
     * reads the same id. A missing row is inserted; an existing one is overwritten.
     */
    private void saveSubscriptions(String categories) {
        Log.d("saveSubscriptions()", "");
        // Sqlite database handler to save settings
        NewsDatabase db = new NewsDatabase(getApplicationContext());
        int id = 5;
        Setting setting1 = db.getSettingById(id);
        Setting setting = new Setting(id, "subscriptions", categories);
        // Inserting or Updating row
        if (setting1==null) {
            db.addSetting(setting);
        } else {
            db.updateSetting(setting);
        }
        db.close();
    }

    /**
     * Setting id 4 stores the guest flag under the name spelled below. An update keeps the
     * existing row's name.
     */
    private void saveGuestStatus(String isGuest) {
        // Sqlite database handler to save settings
        NewsDatabase db = new NewsDatabase(this);
        int id = 4;
        Setting setting1 = db.getSettingById(id);
        if (setting1 == null) {
            // Inserting a row
            Setting setting = new Setting(id, "isGuestSinged", isGuest);
            db.addSetting(setting);
        } else {
            // Updating row
            setting1.setValue(isGuest);
            db.updateSetting(setting1);
        }
        db.close();
    }

    /**
     * An empty selection only shows a toast. Otherwise a signed user goes through the server round
     * trip, and a guest saves locally and moves on at once.
     */
    private void subscribe() {
        JSONArray array = categoryAdapter.getCheckedCategoryIds();
        Log.d("subscribeAction()", array.toString());
        // Check if at lease one category is selected
        if (! (array.length() > 0)) {
            Log.d("subscribeAction()", "pick a category at least");
            // Show a toast message
            showToast(R.string.pick_a_category);
        } else {
            if (isUserSigned()) {
                // Send subscribed data to server
                sendSubscriptions(array);
            } else {
                // Save the subscriptions
                saveSubscriptions(array.toString());
                // Set only on the guest path.
                saveGuestStatus("1");
                // Show story activity
                Intent intent = new Intent(CategoryActivity.this, StoryActivity.class);
                // Closing all the Activities
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                // Close this activity
                this.finish();
            }
        }
    }

    /**
     * Called after a successful multisubscribe, so the list saved locally is the server's.
     */
    private void fetchSubscriptions() {
        // Get login data from local database
        NewsDatabase db = new NewsDatabase(this);
        String email = db.getSettingByName("email").getValue();
        String password = db.getSettingByName("password").getValue();
        db.close();
        // Tag used to cancel the request
        String tag_json_obj = "subscriptions";

        // onStop releases the dialog, and this can follow an answer that came after it
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_layout);
            progressDialog.setCancelable(false);
        }

        String url = baseUrl+"/api/subscriptions/?";

        String emailAndPassword = email+" "+password;
        HashMap<String, String> data = new HashMap<>();
        data.put("key", CryptoHelper.encrypt(emailAndPassword, "YOUR_16_CHAR_KEY"));

        JsonMapRequest jsonObjReq = new CategorySubscriptionsRequest(this, Request.Method.POST,
                url, data, new CategorySubscriptionsListener(this),
                new CategorySubscriptionsErrorListener(this));

        // Adding request to request queue
        int socketTimeout = 15000; // 15 seconds
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout,
                0,
                1f);
        jsonObjReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Get Saved subscriptions from local database
     *
     * @return JSONArray containing subscriptions
     */
    private JSONArray loadSavedSubscriptions() {
        // Loading settings from Sqlite database handler
        NewsDatabase db = new NewsDatabase(getApplicationContext());
        // Returns an empty array when setting 5 is missing or holds invalid JSON, so callers never
        // get null.
        Setting setting = db.getSettingById(5);
        JSONArray array = new JSONArray();
        if (setting!=null) {
            String jsonArray = setting.getValue();
            try {
                array = new JSONArray(jsonArray);
            } catch (JSONException e) {
                array = new JSONArray();
                e.printStackTrace();
            }
        }
        db.close();
        return array;
    }

    private boolean isUserSigned() {
        // Loading settings from Sqlite database handler
        NewsDatabase db = new NewsDatabase(this);
        Setting setting = db.getSettingById(3);
        db.close();
        // Signed only when setting 3 exists and holds exactly "1". Any other value counts as not
        // signed.
        return setting != null && setting.getValue().equals("1");
    }

    /**
     * Read base url from database and set it to baseUrl variable
     */
    private void loadBaseUrl() {
        NewsDatabase db = new NewsDatabase(this);
        // Setting 13 is one SSL digit followed by the encrypted domain. An empty value or a
        // non-digit first character throws here.
        if (db.getSettingById(13) != null) {
            String dsn = db.getSettingById(13).getValue();
            int ssl = Integer.parseInt(String.valueOf(dsn.charAt(0)));
            baseUrl = decryptDomain(dsn.substring(1), ssl);
        }
        db.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);
        // Runs before any request can be built, as each request URL reads baseUrl when the request
        // is made.
        loadBaseUrl();
        // Also recreated in onResume after onStop clears it.
        this.progressDialog = new ProgressDialog(this);

        // Assigning the Toolbar Object to the view
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Setting Toolbar as the ActionBar
        this.setSupportActionBar(this.toolbar);
        // The title lookups below need a visible title; with none they return null.
        toolbar.setLogo(R.drawable.actionbar_logo);

        // Set actionBar title style
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        // Apply the font to the Toolbar Title
        findToolbarTitleView(this, this.toolbar).setTypeface(font);
        // Padding is in pixels, not dp: 12 left and right, 15 top.
        findToolbarTitleView(this, this.toolbar).setPadding(12,15,12,0);

        // Read categories
        NewsDatabase db = new NewsDatabase(getApplicationContext());
        List<Category> categories = db.getAllCategories();
        db.close();
        // Check saved subscriptions
        JSONArray saved = loadSavedSubscriptions();
        Log.d("CategoryActivity-Subscriptions Size", saved.length()+"");
        // Marks each category whose id appears in the saved list. Ids are compared as strings, so
        // a numeric 7 in the array matches "7".
        for (int i=0; i < categories.size(); i++) {
            String id = String.valueOf(categories.get(i).getId());
            // Set category checked if subscribed before
            for (int ii = 0; ii < saved.length(); ii++) {
                try {
                    // An element that cannot be read only skips that one comparison.
                    if (saved.getString(ii).equals(id)) {
                        categories.get(i).setSelected(true);
                        Log.d("CategoryActivity-Checked Category", id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        GridView gridView = (GridView) findViewById(R.id.categoryGridView);
        // The adapter receives the list with saved choices already marked; subscribe later reads
        // the checked ids from it.
        this.categoryAdapter = new CategoryAdapter(this, categories);
        gridView.setAdapter(this.categoryAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_subscribe) {
            subscribe();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // onStop clears the dialog; a new one is needed before the next request can show it.
        if (this.progressDialog == null)
            this.progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
        analytics.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here stops a dialog for a pending request from staying attached after the
        // activity stops.
        if(this.progressDialog!=null){
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
        analytics.reportActivityStop(this);
    }
}
