/*
 * Shows a sign-in form, checks the email and password locally, and posts them with device details
 * to the server's login endpoint; the request is built with response and error listener objects
 * that are given this activity. parseLoginJson then branches on the returned status: on success it
 * stores the credentials and a signed-in flag in the settings database and profile fields in
 * default shared preferences, then asks for the subscription list, which decides whether
 * StoryActivity or CategoryActivity opens next. The base URL is replaced in onCreate by one
 * decoded from setting 13 when that setting exists. One ProgressDialog is shared by the lifecycle
 * callbacks and both requests: onStop dismisses and nulls it and onResume rebuilds it.
 */
package com.zalratec.bistbarg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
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

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity {


    private EditText emailInput;
    private EditText passwordInput;
    private Button signInButton;
    /**
     * Null between onStop and the next onResume; every other method that shows it runs while it is
     * set, except requestSubscriptions, which checks.
     */
    ProgressDialog progressDialog;
    /**
     * Used only when setting 13 is absent; if decoding that setting fails, loadBaseUrl sets this
     * to the empty string, so request URLs become bare paths.
     */
    private String baseUrl = "http://news-api.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);

        // Must run before any click can send a request, because sendLoginRequest and
        // requestSubscriptions build their URLs from baseUrl.
        loadBaseUrl();

        progressDialog = new ProgressDialog(SignInActivity.this);

        Typeface bYekanFont = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");

        TextView tvSignInLogo = findViewById(R.id.tvSignInLogo);
        TextView tvSignInDescription = findViewById(R.id.tvSignInDescription);
        signInButton = findViewById(R.id.btnSignIn);
        emailInput = findViewById(R.id.etSignInEmail);
        passwordInput = findViewById(R.id.etSignInPassword);
        TextView tvSignInForgot = findViewById(R.id.tvSignInForgot);
        TextView tvSignInSignup = findViewById(R.id.tvSignInSignup);
        TextView tvSignInGuest = findViewById(R.id.tvSignInGuest);

        tvSignInLogo.setTypeface(bYekanFont);
        tvSignInDescription.setTypeface(bYekanFont);
        signInButton.setTypeface(bYekanFont);
        emailInput.setTypeface(bYekanFont);
        passwordInput.setTypeface(bYekanFont);
        tvSignInForgot.setTypeface(bYekanFont);
        tvSignInSignup.setTypeface(bYekanFont);
        tvSignInGuest.setTypeface(bYekanFont);

        // Each listener gets this activity; sign-in goes through SignInClickListener rather than
        // calling attemptSignIn here.
        tvSignInSignup.setOnClickListener(new GoToSignUpListener(this));
        tvSignInForgot.setOnClickListener(new ForgotPasswordClickListener(this));
        tvSignInGuest.setOnClickListener(new ContinueClickListener(this));
        signInButton.setOnClickListener(new SignInClickListener(this));
    }


    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate the dialog already exists, so a new one is made only when onStop has
        // released it.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(SignInActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps a showing dialog from outliving the stopped window; nulling it
        // makes onResume create a fresh one.
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (currentFocusedView != null)
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Needs at least five characters and no space character; tabs and other whitespace pass.
     * "abcd" fails on length, "abc d" has length 5 but fails on the space, and "abcde" passes.
     */
    private boolean isValidPassword(String password) {
        boolean isValid = false;

        if (password.length() >= 5) {
            for (int i = 0; i < password.length(); i++) {
                if (password.charAt(i) == ' '){
                    return isValid;
                }
            }
            isValid = true;
        }

        return isValid;
    }

    final void attemptSignIn() {

        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        // hide keyboard
        hideKeyboard(this);

        // check for valid email and password
        if (!isValidEmail(email) || !isValidPassword(password)){
            // show invalid Email or password.
            showToast(R.string.email_passwrod_not_valid);
        }else {
            sendLoginRequest(email, password);
        }
    }

    /**
     * Reads the fields at call time and upserts them as settings 1 and 2: a missing row is added,
     * an existing one keeps its id and name and gets the new value.
     */
    public void saveCredentials(){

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

    /**
     * Upserts setting 3 the same way; parseLoginJson passes "1".
     */
    public void saveSignedIn(String isSigned){
        NewsDatabase db = new NewsDatabase(this);

        Setting savedisSinged = db.getSettingById(3);
        // save isSigned
        if (savedisSinged == null){
            db.addSetting(new Setting(3, "isSinged", isSigned));
        }else {
            savedisSinged.setValue(isSigned);
            db.updateSetting(savedisSinged);
        }
        db.close();
    }

    private void sendLoginRequest(String email, String password){

        String device = Build.MANUFACTURER + " " + Build.MODEL;
        // ANDROID_ID is read from Settings.Secure and sent with the login as the device
        // identifier.
        String androidId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.d("sendLoginRequest()", "Email = " + email
                + "\nDevice = " + device + "\nDeviceId = " + androidId);

        // get screen resolution
        Display display = getWindowManager().getDefaultDisplay();
        Point screenWidthHeight = new Point();
        // getSize writes the display size in pixels into the Point, giving a string such as
        // "1080x1920".
        display.getSize(screenWidthHeight);
        String resolution = screenWidthHeight.x + "x" + screenWidthHeight.y;


        // show() runs the dialog's own setup, which installs its default content, so the custom
        // layout must be set after it; not cancelable so Back cannot hide it while the request
        // runs.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCancelable(false);

        // xpassword is the time token for the current millis, followed by the Base64 of the
        // password, all Base64-encoded again. Base64.DEFAULT adds a trailing newline, so "hello"
        // becomes "aGVsbG8=\n" before the concatenation, and the outer encoding ends in a newline
        // too.
        String timePassword_not_encoded = CryptoHelper.timeToken(System.currentTimeMillis() + "");
        String encPassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        String xPasswrod = timePassword_not_encoded + encPassword;
        String xPass = Base64.encodeToString(xPasswrod.getBytes(),Base64.DEFAULT);

        String loginUrl = baseUrl + "/api/login";
        Map<String, String> params = new HashMap();

        params.put("username", email);
        params.put("password", "123456");
        params.put("xpassword", xPass);
        params.put("device", device);
        params.put("deviceid", androidId);
        params.put("resolution", resolution);

        // The request carries this activity and its listeners, so the response handling runs back
        // on this instance.
        JsonMapRequest jsonObjectRequest = new SignInRequest(this, Request.Method.POST, loginUrl, params,
                new LoginResponseListener(this),
                new LoginErrorListener(this));

        // setting timeout to the request
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req_auth");
    }

    void parseLoginJson(JSONObject response){
        try {
            JSONObject loginJson = response.getJSONObject("login");

            String msg = loginJson.getString("msg");
            String statusString = loginJson.getString("status");
            Log.d("parseLoginJson()", "msg = " + msg + "\nstatus = " + statusString);

            // 0 signs in, 13 saves the credentials and opens VerifyActivity, 11 and 12 report
            // wrong credentials, and any other number asks the user to try again.
            int status = Integer.parseInt(statusString);
            switch (status){
                case 0:
                    saveCredentials();
                    saveSignedIn("1");

                    JSONObject info = loginJson.getJSONObject("info");
                    String mobile = info.getString("mobile");
                    String city = info.getString("city");
                    String name = info.getString("name");
                    String id = info.getString("id");

                    // Android's org.json getString turns a JSON null into the text "null", so
                    // these checks catch both that and a literal "null"; a missing city falls back
                    // to the tehran string resource.
                    if (mobile.equals("null")){
                        mobile = "";
                    }
                    if (city.equals("null")){
                        city = getString(R.string.tehran);
                    }
                    if (name.equals("null")){
                        name = "";
                    }
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("name", name);
                    editor.putString("phoneNumber", mobile);
                    editor.putString("city", city);
                    editor.putString("userId", id);
                    // apply() writes the preferences asynchronously, so the values are in memory
                    // at once but may reach disk later.
                    editor.apply();


                    // Must follow saveCredentials, because requestSubscriptions reads the email
                    // and password back from the database by name.
                    requestSubscriptions();
                    break;
                case 13:
                    saveCredentials();
                    Intent verifyIntent = new Intent(SignInActivity.this, VerifyActivity.class);
                    startActivity(verifyIntent);
                    finish();
                    break;
                case 11:
                case 12:
                    // password or email is wrong
                    showToast(R.string.wrong_email_passwrod);
                    break;
                default:
                    // something wrong happened, try again
                    showToast(R.string.try_again);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.try_again);
        }
    }

    /**
     * Precondition: settings named "email" and "password" exist, which the status 0 branch
     * guarantees by saving them first; a missing row would make getValue fail on null.
     */
    private void requestSubscriptions(){

        // read email and password from database
        NewsDatabase db = new NewsDatabase(this);

        String email = db.getSettingByName("email").getValue();
        String password = db.getSettingByName("password").getValue();

        db.close();


        // onStop releases the dialog, and this can follow an answer that came after it
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_layout);
            progressDialog.setCancelable(false);
        }


        String subscriptionsUrl = baseUrl + "/api/subscriptions";

        // Email and password are joined with one space before CryptoHelper.encrypt, and the result
        // is the only request parameter.
        String dataToEncrypt = email + " " + password;
        String dataEncrypted = CryptoHelper.encrypt(dataToEncrypt, "YOUR_16_CHAR_KEY");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", dataEncrypted);

        JsonMapRequest jsonObjectRequest = new SubscriptionsRequest(this, Request.Method.POST, subscriptionsUrl, params,
                new SubscriptionsResponseListener(this),
                new SubscriptionsErrorListener(this));

        // setting timeout to the request
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "subscriptions");

    }

    /**
     * Stores the raw array text before navigating; a non-empty list opens StoryActivity and an
     * empty one opens CategoryActivity. Any failure, including a missing "subscriptions" key,
     * leaves the user here with a try-again toast.
     */
    void parseSubscriptionsJson(JSONObject response){

        try {
            JSONArray subscriptions = response.getJSONArray("subscriptions");
            Log.d("parseSubscriptionsJson()-signin", subscriptions.toString());
            saveSubscriptions(subscriptions.toString());
            if (subscriptions.length() > 0){
                Intent storyIntent = new Intent(SignInActivity.this, StoryActivity.class);
                startActivity(storyIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }else {
                Intent intent = new Intent(SignInActivity.this, CategoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        } catch (Exception e) {
            showToast(R.string.try_again);
        }
    }


    private void saveSubscriptions(String subscriptions){

        Log.d("saveSubscriptions()", "");

        NewsDatabase db = new NewsDatabase(this);

        Setting savedSubscriptions = db.getSettingById(5);

        // The update path writes this fresh object with id 5 rather than the loaded row, so name
        // and value are both replaced.
        Setting subscriptionsSetting = new Setting(5, "subscriptions", subscriptions);

        if (savedSubscriptions == null){
            db.addSetting(subscriptionsSetting);
        }else{
            db.updateSetting(subscriptionsSetting);
        }

        db.close();
    }


    void showToast(int resid){
        // Using the application context keeps the toast tied to the app rather than to this
        // activity, so it can still appear after a finish.
        Toast.makeText(getApplicationContext(), resid, Toast.LENGTH_LONG).show();
    }

    /**
     * Setting 13 holds one digit flag followed by the encoded host: a value starting with "1"
     * means https, any other digit means http. A non-digit first character makes parseInt throw,
     * and an empty value makes charAt throw.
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
     * Reverses layered encoding in order: CryptoHelper.decrypt, Base64 decode, strip 32 characters
     * from each end, Base64 decode, decrypt again, then prefix the scheme. Any exception on the
     * way, such as a decoded string shorter than 64 characters, leaves the result as the empty
     * string.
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
