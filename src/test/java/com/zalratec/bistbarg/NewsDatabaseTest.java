/*
 * Tests NewsDatabase directly, without the app's screens. A database file whose settings table was
 * created at version 1 must still let a setting be written and read back through a new instance.
 * Today's news must come in pages by offset and limit, with no row repeated or skipped.
 */
package com.zalratec.bistbarg;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.News;
import com.zalratec.bistbarg.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules of the app's database that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class NewsDatabaseTest {

    @Test
    public void anInstallWithTheOlderSchemaIsUpdatedToWorkingTables() {
        File file = Device.app().getDatabasePath("20barg");
        // The databases directory may not exist yet in a fresh test run, and the file has to be in
        // place before NewsDatabase opens it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY, name TEXT, value TEXT)");
        // Version 1 marks the file as carrying the older schema for NewsDatabase to open.
        old.setVersion(1);
        old.close();

        NewsDatabase db = new NewsDatabase(Device.app());
        db.addSetting(new Setting(11, "limitNews", "50"));
        // Closing and then reading through a second instance checks that the value reached the
        // file.
        db.close();

        Setting stored = new NewsDatabase(Device.app()).getSettingById(11);
        assertEquals("50", stored == null ? null : stored.getValue());
    }

    @Test
    public void todaysNewsComeAPageAtATimeWithoutRepeats() {
        NewsDatabase db = new NewsDatabase(Device.app());
        for (int sid = 1; sid <= 25; sid++) {
            News news = new News();
            news.setSid(sid);
            // Pubtime is the current time in milliseconds as text, so every row counts as today's.
            news.setPubtime(String.valueOf(System.currentTimeMillis()));
            db.addNews(news);
        }

        // With 25 rows and a limit of 20, offset 0 gives 20 rows and offset 20 gives the remaining
        // 5.
        List<News> first = db.getTodayNews(0, 20);
        List<News> second = db.getTodayNews(20, 20);

        assertEquals(20, first.size());
        assertEquals(5, second.size());
        Set<Integer> sids = new HashSet<>();
        for (News news : first) {
            sids.add(news.getSid());
        }
        for (News news : second) {
            sids.add(news.getSid());
        }
        // 25 distinct sids across both pages mean no row came twice and none was skipped.
        assertEquals(25, sids.size());
    }
}
