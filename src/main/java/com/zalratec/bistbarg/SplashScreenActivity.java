/*
 * Starts the app: onCreate records connectivity in a static flag, resolves the backend base URL
 * from setting 13 and posts a request for the domain list to that URL. Each stored domain is a
 * string whose first character is an ssl digit and whose remainder decryptDomain turns into a full
 * URL through two decrypt and Base64 passes. On a 403, handleForbidden deactivates the current
 * domain in the urls table, promotes an active one to setting 13, reloads baseUrl and reports the
 * blocked id through the new domain. The request, listener and runnable objects built here all
 * receive this activity, and the package-private helpers for parsing, category seeding, sign-in
 * checks and the delayed redirect are left open to them.
 */
package com.zalratec.bistbarg;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.TrackerType;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Category;
import com.zalratec.bistbarg.model.Setting;
import com.zalratec.bistbarg.model.Url;
import com.zalratec.bistbarg.util.NetworkChecker;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Public and static so other code can read the connectivity result without a reference to this
     * activity; it is written once per onCreate.
     */
    public static boolean connected;

    /**
     * Default used only until loadCurrentUrl finds setting 13; after that it holds whatever
     * decryptDomain returned, which is "" when decryption failed.
     */
    private String baseUrl = "http://news-backend.example";

    private String decryptDomain(String domainTemp, int ssl){
        String url = "";
        CryptoHelper cryptoHelper = new CryptoHelper("YOUR_16_CHAR_KEY");
        try {
            byte[] firstDec = cryptoHelper.decrypt(domainTemp);
            byte[] first = Base64.decode(firstDec, Base64.DEFAULT);
            String decodedTemp = new String(first, "UTF-8");
            // strip the 32 padding characters on both sides before the second pass
            byte[] temp = Base64.decode(decodedTemp.substring(32,decodedTemp.length()-32),Base64.DEFAULT);
            byte[] firsto = cryptoHelper.decrypt( new String(temp,"UTF-8"));
            String decodedFinal = new String(firsto,"UTF-8");

            Log.d("decryptDomain", decodedFinal);

            if(ssl == 1) {
                url = "https://" + decodedFinal;
            }else {
                url = "http://" + decodedFinal;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * Posts the blocked url id and this device's address to the domainreport endpoint of the
     * current baseUrl. handleForbidden reloads baseUrl first, so the report travels through the
     * replacement domain rather than the blocked one.
     */
    private void reportDomain(int urlId) {

        String JsonURL = baseUrl + "/api/domainreport";

        // get the local IP address of this device
        String ip = getLocalIpAddress();

        // parameters of our request
        HashMap<String,String> params = new HashMap<>();
        params.put("domain",String.valueOf(urlId));
        params.put("ip",ip);

        DomainReportRequest domainReportRequest = new DomainReportRequest(SplashScreenActivity.this, Request.Method.POST, JsonURL, params,
                new DomainReportResponseListener(SplashScreenActivity.this),
                new DomainReportErrorListener(SplashScreenActivity.this));

        AppController.getInstance().addToRequestQueue(domainReportRequest, "domainreport");

    }

    // Returns true when it has reported the blocked domain; that report's answer then moves the splash on.
    boolean handleForbidden(VolleyError error) {
        // Both start at -1. blockedId is set only when a saved url decrypts to the same domain as
        // the current one. reportedId copies it only once a replacement active url is found, so a
        // report is sent only when both steps succeed.
        int blockedId = -1, reportedId = -1;
        try {
            // Every failure inside the try, such as a missing networkResponse or a non-digit ssl
            // flag, lands in the empty catch and yields false.
            if (error.networkResponse.statusCode == 403) {
                // the current domain is deactivated
                NewsDatabase db = new NewsDatabase(getApplicationContext());
                Setting currentUrl = db.getSettingById(13); // 13 = currentUrl
                if(currentUrl != null){
                    String currentUrlString = currentUrl.getValue();
                    int ssl = Integer.parseInt(String.valueOf(currentUrlString.charAt(0)));
                    String decryptedCurrentDomain = decryptDomain(currentUrlString.substring(1), ssl);

                    // Entries are compared by the domain they decrypt to, not by their stored
                    // strings, and only the first match is set to status 0.
                    List<Url> savedUrls = db.getAllUrls();
                    // deactive the currentUrl in urls table
                    for(int i = 0; i < savedUrls.size(); i++){
                        String singleUrlString = savedUrls.get(i).getUrl();
                        int ssl2 = Integer.parseInt(String.valueOf(singleUrlString.charAt(0)));
                        String singleDecryptedDomain = decryptDomain(singleUrlString.substring(1), ssl2);
                        if((decryptedCurrentDomain.equals(singleDecryptedDomain))){
                            int id = savedUrls.get(i).getId();
                            Url temp = db.getUrl(id);
                            temp.setStatus(0);
                            db.updateUrl(temp);
                            blockedId = id;
                            break;
                        }
                    }
                    // find a new active url and set it as currentUrl
                    List<Url> savedUrls2 = db.getAllUrls();
                    for(int i = 0; i < savedUrls2.size(); i++){
                        int status = savedUrls2.get(i).getStatus();
                        String newUrl = savedUrls2.get(i).getUrl();
                        if(status == 1){
                            // The stored ssl-prefixed string is copied as it is, undecrypted;
                            // loadCurrentUrl decrypts it again below.
                            currentUrl.setValue(newUrl);
                            db.updateSetting(currentUrl);
                            reportedId = blockedId;
                            break;
                        }
                    }
                }else
                {
                    // With no setting 13 yet, the first active url is added as a new setting.
                    // reportedId stays -1 on this path, so nothing is reported and the method
                    // returns false.
                    List<Url> savedUrls = db.getAllUrls();
                    // find a new active url and set it as currentUrl
                    for(int i = 0; i < savedUrls.size(); i++){
                        int status = savedUrls.get(i).getStatus();
                        String newUrl = savedUrls.get(i).getUrl();
                        if(status == 1){
                            Setting newCurrent = new Setting(13,"currentUrl",newUrl);
                            db.addSetting(newCurrent);
                            break;
                        }
                    }
                }
                db.close();
                // This runs after the database changes are written and before reportDomain, so
                // baseUrl already points at the new domain when the report URL is built.
                loadCurrentUrl();
                // the blocked domain is reported through the new current one
                if (reportedId != -1) {
                    reportDomain(reportedId);
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Upsert keyed on category id: a missing row is added and an existing one is overwritten, so
     * seeding twice does not duplicate.
     */
    private void saveCategory(Category item) {
        NewsDatabase db = new NewsDatabase(this);
        Category checker = db.getCategoryById(item.getId());
        if (checker == null)
            db.addCategory(item);
        else
            db.updateCategory(item);
        db.close();
    }

    /**
     * Expects {"domains":[{"id":"..","domain":"..","ssl":".."}]} with numeric strings, and saves
     * each entry with status 1. For example id "4", ssl "1" and domain D are stored as Url(4,
     * "1"+D, 1). A JSONException stops the loop but keeps the entries saved before it, while a
     * NumberFormatException from parseInt is not caught here.
     */
    void parseDomainsJson(JSONObject response) {

        try {
            JSONArray array = response.getJSONArray("domains");
            for(int i = 0; i < array.length() ; i++){
                JSONObject item = (JSONObject) array.get(i);
                int id = Integer.parseInt(item.getString("id"));
                String domain = item.getString("domain");
                int ssl = Integer.parseInt(item.getString("ssl"));

                Log.d("parseDomiansJson","id = "+id+"\nDomain = "+domain+"\nSSL = "+ssl);

                // the first character stores the ssl flag
                String sslUrl = String.valueOf(ssl) + domain;
                Url newUrl = new Url(id,sslUrl,1);
                NewsDatabase db = new NewsDatabase(this);
                db.addUrl(newUrl);
                db.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void showToast(int resId) {
        Toast toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, so when this is called on the
     * UI thread the redirect runnable runs there 1500 ms later.
     */
    final void startAfterDelay() {
        new Handler().postDelayed(new SplashRedirectRunnable(this), 1500); // 1.5 seconds
    }

    /**
     * Sends a POST with no body to the domains endpoint. It must follow loadCurrentUrl so that it
     * targets the stored domain rather than the default.
     */
    final void fetchDomains() {

        String JsonURL = baseUrl + "/api/domains";

        DomainsRequest newsRequest = new DomainsRequest(SplashScreenActivity.this, Request.Method.POST, JsonURL, null,
                new DomainsResponseListener(SplashScreenActivity.this),
                new DomainsErrorListener(SplashScreenActivity.this));

        AppController.getInstance().addToRequestQueue(newsRequest, "domains");
    }

    /**
     * Leaves baseUrl untouched when setting 13 is absent; otherwise its first character is parsed
     * as the ssl digit and the rest is decrypted.
     */
    private void loadCurrentUrl() {
        NewsDatabase db = new NewsDatabase(this);
        if(db.getSettingById(13) != null) {
            String activeUrl = db.getSettingById(13).getValue();
            int ssl = Integer.parseInt(String.valueOf(activeUrl.charAt(0)));
            baseUrl = decryptDomain(activeUrl.substring(1), ssl);
        }
        db.close();
    }

    /**
     * Walks every interface and address and returns the first non-loopback one, rendered by
     * passing its hashCode() to Formatter.formatIpAddress. It returns null when none exists or
     * when enumeration throws SocketException.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {

                        String ipAddress = Formatter.formatIpAddress(inetAddress.hashCode());
                        Log.i("getLocalIpAddress", "***** IP="+ ipAddress);

                        return  ipAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("getLocalIpAddress", ex.toString());
        }
        return null;
    }

    /**
     * Stores six categories with ids 1 to 5 and 8, named from string resources. Because
     * saveCategory upserts, repeated calls only refresh the names.
     */
    final void seedCategories() {

        Category political = new Category(1,getString(R.string.political)); // سیاسی
        Category sporty = new Category(2,getString(R.string.sporty)); // ورزشی
        Category economic = new Category(3,getString(R.string.economic)); // اقتصادی
        Category society = new Category(4,getString(R.string.society)); // اجتماعی
        Category technology = new Category(5,getString(R.string.technology)); // فناوری
        Category culture = new Category(8,getString(R.string.culture)); // فرهنگی

        // seed political
        saveCategory(political);

        // seed sporty
        saveCategory(sporty);

        // seed economic
        saveCategory(economic);

        // seed society
        saveCategory(society);

        // seed technology
        saveCategory(technology);

        // seed culture
        saveCategory(culture);
    }

    /**
     * True only when setting 3 exists and its value is exactly "1"; any other value, or no row,
     * counts as not signed.
     */
    final boolean isUserSigned(){
        NewsDatabase db = new NewsDatabase(SplashScreenActivity.this);
        Setting userSigned = db.getSettingById(3); // 3 = user signed
        db.close();
        return userSigned != null && userSigned.getValue().equals("1");
    }

    /**
     * Same rule as isUserSigned, applied to setting 4.
     */
    final boolean isGuestSigned(){
        NewsDatabase db = new NewsDatabase(SplashScreenActivity.this);
        Setting guestSigned = db.getSettingById(4); // 4 = guest signed
        db.close();
        return guestSigned != null && guestSigned.getValue().equals("1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);

        Typeface farsiTypeFace = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        ((TextView) findViewById(R.id.tvSplashScreenLogo)).setTypeface(farsiTypeFace);

        // store the connectivity state in a public static flag
        connected = new NetworkChecker(getApplicationContext()).isConnected();
        // The order matters: baseUrl has to be resolved from the database before fetchDomains
        // reads it to build its URL.
        loadCurrentUrl();
        fetchDomains();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so that analytics sees each visible period of
        // this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
