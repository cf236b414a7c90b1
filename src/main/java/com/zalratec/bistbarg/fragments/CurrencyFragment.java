/*
 * Shows one tab of currency or coin prices. The tab index from newInstance picks which price
 * groups are listed. The data comes from the server or from a JSON copy cached in NewsDatabase
 * under setting 10. onCreate reads the tab index and resolves the server base URL from setting 13
 * before onCreateView calls loadData. loadData chooses between a fetch and the cache by
 * connectivity and cache age. parseCurrencies fills the list behind the adapter, writes the
 * last-update line and stores the JSON back, while the refresh menu item always fetches.
 */
package com.zalratec.bistbarg.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;
import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.SplashScreenActivity;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.adapters.CurrencyAdapter;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.JsonMapRequest;
import com.zalratec.bistbarg.app.TrackerType;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.CurrencyItem;
import com.zalratec.bistbarg.model.Setting;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyFragment extends Fragment {

    /**
     * Tab index taken from the arguments: 1 lists group "1" items, and 0 lists groups "2" and "3".
     * It stays 0 when no arguments are set.
     */
    private int position;

    /**
     * Backing list handed to the adapter. parseCurrencies clears and refills this same instance,
     * so notifyDataSetChanged is enough to refresh the rows.
     */
    private List currencies;
    private CurrencyAdapter adapter;
    private ListView listView;

    CircularProgressBar progressBar;
    RelativeLayout contentLayout;

    private Typeface typeface;
    private ImageView iconView;
    private TextView titleView;
    private TextView lastUpdateView;

    /**
     * Default server root, replaced in onCreate when setting 13 holds an encoded domain.
     */
    private String baseUrl = "http://feed-api.example";

    /**
     * Both views start hidden, and the branch that runs decides what becomes visible.
     */
    private void loadData() {
        contentLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // When online, a missing or stale cache triggers a network fetch, and a fresh one is shown
        // without any request. When offline, the cache is used if setting 10 exists, and otherwise
        // only the empty layout is shown.
        if(SplashScreenActivity.connected) {
            if(isCacheExpired())
                fetchCurrencies();
            else
                parseCurrencies(getCachedCurrencyJson());
        } else {
            NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
            Setting cached = db.getSettingById(10);
            db.close();
            // If the stored value is not valid JSON, getCachedCurrencyJson returns null.
            // parseCurrencies then throws inside its try, so the layout stays hidden.
            if(cached != null)
                parseCurrencies(getCachedCurrencyJson());
            else
                contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the content and shows the spinner until a listener answers. The cache is never checked
     * here. The retry policy allows one retry at a 15 s timeout, and Volley's backoff multiplier
     * of 1.0 raises that retry's timeout to 30 s.
     */
    private void fetchCurrencies(){
        String url = baseUrl + "/api/currency";

        contentLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        Map mapParam = new HashMap();
        mapParam.put("type", "0");

        JsonMapRequest jsonObjReq;
        // POST with a "type"=0 parameter; success goes to parseCurrencies, which also rewrites
        // the cache.
        // On failure the layout is shown again so the screen does not stay blank behind a
        // hidden spinner.
        jsonObjReq = new UserAgentRequest(this, Request.Method.POST, url, mapParam, new CurrencyResponseListener(this),
                new CurrencyErrorListener(this));

        //increase timeout
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,"json_obj_req_auth");

    }

    /**
     * Expiry is measured from the server's lastupdate inside the cached JSON, not from when the
     * row was written, so re-saving the same JSON never extends its life. A missing setting counts
     * as expired, and JSON that fails to parse counts as fresh.
     */
    private boolean isCacheExpired() {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        Setting setting = db.getSettingById(10);
        db.close();

        if (setting == null){
            Log.d("canSendSendRequest()", "true = setting is null");
            return true;
        } else {
            try {
                JSONObject json = new JSONObject(setting.getValue());
                JSONObject marketJson = json.getJSONObject("currency");

                // lastupdate is in seconds, and appending three zeros turns it into milliseconds
                // without arithmetic: "1000" becomes 1000000 ms.
                String lastupdate = marketJson.getString("lastupdate")+"000";
                long lastUpdateMillis = Long.parseLong(lastupdate);

                // 3 × 60 × 60 × 1000 = 10,800,000 ms. The cache is expired once the current time
                // passes lastupdate plus that amount.
                long threeHoure = (60 * 60 * 1000 * 3); //ms*s*60m*3h

                if(System.currentTimeMillis() > (lastUpdateMillis+threeHoure)){
                    Log.d("canSendSendRequest()", "true = current > three houre late");
                    return true;
                } else {
                    Log.d("canSendSendRequest()", "false = current < three houre late");
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("canSendSendRequest()", "false = jsonexception");
                return false;
            }
        }
    }

    /**
     * Returns null when setting 10 is absent or when its value fails to parse as JSON.
     */
    private JSONObject getCachedCurrencyJson(){
        JSONObject json = null;

        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        Setting setting = db.getSettingById(10);
        db.close();

        if (setting != null) {
            try {
                json = new JSONObject(setting.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Leaves the default baseUrl when setting 13 is absent. The stored value's first character
     * must be a single digit: 1 selects https, and any other digit selects http.
     */
    private void loadBaseUrl() {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());

        if(db.getSettingById(13) != null){
            String tempDomain = db.getSettingById(13).getValue();
            // first character selects the protocol, the rest is the encrypted domain
            int domainProtocol = Integer.parseInt(String.valueOf(tempDomain.charAt(0)));
            baseUrl = decodeDomain(tempDomain.substring(1), domainProtocol);
        }

        db.close();
    }

    /**
     * Unwraps the domain in five steps: decrypt the input, Base64-decode it, drop 32 characters
     * from each end, Base64-decode again, then decrypt once more. Any exception, including a
     * decoded string shorter than 64 characters, is logged, and the empty url it started with is
     * returned.
     */
    private String decodeDomain(String input, int protocol){

        String url = "";

        CryptoHelper h = new CryptoHelper("YOUR_16_CHAR_KEY");

        try {
            byte[] outer = Base64.decode(h.decrypt(input), Base64.DEFAULT);
            String padded = new String(outer, "UTF-8");

            // strip 32 padding characters on each side
            padded = padded.substring(32, padded.length() - 32);

            byte[] inner = Base64.decode(padded, Base64.DEFAULT);
            String encryptedHost = new String(inner, "UTF-8");

            byte[] hostBytes = h.decrypt(encryptedHost);
            String host = new String(hostBytes, "UTF-8");

            Log.d("decryptDomain",host);

            if (protocol == 1)
                url = "https://" + host;
            else
                url = "http://" + host;


        }catch (Exception e){
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Upsert by id: it inserts when no row with this id exists and updates it otherwise, so
     * callers need not know whether the setting was stored before.
     */
    private void saveSetting(Setting setting) {
        NewsDatabase db = new NewsDatabase(getActivity().getApplicationContext());
        Setting stored = db.getSettingById(setting.getId());

        if(stored == null)
            db.addSetting(setting);
        else
            db.updateSetting(setting);

        db.close();
    }

    /**
     * Refills the list from currency.data, keeping only the items whose group matches this tab. It
     * then formats lastupdate as a Persian-calendar date and time in the device time zone. Any
     * exception, a missing field or a null json included, is caught after the list was cleared, so
     * the layout stays hidden and setting 10 is not rewritten.
     */
    void parseCurrencies(JSONObject json) {
        currencies.clear();

        try {
            JSONObject currencyObject = json.getJSONObject("currency");
            JSONArray currencyArray = currencyObject.getJSONArray("data");

            for (int i = 0; i < currencyArray.length(); i++) {

                JSONObject obj = (JSONObject) currencyArray.get(i);

                String group = obj.getString("group");

                String name = obj.getString("name");
                String change = obj.getString("fvalue");

                CurrencyItem currencyItem = new CurrencyItem(name,change);

                // Example: on tab 1 an item with group "2" is dropped, and on tab 0 it is kept.
                // Any other tab value keeps nothing.
                if(position == 1 && group.equals("1")){
                    currencies.add(currencyItem);
                } else if (position == 0 && (group.equals("2") || group.equals("3"))){
                    currencies.add(currencyItem);
                }


            }

            ULocale locale_current = new ULocale("fa_IR" + "@calendar=persian");
            Calendar calendar = Calendar.getInstance(locale_current);
            // Seconds become milliseconds by the same appended-zeros step as in isCacheExpired.
            calendar.setTimeInMillis(Long.parseLong(currencyObject.getString("lastupdate")+"000"));
            calendar.setTimeZone(TimeZone.getDefault());
            String date = DateFormat.getDateInstance(DateFormat.FULL, locale_current).format(calendar);
            String time = DateFormat.getInstanceForSkeleton("Hm").format(calendar);
            // The last five characters of the full date are dropped before the hour label and the
            // HH:mm time are appended.
            String lastUpdate = getActivity().getResources().getString(R.string.lastupdate) + " " + date.substring(0, date.length() - 5) + getString(R.string.hour) + " " + time;
            lastUpdateView.setText(lastUpdate);

            // Notify the adapter of the data change so it can refresh the list
            adapter.notifyDataSetChanged();
            contentLayout.setVisibility(View.VISIBLE);

            // The whole response is stored, not the filtered list, so both tabs can share setting
            // 10. A parse of cached data rewrites the identical JSON.
            saveSetting(new Setting(10, "currency", json.toString()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the tab index as a fragment argument, which onCreate reads back.
     */
    public static CurrencyFragment newInstance(int position) {
        CurrencyFragment f = new CurrencyFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);

        f.setArguments(b);

        return f;
    }

    void showToast(int message) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_currency, container, false);

        contentLayout = (RelativeLayout) v.findViewById(R.id.rlFragmentCurrency);
        progressBar = (CircularProgressBar) v.findViewById(R.id.currencyFragmentProgress);

        titleView = ((TextView)v.findViewById(R.id.tvFragmentCurrencyTitle));
        lastUpdateView = ((TextView)v.findViewById(R.id.tvFragmentCurrencyLastUpdate));
        iconView = ((ImageView)v.findViewById(R.id.ivFragmentCurrencyIcon));

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+"BYekan"+".ttf");
        titleView.setTypeface(typeface);
        lastUpdateView.setTypeface(typeface);

        listView = (ListView) v.findViewById(R.id.lvFragmentCurrency);

        // initialize the currency list
        currencies = new ArrayList<>();

        adapter = new CurrencyAdapter(getActivity(), currencies);
        listView.setAdapter(adapter);

        contentLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // The header icon and title follow the tab index, and any other index keeps the layout
        // defaults.
        if(position == 1){
            iconView.setImageResource(R.drawable.icon_currency_arz);
            titleView.setText(getString(R.string.last_arz_price));
        } else if(position == 0){
            iconView.setImageResource(R.drawable.icon_currency_maskokat);
            titleView.setText(getText(R.string.last_maskokat_price));
        }

        // loadData runs last because it needs every view found above and the baseUrl set in
        // onCreate.
        loadData();

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;

        int id = item.getItemId();

        // Refresh skips the connectivity and cache-age checks made in loadData.
        if (id == R.id.action_currency_refresh) {
            fetchCurrencies();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreateView uses position for the header and parseCurrencies uses it
        // for filtering.
        if(getArguments() != null)
            position = getArguments().getInt("position");

        setHasOptionsMenu(true);

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getActivity().getApplication();
        application.getTracker(TrackerType.APP_TRACKER);

        loadBaseUrl();
    }

}
