/*
 * Screen for entering a verification code. onCreate resolves the server base URL from stored
 * setting 13, applies the font and attaches a VerifyClickListener to the button. submitCode
 * requires at least four characters, then sendVerifyRequest reads the email from setting 1 and
 * posts email and code to /api/verify through Volley in a single 15-second attempt. In
 * handleVerifyResponse, a status of 0 stores "1" in setting 3 and replaces this screen with
 * CategoryActivity; any other status shows a wrong-code toast. progressDialog is package-private
 * and is rebuilt in onResume after onStop dismisses and clears it.
 */
package com.zalratec.bistbarg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends android.support.v7.app.AppCompatActivity {
    private EditText codeInput;
    /**
     * This is created in onCreate, dismissed and set to null in onStop, and recreated in onResume.
     */
    ProgressDialog progressDialog;
    /**
     * This default stays in use when setting 13 is absent; loadServerUrl can replace it with an
     * empty string if decryption fails.
     */
    private String baseUrl = "http://api.example";
    // Decrypts the domain, strips the 32-character padding on both sides and decrypts the inner value again.
    private String decryptBaseUrl(String Domain, int isHttps)
    {
        // This stays empty if any step throws, so the caller then receives an empty base URL.
        String FinalServer = "";
        CryptoHelper crypto = new CryptoHelper("YOUR_16_CHAR_KEY");
        try {
            String DecodeStep1 = new String(Base64.decode(crypto.decrypt(Domain),Base64.DEFAULT),"UTF-8");
            // For example, a 100-character first result keeps characters 32 to 67, a 36-character
            // body. A result shorter than 64 characters makes substring throw, and the catch below
            // absorbs that.
            String DecodeStep2 = new String(Base64.decode(DecodeStep1.substring(32, DecodeStep1.length() - 32),Base64.DEFAULT),"UTF-8");
            String DecodeStep3 = new String(crypto.decrypt(DecodeStep2),"UTF-8");
            Log.d("decryptDomain", DecodeStep3);
            // Any flag other than 1, including 0 or 2, falls back to plain http.
            if (isHttps == 1)
            {
                FinalServer = "https://" + DecodeStep3;
            }
            else
            {
                FinalServer = "http://" + DecodeStep3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FinalServer;
    }
    void showToast(int resourceId) {
        Toast.makeText(getApplicationContext(), resourceId, Toast.LENGTH_LONG).show();
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so hiding is skipped.
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Expects {"verify": {"msg": ..., "status": ...}}; a missing key raises JSONException and
     * leads to the try-again toast.
     */
    void handleVerifyResponse(JSONObject response) {
        try {
            JSONObject json = response.getJSONObject("verify");
            String msg = json.getString("msg");
            String status = json.getString("status");
            Log.d("parseVerifyJson()", "msg = " + msg + "\nstatus = " + status);
            // A non-numeric status throws NumberFormatException, which is not a JSONException and
            // so propagates out of this method.
            int statusNum = Integer.parseInt(status);
            // Only 0 counts as success: "0" signs the user in, while "1" or "2" only show the
            // wrong-code toast.
            if (statusNum == 0) {
                saveSignedState("1");
                Intent categoryIntent = new Intent(VerifyActivity.this, CategoryActivity.class);
                startActivity(categoryIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                // Finishing removes the code screen, so going back from CategoryActivity does not
                // return here.
                finish();
            } else {
                showToast(R.string.wrong_verify_code);
            }
        } catch (JSONException e) {
            showToast(R.string.try_again);
        }
    }

    private void sendVerifyRequest(String code) {
        // The email sent with the code comes from setting 1 in the local database.
        NewsDatabase db = new NewsDatabase(VerifyActivity.this);
        Setting sEmail = db.getSettingById(1);
        String email = sEmail.getValue();
        // The database is closed before the network call because only the email is needed from it.
        db.close();
        String url = baseUrl+"/api/verify";
        progressDialog.show();
        // This is called after show so the custom progress layout replaces the dialog's default
        // content.
        progressDialog.setContentView(R.layout.progress_layout);
        // Back cannot dismiss the dialog while the request is in flight.
        progressDialog.setCancelable(false);
        Log.d("sendVerifyRequest()", "Email = " + email);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("code", code);
        JsonMapRequest jsonObjReq = new VerifyRequest(VerifyActivity.this,
                Request.Method.POST, url,
                params,
                new VerifyResponseListener(VerifyActivity.this),
                new VerifyErrorListener(VerifyActivity.this));
        // A 15000 ms timeout with 0 retries means exactly one attempt, so Volley never posts the
        // same code twice; the backoff multiplier of 1 has no effect here.
        jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                15000,
                0,
                1f));
        // The tag labels this request in the application's shared Volley queue.
        AppController.getInstance()
                .addToRequestQueue(jsonObjReq, "json_obj_req_verify");
    }

    /**
     * Length is the only check: "123" fails with a toast, while "1234" or "abcd" passes; there is
     * no upper bound and no digit test.
     */
    private boolean isValidCode(String code) {
        if (code.length() >= 4) {
            return true;
        } else {
            showToast(R.string.wrong_verify_code);
            return false;
        }
    }

    /**
     * Setting 3, keyed "isSinged", is inserted on first use and updated afterwards, so repeated
     * calls update the row instead of inserting again.
     */
    private void saveSignedState(String isSinged) {
        NewsDatabase db = new NewsDatabase(VerifyActivity.this);
        Setting setting = db.getSettingById(3);
        if (setting == null) {
            db.addSetting(new Setting(3, "isSinged", isSinged));
        } else {
            setting.setValue(isSinged);
            db.updateSetting(setting);
        }
        db.close();
    }

    final void submitCode() {
        String verifyCode = codeInput.getText().toString();
        // The keyboard is hidden before validation, so it closes even when the code is rejected.
        hideKeyboard(this);
        if (isValidCode(verifyCode)) {
            sendVerifyRequest(verifyCode);
        }
    }
    // Setting 13 holds the HTTPS flag as its first character, followed by the encrypted domain.
    private void loadServerUrl() {
        NewsDatabase db = new NewsDatabase(VerifyActivity.this);
        // When setting 13 is absent, baseUrl keeps its default.
        if (db.getSettingById(13) != null)
        {
            String RawData = db.getSettingById(13).getValue();
            // For example, a value "1abc" gives flag 1 and domain "abc". A non-digit first
            // character throws NumberFormatException, and an empty value throws on charAt.
            int isHttps = Integer.parseInt(String.valueOf(RawData.charAt(0)));
            String Domain = RawData.substring(1);
            baseUrl = decryptBaseUrl(Domain, isHttps);
        }
        db.close();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);
        // This must run before any request, so that sendVerifyRequest builds its URL from the
        // stored server.
        loadServerUrl();

        progressDialog = new ProgressDialog(this);

        // One font loaded from assets is applied to all five text-bearing views below.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        TextView logo = (TextView) findViewById(R.id.tvVerifyLogo);
        TextView description = (TextView) findViewById(R.id.tvVerifyDescription);
        TextView description2 = (TextView) findViewById(R.id.tvVerifyDescription2);
        Button btnVerify = (Button) findViewById(R.id.btnVerify);
        codeInput = (EditText) findViewById(R.id.etVerifyCode);

        logo.setTypeface(font);
        description.setTypeface(font);
        description2.setTypeface(font);
        btnVerify.setTypeface(font);
        codeInput.setTypeface(font);
        btnVerify.setOnClickListener(new VerifyClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This rebuilds the dialog that onStop dismissed and nulled, so progress can be shown
        // again after returning to the foreground.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Track app opens.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing keeps the dialog from outliving the visible activity, and nulling the field
        // is what triggers onResume to create a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
