package com.zalratec.bistbarg;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalratec.bistbarg.adapters.TabsPagerAdapter;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.TrackerType;
import com.zalratec.bistbarg.ui.SlidingTabLayout;

/**
 * Shows two tabs, titled from tabTitles, in a ViewPager with a sliding tab strip.
 */
public class CurrencyActivity extends AppCompatActivity {

    private Toolbar toolbar; // Declaring the Toolbar Object
    private Typeface typeface;
    // Tab titles
    private CharSequence tabTitles[]={"طلا و سکه", "ارز"};
    private TabsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Follows the title array, so adding a title adds a tab.
     */
    int tabCount = tabTitles.length; //Number of Tabs

    /**
     * find toolbar title from toolbar
     *
     * @param activity The Activiy Object which is using the toolbar and we want to access that
     * @param toolbar The Toolbar Object which is associated with the activity
     * @return The Textview Object which handles the title of the toolbar, or null if none is found
     */
    private TextView findToolbarTitleView(AppCompatActivity activity, Toolbar toolbar) {
        CharSequence title = null;
        ActionBar actionBar = activity.getSupportActionBar();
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
                        if (t.getId() != View.NO_ID)
                            continue;
                        return t;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);
        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);

        // Assigning the Toolbar Object to the view
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Setting Toolbar as the ActionBar
        this.setSupportActionBar(this.toolbar);
        this.toolbar.setLogo(R.drawable.actionbar_logo);
        // The title lookups below need this title; they return null when none is shown.
        this.toolbar.setTitle(R.string.title_activity_single_story);

        // Set actionBar title style
        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        // Apply the font to the Toolbar Title
        findToolbarTitleView(this, this.toolbar).setTypeface(this.typeface);
        // Padding is in pixels: 12 left and right, 15 top.
        findToolbarTitleView(this, this.toolbar).setPadding(12, 15, 12, 0);
        // API 17 added layout direction support, so the right-to-left back icon is used from there
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.toolbar.setNavigationIcon(R.drawable.ic_action_back_rtl);
        } else {
            this.toolbar.setNavigationIcon(R.drawable.ic_action_back_ltr);
        }
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabTitles, tabCount);
        this.viewPager = (ViewPager) findViewById(R.id.pagerCurrency);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout = (SlidingTabLayout) findViewById(R.id.tabsCurrency);
        this.tabLayout.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width
        // Setting Custom Color for the Scroll bar indicator of the Tab View
        this.tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.colorPrimary);
            }
        });
        this.tabLayout.setViewPager(viewPager); //give the ViewPager to the tabs
        // getCount() is one past the last index. ViewPager clamps it, so the last tab is shown
        // first.
        this.viewPager.setCurrentItem(this.pagerAdapter.getCount()); //set final tab active
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_currency, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStop(this);
    }
}
