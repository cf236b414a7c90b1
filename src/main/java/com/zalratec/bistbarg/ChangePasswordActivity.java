package com.zalratec.bistbarg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.JsonMapRequest;
import com.zalratec.bistbarg.app.TrackerType;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Setting;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the 5-character emailed code and a new password and posts both to /api/changepassword. On
 * success it stores the new password locally.
 */
public class ChangePasswordActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Replaced by loadBaseUrl from setting 13; a failed decryption makes it empty.
     */
    private String baseUrl = "http://feed-api.example";

    private EditText codeField;
    private EditText newPasswordField;
    ProgressDialog progressDialog;

    /**
     * Decrypt and decode the stored domain
     *
     * @param str The encrypted and encoded domain string
     * @param ssl If SSL should be used
     * @return decrypted domain with its scheme, or an empty string on failure
     */
    private String decryptDomain(String str, int ssl) {
        // Same steps as in CategoryActivity. A failure at any step yields "" with no scheme.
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
     * Hide the keyboard after clicking on submit button
     *
     * @param activity The Activity object which is using the keyboard
     */
    private void hideKeyboard(Activity activity) {
        // With nothing focused there is no window token, so the keyboard is left as it is.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

    }

    /**
     * Make a JSON request to server and change password
     *
     * @param code Code or Token which is received from email
     * @param newPassword New password which we want to change
     */
    private void requestPasswordChange(String code, String newPassword) {
        // Tag used to cancel the request
        String tag_json_obj = "json_obj_req_changepassword";

        // The custom layout is set after show(), because showing installs the default content.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCancelable(false);

        HashMap<String, String> data = new HashMap<>();
        data.put("code", code);
        data.put("password", newPassword);

        String url = baseUrl+"/api/changepassword";

        JsonMapRequest jsonObjReq = new ChangePasswordRequest(this, Request.Method.POST,
                url, data, new ChangePasswordListener(this),
                new ChangePasswordErrorListener(this));

        // Adding request to request queue
        int socketTimeout = 15000; // 15 seconds
        // A single try with a 15 s timeout; the POST is never resent.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout,
                0,
                1f);
        jsonObjReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Parse JSON response came from server and show message
     *
     * @param response JSON object
     */
    void parseForgotJson(JSONObject response) {
        // Status "0" inside "forgot" means success. A status that is not an integer throws
        // NumberFormatException, which the catch below does not handle.
        try {
            JSONObject jObj = response.getJSONObject("forgot");
            String msg = jObj.getString("msg");
            String status = jObj.getString("status");
            Log.d("parseForgotJson()", "msg = "+msg+"\nstatus = "+status);
            if (Integer.parseInt(status)==0) {
                showToast(R.string.password_changed);
                // Save the new password to local database
                savePassword();
                // Close this activity
                this.finish();
            } else {
                showToast(R.string.try_again);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.try_again);
        }
    }

    /**
     * Validate the password
     *
     * @param password String which we want to validate
     * @return True if the password has at least 5 characters and no spaces
     */
    private boolean isValidPassword(String password) {
        // Valid means at least 5 characters and no ' ' character; other whitespace is allowed.
        // Example: "abcde" passes, while "ab cd" and "abcd" fail.
        boolean isValid = true;
        if (password.length() >= 5) {
            for (int i=0; i<password.length(); i++) {
                if (password.charAt(i) == ' ') {
                    isValid = false;
                    break;
                }
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Extract code and new password from EditText and make a request to server
     */
    final void onSubmit() {
        String code = this.codeField.getText().toString();
        String newPassword = this.newPasswordField.getText().toString();
        hideKeyboard(this);
        // Validate the code and the new password
        if (!(code.length() == 5)) {
            showToast(R.string.wrong_forgot_code);
        } else if (!isValidPassword(newPassword)) {
            // A password of 5 or more characters can only have failed because of a space.
            showToast(newPassword.length() < 5 ? R.string.wrong_password_limit : R.string.wrong_password_space);
        } else {
            // Start change password request
            requestPasswordChange(code, newPassword);
        }
    }

    private void savePassword() {
        // The row is stored with id 2 and the name "password", which is the name CategoryActivity
        // uses to read it.
        String password = this.newPasswordField.getText().toString();
        // Sqlite database handler to save settings
        NewsDatabase db = new NewsDatabase(this);
        int id = 2;
        Setting setting1 = db.getSettingById(id);
        if (setting1 == null) {
            // Inserting a row
            Setting default1 = new Setting(id, "password", password);
            db.addSetting(default1);
        } else {
            // Updating row
            setting1.setValue(password);
            db.updateSetting(setting1);
        }
        db.close();
    }

    /**
     * Read base url from database and set it to baseUrl variable
     */
    private void loadBaseUrl() {
        NewsDatabase db = new NewsDatabase(this);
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
        setContentView(R.layout.activity_change_password);
        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);
        // Must run before the submit button can send a request.
        loadBaseUrl();
        this.progressDialog = new ProgressDialog(this);
        // Set text style
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        TextView logoText = (TextView) findViewById(R.id.tvChangePasswordLogo);
        TextView description = (TextView) findViewById(R.id.tvChangePasswordDescription);
        TextView description2 = (TextView) findViewById(R.id.tvChangePasswordDescription2);
        Button submitButton = (Button) findViewById(R.id.btnChangePassword);
        this.codeField = (EditText) findViewById(R.id.etChangePasswordVerify);
        this.newPasswordField = (EditText) findViewById(R.id.etChangePasswordNew);
        logoText.setTypeface(font);
        description.setTypeface(font);
        description2.setTypeface(font);
        submitButton.setTypeface(font);
        this.codeField.setTypeface(font);
        this.newPasswordField.setTypeface(font);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onSubmit();
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // onStop clears the dialog; it is recreated here for the next request.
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
        if(this.progressDialog!=null){
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
        analytics.reportActivityStop(this);
    }
}
