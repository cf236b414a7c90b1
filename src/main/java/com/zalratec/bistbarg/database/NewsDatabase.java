/*
 * Stores news items, bookmarks, urls, categories and settings in a local SQLite database through
 * Android's SQLiteOpenHelper, which creates the five tables in onCreate and drops and rebuilds
 * them in onUpgrade. A typical method opens the helper's database, runs one insert, update, delete
 * or query, maps rows to or from the model objects by column position, and closes the database
 * when it finishes. The single-row lookups return null when no row matches, because reading an
 * empty cursor throws and the exception is caught. addNews, addBookmark and addUrl use that null
 * to skip duplicates. addNews also calls limitNewsTable, which caps the news table using the
 * setting with id 11.
 */
package com.zalratec.bistbarg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;
import com.zalratec.bistbarg.model.Bookmark;
import com.zalratec.bistbarg.model.Category;
import com.zalratec.bistbarg.model.News;
import com.zalratec.bistbarg.model.Setting;
import com.zalratec.bistbarg.model.Url;

import java.util.ArrayList;
import java.util.List;

public class NewsDatabase extends SQLiteOpenHelper {
    /**
     * Name of the database file that SQLiteOpenHelper opens in the app's private storage.
     */
    final static String DATABASE_NAME = "20barg";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * database.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String TABLE_NEWS = "news";
    public static final String TABLE_BOOKMARKS = "bookmarks";
    public static final String TABLE_URL = "urls";
    public static final String TABLE_CATEGORIES = "categories";
    public static final String TABLE_SETTINGS = "settings";
    private static final String NEWS_ID = "id";
    private static final String NEWS_SID = "sid";
    private static final  String NEWS_TITLE = "title";
    private static final  String NEWS_DESCRIPTION = "description";
    private static final  String NEWS_SHORT_DESCRIPTION = "short_description";
    private static final  String NEWS_CATEGORY = "category";
    private static final  String NEWS_VIEW = "view";
    private static final  String NEWS_BOOKMARK = "bookmark";
    private static final  String NEWS_LIKE = "like";
    private static final  String NEWS_PLUS = "plus";
    private static final  String NEWS_MINUS = "minus";
    private static final  String NEWS_SOURCE = "source";
    private static final  String NEWS_SOURCE_NAME= "source_name";
    private static final  String NEWS_PUBTIME = "pubtime";
    private static final  String NEWS_READ = "read";
    private static final  String NEWS_IMAGE = "image";
    private static final  String NEWS_THUMBNAIL = "thumbnail";
    private static final  String NEWS_LINK ="link";
    private static final  String NEWS_TIME = "time";
    /**
     * The order here must match the column order in onCreate. getNewsBySid reads through this
     * array, while getAllNews, getTodayNews, getBookmarkedNews and getRecentlyReadedNews use
     * SELECT *, which follows the table's order. Both paths read values by index, 0 for id through
     * 18 for time.
     */
    private static final String[] newsColumns = {NEWS_ID, NEWS_SID, NEWS_TITLE,
        NEWS_DESCRIPTION, NEWS_SHORT_DESCRIPTION, NEWS_CATEGORY, NEWS_VIEW,
        NEWS_BOOKMARK, NEWS_LIKE, NEWS_PLUS, NEWS_MINUS, NEWS_SOURCE,
        NEWS_SOURCE_NAME, NEWS_PUBTIME, NEWS_READ, NEWS_IMAGE, NEWS_THUMBNAIL, NEWS_LINK, NEWS_TIME};

    /**
     * The news column holds the value of Bookmark.getNewsId, and getBookmarkByNews matches on it.
     */
    private static final String BOOKMARKS_ID = "id";
    private static final String BOOKMARKS_SID = "sid";
    private static final String BOOKMARKS_NEWS = "news";
    private static final String BOOKMARKS_TIME = "time";
    private static final String[] bookmarkColumns = {BOOKMARKS_ID,
        BOOKMARKS_SID, BOOKMARKS_NEWS, BOOKMARKS_TIME};

    /**
     * The url id is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT. Its value comes from the
     * Url object passed to addUrl.
     */
    private static final String URL_ID = "id";
    private static final String URL_URL = "url";
    private static final String URL_STATUS = "status";
    private static final String[] urlColumns = {URL_ID,URL_URL,URL_STATUS};

