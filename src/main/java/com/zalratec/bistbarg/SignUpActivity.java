/*
 * Shows a sign-up form that checks the email and password locally, each failed check showing its
 * own toast, then posts the email, password, device time zone and a freshly generated key to the
 * server's signup endpoint. parseSignUpJson reads the response: a "signup" object with status 0
 * saves the credentials as settings 1 and 2 and opens VerifyActivity, while a response without it
 * is read as an "error" object, where -204 means the email is taken. The base URL is decoded from
 * setting 13 in onCreate, and the shared ProgressDialog is released in onStop and rebuilt in
 * onResume.
 */
package com.zalratec.bistbarg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.JsonMapRequest;
import com.zalratec.bistbarg.app.TrackerType;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Setting;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {

    private EditText emailInput;
    private EditText passwordInput;
    private Button signUpButton;
    ProgressDialog progressDialog;
    private String baseUrl = "http://news-api.example";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the reverse way from the forward transitions used when this screen hands off to
        // VerifyActivity.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);


        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);


        // Runs before the button listener is attached, so any sign-up request uses the decoded
        // URL.
        loadBaseUrl();

        progressDialog = new ProgressDialog(SignUpActivity.this);

        Typeface bYekanFont = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");

        TextView tvSignUpLogo = findViewById(R.id.tvSignUpLogo);
        TextView tvSignUpDescription = findViewById(R.id.tvSignUpDescription);
        signUpButton = findViewById(R.id.btnSignUp);
        emailInput = findViewById(R.id.etSignUpEmail);
        passwordInput = findViewById(R.id.etSignUpPassword);


        tvSignUpLogo.setTypeface(bYekanFont);
        tvSignUpDescription.setTypeface(bYekanFont);
        signUpButton.setTypeface(bYekanFont);
        emailInput.setTypeface(bYekanFont);
        passwordInput.setTypeface(bYekanFont);

        signUpButton.setOnClickListener(new SignUpClickListener(this));

    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog == null)
            progressDialog = new ProgressDialog(SignUpActivity.this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null)
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    final void attemptSignUp(){

        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        // hide keyboard
        hideKeyboard(this);

        // check for valid email and password; the checks show their own messages
        if (isValidEmail(email) && isValidPassword(password)) {
            sendSignUpRequest(email, password);
        }
    }

    /**
     * Reads the fields at call time and upserts them as settings 1 and 2, matching the ids that
     * SignInActivity reads and writes.
     */
    private void saveCredentials(){

        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        NewsDatabase db = new NewsDatabase(this);
        // read from db
        Setting savedEmail = db.getSettingById(1);
        Setting savedPassword = db.getSettingById(2);

        // save email
        if (savedEmail == null){
            db.addSetting(new Setting(1, "email", email));
        }else {
            savedEmail.setValue(email);
            db.updateSetting(savedEmail);
        }

        // save password
        if (savedPassword == null){
            db.addSetting(new Setting(2, "password", password));
        }else {
            savedPassword.setValue(password);
            db.updateSetting(savedPassword);
        }
        db.close();
    }

    private boolean isValidEmail(String email) {

        boolean isValid = false;

        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        // Same pattern as the sign-in check, but a failure also shows the wrong_email message.
        if(matcher.matches())
            isValid = true;
        else
            showToast(R.string.wrong_email);

        return isValid;
    }

    /**
     * Each failure has its own message: "abc" shows wrong_password_limit, "ab cd" shows
     * wrong_password_space, and "abcde" passes silently.
     */
    private boolean isValidPassword(String password) {
        boolean isValid = false;

        if (password.length() >= 5) {
            for (int i = 0; i < password.length(); i++) {
                if (password.charAt(i) == ' '){
                    showToast(R.string.wrong_password_space);
                    return isValid;
                }
            }
            isValid = true;
        }else {
            showToast(R.string.wrong_password_limit);
        }

        return isValid;
    }

    private void sendSignUpRequest(String email, String password){

        // get timezone
        String timeZone = TimeZone.getDefault().getID();

        String KEY = "YOUR_SIGNUP_KEY";
        String MD5_KEY = "YOUR_SIGNUP_CIPHER_KEY";

        // Generated again on each request, because encryptPassword adds a random prefix, so two
        // sign-ups with the same input send different keys.
        String key = encryptPassword(KEY, MD5_KEY);


        // The layout is set after show() for the same reason as in sign-in; not cancelable while
        // waiting.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCancelable(false);

        Log.d("sendSignUpRequest()", "Email = " + email + "\nTimeZone = " + timeZone);

        String signUpUrl = baseUrl + "/api/signup";

        Map<String, String> params = new HashMap();

        params.put("email", email);
        params.put("password", password);
        params.put("timezone", timeZone);
        params.put("key", key);

        JsonMapRequest jsonObjectRequest = new SignUpRequest(this, Request.Method.POST, signUpUrl, params,
                new SignUpResponseListener(this),
                new SignUpErrorListener(this));

        // setting timeout to the request
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req_signup");
    }

    /**
     * The failure path depends on getJSONObject throwing when "signup" is missing; that exception
     * moves parsing to the "error" object.
     */
    void parseSignUpJson(JSONObject response){

        String msg;
        String statusString;
        try {
            //success
            JSONObject signupJson = response.getJSONObject("signup");

            msg = signupJson.getString("msg");
            statusString = signupJson.getString("status");
            Log.d("parseSignUpJson()-signup", "msg = " + msg + "\nstatus = " + statusString);

            int status = Integer.parseInt(statusString);
            // Any status other than 0 inside "signup" gets the generic try-again message.
            if (status == 0){
                saveCredentials();
                Intent verifyActivity = new Intent(SignUpActivity.this, VerifyActivity.class);
                startActivity(verifyActivity);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }else {
                showToast(R.string.try_again);
            }

        }catch (JSONException e1){
            // failed
            JSONObject errors;
            try {
                errors = response.getJSONObject("error");

                msg = errors.getString("msg");
                statusString = errors.getString("status");
                Log.d("parseSignUpJson()-erros", "msg = " + msg + "\nstatus = " + statusString);
                int status = Integer.parseInt(statusString);
                // -204 is the only error status with its own message; other statuses, or an
                // "error" object missing its fields, show try-again.
                if (status == -204){
                    showToast(R.string.email_already_exist);
                }else {
                    showToast(R.string.try_again);
                }

            } catch (JSONException e2) {
                showToast(R.string.try_again);
            }
        }
    }

    void showToast(int resid){
        Toast.makeText(getApplicationContext(), resid, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, always 32 characters;
     * if MD5 is unavailable the result is the empty string.
     */
    private final String md5(final String s) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps a signed byte to 0..255, so -1 becomes "ff"; the loop
                // below pads single digits, turning 10's "a" into "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            digest = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Runs the text through crypto.encrypt, CryptoHelper.encode and Base64, prepends a
     * 32-character MD5 hex of a random number, and Base64-encodes the whole. If any step throws,
     * it returns null.
     */
    private String encryptPassword(String text, String md5Key){

        CryptoHelper crypto = new CryptoHelper(md5Key);
        String keyGenearted = null;
        String keyPadded;
        try {

            String encryptedText = crypto.encrypt(text);
            String encodedText = CryptoHelper.encode(encryptedText);
            String encodedBase64 = Base64.encodeToString(encodedText.getBytes(), Base64.DEFAULT);

            Random rnd = new Random();
            // nextInt(900) gives 0..899, so adding 100 yields a three-digit number from 100 to
            // 999.
            String randomNumber = String.valueOf(rnd.nextInt(900) + 100);

            String HashedKey = md5(randomNumber);
            keyPadded = HashedKey + encodedBase64;

            keyGenearted = Base64.encodeToString(keyPadded.getBytes(), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return keyGenearted;
    }

    /**
     * Same setting-13 format as in SignInActivity: a leading digit flag for https or http, then
     * the encoded host.
     */
    private void loadBaseUrl(){
        NewsDatabase db = new NewsDatabase(this);

        if (db.getSettingById(13) != null){

            String baseUrlTemp = db.getSettingById(13).getValue();
            int sslFlag = Integer.parseInt(String.valueOf(baseUrlTemp.charAt(0)));
            baseUrlTemp = baseUrlTemp.substring(1);

            baseUrl = decryptBaseUrl(baseUrlTemp, sslFlag);

        }

        db.close();
    }

    /**
     * Same layered decoding as SignInActivity: decrypt, Base64, strip 32 characters from each end,
     * Base64, decrypt, add the scheme; an exception on the way returns the empty string.
     */
    private String decryptBaseUrl(String urlEncValue, int ssl){

        String decryptedUrl = "";
        String baseCryptoKey = "YOUR_16_CHAR_KEY";
        CryptoHelper decrypter = new CryptoHelper(baseCryptoKey);
        try {
            byte[] outerBytes = Base64.decode(decrypter.decrypt(urlEncValue), Base64.DEFAULT);
            String decryptFirstValue = new String(outerBytes, "UTF-8");
            // the inner value is wrapped in 32 padding characters on each side
            decryptFirstValue = decryptFirstValue.substring(32, decryptFirstValue.length() - 32);

            byte[] innerBytes = Base64.decode(decryptFirstValue.getBytes(), Base64.DEFAULT);
            decryptFirstValue = new String(innerBytes, "UTF-8");

            decryptFirstValue = new String(decrypter.decrypt(decryptFirstValue), "UTF-8");

            Log.d("decryptDomain", decryptFirstValue);
            decryptedUrl = ssl == 1? "https://" + decryptFirstValue : "http://" + decryptFirstValue;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedUrl;
    }
}
