package com.zalratec.bistbarg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Category;
import com.zalratec.bistbarg.stubs.NewsBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final NewsBackend backend = new NewsBackend();

    @Before
    public void startBackend() throws Exception {
        backend.start();
        backend.useAsProxy();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void firstRunSeedsCategoriesAndOpensSignIn() {
        Activity splash = Device.launch();
        assertTrue(splash instanceof SplashScreenActivity);

        Activity next = Device.next();

        assertTrue(next instanceof SignInActivity);
        assertTrue(splash.isFinishing());
        NewsDatabase db = new NewsDatabase(next);
        List<Category> categories = db.getAllCategories();
        int[] ids = new int[categories.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = categories.get(i).getId();
        }
        java.util.Arrays.sort(ids);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 8}, ids);
        assertEquals(3, db.getAllUrls2().size());
    }
}