    private static final String CATEGORIES_ID = "id";
    private static final String CATEGORIES_NAME ="name";
    private static final String[] categoryColumns = {CATEGORIES_ID, CATEGORIES_NAME};

    /**
     * The row with id 11 holds the news cap that limitNewsTable reads. Its value is stored as TEXT
     * and parsed as an int there.
     */
    private static final String SETTINGS_ID = "id";
    private static final String SETTINGS_NAME = "name";
    private static final String SETTINGS_VALUE = "value";
    private static final String[] settingColumns = {SETTINGS_ID, SETTINGS_NAME, SETTINGS_VALUE};

    private Context context;

    /**
     * SQLiteOpenHelper does not open or create the file here. That happens on the first
     * getWritableDatabase or getReadableDatabase call, which runs onCreate or onUpgrade as needed.
     */
    public NewsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file has no schema yet, inside its own
     * transaction. Later schema changes reach existing installs only through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creating news columns
        String CREATE_NEWS_TABLE = "CREATE TABLE " + TABLE_NEWS + "(" + NEWS_ID
        + " INTEGER PRIMARY KEY AUTOINCREMENT," + NEWS_SID + " INTEGER,"
        + NEWS_TITLE + " TEXT," + NEWS_DESCRIPTION + " TEXT,"
        + NEWS_SHORT_DESCRIPTION + " TEXT," + NEWS_CATEGORY + " INTEGER,"
        + NEWS_VIEW + " INTEGER," + NEWS_BOOKMARK + " INTEGER,"
        + NEWS_LIKE + " INTEGER," + NEWS_PLUS + " INTEGER,"
        + NEWS_MINUS + " INTEGER," + NEWS_SOURCE + " INTEGER,"
        + NEWS_SOURCE_NAME + " TEXT," + NEWS_PUBTIME + " TEXT,"
        + NEWS_READ + " INTEGER," + NEWS_IMAGE + " TEXT,"
        + NEWS_THUMBNAIL + " TEXT," + NEWS_LINK + " TEXT," + NEWS_TIME + " TEXT" + ")";

        // News and bookmark ids use AUTOINCREMENT, so SQLite assigns them in rising order and
        // never reuses the id of a deleted row. limitNewsTable relies on this to treat the
        // smallest id as the oldest insert.
        db.execSQL(CREATE_NEWS_TABLE);

        // Creating bookmarks columns
        String CREATE_BOOKMARKS_TABLE = "CREATE TABLE " + TABLE_BOOKMARKS
            + "(" + BOOKMARKS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + BOOKMARKS_SID + " INTEGER," + BOOKMARKS_NEWS + " INTEGER,"
            + BOOKMARKS_TIME + " TEXT" + ")";

        db.execSQL(CREATE_BOOKMARKS_TABLE);

        // Creating url columns
        String CREATE_URLS_TABLE = "CREATE TABLE " + TABLE_URL + "("
                + URL_ID + " INTEGER PRIMARY KEY,"+ URL_URL + " TEXT,"
                + URL_STATUS + " INTEGER" + ")";

        // The urls, categories and settings tables take their ids from the caller, not from
        // SQLite, so a repeated id breaks the primary key and the insert is rejected.
        db.execSQL(CREATE_URLS_TABLE);

        // Creating categories columns
        String CREATE_CATEGORIES_TABLE = "CREATE TABLE " + TABLE_CATEGORIES
                + "(" + CATEGORIES_ID + " INTEGER PRIMARY KEY,"
                + CATEGORIES_NAME +" TEXT" + ")";

        db.execSQL(CREATE_CATEGORIES_TABLE);

        // Creating settings columns
        String CREATE_SETTINGS_TABLE = "CREATE TABLE "+ TABLE_SETTINGS
                + "(" + SETTINGS_ID + " INTEGER PRIMARY KEY,"
                + SETTINGS_NAME + " TEXT," + SETTINGS_VALUE + " TEXT" + ")";

