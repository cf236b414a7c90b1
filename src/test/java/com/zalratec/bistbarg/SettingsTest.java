package com.zalratec.bistbarg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.bistbarg.database.NewsDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The settings screen, from the drawer's user header or its settings group. */
public class SettingsTest extends AppTest {

    /**
     * The main screen the settings were opened from. It is kept so that the drawer, header and
     * lists can be checked after a change.
     */
    private Activity home;
    /**
     * The preference fragment inside the settings activity. Every helper looks preferences up in
     * it by key.
     */
    private PreferenceFragment settings;

    /** Opens the settings from the user header of the main screen's drawer. */
    private void openSettings(Activity main) {
        home = main;
        // The user header in the drawer starts the settings activity, and its fragment is looked
        // up in the settings frame of that new activity.
        Device.click(home, R.id.rlNavigationDrawerUser);
        settings = (PreferenceFragment) Device.next().getFragmentManager().findFragmentById(R.id.setting_frame);
    }

    /** Taps the preference; returns the dialog it opened, if any. */
    private AlertDialog tap(String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        // Robolectric keeps the most recently shown alert dialog, so this returns null only if no
        // dialog has been shown yet in the test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the button's click handler posted, so callers can
        // assert on its effects right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void edit(String key, String value) {
        EditTextPreference field = (EditTextPreference) settings.findPreference(key);
        field.performClick(settings.getPreferenceScreen());
        // The new text is set on the dialog's field before the positive button is pressed, because
        // the preference takes its value from that field when confirmed.
        field.getEditText().setText(value);
        press((AlertDialog) field.getDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Picks the item of the list preference. */
    private void choose(String key, int item) {
        AlertDialog dialog = tap(key);
        shadowOf(dialog).clickOnItem(item);
        // the preference posts its dismissal on the dialog's window, which Robolectric does not run
        dialog.dismiss();
        // Idling afterwards runs what the item click and the dismissal posted, so the stored value
        // is in place when choose returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitToast(int message) {
        // Waits because the toast comes from a request that completes off the main thread.
        Device.await(() -> Device.text(message).equals(Device.toast()));
    }

    /** Opens the drawer's news list of the group on the main screen. */
    private ListView openList(int group) {
        ExpandableListView drawer = home.findViewById(R.id.navExpandableListView);
        // The group index is passed as both position and id. Group 4 is the read-news list and
        // group 0 is the latest news, as the tests below use them.
        drawer.performItemClick(drawer.getChildAt(group), group, group);
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen list replaces the main frame's fragment, and its ListView is read from that
        // fragment's view.
        Fragment list = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.main_frame);
        return list.getView().findViewById(R.id.lvFragmentNewsList);
    }

    private Activity openStory() {
        GridView grid = home.findViewById(R.id.homeNormalGridView);
        // Tile 0 of the home grid is the weather, so at least two children are needed before tile
        // 1, the first story, can be opened.
        Device.await(() -> grid.getChildCount() > 1);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        return Device.next();
    }

    @Test
    public void clearCacheAsksFirst() throws Exception {
        openSettings(signedIn(Device.text(R.string.sporty)));
        File page = new File(settings.getActivity().getCacheDir(), "page.html");
        // A file placed in the cache directory gives the clearing something to remove.
        // createNewFile returns false if it already exists, which would fail the test.
        assertTrue(page.createNewFile());

        // Pressing Cancel must leave the cache as it was. Only the positive button deletes the
        // file.
        press(tap("clearCache"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(page.exists());

        press(tap("clearCache"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(page.exists());
        assertEquals(Device.text(R.string.clear_cache_suc), Device.toast());
    }

    @Test
    public void deleteAllNewsEmptiesTheLists() {
        openSettings(signedIn(Device.text(R.string.sporty)));
        openStory();
        // Opening one story marks it read, so the read-news list in group 4 starts with exactly
        // one row.
        assertEquals(1, openList(4).getAdapter().getCount());

        press(tap("deleteAllNews"), AlertDialog.BUTTON_POSITIVE);

        assertEquals(Device.text(R.string.delete_allnews_suc), Device.toast());
        // The read-news list is reopened to check that the screen shows the emptied database and
        // not a list it kept.
        assertEquals(0, new NewsDatabase(home).getAllNews(0, 0, 100).size());
        assertEquals(0, openList(4).getAdapter().getCount());
    }

    @Test
    public void limitNewsIsStored() {
        openSettings(signedIn(Device.text(R.string.sporty)));

        // The first item of the limit list stores "50" in setting 11 of the database.
        choose("limitNews", 0);

        assertEquals("50", new NewsDatabase(home).getSettingById(11).getValue());
    }

    @Test
    public void fontSizeIsUsedByTheStoryBody() {
        openSettings(signedIn(Device.text(R.string.sporty)));

        // The third font-size item, index 2, gives 20px in the story body's HTML. The toast
        // confirms the change before the story is opened.
        shadowOf(tap("changeFontSize")).clickOnItem(2);

        assertEquals(Device.text(R.string.font_size_changed), Device.toast());
        WebView body = openStory().findViewById(R.id.webViewSignleStory);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("font-size:20px"));
    }

    @Test
    public void changeCategoriesOpensTheCategoryScreen() {
        openSettings(signedIn(Device.text(R.string.sporty)));

        tap("changeCategories");

        // This preference opens no dialog. It starts the category screen directly.
        assertTrue(Device.next() instanceof CategoryActivity);
    }

    @Test
    public void nameCityAndPhoneGoToTheBackend() {
        openSettings(signedIn(Device.text(R.string.sporty)));

        // The new name must reach the backend and also refresh the user name in the main screen's
        // drawer header.
        edit("name", "مریم");
        awaitToast(R.string.info_updated);
        assertEquals("مریم", backend.user(EMAIL).name);
        assertEquals("مریم", ((TextView) home.findViewById(R.id.tvNavigationDrawerUserName)).getText().toString());

        // Phone and city are sent as separate updates. The await waits for each to land, and the
        // final check shows the later updates left the name as it was.
        edit("phoneNumber", "09121234567");
        Device.await(() -> "09121234567".equals(backend.user(EMAIL).mobile));
        // City item 3 corresponds to the city string the backend is expected to store.
        choose("city", 3);
        Device.await(() -> "شیراز".equals(backend.user(EMAIL).city));
        assertEquals("مریم", backend.user(EMAIL).name);
    }

    @Test
    public void aFailedUpdatePutsTheOldValuesBack() {
        openSettings(signedIn(Device.text(R.string.sporty)));
        EditTextPreference name = (EditTextPreference) settings.findPreference("name");

        // refused: the password changed elsewhere, so the backend no longer knows the key
        backend.user(EMAIL).password = "elsewhere";
        // The backend refuses the update, so the field must return to the old NAME and the backend
        // keeps it too.
        edit("name", "مریم");
        Device.await(() -> NAME.equals(name.getText()));
        assertEquals(NAME, backend.user(EMAIL).name);

        // With the backend down, the old value must come back in the field, in the shared
        // preferences and in the drawer header, not just in one of them.
        backend.stop();
        edit("name", "مریم");
        awaitToast(R.string.error_communicating);
        assertEquals(NAME, name.getText());
        assertEquals(NAME, PreferenceManager.getDefaultSharedPreferences(home).getString("name", null));
        assertEquals(NAME, ((TextView) home.findViewById(R.id.tvNavigationDrawerUserName)).getText().toString());
    }

    private void changePassword(String current, String next) {
        // The dialog has a current-password field and two new-password fields. Both new fields get
        // the same text so that only the current password decides the outcome.
        AlertDialog dialog = tap("changePassword");
        ((EditText) dialog.findViewById(R.id.etChangePasswordCurrent)).setText(current);
        ((EditText) dialog.findViewById(R.id.etChangePasswordNew1)).setText(next);
        ((EditText) dialog.findViewById(R.id.etChangePasswordNew2)).setText(next);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void changePasswordReachesTheBackend() {
        openSettings(signedIn(Device.text(R.string.sporty)));

        changePassword(PASSWORD, "fresh12");

        awaitToast(R.string.password_changed);
        assertEquals("fresh12", backend.user(EMAIL).password);
        // The password is also stored locally in setting 2, so it must change there once the
        // backend accepts it.
        assertEquals("fresh12", new NewsDatabase(home).getSettingById(2).getValue());
    }

    @Test
    public void changePasswordRefusals() {
        openSettings(signedIn(Device.text(R.string.sporty)));

        changePassword("wrong12", "fresh12");
        // The toast is already shown when press returns, without waiting for the backend.
        assertEquals(Device.text(R.string.wrong_current_pass), Device.toast());

        // the password changed elsewhere: the backend checks the current one and says why it refuses
        backend.user(EMAIL).password = "elsewhere";
        changePassword(PASSWORD, "fresh12");
        // Here the refusal comes from the backend, and its own message is shown as the toast text.
        Device.await(() -> "رمز عبور فعلی نادرست است".equals(Device.toast()));
        assertEquals("elsewhere", backend.user(EMAIL).password);
        // After a refusal, neither the backend's password nor the locally stored one (setting 2)
        // changes.
        assertEquals(PASSWORD, new NewsDatabase(home).getSettingById(2).getValue());
    }

    @Test
    public void signOutClearsTheDataAndStartsAgainAtSignIn() {
        openSettings(signedIn(Device.text(R.string.sporty)));

        tap("signOut");

        // A one-element array lets the lambda store the intent it sees, since a lambda cannot
        // assign a local variable.
        Intent[] restart = new Intent[1];
        Device.await(() -> (restart[0] = Device.started()) != null);
        // Both flags together clear the task, so the restart leaves no earlier screen to return
        // to.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart[0].getFlags());
        assertTrue(Device.start(restart[0]) instanceof SplashScreenActivity);
        // The restart goes through the splash screen and ends at sign-in, as a fresh launch does.
        assertTrue(Device.next() instanceof SignInActivity);
        assertNull(new NewsDatabase(home).getSettingById(3));
        // Sign-out leaves no setting 3 in the database and no name in the shared preferences.
        assertNull(PreferenceManager.getDefaultSharedPreferences(home).getString("name", null));
    }

    @Test
    public void aGuestHasNoProfileToChange() {
        Device.launch();
        Activity signIn = Device.next();
        // A guest skips sign-in, picks a category and subscribes, reaching the main screen without
        // a user.
        Device.click(signIn, R.id.tvSignInGuest);
        Activity category = Device.next();
        Device.clickText(category, Device.text(R.string.sporty));
        shadowOf(category).clickMenuItem(R.id.action_subscribe);
        home = Device.next();
        // the drawer's settings group
        ExpandableListView drawer = home.findViewById(R.id.navExpandableListView);
        // Group 6 of the drawer opens the settings, the second route to them besides the user
        // header.
        drawer.performItemClick(drawer.getChildAt(6), 6, 6);
        settings = (PreferenceFragment) Device.next().getFragmentManager().findFragmentById(R.id.setting_frame);

        for (String key : new String[]{"name", "city", "phoneNumber", "changePassword"}) {
            // The key is passed as the assertion message so a failure names the preference that
            // stayed enabled.
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
        // No dialog is shown anywhere in this test, so null here means the disabled
        // change-password entry opened nothing.
        assertNull(tap("changePassword"));
        // Sign-out stays enabled for a guest, unlike the profile entries.
        assertTrue(settings.findPreference("signOut").isEnabled());
    }

    @Test
    public void loadImagesAndWifiOnlyAreReadByTheStoryAndTheLists() {
        openSettings(signedIn(Device.text(R.string.sporty)));

        // The setting is tapped before the story and the list are opened, so both read the changed
        // value when they are created.
        tap("loadImages");
        ImageView picture = openStory().findViewById(R.id.ivSingleStoryMain);
        ListView latest = openList(0);
        Device.await(() -> latest.getChildCount() > 1);
        // The list rows hide their thumbnail view rather than leaving an empty image.
        assertEquals(View.GONE, latest.getChildAt(0).findViewById(R.id.ivNewsItemThumbnail).getVisibility());
        Device.settle();
        // Device.settle lets any pending image load finish, so a null drawable means the story
        // never loaded its picture.
        assertNull(picture.getDrawable());

        tap("syncOnlyWifi");
        openList(1);
        // Opening the list after the wifi-only preference is tapped produces this toast, which
        // shows the list reads it.
        assertEquals(Device.text(R.string.sync_only_wifi), Device.toast());
    }
}
