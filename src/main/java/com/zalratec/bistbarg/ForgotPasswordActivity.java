/*
 * Runs the forgot-password screen: the user enters an email, which is checked against a pattern
 * and posted as a form parameter to the backend's /api/forgot endpoint through the shared Volley
 * request queue. The backend's base URL is read once in onCreate from setting 13 in the local
 * database and decrypted, so every request depends on loadBaseUrl having run first.
 * parseForgotJson takes the server's reply, and on success it stores the email as setting 1 and
 * moves on to ChangePasswordActivity. progressDialog is shared across the lifecycle: onStop
 * dismisses and clears it, and onResume creates it again.
 */
package com.zalratec.bistbarg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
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
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText emailInput;
    /**
     * Used as is when setting 13 is absent; otherwise replaced in onCreate by the decrypted
     * domain.
     */
    private String baseUrl = "http://backend.example";
    /**
     * Nulled in onStop and recreated in onResume, so it is only usable while the activity is in
     * the foreground.
     */
    ProgressDialog progressDialog;

    /**
     * Decrypts the stored domain and prefixes it with https:// or http://.
     *
     * @param encrypted the encrypted domain
     * @param schemeSecure 1 for https, anything else for http
     * @return the base url, or an empty string if decryption fails
     */
    private String decryptDomain(String encrypted, int schemeSecure) {
        String domain = "";
        // The same key decrypts both the outer and the inner layer below.
        CryptoHelper crypto = new CryptoHelper("YOUR_16_CHAR_KEY");
        try {
            byte[] encrytedPart0 = crypto.decrypt(encrypted);
            String temp = new String(Base64.decode(encrytedPart0, Base64.DEFAULT), "UTF-8");
            // Drops 32 characters from each end and keeps only the middle, so a 100-character temp
            // yields characters 32 to 67 (36 characters); a temp shorter than 64 characters throws
            // here and the method returns "".
            byte[] encryptedPart1 = Base64.decode(temp.substring(32, temp.length() - 32), Base64.DEFAULT);
            byte[] encryptedPart2 = crypto.decrypt(new String(encryptedPart1, "UTF-8"));
            domain = new String(encryptedPart2, "UTF-8");
            Log.d("decryptDomain", domain);
            if (schemeSecure == 1) domain = "https://" + domain;
            else domain = "http://" + domain;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domain;
    }

    /**
     * Uses the application context, so the toast is not tied to this activity's window and stays
     * visible after finish().
     */
    void showToast (int resourceId) {
        Toast.makeText(getApplicationContext(), resourceId, Toast.LENGTH_LONG).show();
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() returns null when no view has focus.
        if (activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Expects {"forgot":{"msg":...,"status":...}}, with status as a numeric string. Status 0 saves
     * the email and opens the change-password screen, status 16 reports an unknown email, and any
     * other number asks the user to retry; a missing key also ends in the retry toast.
     */
    void parseForgotJson(JSONObject response) {
        try {
            JSONObject root = response.getJSONObject("forgot");
            String msg = root.getString("msg");
            String status = root.getString("status");
            Log.d("parseForgotJson()", "msg = " + msg + "\nstatus = " + status);
            int statusInt = Integer.parseInt(status);
            if (statusInt == 0) {
                saveEmail();
                startActivity(new Intent(this, ChangePasswordActivity.class));
                // Slides the new screen in from the right, which onBackPressed mirrors.
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                // Finishing removes this screen from the back stack, so pressing back on the next
                // screen skips the forgot form.
                this.finish();
            }
            else if (statusInt == 16) {
                showToast(R.string.email_not_found);
            } else {
                showToast(R.string.try_again);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.try_again);
        }
    }

    private void sendForgotRequest(String email){
        // show() comes first because a ProgressDialog sets its own layout the first time it is
        // shown, which would replace a custom content view set earlier.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCancelable(false);

        String tag_json_obj = "json_obj_req_forgot";
        String url = baseUrl + "/api/forgot";
        Log.d("sendForgotRequest()", "Email = " + email);
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // Success goes to parseForgotJson through ForgotResponseListener, and failures go to
        // ForgotErrorListener; both hold this activity.
        JsonMapRequest request = new ForgotRequest(this, Request.Method.POST,
                url, params,
                new ForgotResponseListener(this),
                new ForgotErrorListener(this));
        // 10-second timeout with zero retries, so the request is sent exactly once.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 0, 1f));
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }

    private boolean isValidEmail (String email) {
        Pattern emailPattern = Pattern.compile(
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                Pattern.CASE_INSENSITIVE);
        return emailPattern.matcher(email).matches();
    }

    final void submitForgotForm(){
        String email = emailInput.getText().toString();
        hideKeyboard(this);
        // An address that fails the pattern sends nothing and shows no message.
        if(isValidEmail(email))
            sendForgotRequest(email);
    }

    private  void  saveEmail() {
        // Reads the field again at response time, instead of using the value that was sent.
        String email = emailInput.getText().toString();
        NewsDatabase db = new NewsDatabase(this);
        // Setting id 1 holds the email: it is inserted the first time and updated afterwards, so
        // at most one such row is written.
        Setting emailSetting = db.getSettingById(1);
        if (emailSetting == null) {
            // add email to the setting table in the database
            db.addSetting(new Setting(1, "email", email));
        } else {
            emailSetting.setValue(email);
            db.updateSetting(emailSetting);
        }
        db.close();
    }

    private void loadBaseUrl() {
        NewsDatabase db = new NewsDatabase(this);
        if (db.getSettingById(13) != null) {
            String encodedDomain = db.getSettingById(13).getValue();
            // The first character of the stored value is a one-digit scheme flag and the rest is
            // the ciphertext, so a value starting with "1" gives an https URL.
            int schemeSecure = Integer.parseInt(String.valueOf(encodedDomain.charAt(0)));
            baseUrl = decryptDomain(encodedDomain.substring(1), schemeSecure);
        }
        db.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse of the forward transition used in parseForgotJson.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);
        // Must run before any request is built, because sendForgotRequest reads baseUrl.
        loadBaseUrl();
        progressDialog = new ProgressDialog(this);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        // setting font face and other properties to the widgets on the form
        TextView logo = (TextView) findViewById(R.id.tvForgotLogo);
        TextView description = (TextView) findViewById(R.id.tvForgotDescription);
        Button submitButton = (Button) findViewById(R.id.btnForgot);
        emailInput = (EditText) findViewById(R.id.etForgotEmail);
        logo.setTypeface(face);
        description.setTypeface(face);
        submitButton.setTypeface(face);
        emailInput.setTypeface(face);
        // The listener gets this activity, which lets it call the package-private
        // submitForgotForm.
        submitButton.setOnClickListener(new ForgotSubmitClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the dialog that onStop cleared when the activity comes back after being
        // stopped.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (progressDialog != null) {
            // Dismissing here keeps a showing dialog from outliving the activity's window.
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Paired with reportActivityStart in onStart, so Google Analytics sees each visible
        // session.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