        db.execSQL(CREATE_SETTINGS_TABLE);
    }

    /**
     * Every table is dropped on any version change and created anew, and nothing is migrated. All
     * stored news, bookmarks, urls, categories and settings are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_URL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);

        Log.i("onUpgrade", "Database Version: OLD: " + oldVersion + " = NEW: " + newVersion);
        // the open database is kept, with its tables made anew
        onCreate(db);
    }

    /**
     * Inserts the news unless a row with the same sid is already stored, then trims the table with
     * limitNewsTable. The news object's own id is not written, because SQLite assigns it.
     */
    public void addNews(News news) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NEWS_SID, news.getSid());
        values.put(NEWS_TITLE, news.getTitle());
        // The description column receives the summary and short_description receives the content.
        // Every reader maps them back the same way with setSummary and setContent, so the pairing
        // must change in all places at once.
        values.put(NEWS_DESCRIPTION, news.getSummary());
        values.put(NEWS_SHORT_DESCRIPTION, news.getContent());
        values.put(NEWS_CATEGORY, news.getCategory());
        values.put(NEWS_VIEW, news.getView());
        values.put(NEWS_BOOKMARK, news.getBookmark());
        values.put(NEWS_LIKE, news.getLike());
        values.put(NEWS_PLUS, news.getPlus());
        values.put(NEWS_MINUS, news.getMinus());
        values.put(NEWS_SOURCE, news.getSource());
        values.put(NEWS_SOURCE_NAME, news.getSourceName());
        values.put(NEWS_PUBTIME, news.getPubtime());
        values.put(NEWS_READ, news.getRead());
        values.put(NEWS_IMAGE, news.getImage());
        values.put(NEWS_THUMBNAIL, news.getThumbnail());
        values.put(NEWS_LINK, news.getLink());
        values.put(NEWS_TIME, news.getTime());

        Log.d("addNews()", news.toString());

        // Duplicates are detected by the server id (sid), not the local id. getNewsBySid returns
        // null when no row matches, so only unseen sids are inserted.
        if(getNewsBySid(news.getSid()) == null) {
            db.insert(TABLE_NEWS, null, values);
            Log.d("addNews()", "news added to database successfully");

            // Runs only after a real insert, so each new row is matched by at most one deletion.
            limitNewsTable();
        } else {
            Log.d("addNews()", "news already exist in database");
        }

        db.close();
    }

    /**
     * Deletes the oldest news row when the row count exceeds the cap. The cap is the integer value
     * of setting 11, or 100 when that setting is absent.
     */
    public void limitNewsTable() {

        int number;
        if (getSettingById(11) == null) {
            number = 100;
        } else {
            // A value that is not an integer makes parseInt throw. The exception is not caught
            // here, so it reaches the caller of addNews after the row has already been inserted.
            number = Integer.parseInt(getSettingById(11).getValue());
        }

        SQLiteDatabase db = this.getWritableDatabase();

        int id;
        // Rows are ordered by id descending, so moveToLast lands on the smallest id, which is the
        // earliest inserted row still present.
        String selectQuery = "SELECT  * FROM " + TABLE_NEWS + " ORDER BY " + NEWS_ID + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Example: with a cap of 100 and 101 rows after an insert, the count is above the cap and
        // the single lowest-id row is deleted, leaving 100. Only one row is removed per call,
        // whatever the excess.
        if(cursor.getCount() > number) {
            cursor.moveToLast();
            id = Integer.parseInt(cursor.getString(0));
            db.delete(TABLE_NEWS, "id=?", new String[] { String.valueOf(id)});

            Log.d("limitNewsTable()", "overplus news was deleted");
        }

        cursor.close();
        db.close();
    }

    /**
     * Returns the first row with this sid as a News object, or null when none is found or the row
     * cannot be parsed.
     */
    public News getNewsBySid(int sid){
        News news;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE_NEWS, newsColumns, "sid=?", new String[] { String.valueOf(sid) }, null, null, null, null);
            // The return value of moveToFirst is ignored. On an empty result the cursor stays
            // before the first row, the next getString throws, and the catch block returns null.
            if (cursor != null) {
                cursor.moveToFirst();
            }
            news = new News();
            // Indexes follow newsColumns. The integer fields go through Integer.parseInt, so a
            // NULL in any of them throws NumberFormatException and the whole lookup yields null.
            news.setId(Integer.parseInt(cursor.getString(0)));
            news.setSid(Integer.parseInt(cursor.getString(1)));
            news.setTitle(cursor.getString(2));
            news.setSummary(cursor.getString(3));
            news.setContent(cursor.getString(4));
            news.setCategory(Integer.parseInt(cursor.getString(5)));
            news.setView(Integer.parseInt(cursor.getString(6)));
            news.setBookmark(Integer.parseInt(cursor.getString(7)));
            news.setLike(Integer.parseInt(cursor.getString(8)));
            news.setPlus(Integer.parseInt(cursor.getString(9)));
            news.setMinus(Integer.parseInt(cursor.getString(10)));
            news.setSource(Integer.parseInt(cursor.getString(11)));
            news.setSourceName(cursor.getString(12));
            news.setPubtime(cursor.getString(13));
            news.setRead(Integer.parseInt(cursor.getString(14)));
            news.setImage(cursor.getString(15));
            news.setThumbnail(cursor.getString(16));
            news.setLink(cursor.getString(17));
            news.setTime(cursor.getString(18));

            // The cursor and database are closed here only on success. The catch block closes the
            // cursor alone.
            cursor.close();
            db.close();

            Log.d("getNewsBySid()", news.toString());
        } catch (Exception e) {
            // Any exception, not only a missing row, is turned into a null result.
            if (cursor != null) cursor.close();
            news = null;
            Log.d("getNewsBySid()","EXCEPTION");
        }
        return news;
    }

    /**
     * Deletes every row with a null where clause. Bookmarks that point at the deleted news are
     * left in their own table.
     */
    public void deleteAllNews() {
        SQLiteDatabase db = this.getWritableDatabase();

        Log.d("deleteAllNews()", "deleting all news");
        db.delete(TABLE_NEWS, null, null);

        db.close();
    }

    /**
     * categoryId 0 returns news of all categories. page is passed straight to OFFSET as a row
     * count, not a page index: with number 20 and page 40, rows 41 to 60 come back.
     */
    public List getAllNews(int categoryId, int page, int number) {
        Log.d("getAllNews()", "Reading all news...");
        List list = new ArrayList();
        String selectQuery;
        if (categoryId == 0) {
            // pubtime is a TEXT column, so ORDER BY compares strings. Epoch millisecond values of
            // equal length sort the same as numbers.
            selectQuery = "SELECT  * FROM " + TABLE_NEWS + " ORDER BY " + NEWS_PUBTIME + " DESC" + " LIMIT " + number + " OFFSET " + page;
        } else {
            selectQuery = "SELECT  * FROM "+ TABLE_NEWS + " WHERE " + NEWS_CATEGORY + " = " + categoryId + " ORDER BY " + NEWS_PUBTIME + " DESC" + " LIMIT " + number + " OFFSET " + page;
        }
        // The ints are concatenated into the SQL text directly. Because they are Java ints, no
        // quoting is needed.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty result, and the method then returns an empty list
        // rather than null.
        if (cursor.moveToFirst()) {
            do {
                News news = new News();
                // A NULL in any integer column makes parseInt throw. Nothing catches it here, so
                // the exception leaves getAllNews.
                news.setId(Integer.parseInt(cursor.getString(0)));
                news.setSid(Integer.parseInt(cursor.getString(1)));
                news.setTitle(cursor.getString(2));
                news.setSummary(cursor.getString(3));
                news.setContent(cursor.getString(4));
                news.setCategory(Integer.parseInt(cursor.getString(5)));
                news.setView(Integer.parseInt(cursor.getString(6)));
                news.setBookmark(Integer.parseInt(cursor.getString(7)));
                news.setLike(Integer.parseInt(cursor.getString(8)));
                news.setPlus(Integer.parseInt(cursor.getString(9)));
                news.setMinus(Integer.parseInt(cursor.getString(10)));
                news.setSource(Integer.parseInt(cursor.getString(11)));
                news.setSourceName(cursor.getString(12));
                news.setPubtime(cursor.getString(13));
                news.setRead(Integer.parseInt(cursor.getString(14)));
                news.setImage(cursor.getString(15));
                news.setThumbnail(cursor.getString(16));
                news.setLink(cursor.getString(17));
                news.setTime(cursor.getString(18));
                list.add(news);

                Log.d("getAllNews()", news.toString());
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * Scans every stored news row, newest pubtime first, and keeps up to number of those published
     * on today's date. page counts today's items to skip, as the OFFSET of getAllNews: page 0
     * keeps them from the first, and page 20 skips the first twenty.
     */
    public List getTodayNews(int page, int number) {
        Log.d("", "Reading today news");
        List list = new ArrayList();

        String selectQuery = "SELECT  * FROM " + TABLE_NEWS + " ORDER BY " + NEWS_PUBTIME + " DESC";
        // There is no WHERE or LIMIT clause. Every news row is read and the date filter runs in
        // Java, row by row.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int i = 0;
            // The loop ends when the cursor runs out or the list holds number items. Rows from
            // other days do not stop the scan, so it may read to the end of the table.
            do {
                News news = new News();
                news.setId(Integer.parseInt(cursor.getString(0)));
                news.setSid(Integer.parseInt(cursor.getString(1)));
                news.setTitle(cursor.getString(2));
                news.setSummary(cursor.getString(3));
                news.setContent(cursor.getString(4));
                news.setCategory(Integer.parseInt(cursor.getString(5)));
                news.setView(Integer.parseInt(cursor.getString(6)));
                news.setBookmark(Integer.parseInt(cursor.getString(7)));
                news.setLike(Integer.parseInt(cursor.getString(8)));
                news.setPlus(Integer.parseInt(cursor.getString(9)));
                news.setMinus(Integer.parseInt(cursor.getString(10)));
                news.setSource(Integer.parseInt(cursor.getString(11)));
                news.setSourceName(cursor.getString(12));
                news.setPubtime(cursor.getString(13));
                news.setRead(Integer.parseInt(cursor.getString(14)));
                news.setImage(cursor.getString(15));
                news.setThumbnail(cursor.getString(16));
                news.setLink(cursor.getString(17));
                news.setTime(cursor.getString(18));

                // The Persian calendar locale makes the formatted date a Persian calendar date.
                // The day therefore turns over at local midnight in the default time zone.
                ULocale locale = new ULocale("fa_IR@calendar=persian");

                Calendar today = Calendar.getInstance(locale);
                today.setTimeZone(TimeZone.getDefault());
                // The name today is misleading: this Calendar holds the news item's publication
                // time, not the current date. pubtime must be epoch milliseconds written as
                // digits, or Long.parseLong throws and the exception leaves the method.
                today.setTimeInMillis(Long.parseLong(news.getPubtime()));

                // The FULL style includes the day, month and year. Two instants format to equal
                // strings exactly when they fall on the same calendar day.
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, locale);

                // This Calendar holds the current time, and it is created again for each row.
                Calendar now = Calendar.getInstance(locale);

                // keep only news published on the current Persian calendar date
                if (dateFormat.format(today).equals(dateFormat.format(now))) {
                    // i counts today's matches seen so far, including skipped ones. The item is
                    // kept once i exceeds page: with page 2, the first two matches are skipped and
                    // the third is the first added.
                    i++;
                    if (page < i) {

                        list.add(news);

                        Log.d("getTodayNews()", news.toString());

                    }
                }
            } while (cursor.moveToNext() && list.size() < number);
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * Inserts a bookmark unless one already exists for the same news id. The bookmark's own id is
     * not written, because SQLite assigns it.
     */
    public void addBookmark(Bookmark bookmark) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BOOKMARKS_SID, bookmark.getSid());
        values.put(BOOKMARKS_NEWS, bookmark.getNewsId());
        values.put(BOOKMARKS_TIME, bookmark.getTime());

        Log.d("addBookmark()", bookmark.toString());

        // getBookmarkByNews also returns null when a stored row cannot be parsed, and then a
        // second bookmark for the same news is inserted.
        if(getBookmarkByNews(bookmark.getNewsId()) == null) {
            db.insert(TABLE_BOOKMARKS, null, values);
            Log.d("addBookmark()", "bookmakr added to database successfully");
        } else {
            Log.d("addBookmark", "Bookmark alreadt exist in database");
        }

        db.close();
    }

    /**
     * Returns the first bookmark whose news column equals newsId, or null when there is none or it
     * cannot be parsed.
     */
    public Bookmark getBookmarkByNews(int newsId) {
        Bookmark bookmark = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE_BOOKMARKS, bookmarkColumns, "news=?", new String[] { String.valueOf(newsId) }, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // The constructor arguments follow bookmarkColumns: id, sid, news and time. The first
            // three must parse as integers, or the method returns null.
            bookmark = new Bookmark(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), cursor.getString(3));

            Log.d("getBookmarkByNews()", bookmark.toString());

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            Log.d("getBookmarkByNews()","EXCEPTION");
        }
        return bookmark;
    }

    /**
     * Lists news whose own bookmark flag is 1. It reads the news table, not the bookmarks table,
     * so the two must be kept in step by the callers. page is a row OFFSET, as in getAllNews.
     */
    public List getBookmarkedNews(int page, int number) {
        Log.d("getBookmarkedNews()", "Reading bookmakred news...");
        List list = new ArrayList();

        // time is a TEXT column, so rows are ordered by string comparison.
        String selectQuery = "SELECT  * FROM " + TABLE_NEWS + " WHERE " + NEWS_BOOKMARK + " = 1" + " ORDER BY " + NEWS_TIME + " DESC" + " LIMIT " + number + " OFFSET " + page;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                News news = new News();
                news.setId(Integer.parseInt(cursor.getString(0)));
                news.setSid(Integer.parseInt(cursor.getString(1)));
                news.setTitle(cursor.getString(2));
                news.setSummary(cursor.getString(3));
                news.setContent(cursor.getString(4));
                news.setCategory(Integer.parseInt(cursor.getString(5)));
                news.setView(Integer.parseInt(cursor.getString(6)));
                news.setBookmark(Integer.parseInt(cursor.getString(7)));
                news.setLike(Integer.parseInt(cursor.getString(8)));
                news.setPlus(Integer.parseInt(cursor.getString(9)));
                news.setMinus(Integer.parseInt(cursor.getString(10)));
                news.setSource(Integer.parseInt(cursor.getString(11)));
                news.setSourceName(cursor.getString(12));
                news.setPubtime(cursor.getString(13));
                news.setRead(Integer.parseInt(cursor.getString(14)));
                news.setImage(cursor.getString(15));
                news.setThumbnail(cursor.getString(16));
                news.setLink(cursor.getString(17));
                news.setTime(cursor.getString(18));

                list.add(news);

                Log.d("getBookmarkedNews()", news.toString());

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * Only the bookmarks table is cleared. The bookmark flag on news rows stays as it is, so
     * getBookmarkedNews keeps listing those news.
     */
    public void deleteAllBookmarks() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_BOOKMARKS, null, null);

        db.close();
    }

    /**
     * COUNT(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives 0.
     */
    public int countBookmarks() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        String countQuery = "SELECT COUNT (*) FROM " + TABLE_BOOKMARKS;
        cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();

        int count = cursor.getInt(0);

        cursor.close();
        db.close();

        return count;
    }

    /**
     * Inserts the url under its own id, unless getUrl already finds a row with that id.
     */
    public void addUrl(Url url) {
        Log.d("addUrl()", url.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(URL_ID, url.getId());
        values.put(URL_URL, url.getUrl());
        values.put(URL_STATUS, url.getStatus());

        // A row with an unparseable status also reads as absent. The insert then fails on the
        // duplicate primary key, and insert returns -1 without throwing.
        if(getUrl(url.getId()) == null) {
            db.insert(TABLE_URL, null, values);
            Log.d("addUrl", "url added");
        } else {
            Log.d("addUrl", "url already exist");
        }

        db.close();
    }

    /**
     * Returns the url row with this id, or null when none is found or the row cannot be parsed.
     */
    public Url getUrl(int id) {
        Url url = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE_URL, urlColumns, "id=?", new String[] { String.valueOf(id) }, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // The constructor arguments are id, url and status. status must be an integer, or
            // getUrl returns null.
            url = new Url(Integer.parseInt(cursor.getString(0)), cursor.getString(1), Integer.parseInt(cursor.getString(2)));

            Log.d("getUrl()", url.toString());

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            Log.d("getUrl()","EXCEPTION");
        }
        return url;
    }

    /**
     * Returns every url ordered by id, highest first. Rows with a non-integer status make parseInt
     * throw out of this method.
     */
    public List getAllUrls() {
        Log.d("", "Reading all urls...");
        List list = new ArrayList();

        String selectQuery = "SELECT  * FROM " + TABLE_URL + " ORDER BY " + URL_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Url url = new Url(Integer.parseInt(cursor.getString(0)), cursor.getString(1), Integer.parseInt(cursor.getString(2)));
                list.add(url);

                Log.d("getAllUrls()", url.toString());
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * Returns the first category whose name matches exactly, or null. String.valueOf turns a null
     * name into the text "null", which is then matched literally.
     */
    public Category getCategoryByName(String name) {
        Category category = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE_CATEGORIES, categoryColumns, "name=?", new String[] { String.valueOf(name) }, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            category = new Category(Integer.parseInt(cursor.getString(0)), cursor.getString(1));

            Log.d("getCategoryByName", category.toString());

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            Log.d("getCategoryByName","EXCEPTION");
        }
        return category;
    }

    /**
     * Returns the category with this id, or null when none is found or the row cannot be parsed.
     */
    public Category getCategoryById(int id) {
        Category category = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE_CATEGORIES, categoryColumns, "id=?", new String[] { String.valueOf(id) }, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            category = new Category(Integer.parseInt(cursor.getString(0)), cursor.getString(1));

            Log.d("getCategoryById", category.toString());

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            Log.d("getCategoryById","EXCEPTION");
        }
        return category;
    }

    /**
     * The id comes from the category object, and nothing is checked beforehand. A repeated id
     * violates the primary key, and SQLiteDatabase.insert logs the error and returns -1, which is
     * ignored here.
     */
    public void addCategory(Category category) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CATEGORIES_ID, category.getId());
        values.put(CATEGORIES_NAME, category.getName());

        Log.d("addCategory()", category.toString());

        db.insert(TABLE_CATEGORIES, null, values);
        db.close();
    }

    /**
     * The query has no ORDER BY, so the list order is whatever SQLite returns.
     */
    public List getAllCategories() {
        Log.d("", "Reading all categories...");
        List list = new ArrayList();

        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category(Integer.parseInt(cursor.getString(0)), cursor.getString(1));
                list.add(category);

                Log.d("gettAllCategory()", category.toString());
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * Same as addCategory. A repeated id is not inserted, and the failure is silent. Use
     * updateSetting to change a value.
     */
    public void addSetting(Setting setting) {
        Log.d("addSetting()", setting.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_ID, setting.getId());
        values.put(SETTINGS_NAME, setting.getName());
        values.put(SETTINGS_VALUE, setting.getValue());

        db.insert(TABLE_SETTINGS, null, values);
        db.close();
    }

    /**
     * limitNewsTable reads the cap from id 11 through this method. A null result there means the
     * default of 100 applies.
     */
    public Setting getSettingById(int id) {
        Setting setting = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE_SETTINGS, settingColumns, "id=?", new String[] { String.valueOf(id) }, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // The value stays a String. Callers such as limitNewsTable parse it themselves.
            setting = new Setting(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));

            Log.d("getSettingById()", setting.toString());

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            Log.d("getSettingById()", "EXCEPTION");
        }

        return setting;
    }

    /**
     * name is not unique in the schema. When several settings share a name, the first row the
     * query returns is used.
     */
    public Setting getSettingByName(String name) {
        Setting setting = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE_SETTINGS, settingColumns, "name=?", new String[] { String.valueOf(name) }, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            setting = new Setting(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));

            Log.d("getSettingByName()", setting.toString());

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            Log.d("getSettingByName()", "EXCEPTION");
        }
        return setting;
    }

    /**
     * Matches the row by the local id, not by sid, and writes every column except id. It returns
     * the number of rows changed, which is 0 when no row has that id.
     */
    public int updateNews(News news) {
        Log.d("updateNews()", news.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(NEWS_SID, news.getSid());
        values.put(NEWS_TITLE, news.getTitle());
        values.put(NEWS_DESCRIPTION, news.getSummary());
        values.put(NEWS_SHORT_DESCRIPTION, news.getContent());
        values.put(NEWS_CATEGORY, news.getCategory());
        values.put(NEWS_VIEW, news.getView());
        values.put(NEWS_BOOKMARK, news.getBookmark());
        values.put(NEWS_LIKE, news.getLike());
        values.put(NEWS_PLUS, news.getPlus());
        values.put(NEWS_MINUS, news.getMinus());
        values.put(NEWS_SOURCE, news.getSource());
        values.put(NEWS_SOURCE_NAME, news.getSourceName());
        values.put(NEWS_PUBTIME, news.getPubtime());
        values.put(NEWS_READ, news.getRead());
        values.put(NEWS_IMAGE, news.getImage());
        values.put(NEWS_THUMBNAIL, news.getThumbnail());
        values.put(NEWS_LINK, news.getLink());
        values.put(NEWS_TIME, news.getTime());

        // The news id is passed as a bound argument, so SQLite compares it against the integer key
        // through type affinity.
        int affectedRows = db.update(TABLE_NEWS, values, NEWS_ID + " =?",new String[] { String.valueOf(news.getId())});
        db.close();

        return affectedRows;
    }

    /**
     * Matches on the bookmark's own id. It rewrites sid, news and time and returns the count of
     * changed rows.
     */
    public int updateBookmark(Bookmark bookmark) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(BOOKMARKS_SID, bookmark.getSid());
        values.put(BOOKMARKS_NEWS, bookmark.getNewsId());
        values.put(BOOKMARKS_TIME, bookmark.getTime());

        Log.d("updateBookmark()", bookmark.toString());

        int affectedRows = db.update(TABLE_BOOKMARKS, values, BOOKMARKS_ID + " =?",new String[] { String.valueOf(bookmark.getId())});
        db.close();

        return affectedRows;
    }

    /**
     * The id is used only in the WHERE clause and is not rewritten. A missing id changes nothing
     * and returns 0.
     */
    public int updateUrl(Url url) {
        Log.d("updateUrl()", url.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(URL_URL, url.getUrl());
        values.put(URL_STATUS, url.getStatus());

        int affectedRows = db.update(TABLE_URL, values, URL_ID + " =?",new String[] { String.valueOf(url.getId())});
        db.close();

        return affectedRows;

    }

    /**
     * Only the name changes. A category id that is not stored returns 0, and no row is created.
     */
    public int updateCategory(Category category) {
        Log.d("updateCategory()", category.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CATEGORIES_NAME, category.getName());

        int affectedRows = db.update(TABLE_CATEGORIES, values, CATEGORIES_ID + " = ?", new String[] { String.valueOf(category.getId())});
        db.close();

        return affectedRows;
    }

    /**
     * Rewrites name and value for the given id. It returns 0 and creates nothing when the id is
     * absent, so a new setting must go through addSetting first.
     */
    public int updateSetting(Setting setting) {
        Log.d("updateSetting()", setting.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_NAME, setting.getName());
        values.put(SETTINGS_VALUE, setting.getValue());

        int affectedRows = db.update(TABLE_SETTINGS, values, SETTINGS_ID + " =?",new String[] { String.valueOf(setting.getId())});
        db.close();

        return affectedRows;
    }

    /**
     * Returns up to 20 news rows whose read flag is 1, ordered by the time column, highest string
     * first.
     */
    public List getRecentlyReadedNews() {
        Log.d("getRecentlyReadedNews()", "Reading recently readed news...");
        List list = new ArrayList();
        // The limit is fixed here and is not read from the settings table.
        int number = 20;

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NEWS + " WHERE " + NEWS_READ + " = 1" + " ORDER BY " + NEWS_TIME + " DESC" + " LIMIT " + number;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                News news = new News();
                news.setId(Integer.parseInt(cursor.getString(0)));
                news.setSid(Integer.parseInt(cursor.getString(1)));
                news.setTitle(cursor.getString(2));
                news.setSummary(cursor.getString(3));
                news.setContent(cursor.getString(4));
                news.setCategory(Integer.parseInt(cursor.getString(5)));
                news.setView(Integer.parseInt(cursor.getString(6)));
                news.setBookmark(Integer.parseInt(cursor.getString(7)));
                news.setLike(Integer.parseInt(cursor.getString(8)));
                news.setPlus(Integer.parseInt(cursor.getString(9)));
                news.setMinus(Integer.parseInt(cursor.getString(10)));
                news.setSource(Integer.parseInt(cursor.getString(11)));
                news.setSourceName(cursor.getString(12));
                news.setPubtime(cursor.getString(13));
                news.setRead(Integer.parseInt(cursor.getString(14)));
                news.setImage(cursor.getString(15));
                news.setThumbnail(cursor.getString(16));
                news.setLink(cursor.getString(17));
                news.setTime(cursor.getString(18));

                list.add(news);

                Log.d("getRecentlyReadedNews()", news.toString());

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }
}
