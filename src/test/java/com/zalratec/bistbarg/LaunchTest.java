/*
 * Checks where the splash screen sends each kind of user and how it handles a host that answers
 * 403. A first run seeds the categories and opens sign in. A signed-in user goes to the main
 * screen, or to the category screen when subscribed to none. The domain test reads setting 13 as
 * the current host and the domain rows' status and address.
 */
package com.zalratec.bistbarg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Category;

import org.junit.Test;

import java.util.List;

public class LaunchTest extends AppTest {

    @Test
    public void firstRunSeedsCategoriesAndOpensSignIn() {
        Activity splash = Device.launch();
        assertTrue(splash instanceof SplashScreenActivity);

        Activity next = Device.next();

        assertTrue(next instanceof SignInActivity);
        assertTrue(splash.isFinishing());
        List<Category> categories = new NewsDatabase(next).getAllCategories();
        int[] ids = new int[categories.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = categories.get(i).getId();
        }
        java.util.Arrays.sort(ids);
        // The ids are sorted before comparing, so only the set of seeded categories is checked,
        // not their stored order.
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 8}, ids);
    }

    @Test
    public void signedInUserWithSubscriptionsLandsOnTheMainScreen() {
        signedIn(Device.text(R.string.sporty));

        Device.launch();

        assertTrue(Device.next() instanceof StoryActivity);
    }

    @Test
    public void signedInUserWithoutSubscriptionsIsAskedForCategories() {
        backend.addUser(EMAIL, PASSWORD, true, NAME);
        // Signing in with no subscriptions opens the category screen, and a later launch must do
        // the same.
        assertTrue(signIn(EMAIL, PASSWORD) instanceof CategoryActivity);

        Device.launch();

        assertTrue(Device.next() instanceof CategoryActivity);
    }

    @Test
    public void forbiddenDomainIsReportedAndTheNextOneTakesOver() {
        Device.launch();
        // The first launch runs to its end so that the domain rows exist before any host is
        // blocked.
        Device.next();
        NewsDatabase db = new NewsDatabase(Device.app());
        // the splash's own host answers 403: the first active domain (ids 3, 2, 1) becomes the current one
        backend.block("news-backend.example");
        Device.launch();
        assertTrue(Device.next() instanceof SignInActivity);
        // Domain 3's address is now the stored current host.
        assertEquals(db.getUrl(3).getUrl(), db.getSettingById(13).getValue());

        // the current one answers 403 too: it is marked, reported through the next one, which takes over
        backend.block("news-mirror2.example");
        Device.launch();

        assertTrue(Device.next() instanceof SignInActivity);
        // settle lets the report request finish, since it changes no screen a test could wait on.
        Device.settle();
        // The takeover must not open a second screen.
        assertNull("a second screen opened", Device.started());
        // Domain 3's status drops to 0 and domain 2, next in the 3, 2, 1 order, becomes current.
        assertEquals(0, db.getUrl(3).getStatus());
        assertEquals(db.getUrl(2).getUrl(), db.getSettingById(13).getValue());
        // Exactly one report is sent, and it names domain 3.
        assertEquals(1, backend.reports().size());
        assertEquals(3, backend.reports().get(0).domain());
    }
}
