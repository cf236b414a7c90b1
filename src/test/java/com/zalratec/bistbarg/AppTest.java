package com.zalratec.bistbarg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalratec.bistbarg.fragments.NewsListFragment;
import com.zalratec.bistbarg.stubs.NewsBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test of the app on a fresh install against the news server stand-in, which each test starts anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String EMAIL = "sara@example.com";
    static final String PASSWORD = "secret1";
    static final String NAME = "سارا";

    protected final NewsBackend backend = new NewsBackend();

    @Before
    public void startBackend() throws Exception {
        // the app's process starts anew with each install
        NewsListFragment.activePage = null;
        // Each fragment static is reset to what a new process holds, since static fields outlive a
        // test in the same JVM and would carry one test's settings into the next.
        NewsListFragment.syncOnlyWifi = false;
        NewsListFragment.wifiConnected = false;
        NewsListFragment.loadImages = true;
        backend.start();
        // Runs before any screen launches, so the app's first request already reaches this
        // backend.
        backend.useAsProxy();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Launches the app to its sign-in screen and signs in; returns the screen that opens. */
    Activity signIn(String email, String password) {
        Device.launch();
        Activity signIn = Device.next();
        Device.type(signIn, R.id.etSignInEmail, email);
        Device.type(signIn, R.id.etSignInPassword, password);
        Device.click(signIn, R.id.btnSignIn);
        return Device.next();
    }

    /** A verified user signs in and subscribes to the named categories; returns the main screen. */
    Activity signedIn(String... categories) {
        // The user is added as verified (true), so signing in goes on to the category screen.
        backend.addUser(EMAIL, PASSWORD, true, NAME);
        Activity category = signIn(EMAIL, PASSWORD);
        for (String name : categories) {
            Device.clickText(category, name);
        }
        shadowOf(category).clickMenuItem(R.id.action_subscribe);
        return Device.next();
    }
}
