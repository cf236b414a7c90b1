/*
 * Drives the search screen reached from the signed-in story list. A keyword is typed into the
 * toolbar field and submitted with the keyboard's search action, and results arrive a page at a
 * time. A row opens its story, and the toolbar's navigation icon closes the screen. A second case
 * stops the backend and expects the communication-error toast.
 */
package com.zalratec.bistbarg;

import static com.zalratec.bistbarg.MainScreen.rows;
import static com.zalratec.bistbarg.MainScreen.sids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalratec.bistbarg.model.News;

import org.junit.Test;

import java.util.HashSet;

public class SearchTest extends AppTest {

    @Test
    public void aKeywordFindsItsNewsPageByPageOpensThemAndTheCloseIconLeaves() {
        Activity search = searchScreen();
        ListView results = search.findViewById(R.id.lvSearch);

        search(search, "در");
        Device.await(() -> rows(results).size() == 20);
        // The first page is 20 rows. Selecting the last one, index 19, makes the list fetch the
        // next page, which adds 8 for 28 in all.
        results.setSelection(19);
        Device.await(() -> rows(results).size() == 28);
        // A set of story ids with all 28 entries shows that no story came back on both pages.
        assertEquals(28, new HashSet<>(sids(results)).size());
        for (News news : rows(results)) {
            assertTrue((news.getTitle() + news.getSummary()).contains("در"));
        }
        News found = rows(results).get(24);
        // Row 24 lies on the appended second page, so this also checks that later rows open the
        // right story.
        Activity single = MainScreen.open(results, 24);
        assertEquals(found.getTitle(), MainScreen.storyTitle(single));

        // The same screen is reused. A keyword that no story holds must clear the list rather than
        // keep the earlier 28 rows.
        search(search, "کلمه‌ای-که-نیست");
        Device.await(() -> Device.text(R.string.no_result).equals(Device.toast()));
        assertEquals(0, rows(results).size());

        Toolbar toolbar = search.findViewById(R.id.tool_bar);
        // Each ImageButton child of the toolbar is clicked, which reaches the navigation icon
        // without needing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(search.isFinishing());
    }

    @Test
    public void aFailedSearchTellsOfIt() {
        Activity search = searchScreen();
        // With the backend down, the search request fails, and the screen must report it with a
        // toast instead of showing results.
        backend.stop();

        search(search, "در");

        Device.await(() -> Device.text(R.string.error_communicating).equals(Device.toast()));
    }

    private Activity searchScreen() {
        Activity story = signedIn(Device.text(R.string.sporty));
        // The search screen is started from the story list's menu item, and Device.next hands back
        // the activity it opened.
        shadowOf(story).clickMenuItem(R.id.action_news_search);
        return Device.next();
    }

    private static void search(Activity search, String keyword) {
        // The text alone does not search. The editor action below is what submits it, as the
        // keyboard's search key would.
        Device.type(search, R.id.etToolbarSearch, keyword);
        ((EditText) search.findViewById(R.id.etToolbarSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
