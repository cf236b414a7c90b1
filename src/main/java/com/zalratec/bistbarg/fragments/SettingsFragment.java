/*
 * Builds the settings screen from the preferences XML, restyles its entries with a font from the
 * app's assets, and attaches a small listener class to each entry; those classes call back into
 * this fragment. The listeners share its package-private fields: the progress dialog, the typeface
 * and the name, city and phone preferences. Profile and password changes read the stored email and
 * password from NewsDatabase, send them encrypted as a key in a Volley POST to baseUrl, and leave
 * the outcome to response and error listeners. baseUrl starts from a built-in value and is
 * replaced in onCreate when setting 13 exists.
 */
package com.zalratec.bistbarg.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.JsonMapRequest;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Setting;
import com.zalratec.bistbarg.ui.CustomTypefaceSpan;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Shared with the listeners. It is created in onCreate, recreated in onResume if missing and
     * set to null in onStop, which is why every listener checks it for null before hiding it.
     */
    ProgressDialog progressDialog;
    /**
     * Loaded once in onCreate and read by the dialog listeners to style their title, message and
     * buttons.
     */
    Typeface fontTypeface;

    /**
     * Default server address, kept unless loadBaseUrlFromDatabase finds setting 13.
     */
    private String baseUrl = "http://api.news.example";

    /**
     * Held as fields so the update listeners can restore the old values or set new summaries after
     * a reply.
     */
    EditTextPreference namePreference;
    ListPreference cityPreference;
    EditTextPreference phonePreference;

    private String decryptBaseUrl(String input, int type) {
        String baseUrl = "";
        String raw;
        int m = 32;
        int n;
        CryptoHelper crypto = new CryptoHelper("YOUR_16_CHAR_KEY");

        try {
            byte[] base64DecodedData = Base64.decode(crypto.decrypt(input), Base64.DEFAULT);
            String padded = new String(base64DecodedData, "UTF-8");
            n = padded.length() - m;
            byte[] ciphertext = Base64.decode(padded.substring(m,n), Base64.DEFAULT);
            raw = new String(ciphertext, "UTF-8");
            byte[] decryptedData = crypto.decrypt(raw);
            String decryptDomain = new String(decryptedData, "UTF-8");
            Log.d("decryptDomain", decryptDomain);

            // Only type 1 selects https; 0 or any other number selects http.
            if (type == 1) {
                baseUrl = "https://" + decryptDomain;
            } else {
                baseUrl = "http://" + decryptDomain;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseUrl;
    }
    /**
     * Short toast for a string resource id, built on the application context; the listeners in
     * this package call it for their feedback messages.
     */
    void showToast(int messageId) {
        Toast.makeText(getActivity().getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
    }
    /**
     * Copies the title and summary as plain strings and wraps each in a span carrying the asset
     * font, so any earlier formatting on them is dropped. A null title or summary is skipped. The
     * font is loaded from assets again on every call rather than taken from fontTypeface.
     */
    private void applyTypefaceToPreference(Preference preference){
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BYekan.ttf");
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", byekan);
        if(preference.getTitle()!=null){
            final SpannableStringBuilder sb = new SpannableStringBuilder(preference.getTitle().toString());
            // SPAN_EXCLUSIVE_INCLUSIVE makes text later appended at the end take the same font.
            sb.setSpan(typefaceSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            preference.setTitle(sb);
        }

        if(preference.getSummary()!=null){
            final SpannableStringBuilder sb = new SpannableStringBuilder(preference.getSummary().toString());
            sb.setSpan(typefaceSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            preference.setSummary(sb);
        }

    }
    /**
     * Upserts setting 11, named limitNews, with the chosen value: it is added when absent and
     * updated otherwise. limitNewsTable runs only after this write, and the database is closed
     * last.
     */
    void saveLimitNews(String maxString) {
        NewsDatabase db = new NewsDatabase(getActivity());
        Setting limitNewsString = new Setting(11, "limitNews", maxString);
        if (db.getSettingById(11) == null) {
            db.addSetting(limitNewsString);
        } else {
            db.updateSetting(limitNewsString);
        }

        db.limitNewsTable();
        db.close();
    }

    /**
     * The access key is the stored email, a space and the stored password, encrypted and posted
     * with the old and new passwords to /api/user/password. Both the email and the password
     * settings must exist, because getValue is called on them directly. The progress dialog is
     * shown before the request is queued, and the response or error listener hides it.
     */
    void sendChangePasswordRequest(final String oldPassword, final String newPassword) {
        final NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        String email = db.getSettingByName("email").getValue();
        String pass = db.getSettingByName("password").getValue();
        db.close();
        String accessKey = email + " " + pass;

        String url = baseUrl + "/api/user/password";

        // The content view is swapped only after show(), since ProgressDialog installs its own
        // layout when first shown and setting content earlier conflicts with that.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCancelable(false);

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", CryptoHelper.encrypt(accessKey, "YOUR_16_CHAR_KEY"));
        params.put("cpassword", oldPassword);
        params.put("npassword", newPassword);

        JsonMapRequest req = new ChangePasswordRequest(this, Request.Method.POST, url, params,
                new ChangePasswordResponseListener(this, newPassword), new ChangePasswordErrorListener(this));

        req.setShouldCache(false);
        // 15000 ms timeout, one retry and backoff multiplier 1.0, so the retry waits 15000 + 15000
        // × 1.0 = 30000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        // The tag string identifies this request in the app's shared request queue.
        AppController.getInstance().addToRequestQueue(req, "json_obj_req_changePassword");
    }

    /**
     * Posts the name, phone and city to /api/user/update with the same encrypted key. Any blank
     * argument is filled from the value currently held in the default SharedPreferences. The old
     * values go to both listeners, so the preferences can be reset if the server refuses the
     * change or the call fails.
     */
    final void sendUpdateRequest(final String newName, final String newPhone, final String newCity) {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        final String email = db.getSettingByName("email").getValue();
        final String pass = db.getSettingByName("password").getValue();
        db.close();
        final String accessKey = email + " " + pass;


        String url = baseUrl + "/api/user/update";

        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCancelable(false);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String timezone = TimeZone.getDefault().getID();
        final String oldName = settings.getString("name", "");
        final String oldPhone = settings.getString("phoneNumber", "");
        // With no stored city, the built-in default city string is used as the old value.
        final String oldCity = settings.getString("city", "تهران");

        // An empty argument means unchanged: with name X stored, newName "" sends X, while newName
        // Y sends Y. The same rule applies to phone and city.
        final String name = newName.equals("") ? oldName : newName;
        final String phoneNumber = newPhone.equals("") ? oldPhone : newPhone;
        final String city = newCity.equals("") ? oldCity : newCity;

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", CryptoHelper.encrypt(accessKey, "YOUR_16_CHAR_KEY"));
        params.put("name", name);
        params.put("timezone", timezone);
        params.put("mobile", phoneNumber);
        params.put("city", city);

        JsonMapRequest req = new UpdateRequest(this, Request.Method.POST, url, params,
                new UpdateResponseListener(this, name, city, phoneNumber, oldCity, oldName, oldPhone),
                new UpdateErrorListener(this, oldCity, oldName, oldPhone));

        req.setShouldCache(false);
        // 10000 ms timeout and zero retries, so a failed update reaches UpdateErrorListener after
        // a single attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(req, "json_obj_req_update");
    }

    /**
     * Reads msg and status from the user_password object. Status 0 means success, and setting 2 is
     * then overwritten with the new password before the success toast. Any other status shows the
     * server's msg text, and a reply missing those fields shows try_again.
     */
    void handleChangePasswordResponse(JSONObject response, String newPassword) {
        try {
            JSONObject jsonUserObj = response.getJSONObject("user_password");
            String msg = jsonUserObj.getString("msg");
            String status = jsonUserObj.getString("status");

            Log.d("parseVerifyJson()", "msg = " + msg + "\nstatus = " + status);

            if (Integer.parseInt(status) == 0) {
                NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
                Setting password = db.getSettingById(2);
                password.setValue(newPassword);
                db.updateSetting(password);
                db.close();
                showToast(R.string.password_changed);
            }else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            showToast(R.string.try_again);
        }
    }

    /**
     * Depth-first delete: a directory's children are removed first, because File.delete fails on a
     * non-empty directory. The walk stops and returns false at the first child that cannot be
     * deleted. A plain file goes straight to delete.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir!=null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Accepts passwords of at least 5 characters that contain no space; on rejection it shows the
     * matching toast itself, so callers only use the boolean. For example, "abcd" fails on length,
     * "ab cde" fails on the space and "abcde" passes. Only the plain space character is checked,
     * so a tab passes.
     */
    final boolean isValidPassword(String password) {
        if (password.length() >= 5) {
            for (int i = 0; i < password.length(); i++) {
                if (password.charAt(i) == ' ') {
                    showToast(R.string.wrong_new_pass_space);
                    return false;
                }
            }
        } else {
            showToast(R.string.wrong_new_pass_limit);
            return false;
        }

        return true;
    }

    /**
     * Logged in means setting 3 exists and holds exactly "1"; a missing setting counts as logged
     * out.
     */
    private boolean isLoggedIn() {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        Setting login = db.getSettingById(3);
        db.close();
        return login != null && login.getValue().equals("1");
    }

    /**
     * Turns setting 13 into baseUrl when that setting exists: a value starting with '1' gives an
     * https address. Without setting 13, the built-in default stays. onCreate calls this before
     * any listener can send a request.
     */
    private void loadBaseUrlFromDatabase() {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        int type;

        if (db.getSettingById(13) != null) {
            // first character selects the scheme, the rest is the encrypted domain
            String encryptedBaseUrl =  db.getSettingById(13).getValue();
            type = Integer.parseInt(String.valueOf(encryptedBaseUrl.charAt(0)));
            baseUrl = decryptBaseUrl(encryptedBaseUrl.substring(1), type);
        }
        db.close();
    }

    /**
     * Treats the parent of the cache directory as the app's data folder and recursively deletes
     * every entry in it except lib. The result of deleteRecursively is ignored, so a failure on
     * one entry does not stop the rest.
     */
    public void clearCacheFiles() {
        File cacheDir = getActivity().getCacheDir();
        File appDir = new File(cacheDir.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteRecursively(new File(appDir, s));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Walks the same folder as clearCacheFiles but deletes only the cache and app_webview entries;
     * every other entry is kept.
     */
    public void clearWebViewData() {
        File cacheDir = getActivity().getCacheDir();
        File appDir = new File(cacheDir.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    if (s.equals("cache") ||s.equals("app_webview")) {
                        deleteRecursively(new File(appDir, s));
                        Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        loadBaseUrlFromDatabase();
        fontTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BYekan.ttf");
        progressDialog = new ProgressDialog(getActivity());

        // Every key listed here must exist in the preferences XML, since a null preference would
        // fail inside applyTypefaceToPreference.
        applyTypefaceToPreference(getPreferenceScreen().findPreference("clearCache"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("deleteAllNews"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("limitNews"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("loadImages"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("syncOnlyWifi"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("changeFontSize"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("changeCategories"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("name"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("city"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("phoneNumber"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("changePassword"));
        applyTypefaceToPreference(getPreferenceScreen().findPreference("signOut"));

        Preference clearCachePreferenceButton = findPreference("clearCache");
        clearCachePreferenceButton.setOnPreferenceClickListener(new ClearCacheClickListener(this));

        Preference deleteAllNews = findPreference("deleteAllNews");
        deleteAllNews.setOnPreferenceClickListener(new DeleteAllNewsClickListener(this));

        ListPreference limitNewsPreference = (ListPreference) findPreference("limitNews");
        limitNewsPreference.setOnPreferenceChangeListener(new LimitNewsChangeListener(this));

        // The font-size values are read once here and handed to the font-size listener.
        final String[] defaultValues = getResources().getStringArray(R.array.fontSizeValues);
        Preference fontSize = findPreference("changeFontSize");
        fontSize.setOnPreferenceClickListener(new FontSizePreferenceListener(this, defaultValues));

        Preference categories = findPreference("changeCategories");
        categories.setOnPreferenceClickListener(new CategoryPreferenceListener(this));

        namePreference = (EditTextPreference) findPreference("name");
        // The profile fields are editable only while logged in.
        namePreference.setEnabled(isLoggedIn());
        namePreference.setOnPreferenceChangeListener(new ChangeFirstArgListener(this));

        // getText can be null when nothing has been stored, so the try keeps that case from
        // aborting onCreate. The summary shows the saved text only when it is non-empty.
        try {
            if (!namePreference.getText().equals(""))
                namePreference.setSummary(namePreference.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }

        cityPreference = (ListPreference) findPreference("city");
        cityPreference.setEnabled(isLoggedIn());
        cityPreference.setOnPreferenceChangeListener(new ChangeLastArgListener(this));

        // The city preference needs a stored value or a default here, because getValue is compared
        // without a guard.
        if (!cityPreference.getValue().equals(""))
            cityPreference.setSummary(cityPreference.getValue());

        phonePreference = (EditTextPreference) findPreference("phoneNumber");
        phonePreference.setEnabled(isLoggedIn());
        phonePreference.setOnPreferenceChangeListener(new ChangeMiddleArgListener(this));

        try {
            if (!phonePreference.getText().equals(""))
                phonePreference.setSummary(phonePreference.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Change Password
        Preference changePassword = findPreference("changePassword");
        // Like the profile fields, password change is enabled only when logged in; sign-out stays
        // available either way.
        changePassword.setEnabled(isLoggedIn());
        changePassword.setOnPreferenceClickListener(new ChangePasswordClickListener(this));

        // Sign out
        Preference signOut = findPreference("signOut");
        signOut.setOnPreferenceClickListener(new SignOutClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreate the progress dialog if it was released in onStop
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
    }

    @Override
    public void onStop() {
        // Dismissing the progress dialog
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
