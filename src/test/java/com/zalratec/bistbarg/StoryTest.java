package com.zalratec.bistbarg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.News;
import com.zalratec.bistbarg.model.Setting;
import com.zalratec.bistbarg.stubs.NewsBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

/** The story screen: read, view report, bookmark, like, source, share and back. */
public class StoryTest extends AppTest {

    private static final String SPORT = "پیروزی پرگل تیم ملی فوتبال در بازی دوستانه"; // news 2, 7 minutes old

    /** Taps the home grid's tile (0 is the weather) and returns the story screen it opens. */
    private static SingleStoryActivity open(Activity main, int tile) {
        // The adapter may still be loading, so this waits until it has an item at the tile's
        // position before clicking.
        GridView grid = main.findViewById(R.id.homeNormalGridView);
        Device.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > tile);
        // A null view is enough for the click listener here. The adapter's own item id is passed
        // so the listener sees the id it would get from a real tap.
        grid.performItemClick(null, tile, grid.getAdapter().getItemId(tile));
        return (SingleStoryActivity) Device.next();
    }

    private Activity guest() {
        Device.launch();
        // The guest link on the sign-in screen leads to the category screen. Subscribing to one
        // category opens the main screen.
        Device.click(Device.next(), R.id.tvSignInGuest);
        Activity category = Device.next();
        Device.clickText(category, Device.text(R.string.sporty));
        shadowOf(category).clickMenuItem(R.id.action_subscribe);
        return Device.next();
    }

    private static int icon(SingleStoryActivity story) {
        // Robolectric records which resource a drawable was created from, which tells the selected
        // and unselected bookmark icons apart.
        return shadowOf(((ImageButton) story.findViewById(R.id.ibSingleStoryBookmark)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RadioButton like(Activity story) {
        return story.findViewById(R.id.radioSignleStorylike);
    }

    private static RadioButton dislike(Activity story) {
        return story.findViewById(R.id.radioSignleStoryDisklike);
    }

    @Test
    public void readsTheStoryAtTheChosenFontSize() {
        Activity main = signedIn(Device.text(R.string.sporty));
        NewsDatabase db = new NewsDatabase(main);
        // Writing the font-size choice straight into setting 12 skips the settings screen. The
        // story must then render its body at 22px.
        db.addSetting(new Setting(12, "fontSize", "22")); // as the settings screen stores a choice

        SingleStoryActivity story = open(main, 1);

        assertEquals(SPORT, text(story, R.id.tvSingleStoryTitle));
        String html = shadowOf((WebView) story.findViewById(R.id.webViewSignleStory)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("font-size:22px") && html.contains("چهار گل حریف خود را شکست داد"));
        assertEquals(Device.text(R.string.source) + " : پایگاه خبری ورزش", text(story, R.id.btnSingleStorySource));
        // A story a few minutes old shows a relative time, a number of minutes between the two
        // label strings.
        assertTrue(text(story, R.id.tvSingleStoryTime).matches(Device.text(R.string.time_pub) + " \\d+ " + Device.text(R.string.time_min_ago)));
        assertEquals(R.drawable.icon_fav_unselected, icon(story));
        // The like count is shown with a trailing plus sign and the dislike count with a trailing
        // minus. Here 54 likes and 6 dislikes, with neither button checked.
        assertEquals("54+", text(story, R.id.radioSignleStorylike));
        assertEquals("6-", text(story, R.id.radioSignleStoryDisklike));
        assertFalse(like(story).isChecked() || dislike(story).isChecked());
        ImageView image = story.findViewById(R.id.ivSingleStoryMain);
        // The main image loads asynchronously, so the test waits for a drawable instead of
        // asserting at once.
        Device.await(() -> image.getDrawable() != null);
    }

    @Test
    public void anOlderStoryFromTheSearchShowsItsPersianDate() {
        Activity main = signedIn(Device.text(R.string.sporty));
        shadowOf(main).clickMenuItem(R.id.action_news_search);
        Activity search = Device.next();
        Device.type(search, R.id.etToolbarSearch, "بازگشت ستاره");
        ((EditText) search.findViewById(R.id.etToolbarSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // newsList is read from the activity itself, because the results arrive from the backend
        // asynchronously.
        Device.await(() -> !((SearchActivity) search).newsList.isEmpty());
        ((ListView) search.findViewById(R.id.lvSearch)).performItemClick(null, 0, 0);
        SingleStoryActivity story = (SingleStoryActivity) Device.next();

        // news 38 is 280 hours old: its date in the Persian calendar
        ULocale persian = new ULocale("fa_IR@calendar=persian");
        // The publication time is held as milliseconds in a string. Formatted with weekday, day,
        // month and year in the Persian calendar, it must match the screen's text, because an
        // older story shows a date instead of minutes ago.
        String date = new SimpleDateFormat("EEEE d MMMM y", persian).format(new Date(Long.parseLong(story.story.getPubtime())));
        // trim removes surrounding spaces around the date text shown on the screen.
        assertEquals(date, text(story, R.id.tvSingleStoryTime).trim());
    }

    @Test
    public void openingMarksTheStoryReadAndReportsTheView() {
        Activity main = signedIn(Device.text(R.string.sporty));
        SingleStoryActivity story = open(main, 1);
        // Opening a story sends one view report for news 2 to the backend.
        Device.await(() -> backend.views(2) == 1);
        story.finish();

        ExpandableListView drawer = main.findViewById(R.id.navExpandableListView);
        // Drawer group 4 is the read-news list. It must hold just the story that was opened.
        drawer.performItemClick(null, 4, 4);
        Device.await(() -> main.findViewById(R.id.lvFragmentNewsList) != null);
        ListView read = main.findViewById(R.id.lvFragmentNewsList);
        assertEquals(1, read.getAdapter().getCount());
        assertEquals(SPORT, ((News) read.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void bookmarksAndUnbookmarksWithTheScreenFreeAfterEach() {
        Activity main = signedIn(Device.text(R.string.sporty));
        SingleStoryActivity story = open(main, 1);
        NewsDatabase db = new NewsDatabase(main);

        Device.click(story, R.id.ibSingleStoryBookmark);
        // The progress dialog is showing right after the click, so the screen stays blocked while
        // the request runs.
        assertTrue(story.progressDialog.isShowing());
        Device.await(() -> !story.progressDialog.isShowing());
        assertEquals(R.drawable.icon_fav_selected, icon(story));
        // The bookmark is recorded both on the backend, as news id 2 for this user, and in the
        // local database.
        assertEquals(List.of(2), backend.bookmarks(EMAIL));
        assertNotNull(db.getBookmarkByNews(2));

        story.finish();
        SingleStoryActivity again = open(main, 1);
        // A reopened story reads the bookmark state on creation and starts with the selected icon.
        assertEquals(R.drawable.icon_fav_selected, icon(again));
        Device.click(again, R.id.ibSingleStoryBookmark);
        Device.await(() -> !again.progressDialog.isShowing());
        assertEquals(R.drawable.icon_fav_unselected, icon(again));
        assertTrue(backend.bookmarks(EMAIL).isEmpty());
        // Unbookmarking removes the entry on the backend and in the local table, which ends with
        // zero rows.
        assertEquals(0, db.countBookmarks());
    }

    @Test
    public void likesAndDislikesShowTheServersCounts() {
        Activity main = signedIn(Device.text(R.string.sporty));
        SingleStoryActivity story = open(main, 1);

        like(story).performClick();
        // The count shown changes only once the server answers, from 54 to 55. The backend stores
        // the like as 1.
        Device.await(() -> text(story, R.id.radioSignleStorylike).equals("55+"));
        assertEquals(1, backend.like(EMAIL, 2));
        assertTrue(like(story).isChecked());

        dislike(story).performClick();
        // Switching to dislike moves the vote: the backend stores -1, dislikes go from 6 to 7 and
        // likes drop back to 54.
        Device.await(() -> text(story, R.id.radioSignleStoryDisklike).equals("7-"));
        assertEquals(-1, backend.like(EMAIL, 2));
        assertEquals("54+", text(story, R.id.radioSignleStorylike));
        assertTrue(dislike(story).isChecked() && !like(story).isChecked());

        story.finish();
        SingleStoryActivity again = open(main, 1);
        // On reopening, the story restores the dislike and its count from what was stored, not the
        // defaults.
        assertTrue(dislike(again).isChecked() && !like(again).isChecked());
        assertEquals("7-", text(again, R.id.radioSignleStoryDisklike));
    }

    @Test
    public void aGuestReadsButIsAskedToSignInToBookmarkOrLike() {
        SingleStoryActivity story = open(guest(), 1);
        Device.settle();
        // A guest sends no view report, yet the story is marked read in the local database.
        assertEquals(0, backend.views(2));
        assertEquals(1, new NewsDatabase(story).getNewsBySid(2).getRead());

        Device.click(story, R.id.ibSingleStoryBookmark);
        assertEquals(Device.text(R.string.plz_login), Device.toast());
        assertEquals(R.drawable.icon_fav_unselected, icon(story));
        // The guest is refused before any request, so no progress dialog is shown and the icon
        // stays unselected.
        assertFalse(story.progressDialog.isShowing());

        // Clearing the toasts means the next check sees the like's toast, not the bookmark's
        // identical one.
        ShadowToast.reset();
        like(story).performClick();
        assertEquals(Device.text(R.string.plz_login), Device.toast());
        assertFalse(like(story).isChecked());
    }

    @Test
    public void failedRequestsQueueTheViewAndUndoBookmarkAndLike() {
        Activity main = signedIn(Device.text(R.string.sporty));
        GridView grid = main.findViewById(R.id.homeNormalGridView);
        // The home grid must be loaded before the backend stops, or there would be no story tile
        // to open.
        Device.await(() -> grid.getAdapter().getCount() > 1);
        backend.stop();
        SingleStoryActivity story = open(main, 1);
        NewsDatabase db = new NewsDatabase(story);
        Device.await(() -> db.getSettingById(6) != null);
        // The failed view report is kept in setting 6 as a list of news ids, here just 2.
        assertEquals("[2]", db.getSettingById(6).getValue());

        bookmarkAndLikeAreUndone(story);
    }

    /** A bookmark and a like that the server did not take: each is undone with try_again. */
    private static void bookmarkAndLikeAreUndone(SingleStoryActivity story) {
        Device.click(story, R.id.ibSingleStoryBookmark);
        // The dialog closes on failure too, so the screen is usable again before the icon is
        // checked.
        Device.await(() -> !story.progressDialog.isShowing());
        assertEquals(R.drawable.icon_fav_unselected, icon(story));
        assertEquals(Device.text(R.string.try_again), Device.toast());

        ShadowToast.reset();
        like(story).performClick();
        // The like's failure toast arrives asynchronously, so the test waits for a toast before
        // comparing its text.
        Device.await(() -> Device.toast() != null);
        assertEquals(Device.text(R.string.try_again), Device.toast());
        assertFalse(like(story).isChecked());
    }

    @Test
    public void aRefusalFromTheServerUndoesBookmarkAndLike() {
        Activity main = signedIn(Device.text(R.string.sporty));
        SingleStoryActivity story = open(main, 1);
        // The backend now refuses requests about news 2, so the calls get an answer that is a
        // refusal and not a network failure.
        backend.withdraw(2);

        bookmarkAndLikeAreUndone(story);
        // The like count stays at 54, because only a successful answer changes the shown count.
        assertEquals("54+", text(story, R.id.radioSignleStorylike));
    }

    @Test
    public void sourceShareAndBack() {
        Activity main = signedIn(Device.text(R.string.sporty));
        SingleStoryActivity story = open(main, 1);

        Device.click(story, R.id.btnSingleStorySource);
        Intent view = Device.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The source button opens the story's link on the server in a viewer.
        assertEquals("http://newsreader.example/go/2", view.getDataString());

        shadowOf(story).clickMenuItem(R.id.action_single_share);
        Intent chooser = Device.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share menu wraps the actual send intent in a chooser. Its subject is the title and
        // its text is the title, a blank line and the link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SPORT, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(SPORT + "\n\nhttp://newsreader.example/go/2", share.getStringExtra(Intent.EXTRA_TEXT));

        android.view.ViewGroup toolbar = story.findViewById(R.id.tool_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                // Clicking each ImageButton of the toolbar reaches the navigation icon, which has
                // to finish the story screen.
                toolbar.getChildAt(i).performClick(); // the navigation (back) icon
            }
        }
        assertTrue(story.isFinishing());
    }
}
