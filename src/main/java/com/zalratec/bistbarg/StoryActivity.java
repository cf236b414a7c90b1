/*
 * Main reading screen: it forces right-to-left layout, shows a toolbar whose title uses a Farsi
 * font, and builds a navigation drawer whose expandable list has seven fixed groups, with the
 * category group filled from the ids stored in setting 5. HomeFragment is placed in main_frame
 * only when no fragment is there yet, and back presses on an empty back stack need a second press
 * within two seconds to leave. The user name view and screen width are published as static fields,
 * and the drawer toggle, click and back-stack listeners all receive this activity. Height helpers
 * size lists that sit inside a scroll view by measuring every row.
 */
package com.zalratec.bistbarg;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalratec.bistbarg.adapters.NavExpandableAdapter;
import com.zalratec.bistbarg.app.AppController;
import com.zalratec.bistbarg.app.TrackerType;
import com.zalratec.bistbarg.crypto.CryptoHelper;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.fragments.HomeFragment;
import com.zalratec.bistbarg.model.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StoryActivity extends AppCompatActivity {

    private Toolbar toolbar;
    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private List<String> groupTitles;
    private HashMap<String,List<String>> childrenMap;
    private ExpandableListView navListView;
    NavExpandableAdapter navAdapter;
    /**
     * Static and assigned in setupNavigationDrawer, so other code can change the drawer's user
     * name once this activity has built it.
     */
    public static TextView userNameView;
    private Typeface farsiTextFace;
    /**
     * The order must match the group indexes 0 to 6 built in buildNavigationData: seven icons for
     * seven groups.
     */
    private int[] groupIcons = {R.drawable.icon_slide_last_news, R.drawable.icon_slide_hot_news,
    R.drawable.icon_slide_category, R.drawable.icon_slide_faved_news,
    R.drawable.icon_slide_recently_readed, R.drawable.icon_slide_today_news,
    R.drawable.icon_slide_setting};
    // Width of schreen (pixels)
    public static int screenWidth;

    // check if user press back button twice or not
    boolean backPressedOnce;

    /**
     * Replaced in onCreate by loadCurrentUrl whenever setting 13 exists.
     */
    private String baseUrl = "http://news-backend.example";

    //private methods
    private TextView findToolbarTitle(AppCompatActivity activity, Toolbar toolbar){

        // Takes the title from the support action bar, falls back to the toolbar's own title, then
        // returns the first child TextView that shows the same text and has no id. The result is
        // null when the title is empty or no child matches.
        TextView textView = null;

        ActionBar actionBar = activity.getSupportActionBar();
        CharSequence title = null;
        if(actionBar!=null){
            title = actionBar.getTitle();
        }
        if(TextUtils.isEmpty(title)){
            title = toolbar.getTitle();
        }
        if(!TextUtils.isEmpty(title)){
            for(int i =0;i<toolbar.getChildCount();i++){
                View v = toolbar.getChildAt(i);
                if(v!=null && v instanceof TextView){
                    TextView tv = (TextView) v;
                    CharSequence tvt = tv.getText();
                    if(!TextUtils.isEmpty(tvt)){
                        if(title.equals(tvt)){
                            if(tv.getId()==View.NO_ID){

                                textView = tv;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return textView;
    }

    private String decryptDomain(String domainTemp, int ssl){
        String url = "";
        CryptoHelper cryptoHelper = new CryptoHelper("YOUR_16_CHAR_KEY");
        try {
            // Two decrypt passes with a Base64 layer and a 32-character trim on each side between
            // them. Any exception, including text shorter than 64 characters after the first pass,
            // returns "".
            byte[] firstDec = cryptoHelper.decrypt(domainTemp);
            byte[] first = Base64.decode(firstDec, Base64.DEFAULT);
            String decodedTemp = new String(first, "UTF-8");
            // strip the 32 padding characters on both sides before the second pass
            byte[] temp = Base64.decode(decodedTemp.substring(32,decodedTemp.length()-32),Base64.DEFAULT);
            byte[] firsto = cryptoHelper.decrypt( new String(temp,"UTF-8"));
            String decodedFinal = new String(firsto,"UTF-8");

            Log.d("decryptDomain", decodedFinal);

            // Only ssl 1 yields https; any other digit falls through to http.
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
     * Shows given string as a toast
     * @param resId id of string resource which is to be shown
     */
    void showToast(int resId) {
        Toast toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Calculates height of an expandable list explicitly because it is spread into a scroll view!
     *
     * @param listView list whose height is set
     * @param groupToExpand Index of group whose expanded state is about to toggle.
     */
    void setExpandableListHeight(final ExpandableListView listView, final int groupToExpand) {
        final ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        // The current list width is the AT_MOST bound, so rows wrap as they will on screen; the
        // height is left unspecified so each row reports its full natural height.
        final int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) /* for header item */ {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();

            // Predicts the state after the toggle. A group other than groupToExpand keeps its
            // children while expanded, and groupToExpand counts its children only if it is
            // collapsed now and so about to open. For example, with group 2 expanded and
            // groupToExpand 2, its children are skipped because it is about to close; an index
            // that matches no group measures the current state.
            if ((listView.isGroupExpanded(i) && i != groupToExpand) || (!listView.isGroupExpanded(i) && i == groupToExpand)) /* for child items */ {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted only between groups, giving count minus one of them; with seven
        // groups that is six divider heights.
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

        /* fall back to a fixed height when almost nothing was measured */
        if (height < 10) {
            height = 200;
        }

        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Calculates height of a list view explicitly because it is spread into a scroll view!
     *
     * @param listView list whose height is set
     */
    private void setListViewHeight(ListView listView) {
        // Measures every row the adapter reports with measure(0, 0), which is UNSPECIFIED in both
        // directions, and adds count minus one divider heights. Unlike setExpandableListHeight,
        // there is no minimum height here.
        final ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) /* for header item */ {
            View groupItem = listAdapter.getView(i, null, listView);
            groupItem.measure(0, 0);
            totalHeight += groupItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + totalHeight;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Changes layout direction of activity to RTL (for Api 17 and upper).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyRtlLayout() {
        // The runtime check is needed alongside @TargetApi; below API 17 the layout keeps its
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    //--------------------------------------navigation drawer----------------------------------------------
    private void setupNavigationDrawer() {

        // Stored as a static field so code outside this activity can update the name later.
        userNameView = (TextView) findViewById(R.id.tvNavigationDrawerUserName);
        TextView userWelcomeView = (TextView) findViewById(R.id.tvNavigationDrawerUserWelcome);
        userNameView.setTypeface(farsiTextFace);
        userWelcomeView.setTypeface(farsiTextFace);
        // if we already logged in set it's name
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(StoryActivity.this);
        // An empty or missing "name" preference leaves the layout's default text in place.
        String userName = sharedPref.getString("name", "");
        if (!userName.equals("")) {
            userNameView.setText(userName);
        }
        // handle clicks on the user header
        ((RelativeLayout) findViewById(R.id.rlNavigationDrawerUser)).setOnClickListener(new SettingsClickListener(StoryActivity.this));

        // This must run before the adapter is built, because the adapter is handed groupTitles and
        // childrenMap.
        buildNavigationData();
        navListView = (ExpandableListView) findViewById(R.id.navExpandableListView);
        navAdapter = new NavExpandableAdapter(StoryActivity.this, groupTitles, childrenMap,groupIcons);
        navListView.setAdapter(navAdapter);
        // Sized straight after setAdapter so the navigation list gets an explicit height inside
        // its scroll container.
        setListViewHeight(navListView);
    }

    private void buildNavigationData() {

        // Children are keyed by group title, so each title must differ from the others, or a later
        // put replaces an earlier group's children. Only the category group gets entries; the
        // other six lists stay empty.
        groupTitles = new ArrayList<>();
        childrenMap = new HashMap<>();

        groupTitles.add(getString(R.string.nav_last_news)); // 0
        groupTitles.add(getString(R.string.nav_hot_news)); // 1
        groupTitles.add(getString(R.string.nav_category)); // 2
        groupTitles.add(getString(R.string.nav_faved_news)); // 3
        groupTitles.add(getString(R.string.nav_recently_readed)); // 4
        groupTitles.add(getString(R.string.nav_today_news)); // 5
        groupTitles.add(getString(R.string.nav_settings)); // 6

        List<String> lastNews = new ArrayList<>();
        List<String> hotNews = new ArrayList<>();
        List<String> category = new ArrayList<>();

        NewsDatabase db = new NewsDatabase(getApplicationContext());
        // get chosen categories from database
        try {
            // Setting 5 holds a JSON array of category ids. For example "[1,3]" adds the names of
            // categories 1 and 3 in that order. A JSONException stops parsing but keeps the names
            // added before it.
            String categoryString = db.getSettingById(5).getValue(); // 5 = CATEGORY
            JSONArray array = new JSONArray(categoryString);
            for (int i = 0; i < array.length(); i++) {
                int id = array.getInt(i);
                String title = db.getCategoryById(id).getName();
                category.add(title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.close();

        List<String> favedNews = new ArrayList<>();
        List<String> recentlyReaded = new ArrayList<>();
        List<String> todayNews = new ArrayList<>();
        List<String> settings = new ArrayList<>();

        childrenMap.put(groupTitles.get(0), lastNews);
        childrenMap.put(groupTitles.get(1), hotNews);
        childrenMap.put(groupTitles.get(2), category);
        childrenMap.put(groupTitles.get(3), favedNews);
        childrenMap.put(groupTitles.get(4), recentlyReaded);
        childrenMap.put(groupTitles.get(5), todayNews);
        childrenMap.put(groupTitles.get(6), settings);
    }

    private void setupNavigationListeners() {
        // Group and child clicks are handled by separate listener objects that receive this
        // activity. navListView must already be set by setupNavigationDrawer.
        navListView.setOnGroupClickListener(new StoryGroupClickListener(StoryActivity.this));
        navListView.setOnChildClickListener(new StoryChildClickListener(StoryActivity.this));
    }
    //-----------------------------------------------------------------------------------------------------

    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return new BackStackChangedListener(StoryActivity.this);
    }

    final boolean isUserSigned(){
        NewsDatabase db = new NewsDatabase(StoryActivity.this);
        Setting userSigned = db.getSettingById(3); // 3 = user signed
        db.close();
        // True only when setting 3 exists and its value is exactly "1".
        return userSigned != null && userSigned.getValue().equals("1");
    }

    private boolean isGuestSigned(){
        NewsDatabase db = new NewsDatabase(StoryActivity.this);
        Setting guestSigned = db.getSettingById(4); // 4 = guest signed
        db.close();
        // Same rule as isUserSigned, applied to setting 4.
        return guestSigned != null && guestSigned.getValue().equals("1");
    }

    private void loadCurrentUrl() {
        NewsDatabase db = new NewsDatabase(this);
        // Without setting 13, baseUrl keeps its default; with it, the first character is the ssl
        // digit and the rest is decrypted.
        Setting current = db.getSettingById(13); // 13 = currentUrl
        if (current != null) {
            String activeUrl = db.getSettingById(13).getValue();
            int ssl = Integer.parseInt(String.valueOf(activeUrl.charAt(0)));
            baseUrl = decryptDomain(activeUrl.substring(1), ssl);
        }
        db.close();
    }

    @Override
    public void onBackPressed() {

        // There are three cases. A non-empty back stack pops normally. An empty stack with the
        // flag set runs the default behaviour. An empty stack without the flag sets it and shows a
        // toast, and the flag is cleared after 2 s. For example, presses at 0 s and 1.5 s leave
        // the screen, while a second press at 2.5 s only shows the toast again.
        int stackSize = getSupportFragmentManager().getBackStackEntryCount();
        if (backPressedOnce && stackSize == 0) {
            super.onBackPressed();
        } else {
            if (stackSize == 0) {
                backPressedOnce = true;
                Toast.makeText(StoryActivity.this, getString(R.string.doube_back), Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            } else super.onBackPressed();
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Apply layout direction
        applyRtlLayout();

        setContentView(R.layout.activity_story);

        AppController application = (AppController) getApplication();
        application.getTracker(TrackerType.APP_TRACKER);

        // This happens early in onCreate, so baseUrl is resolved before the rest of the screen is
        // built.
        loadCurrentUrl();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar must be the support action bar first, so findToolbarTitle can read the title
        // through getSupportActionBar.
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.actionbar_logo);
        // set custom fonts for toolbar title
        farsiTextFace = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        // findToolbarTitle is called once for each setter and scans the toolbar each time; a null
        // result would throw here.
        findToolbarTitle(this, toolbar).setTypeface(farsiTextFace);
        findToolbarTitle(this, toolbar).setPadding(12,15,12,0);

        drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        drawerToggle = new StoryDrawerToggle(StoryActivity.this, this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState matches the toggle icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        // This must come before setupNavigationListeners, which uses the navListView assigned in
        // here.
        setupNavigationDrawer();
        setupNavigationListeners();

        TextView tvSection = (TextView) findViewById(R.id.tvStoryDesc);
        // The label is chosen by sign-in state, with the user checked before the guest; when
        // neither setting holds "1" the third text is shown.
        if(isUserSigned())
            tvSection.setText("user is signed");
        else if(isGuestSigned())
            tvSection.setText("guest is signed");
        else
            tvSection.setText("wtf????");

        // find width of screen in pixels
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.main_frame);
        // After recreation the FragmentManager restores the earlier fragment into main_frame, so
        // HomeFragment is added only when the frame is empty, which avoids stacking a second copy.
        if (fragment == null) {
            // create a new Fragment to be placed in the activity layout
            FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.main_frame, new HomeFragment());
            fragmentTransaction.commit();
        }

        // listen for back stack changes
        fragmentManager.addOnBackStackChangedListener(createBackStackListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fragment_news, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so that analytics records each visible period
        // of this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
