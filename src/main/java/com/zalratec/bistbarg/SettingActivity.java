/*
 * Hosts the settings screen: a toolbar with logo, title and back icon, and a SettingsFragment
 * placed into the setting_frame container. The app's custom font is applied to the toolbar's title
 * by locating its TextView among the toolbar's children, which only works after the title has been
 * set. Analytics activity start and stop are reported from onStart and onStop.
 */
package com.zalratec.bistbarg;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.TrackerType;
import com.zalratec.bistbarg.fragments.SettingsFragment;

public class SettingActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private Typeface typeface;

    /**
     * Looks up the title from the action bar, falling back to the toolbar, and then scans the
     * toolbar's direct children for a TextView with no id whose text equals that title. It returns
     * the first match, or null when there is no title or no such child.
     */
    private TextView findTitleView(AppCompatActivity actionBarActivity, Toolbar toolbar) {
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        CharSequence title = null;
        if (actionBar != null) {
            title = actionBar.getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = toolbar.getTitle();
        }
        TextView result = null;
        if (!TextUtils.isEmpty(title)) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View v = toolbar.getChildAt(i);
                if (v != null && v instanceof TextView) {
                    TextView textView = (TextView) v;
                    CharSequence text = textView.getText();
                    if (!TextUtils.isEmpty(text)) {
                        // Requiring NO_ID skips views declared with an id in the layout, which
                        // leaves the title view the toolbar creates itself.
                        if (title.equals(text) && textView.getId() == View.NO_ID) {
                            result = textView;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.actionbar_logo);
        toolbar.setTitle(R.string.title_activity_single_story);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        // The title is set just above, so the lookup can match it; the lookup is repeated for the
        // padding call on the next line.
        findTitleView(this, toolbar).setTypeface(typeface);
        // Padding values are raw pixels: 12 left and right, 15 on top and 0 at the bottom.
        findTitleView(this, toolbar).setPadding(12, 15, 12, 0);
        // On API 17 (Jelly Bean MR1) and later, where right-to-left layout is supported, the RTL
        // back icon is used; older versions get the LTR one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            toolbar.setNavigationIcon(R.drawable.ic_action_back_rtl);
        else toolbar.setNavigationIcon(R.drawable.ic_action_back_ltr);
        toolbar.setNavigationOnClickListener(new SettingBackClickListener(this));
        // replace() swaps out any fragment already in setting_frame instead of stacking another
        // one on top.
        getFragmentManager().beginTransaction().replace(R.id.setting_frame, new SettingsFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with reportActivityStart in onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
