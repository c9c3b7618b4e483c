/*
 * Keeps the app's local SQLite cache behind one shared object and converts table rows to and from
 * model objects: exams, tests, questions, reading content, posts, communities, menu and home
 * entries, career comments and institutes, and ads. Callers must run initializeInstance once, then
 * getInstance, then openDatabase before any data method, because every insert, query, update and
 * delete works on the mDatabase handle that openDatabase sets. openDatabase and closeDatabase
 * count nested users, so the handle stays open until the last user closes it. Readers walk a
 * Cursor by column position and so depend on each table's declared column order, while inserts and
 * updates fill ContentValues by column name.
 */
package com.nortazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortazo.model.Ad;
import com.nortazo.model.AppReading;
import com.nortazo.model.CareerComment;
import com.nortazo.model.CareerInstitute;
import com.nortazo.model.Community;
import com.nortazo.model.Exam;
import com.nortazo.model.HomeElement;
import com.nortazo.model.MenuElement;
import com.nortazo.model.Post;
import com.nortazo.model.Question;
import com.nortazo.model.TestRepo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class DatabaseManager {

    /**
     * Set once by initializeInstance and never cleared, so every later initializeInstance call
     * keeps this first instance.
     */
    public static DatabaseManager instance;
    /**
     * Helper that openDatabase asks for a writable database. It is assigned only in the same step
     * that creates the first instance.
     */
    public static SQLiteOpenHelper mDatabaseHelper;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase. The database is opened when
     * this goes from 0 to 1 and closed when it goes from 1 to 0.
     */
    public AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Handle that every data method uses. It holds a usable database only between the first
     * openDatabase and the last matching closeDatabase.
     */
    public SQLiteDatabase mDatabase;

    /**
     * Initialize the singleton with the given helper
     *
     * @param dbHelper dbHelper instance
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper dbHelper) {
        // Only the first call does anything. Once instance is set, the helper passed to a later
        // call is ignored and never replaces the first one.
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = dbHelper;
        }
    }

    public static synchronized DatabaseManager getInstance() {

        // Throws instead of returning null, so a caller that skipped initializeInstance gets an
        // exception that names the call it needs.
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Reference counting: only the caller that moves the count from 0 to 1 opens the database,
        // and later callers get the same handle. Example: open, open, close leaves the count at 1
        // and the handle open; the second close drops it to 0 and closes it. Both methods run
        // under the instance lock, so the count and the handle change together.
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {

        // Only the last matching close shuts the handle. mDatabase is not reset, so after this it
        // refers to a closed database until openDatabase runs again.
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }

    }

    /**
     * Insert a new exam data to database
     *
     * @param exam Exam object
     */
    public void insertExam(Exam exam) {
        Timber.d("insertExam : %s", exam.getExamName());
        // Keys are column names, so the order of these puts does not need to match the table's
        // column order, which the position-based readers below rely on.
        ContentValues values = new ContentValues();

        values.put("exam_id", exam.getExamId());
        values.put("exam_name", exam.getExamName());
        values.put("sequence_no", exam.getSequenceNo());
        values.put("status", exam.getStatus());
        values.put("tag", exam.getTag());
        values.put("title1", exam.getExamTitle1());
        values.put("title2", exam.getExamTitle2());

        // insert reports a failed row by returning -1 rather than throwing. Every insert method in
        // this class discards that returned row id.
        mDatabase.insert("exam", null, values);
    }

    /**
     * Insert a new home element data into the database while syncing home element list
     *
     * @param homeElement Object of Home elements
     */
    public void insertHomeElementData(HomeElement homeElement) {
        Timber.d("insertHomeElementData :%s", homeElement.getTitle1());
        ContentValues values = new ContentValues();

        // getHomeElements reads status from column 1 and title1 from column 2, so the table order
        // differs from this put order. That is harmless here because ContentValues matches by
        // name.
        values.put("element_id", homeElement.getHomeElementId());
        values.put("title1", homeElement.getTitle1());
        values.put("title2", homeElement.getTitle2());
        values.put("status", homeElement.getStatus());
        values.put("sequence_no", homeElement.getSeqNo());

        mDatabase.insert("home_element", null, values);

    }

    /**
     * Insert a new menu element data into the database while syncing menu element list
     *
     * @param menuElement Object of Menu elements
     */
    public void insertMenuData(MenuElement menuElement) {
        Timber.d("insertMenuData :%s", menuElement.getTitle1());
        ContentValues values = new ContentValues();

        // status and sequence_no are what getMenuElements filters and sorts on, and what
        // getMenuStatus checks.
        values.put("menu_id", menuElement.getMenuId());
        values.put("title1", menuElement.getTitle1());
        values.put("title2", menuElement.getTitle2());
        values.put("category", menuElement.getCategory());
        values.put("status", menuElement.getStatus());
        values.put("sequence_no", menuElement.getSequenceNo());

        mDatabase.insert("menu_element", null, values);

    }

    /**
     * Insert a new community data into the database
     *
     * @param community Object of Community
     */
    public void insertCommunity(Community community) {
        Timber.d("insertCommunity :%s", community.getTag());
        ContentValues values = new ContentValues();

        // status is the checked flag. getCheckedCommunities, isCommunityChecked and the two
        // id-list builders filter on 1 for checked and 0 for unchecked.
        values.put("community_id", community.getCommunityId());
        values.put("tag", community.getTag());
        values.put("about", community.getAbout());
        values.put("post_count", community.getCountPost());
        values.put("follower_count", community.getCountFollower());
        values.put("status", community.getStatus());
        values.put("hashtag", community.getCommunityHashTag());

        mDatabase.insert("community", null, values);

    }

    /**
     * Get all communities from the database
     *
     * @return List of all communities
     */
    public List<Community> getAllCommunities() {
        Timber.d("getAllCommunities: ");
        // No column list and no ORDER BY, so rows arrive in SQLite's scan order. Each field is
        // read by position, in the table order that the setters below expect.
        Cursor cursor = mDatabase.query("community", null, null, null, null, null, null);
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned. The same holds for every forward-walking reader
        // in this class.
        cursor.moveToFirst();
        List<Community> communityList = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            Community community = new Community();
            community.setCommunityId(cursor.getString(0));
            community.setTag(cursor.getString(1));
            community.setAbout(cursor.getString(2));
            community.setCountPost(cursor.getLong(3));
            community.setCountFollower(cursor.getLong(4));
            community.setStatus(cursor.getInt(5));
            community.setCommunityHashTag(cursor.getString(6));
            communityList.add(community);
            cursor.moveToNext();
        }

        cursor.close();
        Timber.d("getAllCommunities: size : %d", communityList.size());
        return communityList;
    }

    /**
     * Get all communities whose status is 1
     *
     * @return List of checked communities with id, tag and hashtag
     */
    public List<Community> getCheckedCommunities() {
        Timber.d("getCheckedCommunities: ");
        // Only three columns are requested, so indexes 0 to 2 follow this array and not the table
        // layout. The other fields of each Community keep their defaults.
        String[] columns = {"community_id", "tag", "hashtag"};
        Cursor cursor = mDatabase.query("community", columns, "status = 1", null, null, null, null);
        cursor.moveToFirst();
        List<Community> communityList = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            Community community = new Community();
            community.setCommunityId(cursor.getString(0));
            community.setTag(cursor.getString(1));
            community.setCommunityHashTag(cursor.getString(2));
            communityList.add(community);
            cursor.moveToNext();
        }

        cursor.close();
        Timber.d("getCheckedCommunities: size :%d", communityList.size());
        return communityList;
    }

    /**
     * Insert a new test data into database while syncing test data
     *
     * @param testData TestData object to be inserted into the table
     */
    public void insertTestData(TestRepo.TestData testData) {
        Timber.d("insertTestData : %s", testData.getTestName());
        ContentValues values = new ContentValues();

        // test_add_date is later compared and sorted through SQLite's datetime(). A value
        // datetime() cannot parse becomes NULL there, and the test then sorts and splits as if it
        // had no date.
        values.put("test_hash", testData.getTestHash());
        values.put("exam_id", testData.getExamId());
        values.put("test_name", testData.getTestName());
        values.put("test_description", testData.getTestDesc());
        values.put("total_question", testData.getTotalQues());
        values.put("total_time", testData.getTotalTime());
        values.put("test_status", testData.getTestStatus());
        values.put("is_attempted", testData.getIsAttempted());
        values.put("sequence_no", testData.getSequenceNo());
        values.put("is_notify", testData.getIsNotify());
        values.put("test_add_date", testData.getTestAddDate());
        values.put("test_positive_mark", testData.getPositiveMarks());
        values.put("test_negative_mark", testData.getNegativeMarks());
        values.put("mark_obtain", testData.getMarkObtain());
        values.put("percentage", testData.getPercentage());
        values.put("tag", testData.getTestTag());

        mDatabase.insert("test", null, values);
    }

    /**
     * Get enabled exams with the given tag
     *
     * @return List of exams, most recently opened first if lastOpenedDate is set
     */
    public List<Exam> getExams(String examTag, boolean lastOpenedDate) {
        Timber.d("getExams");
        List<Exam> examList = new ArrayList<>();
        // With lastOpenedDate true, the newest-opened exam comes first. SQLite sorts NULL lowest,
        // so under DESC exams that were never opened (NULL last_open_date) follow every opened
        // one, and sequence_no breaks ties. Example: A opened after B, and C never opened, gives
        // A, B, C.
        String sortOrder = lastOpenedDate ? "datetime(last_open_date) DESC, sequence_no ASC " :
                "sequence_no ASC ";
        String selection = "status = ? and tag = ? ";
        // The status value and examTag are bound to the two ? marks in that order, so examTag
        // needs no quoting.
        Cursor cursor = mDatabase.query("exam", null, selection,
                new String[]{"1", examTag}, null, null, sortOrder);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Exam exam = new Exam();
            // Only columns 0 to 6 are copied. Any later column in the row, if present, is fetched
            // but not set on the Exam.
            exam.setExamId(cursor.getInt(0));
            exam.setExamName(cursor.getString(1));
            exam.setSequenceNo(cursor.getInt(2));
            exam.setStatus(cursor.getInt(3));
            exam.setTag(cursor.getString(4));
            exam.setExamTitle1(cursor.getString(5));
            exam.setExamTitle2(cursor.getString(6));
            examList.add(exam);
            cursor.moveToNext();
        }

        cursor.close();

        return examList;
    }

    /**
     * Get enabled current affairs exams
     *
     * @return List of exams
     */
    public List<Exam> getCaExams() {
        Timber.d("getCaExams ");
        // The exam ids are fixed in the query text, so an exam outside this set never appears here
        // whatever its tag. Only status and sequence_no come from the table.
        String rawQuery = "select * from exam where status = '1'  and exam_id IN(30,35,10001,10008) order by sequence_no ASC";
        Cursor cursor = mDatabase.rawQuery(rawQuery, null);
        List<Exam> examList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Exam exam = new Exam();
            exam.setExamId(cursor.getInt(0));
            exam.setExamName(cursor.getString(1));
            exam.setSequenceNo(cursor.getInt(2));
            exam.setStatus(cursor.getInt(3));
            exam.setTag(cursor.getString(4));
            exam.setExamTitle1(cursor.getString(5));
            exam.setExamTitle2(cursor.getString(6));
            examList.add(exam);
            cursor.moveToNext();
        }

        cursor.close();

        return examList;
    }

    /**
     * Get enabled general knowledge exams
     *
     * @return List of exams
     */
    public List<Exam> getGkExams() {
        Timber.d("getGkExams ");
        // Same shape as getCaExams, with its own fixed set of exam ids written into the query.
        String rawQuery = "select * from exam where status = '1'  and exam_id IN(100057,100058,10002) order by sequence_no ASC";
        Cursor cursor = mDatabase.rawQuery(rawQuery, null);
        Timber.d("getGkExams: %s", rawQuery);
        List<Exam> examList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Exam exam = new Exam();
            exam.setExamId(cursor.getInt(0));
            exam.setExamName(cursor.getString(1));
            exam.setSequenceNo(cursor.getInt(2));
            exam.setStatus(cursor.getInt(3));
            exam.setTag(cursor.getString(4));
            exam.setExamTitle1(cursor.getString(5));
            exam.setExamTitle2(cursor.getString(6));
            examList.add(exam);
            cursor.moveToNext();
            Timber.d("getGkExams: %s, %s", exam.getExamTitle1(), exam.toString());
        }

        cursor.close();

        return examList;
    }

    /**
     * Get the distinct test tags of an exam
     *
     * @return List of tags
     */
    public List<String> getExamTags(int examId) {
        Timber.d("getExamTags: %d", examId);
        // examId is an int, so the text joined into the query is only its digits, compared as a
        // string literal with exam_id. distinct keeps one row per tag, including one NULL row when
        // some tests have no tag, so the list can contain null.
        String rawQuery = "select distinct(tag) from test where exam_id='" + examId + "'";
        Timber.d("getExamTags: Query :%s", rawQuery);
        Cursor cursor = mDatabase.rawQuery(rawQuery, null);
        List<String> examTagList = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                examTagList.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            Timber.w("getExamTags: Cursor is null");
        }
        Timber.d("getExamTags: %s", examTagList.toString());

        return examTagList;
    }

    /**
     * Get all enabled HomeElements from the database
     *
     * @return List of home elements
     */
    public List<HomeElement> getHomeElements() {
        Timber.d("getHomeElements: ");
        List<HomeElement> homeElements = new ArrayList<>();

        // A fixed set of element ids is excluded in the query text. getHomeElementsForLeftMenu
        // runs the same query with 237 also excluded.
        String rawQuery = "select * from home_element where status='1' and element_id not IN(234,235,236,297) order by sequence_no asc";

        Cursor cursor = mDatabase.rawQuery(rawQuery, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            HomeElement homeElement = new HomeElement();
            // Read by position: column 1 is status and columns 2 and 3 are the titles, which is
            // not the put order used in insertHomeElementData.
            homeElement.setHomeElementId(cursor.getInt(0));
            homeElement.setStatus(cursor.getInt(1));
            homeElement.setTitle1(cursor.getString(2));
            homeElement.setTitle2(cursor.getString(3));
            homeElement.setSeqNo(cursor.getInt(4));
            homeElements.add(homeElement);
            cursor.moveToNext();
        }
        cursor.close();

        return homeElements;
    }

    /**
     * Same filter, order and mapping as getHomeElements. The only difference is that id 237 is
     * also excluded, so the result is the home list without that element.
     */
    public List<HomeElement> getHomeElementsForLeftMenu() {
        Timber.d("getHomeElementsForLeftMenu: ");
        List<HomeElement> homeElements = new ArrayList<>();

        String rawQuery = "select * from home_element where status='1' and element_id not IN(234,235,236,237,297) order by sequence_no asc";

        Cursor cursor = mDatabase.rawQuery(rawQuery, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            HomeElement homeElement = new HomeElement();
            homeElement.setHomeElementId(cursor.getInt(0));
            homeElement.setStatus(cursor.getInt(1));
            homeElement.setTitle1(cursor.getString(2));
            homeElement.setTitle2(cursor.getString(3));
            homeElement.setSeqNo(cursor.getInt(4));
            homeElements.add(homeElement);
            cursor.moveToNext();
        }
        cursor.close();

        Timber.d("getHomeElementsForLeftMenu: homeElements size " + homeElements.size());
        return homeElements;
    }


    /**
     * Get all enabled menu elements from the database
     *
     * @return List of menu elements
     */
    public List<MenuElement> getMenuElements() {
        Timber.d("getMenuElements: ");
        List<MenuElement> menuElements = new ArrayList<>();


        // The status value is written into the clause, so no selection args are passed.
        String selection = "status= 1";

        Cursor cursor = mDatabase.query("menu_element", null, selection, null, null, null, "sequence_no asc");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            MenuElement menuElement = new MenuElement();
            // Columns 0 to 5 map by position in the same order that insertMenuData puts them.
            menuElement.setMenuId(cursor.getInt(0));
            menuElement.setTitle1(cursor.getString(1));
            menuElement.setTitle2(cursor.getString(2));
            menuElement.setCategory(cursor.getString(3));
            menuElement.setStatus(cursor.getInt(4));
            menuElement.setSequenceNo(cursor.getInt(5));

            menuElements.add(menuElement);
            cursor.moveToNext();
        }
        cursor.close();

        return menuElements;
    }


    /**
     * Get the distinct comment tags of career comments
     *
     * @return List of non-null tags
     */
    public List<String> getCareerQueryTags() {
        Timber.d("getCareerQueryTags: ");
        String rawQuery = "select distinct(comment_tag) from career_exchange";
        Timber.d("getTags: %s", rawQuery);
        Cursor cursor = mDatabase.rawQuery(rawQuery, null);
        List<String> tagList = new ArrayList<>();
        // An empty result skips the loop; the cursor is closed either way.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // NULL tags are skipped here, unlike in getExamTags, so this list holds only
                // non-null tag values.
                String tag = cursor.getString(0);
                if (tag != null) {
                    tagList.add(tag);
                } else {
                    Timber.w("getCareerQueryTags: tag is null");
                }
                Timber.d("getCareerQueryTags: %s", cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return tagList;
    }


    /**
     * Get list of bookmarked readings, newest first
     *
     * @return List of bookmarked readings
     */
    public List<AppReading> getBookmarkList() {
        Timber.d("getBookmarkList: ");
        // Rows are sorted oldest first and read from the last row backwards, which returns them
        // newest first. datetime() of a missing or unparsable add_date is NULL, which SQLite sorts
        // before every date, so such rows end up at the end of the list.
        String selection = " bookmark = 1";
        Cursor cursor = mDatabase.query("app_reading", null, selection, null, null, null, "datetime(add_date) ASC ");

        List<AppReading> appReadingList = new ArrayList<>();

        // On an empty cursor moveToLast fails and isBeforeFirst is true, so the loop does not run
        // and an empty list is returned.
        cursor.moveToLast();

        while (!cursor.isBeforeFirst()) {
            AppReading appReading = new AppReading();
            // Columns 0 to 10 map by position in the order that insertAppReadingData puts them:
            // post_hash through bookmark.
            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSequenceNo(cursor.getInt(7));
            appReading.setIsNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));
            appReading.setBookmark(cursor.getInt(10));
            appReadingList.add(appReading);
            cursor.moveToPrevious();
        }

        cursor.close();
        return appReadingList;
    }


    /**
     * Get count of contents of a category and subcategory
     *
     * @return data size
     */
    public long getContentCount(String category, String subcategory) {
        Timber.d("getContentCount:  %s, %s", category, subcategory);
        String selection = "category = ? and subcategory = ? ";

        // queryNumEntries runs a COUNT with the same clause that
        // getContentListByCategory(category, subcategory) uses, so it gives the size that list
        // would have, without building a cursor.
        return DatabaseUtils.queryNumEntries(mDatabase, "app_reading", selection, new String[]{category, subcategory});
    }


    /**
     * Get AppReading data of a category and subcategory
     *
     * @return List of appReading data
     */
    public List<AppReading> getContentListByCategory(String category, String subcategory) {
        Timber.d("getContentListByCategory: %s, %s", category, subcategory);
        String selection = "category = ? and subcategory = ? ";
        // Both values are bound to the two ? marks. Results are ordered by sequence_no ascending.
        Cursor cursor = mDatabase.query("app_reading", null, selection, new String[]{category, subcategory}, null, null, "sequence_no asc");

        List<AppReading> appReadingList = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            AppReading appReading = new AppReading();
            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSequenceNo(cursor.getInt(7));
            appReading.setIsNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));
            appReading.setBookmark(cursor.getInt(10));
            appReadingList.add(appReading);
            cursor.moveToNext();
        }
        cursor.close();

        return appReadingList;
    }


    /**
     * Get AppReading data of a category
     *
     * @return List of appReading data
     */
    public List<AppReading> getContentListByCategory(String category) {
        Timber.d("getContentListByCategory: %s", category);
        String selection = "category= ? ";
        // Only category is matched, so entries from every subcategory are mixed and ordered by
        // sequence_no alone.
        Cursor cursor = mDatabase.query("app_reading", null, selection, new String[]{category}, null, null, "sequence_no asc");

        List<AppReading> appReadingList = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            AppReading appReading = new AppReading();
            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSequenceNo(cursor.getInt(7));
            appReading.setIsNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));
            appReading.setBookmark(cursor.getInt(10));
            appReadingList.add(appReading);
            cursor.moveToNext();
        }
        cursor.close();

        return appReadingList;
    }


    /**
     * Get AppReading data of an exam
     *
     * @return List of appReading data
     */
    public List<AppReading> getContentListByExamId(String examId) {
        Timber.d("getContentListByExamId: %s", examId);
        // The exam id is matched against the subcategory column, not category.
        // getContentCountByExamId counts the same rows.
        String selection = "subcategory= ?";
        Cursor cursor = mDatabase.query("app_reading", null, selection, new String[]{examId}, null, null, "sequence_no asc");

        List<AppReading> appReadingList = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            AppReading appReading = new AppReading();
            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSequenceNo(cursor.getInt(7));
            appReading.setIsNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));
            appReading.setBookmark(cursor.getInt(10));
            appReadingList.add(appReading);
            cursor.moveToNext();
        }
        cursor.close();

        return appReadingList;
    }


    /**
     * Get AppReading data of an exam with the given type
     *
     * @return List of appReading data
     */
    public List<AppReading> getContentListForExam(String examId, String type) {
        Timber.d("getContentListForExam: %s, %s", examId, type);
        // Lists the rows that getContentCountByExamIdAndType counts, ordered by sequence_no.
        String selection = "subcategory =? and type = ? ";
        Cursor cursor = mDatabase.query("app_reading", null, selection, new String[]{examId, type}, null, null, "sequence_no asc");

        List<AppReading> appReadingList = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            AppReading appReading = new AppReading();
            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSequenceNo(cursor.getInt(7));
            appReading.setIsNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));
            appReading.setBookmark(cursor.getInt(10));
            appReadingList.add(appReading);
            cursor.moveToNext();
        }
        cursor.close();

        return appReadingList;
    }


    /**
     * Get AppReading data of an exam with the given type, split by the last sync date.
     * With sortOrder "date" returns newer content by date, otherwise older content by sequence.
     *
     * @return List of appReading data
     */
    public List<AppReading> getContentListForExamByDate(String examId, String type, String lastSyncDate, String sortOrder) {
        Timber.d("getContentListForExamByDate: %s, %s", examId, type);
        String selectionQuery;
        String sortQuery;
        // sortOrder must be non-null because equals is called on it. The two branches split an
        // exam's content of one type around lastSyncDate: "date" returns rows added after it,
        // newest first, and any other value returns rows at or before it plus rows with no
        // add_date, in sequence order. add_date is compared as text with datetime() output of the
        // form YYYY-MM-DD HH:MM:SS, so it must be stored in that form for the split to hold.
        if (sortOrder.equals("date")) {
            selectionQuery = "subcategory = ? and type= ? and add_date > datetime(?)";
            sortQuery = "datetime(add_date) desc ";
        } else {
            selectionQuery = "subcategory = ? and type= ? and (add_date <= datetime(?) or add_date is null)";
            sortQuery = "sequence_no  asc";
        }
        // String.valueOf turns a null lastSyncDate into the text "null". datetime() then yields
        // NULL and every date comparison fails, so "date" returns nothing and the other branch
        // returns only rows whose add_date is null.
        Cursor cursor = mDatabase.query("app_reading", null, selectionQuery,
                new String[]{examId, type, String.valueOf(lastSyncDate)}, null, null, sortQuery);

        List<AppReading> appReadingList = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            AppReading appReading = new AppReading();
            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSequenceNo(cursor.getInt(7));
            appReading.setIsNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));
            appReading.setBookmark(cursor.getInt(10));
            appReadingList.add(appReading);
            cursor.moveToNext();
        }
        cursor.close();

        return appReadingList;
    }


    // Get latest CA data from the database
    public List<AppReading> getCurrentAffairsByCategory(String category) {
        Timber.d("getCurrentAffairsByCategory: %s", category);
        String selection = "category= ? ";
        // Uses the same reverse walk as getBookmarkList: sorted oldest first and read from the
        // end, so the category's newest entry comes first and undated entries come last.
        Cursor cursor = mDatabase.query("app_reading", null, selection, new String[]{category}, null, null, "datetime(add_date) ASC ");

        List<AppReading> appReadingList = new ArrayList<>();

        cursor.moveToLast();

        while (!cursor.isBeforeFirst()) {
            AppReading appReading = new AppReading();
            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSequenceNo(cursor.getInt(7));
            appReading.setIsNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));
            appReading.setBookmark(cursor.getInt(10));
            appReadingList.add(appReading);
            cursor.moveToPrevious();
        }

        cursor.close();
        return appReadingList;
    }


    /**
     * Get the distinct subcategories of a category
     *
     * @return List of non-null subcategories
     */
    public List<String> getSubCategoriesOfCategory(String category) {
        Timber.d("getSubCategoriesOfCategory: %s", category);
        String rawQuery = "select distinct(subcategory) from app_reading where category = ?";

        // String.valueOf makes a null category into the text "null", so the query then matches
        // only rows whose category is literally that text.
        Cursor cursor = mDatabase.rawQuery(rawQuery, new String[]{String.valueOf(category)});
        List<String> tagList = new ArrayList<>();
        // An empty result leaves the list empty, and NULL subcategories are skipped in the loop.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String tag = cursor.getString(0);
                if (tag != null) {
                    tagList.add(tag);
                } else {
                    Timber.w("getSubCategoriesOfCategory: tag is null");
                }

                cursor.moveToNext();
            }
            cursor.close();
        }
        return tagList;
    }

    /**
     * Get the distinct subcategories of a comma separated list of categories
     *
     * @return List of non-null subcategories
     */
    public List<String> getSubCategories(String category) {
        Timber.d("getSubCategories: %s", category);
        // The comma list is split into separate values, each bound through its own ? mark, so no
        // value text goes into the SQL. Example: "'x', 'y'" becomes {"x", "y"} and the query ends
        // with IN (?,?). Null or blank input gives an empty array and IN (), which SQLite accepts
        // and which matches nothing, so an empty list is returned.
        String[] categories = splitList(category);
        String rawQuery = "select distinct(subcategory) from app_reading where category IN (" + placeholders(categories.length) + ")";

        Cursor cursor = mDatabase.rawQuery(rawQuery, categories);
        List<String> tagList = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String tag = cursor.getString(0);
                if (tag != null) {
                    tagList.add(tag);
                } else {
                    Timber.d("getSubCategories: tag is null");
                }

                cursor.moveToNext();
            }
            cursor.close();
        }
        return tagList;
    }


    /**
     * Insert a new appReading data into database while syncing appReading data
     *
     * @param appReading appReading object to be inserted into the table
     */
    public void insertAppReadingData(AppReading appReading) {
        Timber.d("insertAppReadingData :");
        ContentValues values = new ContentValues();

        values.put("post_hash", appReading.getHash());
        values.put("title", appReading.getTitle());
        values.put("add_date", appReading.getAddDate());
        values.put("url", appReading.getUrl());
        // getCategory() must be non-null because trim() is called on it. Surrounding spaces are
        // removed so that the exact category = ? lookups in the readers match the bare name.
        values.put("category", appReading.getCategory()
                .trim());
        values.put("subcategory", appReading.getSubcategory());
        values.put("type", appReading.getType());
        values.put("sequence_no", appReading.getSequenceNo());
        values.put("is_notify", appReading.getIsNotify());
        values.put("content", appReading.getContent());
        // Every inserted entry starts unbookmarked, whatever the object holds. updateBookmark is
        // the only method here that changes this flag.
        values.put("bookmark", 0);

        mDatabase.insert("app_reading", null, values);

    }


    /**
     * Get all tests of an exam, newest first
     *
     * @return List of all TestData of the exam
     */
    public List<TestRepo.TestData> getTestList(String examId) {
        Timber.d("getTestList: %s", examId);
        // Sorted by the datetime of test_add_date, newest first. Tests whose date is missing or
        // unparsable get NULL, which sorts last under DESC.
        Cursor cursor = mDatabase.query("test", null,
                "exam_id= ?", new String[]{examId},
                null, null, "datetime(test_add_date) desc ");
        List<TestRepo.TestData> testDataList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            TestRepo.TestData testData = new TestRepo.TestData();
            // Columns 0 to 15 map by position. Total question and total time come before the
            // description here, unlike the put order in insertTestData, so the table layout
            // defines these indexes.
            testData.setTestHash(cursor.getString(0));
            testData.setExamId(cursor.getInt(1));
            testData.setTestName(cursor.getString(2));
            testData.setTotalQues(cursor.getString(3));
            testData.setTotalTime(cursor.getString(4));
            testData.setTestDesc(cursor.getString(5));
            testData.setTestAddDate(cursor.getString(6));
            testData.setTestStatus(cursor.getInt(7));
            testData.setIsAttempted(cursor.getInt(8));
            testData.setSequenceNo(cursor.getInt(9));
            testData.setIsNotify(cursor.getInt(10));
            testData.setPositiveMarks(cursor.getDouble(11));
            testData.setNegativeMarks(cursor.getDouble(12));
            testData.setMarkObtain(cursor.getDouble(13));
            testData.setPercentage(cursor.getDouble(14));
            testData.setTestTag(cursor.getString(15));
            testDataList.add(testData);
            cursor.moveToNext();
        }

        cursor.close();

        return testDataList;
    }

    /**
     * Get tests of an exam split by the last sync date.
     * With sortOrder "date" returns newer tests by date, otherwise older tests by sequence.
     *
     * @return List of TestData
     */
    public List<TestRepo.TestData> getLastTestListByDate(String examId, String lastSyncDate, String sortOrder) {
        Timber.d("getLastTestListByDate: %s, %s", examId, sortOrder);
        String sortQuery;
        String selectionQuery;
        // Same split as getContentListForExamByDate, applied to test_add_date. "date" gives tests
        // added after lastSyncDate, newest first; any other sortOrder gives the rest, undated ones
        // included, by sequence_no. A null sortOrder throws on equals.
        if (sortOrder.equals("date")) {
            selectionQuery = "exam_id= ? and test_add_date > datetime(?)";
            sortQuery = "datetime(test_add_date) desc ";
        } else {
            selectionQuery = "exam_id= ? and (test_add_date <= datetime(?) or test_add_date is null)";
            sortQuery = "sequence_no  asc";
        }

        // As in getContentListForExamByDate, a null lastSyncDate is bound as the text "null",
        // which leaves the "date" branch empty and the other branch holding only undated tests.
        Cursor cursor = mDatabase.query("test",
                null,
                selectionQuery, new String[]{examId, String.valueOf(lastSyncDate)},
                null, null, sortQuery);
        List<TestRepo.TestData> testDataList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            TestRepo.TestData testData = new TestRepo.TestData();
            testData.setTestHash(cursor.getString(0));
            testData.setExamId(cursor.getInt(1));
            testData.setTestName(cursor.getString(2));
            testData.setTotalQues(cursor.getString(3));
            testData.setTotalTime(cursor.getString(4));
            testData.setTestDesc(cursor.getString(5));
            testData.setTestAddDate(cursor.getString(6));
            testData.setTestStatus(cursor.getInt(7));
            testData.setIsAttempted(cursor.getInt(8));
            testData.setSequenceNo(cursor.getInt(9));
            testData.setIsNotify(cursor.getInt(10));
            testData.setPositiveMarks(cursor.getDouble(11));
            testData.setNegativeMarks(cursor.getDouble(12));
            testData.setMarkObtain(cursor.getDouble(13));
            testData.setPercentage(cursor.getDouble(14));
            testData.setTestTag(cursor.getString(15));
            testDataList.add(testData);
            cursor.moveToNext();
        }

        cursor.close();

        return testDataList;
    }

    /**
     * Get tests of an exam with the given tag (or without tag if empty), split by the last sync date.
     * With sortOrder "date" returns newer tests by date, otherwise older tests by sequence.
     *
     * @return List of TestData
     */
    public List<TestRepo.TestData> getTestListByIdAndTag(String examId, String testTag, String lastSyncDate, String sortOrder) {
        Timber.d("getTestListByIdAndTag: %s, %s ", examId, testTag);
        // Default order for the untagged branch. It is replaced only when that branch is asked for
        // date order.
        String sortQuery = "sequence_no  asc";
        Cursor cursor;
        // A null or empty tag selects tests whose tag IS NULL. A test stored with an empty-string
        // tag matches neither branch, because tag = '' is never built.
        if (testTag != null && !testTag.isEmpty()) {
            String selectionQuery;
            String tagSortQuery;
            if (sortOrder.equals("date")) {
                selectionQuery = "exam_id= ? and tag= ? and test_add_date > datetime(?)";
                tagSortQuery = "datetime(test_add_date) desc ";
            } else {
                selectionQuery = "exam_id= ? and tag = ? and (test_add_date <= datetime(?) or test_add_date is null)";
                tagSortQuery = "sequence_no  asc";
            }
            // Three parameters, in the order of the ? marks in selectionQuery: exam id, tag, last
            // sync date.
            cursor = mDatabase.query("test", null, selectionQuery,
                    new String[]{examId, testTag, String.valueOf(lastSyncDate)}, null, null, tagSortQuery);
        } else {
            String selectionQuery;
            if (sortOrder.equals("date")) {
                selectionQuery = "exam_id= ? and tag is null and test_add_date > datetime(?)";
                sortQuery = "datetime(test_add_date) desc ";
            } else {
                selectionQuery = "exam_id= ? and tag is null and (test_add_date <= datetime(?) or test_add_date is null)";
            }
            // Two parameters only, because the tag test here is IS NULL and has no ? mark.
            cursor = mDatabase.query("test", null, selectionQuery,
                    new String[]{examId, String.valueOf(lastSyncDate)}, null, null, sortQuery);
        }
        List<TestRepo.TestData> testDataList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            TestRepo.TestData testData = new TestRepo.TestData();
            testData.setTestHash(cursor.getString(0));
            testData.setExamId(cursor.getInt(1));
            testData.setTestName(cursor.getString(2));
            testData.setTotalQues(cursor.getString(3));
            testData.setTotalTime(cursor.getString(4));
            testData.setTestDesc(cursor.getString(5));
            testData.setTestAddDate(cursor.getString(6));
            testData.setTestStatus(cursor.getInt(7));
            testData.setIsAttempted(cursor.getInt(8));
            testData.setSequenceNo(cursor.getInt(9));
            testData.setIsNotify(cursor.getInt(10));
            testData.setPositiveMarks(cursor.getDouble(11));
            testData.setNegativeMarks(cursor.getDouble(12));
            testData.setMarkObtain(cursor.getDouble(13));
            testData.setPercentage(cursor.getDouble(14));
            testData.setTestTag(cursor.getString(15));
            testDataList.add(testData);
            cursor.moveToNext();
        }

        cursor.close();

        return testDataList;
    }

    /**
     * Get a test by its hash
     *
     * @return TestData if exist or else return null
     */
    public TestRepo.TestData getTest(String testHash) {
        Timber.d("getTest: ");
        // If several rows share the hash, only the first is read.
        Cursor cursor = mDatabase.query("test", null, "test_hash= ?", new String[]{testHash}, null, null, null);
        TestRepo.TestData testData = new TestRepo.TestData();

        // Unlike getPostById, a missing test returns null rather than an empty object, so callers
        // must check for null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            testData.setTestHash(cursor.getString(0));
            testData.setExamId(cursor.getInt(1));
            testData.setTestName(cursor.getString(2));
            testData.setTotalQues(cursor.getString(3));
            testData.setTotalTime(cursor.getString(4));
            testData.setTestDesc(cursor.getString(5));
            testData.setTestAddDate(cursor.getString(6));
            testData.setTestStatus(cursor.getInt(7));
            testData.setIsAttempted(cursor.getInt(8));
            testData.setSequenceNo(cursor.getInt(9));
            testData.setIsNotify(cursor.getInt(10));
            testData.setPositiveMarks(cursor.getDouble(11));
            testData.setNegativeMarks(cursor.getDouble(12));
            testData.setMarkObtain(cursor.getDouble(13));
            testData.setPercentage(cursor.getDouble(14));
            testData.setTestTag(cursor.getString(15));
            cursor.close();

        } else {
            cursor.close();
            return null;
        }
        return testData;
    }


    /**
     * Get all questions of a test
     *
     * @return List of questions
     */
    public List<Question> getQuestionList(String testId) {
        // No sort key is applied, so questions come back in SQLite's scan order.
        Cursor cursor = mDatabase.query("question", null, "ques_test_id= ?",
                new String[]{testId}, null, null, null);
        List<Question> questionList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Question question = new Question();
            // Columns 0 to 20 map by position in the same order that insertQuestion puts them,
            // ques_id through option5_key.
            question.setQuesId(cursor.getString(0));
            question.setTestId(cursor.getString(1));
            question.setQuesDescription(cursor.getString(2));
            question.setQuesExplanation(cursor.getString(3));
            question.setSectionId(cursor.getString(4));
            question.setSectionName(cursor.getString(5));
            question.setOption1(cursor.getString(6));
            question.setOption2(cursor.getString(7));
            question.setOption3(cursor.getString(8));
            question.setOption4(cursor.getString(9));
            question.setOption5(cursor.getString(10));
            question.setCorrectOption(cursor.getString(11));
            question.setUserResponse(cursor.getString(12));
            question.setQuesStatus(cursor.getString(13));
            question.setQuesTime(cursor.getString(14));
            question.setCorrectAnsKey(cursor.getString(15));
            question.setOption1Key(cursor.getString(16));
            question.setOption2Key(cursor.getString(17));
            question.setOption3Key(cursor.getString(18));
            question.setOption4Key(cursor.getString(19));
            question.setOption5Key(cursor.getString(20));

            // equals is called on the id, so a NULL ques_id would throw here. Only the question
            // with this one id is logged in full.
            if (question.getQuesId().equals("27150")) {
                Timber.d(question.toString());
            }

            questionList.add(question);
            cursor.moveToNext();
        }

        cursor.close();

        return questionList;
    }


    /**
     * Get the ids of all exams with the given tag
     *
     * @return List of exam ids
     */
    public List<Integer> getExamIds(String tag) {
        Timber.d("getExamIds");
        // Unlike getExams, status is not checked, so disabled exams with this tag are included.
        Cursor cursor = mDatabase.query("exam", new String[]{"exam_id"}, "tag = ? ",
                new String[]{tag}, null, null, null);
        List<Integer> examIds = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            examIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }

        cursor.close();

        return examIds;
    }

    /**
     * Get max post id from the database
     *
     */
    public long getMaxPostId() {
        Timber.d("getMaxPostId: ");
        String query = "select max(post_id) from post";
        Cursor cursor = mDatabase.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // max() on an empty table gives a single NULL row, and getLong reads that as 0, so an
            // empty table returns 0.
            long maxPostId = cursor.getLong(0);
            cursor.close();
            return maxPostId;

        } else {
            Timber.w("getMaxPostId: cursor null return 0");
            return 0;
        }
    }

    /**
     * Get max career comment id from the database
     *
     */
    public long getLastCommentId() {
        Timber.d("getLastCommentId: ");
        // As with getMaxPostId, max() yields one row even on an empty table, so the count check
        // passes and a NULL maximum is read as 0.
        String query = "select max(comment_id) from career_exchange";
        Cursor cursor = mDatabase.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Timber.d("getLastCommentId: %d", cursor.getLong(0));
            long lastCommentId = cursor.getLong(0);
            cursor.close();
            return lastCommentId;
        } else {
            Timber.d("getLastCommentId: cursor null ");
            return 0;
        }
    }

    /**
     * Delete all exams with the given tag
     *
     * @param examTag Tag of exam
     */
    public int deleteExamByTag(String examTag) {
        Timber.d("deleteExamByTag: ");
        String selection = "tag = ? ";
        // Returns the number of rows removed, which is 0 when no exam has the tag.
        return mDatabase.delete("exam", selection, new String[]{examTag});
    }

    /**
     * Delete an exam by id
     *
     * @param examId Id of exam
     */
    public int deleteExamById(String examId) {
        Timber.d("deleteExamById: ");
        String selection = "exam_id = ? ";
        return mDatabase.delete("exam", selection, new String[]{examId});
    }

    /**
     * Insert a new career comment into database
     */
    public void insertCareerComment(CareerComment careerComment) {
        Timber.d("insertCareerComment: ");
        ContentValues values = new ContentValues();
        // The id is parsed to an int before it is stored. A non-numeric id throws
        // NumberFormatException and nothing is inserted.
        values.put("comment_id", Integer.parseInt(careerComment.getCommentId()));
        values.put("comment", careerComment.getComment());
        values.put("first_name", careerComment.getFname());
        values.put("last_name", careerComment.getLname());
        values.put("user_image_url", careerComment.getUserImage());
        values.put("post_user_id", careerComment.getPostUserId());
        values.put("user_id", careerComment.getUserId());
        values.put("user_type", careerComment.getUserType());
        values.put("comment_date", careerComment.getDate());
        values.put("server_date", careerComment.getServerdate());
        values.put("comment_type", careerComment.getCommentType());
        values.put("comment_key", careerComment.getCommentKey());
        values.put("comment_tag", careerComment.getCommentTag());

        mDatabase.insert("career_exchange", null, values);
    }

    /**
     * Get career comments with the given tag
     */
    public List<CareerComment> getCareerComments(String commentTag) {
        Timber.d("getCareerComments: %s", commentTag);
        String selection = "comment_tag = ? ";
        // No ORDER BY, so comments come back in SQLite's scan order.
        Cursor cursor = mDatabase.query("career_exchange", null, selection, new String[]{commentTag}, null, null, null);
        List<CareerComment> careerCommentList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            CareerComment comment = new CareerComment();
            // comment_id is read as an int and turned back into a String, the type the
            // CareerComment setter takes. The positions that follow differ from the put order in
            // insertCareerComment (user ids before names), so they follow the table layout.
            comment.setCommentId(cursor.getInt(0) + "");
            comment.setComment(cursor.getString(1));
            comment.setPostUserId(cursor.getString(2));
            comment.setUserId(cursor.getString(3));
            comment.setFname(cursor.getString(4));
            comment.setLname(cursor.getString(5));
            comment.setUserType(cursor.getString(6));
            comment.setUserImage(cursor.getString(7));
            comment.setDate(cursor.getString(8));
            comment.setServerdate(cursor.getString(9));
            comment.setCommentType(cursor.getString(10));
            comment.setCommentKey(cursor.getString(11));
            comment.setCommentTag(cursor.getString(12));

            careerCommentList.add(comment);
            cursor.moveToNext();
        }
        cursor.close();

        return careerCommentList;
    }

    /**
     * Get all career comments
     */
    public List<CareerComment> getCareerComments() {
        Timber.d("getCareerComments: ");
        // No filter and no ORDER BY. Each row is mapped the same way as in
        // getCareerComments(String).
        Cursor cursor = mDatabase.query("career_exchange", null, null, null, null, null, null);
        List<CareerComment> careerCommentList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            CareerComment comment = new CareerComment();
            comment.setCommentId(cursor.getInt(0) + "");
            comment.setComment(cursor.getString(1));
            comment.setPostUserId(cursor.getString(2));
            comment.setUserId(cursor.getString(3));
            comment.setFname(cursor.getString(4));
            comment.setLname(cursor.getString(5));
            comment.setUserType(cursor.getString(6));
            comment.setUserImage(cursor.getString(7));
            comment.setDate(cursor.getString(8));
            comment.setServerdate(cursor.getString(9));
            comment.setCommentType(cursor.getString(10));
            comment.setCommentKey(cursor.getString(11));
            comment.setCommentTag(cursor.getString(12));

            careerCommentList.add(comment);
            cursor.moveToNext();
        }
        cursor.close();

        return careerCommentList;
    }

    /**
     * Insert a new post into database
     *
     * @param post post object to be inserted into the table
     */
    public void insertPost(Post post) {
        Timber.d("insertPost :%s", post.getPostTitle());
        ContentValues values = new ContentValues();

        values.put("post_id", post.getPostId());
        values.put("post_community_id", post.getCommunityId());
        values.put("post_title", post.getPostTitle());
        values.put("post_description", post.getPostDescription());
        values.put("user_id", post.getUserId());
        values.put("fname", post.getFname());
        values.put("lname", post.getLname());
        values.put("user_org", post.getUserOrgName());
        values.put("user_job_title", post.getJobTitle());
        values.put("city", post.getCityName());
        values.put("user_image", post.getUserImage());
        values.put("post_type", post.getPostType());
        values.put("post_date", post.getPostDate());
        values.put("post_image", post.getPostImage());
        values.put("video_url", post.getVideoUrl());
        values.put("comment_count", post.getCommentCount());
        values.put("view_count", post.getViewCount());
        values.put("upvote_count", post.getUpvoteCount());
        values.put("spam_count", post.getSpamCount());
        values.put("upvote_flag", post.getUpvoteFlag());
        values.put("is_notify", post.getIsNotify());
        values.put("tag", post.getTag());
        values.put("status", post.getStatus());
        values.put("question_reward", post.getQuestionReward());
        values.put("correct_response", post.getCorrectResponse());
        values.put("is_user_post", post.getIsUserPost());
        values.put("question_attempt_flag", post.getQuesAttemptFlag());
        values.put("is_question_correct", post.getIsQuesCorrect());
        values.put("question_attempt_message", post.getAttemptMessage());
        values.put("app_id", post.getAppId());
        values.put("reserve1", post.getReserve1());
        values.put("community_hashtag", post.getCommunityHashTag());
        // is_read comes from the post object. getNewPostCount counts the rows where it is 0.
        values.put("is_read", post.getIsRead());

        mDatabase.insert("post", null, values);
    }


    /**
     * Delete all career comments whose id is greater than the given id
     *
     * @param commentId comment id
     */
    public void deleteCareerCommentsBySyncCounter(String commentId) {
        Timber.d("deleteCareerCommentsBySyncCounter: %s", commentId);
        String selection = "comment_id > ?";
        // The test is strictly greater, so the comment with the given id is kept and only later
        // ids are removed.
        mDatabase.delete("career_exchange", selection, new String[]{commentId});
    }

    /**
     * Delete the career comment with the given comment id
     *
     * @param commentId comment id
     */
    public void deleteCareerCommentsByCommentId(String commentId) {
        Timber.d("deleteCareerCommentsByCommentId: %s", commentId);
        String selection = "comment_id = ?";
        mDatabase.delete("career_exchange", selection, new String[]{commentId});
    }

    /**
     * Delete all career comments from database
     */
    public int deleteAllCareerComment() {
        Timber.d("deleteAllCareerComment: ");
        // The "1" where clause matches every row and makes delete return the number of rows
        // removed. The other deleteAll methods use the same form.
        return mDatabase.delete("career_exchange", "1", null);
    }

    /**
     * Delete all community data from database
     */
    public int deleteAllCommunities() {
        Timber.d("deleteAllCommunities: ");
        int deleteResponse = mDatabase.delete("community", "1", null);
        Timber.d("deleteAllGroups: delete response %d", deleteResponse);
        return deleteResponse;
    }

    /**
     * Delete the post with the given id
     *
     * @param postId id of Post
     */
    public void deletePostById(int postId) {
        Timber.d("deletePostById: ");
        // postId is an int, so only its digits are joined into the clause and no selection args
        // are needed.
        mDatabase.delete("post", "post_id = " + postId, null);
    }

    /**
     * Delete all posts from database
     */
    public int deleteAllPosts() {
        Timber.d("deleteAllPosts: ");
        int deleteResponse = mDatabase.delete("post", "1", null);
        Timber.d("deleteAllPosts: delete response %d", deleteResponse);
        return deleteResponse;
    }

    /**
     * Get the post with the given id
     *
     * @return Post, empty if not found
     */
    public Post getPostById(String postId) {
        Timber.d("getPostById: %s", postId);
        // With no match the Post is returned empty, never null. With duplicate ids the loop
        // overwrites the same object, so the last matching row wins.
        Cursor cursor = mDatabase.query("post", null, "post_id =?", new String[]{postId}, null, null, null);
        Post post = new Post();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Columns 0 to 31 map by position. From the tag column on, the table order differs
            // from the put order in insertPost, and no column past 31 is read.
            post.setPostId(cursor.getInt(0));
            post.setCommunityId(cursor.getString(1));
            post.setPostTitle(cursor.getString(2));
            post.setPostDescription(cursor.getString(3));
            post.setUserId(cursor.getString(4));
            post.setFname(cursor.getString(5));
            post.setLname(cursor.getString(6));
            post.setUserOrgName(cursor.getString(7));
            post.setJobTitle(cursor.getString(8));
            post.setCityName(cursor.getString(9));
            post.setUserImage(cursor.getString(10));
            post.setPostType(cursor.getString(11));
            post.setPostDate(cursor.getString(12));
            post.setPostImage(cursor.getString(13));
            post.setVideoUrl(cursor.getString(14));
            post.setCommentCount(cursor.getLong(15));
            post.setViewCount(cursor.getLong(16));
            post.setUpvoteCount(cursor.getLong(17));
            post.setSpamCount(cursor.getLong(18));
            post.setUpvoteFlag(cursor.getLong(19));
            post.setTag(cursor.getString(20));
            post.setStatus(cursor.getString(21));
            post.setQuestionReward(cursor.getString(22));
            post.setCorrectResponse(cursor.getString(23));
            post.setIsUserPost(cursor.getInt(24));
            post.setIsNotify(cursor.getInt(25));
            post.setAttemptMessage(cursor.getString(26));
            post.setIsQuesCorrect(cursor.getInt(27));
            post.setQuesAttemptFlag(cursor.getInt(28));
            post.setAppId(cursor.getString(29));
            post.setReserve1(cursor.getString(30));
            post.setCommunityHashTag(cursor.getString(31));
            cursor.moveToNext();
        }
        cursor.close();
        return post;
    }

    /**
     * Get the last notifiable post of another user newer than the given post id
     *
     * @return Post with title, description, tag and id, or null if none
     */
    public Post getPostToNotify(String userId, String lastPostId) {
        Timber.d("getPostToNotify:  %s, %s", userId, lastPostId);
        String[] columns = {"post_title", "post_description", "tag", "post_id"};
        // Selects posts flagged for notification, written by a user other than userId, with an id
        // above lastPostId. Both values are bound as text.
        String selection = "is_notify = 1 and user_id != ? and post_id > ?";
        Cursor cursor = mDatabase.query("post", columns, selection, new String[]{userId, lastPostId}, null, null, null);

        // Stays null when no row matches.
        Post post = null;

        if (cursor != null && cursor.getCount() > 0) {
            // No sort key is applied, so this is the last row in SQLite's scan order. Only the
            // four requested columns are set.
            cursor.moveToLast();
            post = new Post();
            post.setPostTitle(cursor.getString(0));
            post.setPostDescription(cursor.getString(1));
            post.setTag(cursor.getString(2));
            post.setPostId(cursor.getInt(3));
            cursor.close();
        }

        return post;
    }

    /**
     * Get posts of a comma separated list of communities, newest first
     *
     * @return List of posts
     */
    public List<Post> getPostsByCommunities(String communityIds) {
        Timber.d("getPostsByCommunities: ");
        // Ids come from a comma list such as the one getCheckedCommunityIds builds, and each one
        // gets its own bound ? mark. Example: "3,7" gives IN (?,?) with args {"3", "7"}.
        String[] ids = splitList(communityIds);
        String query = "select * from post where post_community_id IN (" + placeholders(ids.length) +
                ") order by datetime(post_date) ASC, post_id ASC";
        Cursor cursor = mDatabase.rawQuery(query, ids);

        List<Post> postList = new ArrayList<>();

        // Read from the last row backwards: newest post_date first, ties broken by the higher
        // post_id, and posts with a NULL date after all dated ones. An empty id list gives IN (),
        // no rows, and an empty list.
        cursor.moveToLast();

        while (!cursor.isBeforeFirst()) {
            Post post = new Post();
            post.setPostId(cursor.getInt(0));
            post.setCommunityId(cursor.getString(1));
            post.setPostTitle(cursor.getString(2));
            post.setPostDescription(cursor.getString(3));
            post.setUserId(cursor.getString(4));
            post.setFname(cursor.getString(5));
            post.setLname(cursor.getString(6));
            post.setUserOrgName(cursor.getString(7));
            post.setJobTitle(cursor.getString(8));
            post.setCityName(cursor.getString(9));
            post.setUserImage(cursor.getString(10));
            post.setPostType(cursor.getString(11));
            post.setPostDate(cursor.getString(12));
            post.setPostImage(cursor.getString(13));
            post.setVideoUrl(cursor.getString(14));
            post.setCommentCount(cursor.getLong(15));
            post.setViewCount(cursor.getLong(16));
            post.setUpvoteCount(cursor.getLong(17));
            post.setSpamCount(cursor.getLong(18));
            post.setUpvoteFlag(cursor.getLong(19));
            post.setTag(cursor.getString(20));
            post.setStatus(cursor.getString(21));
            post.setQuestionReward(cursor.getString(22));
            post.setCorrectResponse(cursor.getString(23));
            post.setIsUserPost(cursor.getInt(24));
            post.setIsNotify(cursor.getInt(25));
            post.setAttemptMessage(cursor.getString(26));
            post.setIsQuesCorrect(cursor.getInt(27));
            post.setQuesAttemptFlag(cursor.getInt(28));
            post.setAppId(cursor.getString(29));
            post.setReserve1(cursor.getString(30));
            post.setCommunityHashTag(cursor.getString(31));

            postList.add(post);
            cursor.moveToPrevious();
        }
        cursor.close();
        return postList;
    }

    /**
     * Get gallery posts (app id 1115), newest first
     *
     * @return List of posts
     */
    public List<Post> getGalleryPosts() {
        Timber.d("getGalleryPosts: ");
        String[] selectionArgs = {"1115"};
        // Sorted by ascending post_id and read from the end, so the highest id comes first.
        Cursor cursor = mDatabase.query("post", null, "app_id = ? ", selectionArgs, null, null, "post_id asc ");

        List<Post> postList = new ArrayList<>();

        cursor.moveToLast();

        while (!cursor.isBeforeFirst()) {
            Post post = new Post();
            post.setPostId(cursor.getInt(0));
            post.setCommunityId(cursor.getString(1));
            post.setPostTitle(cursor.getString(2));
            post.setPostDescription(cursor.getString(3));
            post.setUserId(cursor.getString(4));
            post.setFname(cursor.getString(5));
            post.setLname(cursor.getString(6));
            post.setUserOrgName(cursor.getString(7));
            post.setJobTitle(cursor.getString(8));
            post.setCityName(cursor.getString(9));
            post.setUserImage(cursor.getString(10));
            post.setPostType(cursor.getString(11));
            post.setPostDate(cursor.getString(12));
            post.setPostImage(cursor.getString(13));
            post.setVideoUrl(cursor.getString(14));
            post.setCommentCount(cursor.getLong(15));
            post.setViewCount(cursor.getLong(16));
            post.setUpvoteCount(cursor.getLong(17));
            post.setSpamCount(cursor.getLong(18));
            post.setUpvoteFlag(cursor.getLong(19));
            post.setTag(cursor.getString(20));
            post.setStatus(cursor.getString(21));
            post.setQuestionReward(cursor.getString(22));
            post.setCorrectResponse(cursor.getString(23));
            post.setIsUserPost(cursor.getInt(24));
            post.setIsNotify(cursor.getInt(25));
            post.setAttemptMessage(cursor.getString(26));
            post.setIsQuesCorrect(cursor.getInt(27));
            post.setQuesAttemptFlag(cursor.getInt(28));
            post.setAppId(cursor.getString(29));
            post.setReserve1(cursor.getString(30));
            post.setCommunityHashTag(cursor.getString(31));

            postList.add(post);
            cursor.moveToPrevious();
        }
        cursor.close();
        return postList;
    }

    /**
     * Get count of all posts
     */
    public long getTotalPostCount() {
        Timber.d("getTotalPostCount: ");
        return DatabaseUtils.queryNumEntries(mDatabase, "post", null, null);
    }

    /**
     * Get count of unread posts
     */
    public long getNewPostCount() {
        Timber.d("getNewPostCount: ");
        // updatePostReadColumn sets is_read to 1 on every post, so right after that call this
        // returns 0 until new rows with is_read 0 are inserted.
        String selection = "is_read = 0 ";
        return DatabaseUtils.queryNumEntries(mDatabase, "post", selection, null);
    }

    /**
     * Get count of posts of a community
     */
    public long getPostCount(String communityId) {
        Timber.d("getPostCount: %s", communityId);
        String selection = "post_community_id = ? ";
        return DatabaseUtils.queryNumEntries(mDatabase, "post", selection, new String[]{communityId});
    }

    /**
     * Insert a new career institute into database
     *
     * @param careerInstituteEntry institute object to be inserted into the table
     */
    public void insertCareerInstitute(CareerInstitute careerInstituteEntry) {
        Timber.d("insertCareerInstitute: %s", careerInstituteEntry.getInstHash());
        ContentValues values = new ContentValues();

        // The institute hash is stored in inst_id, the column that getCareerInstitute looks up.
        values.put("inst_id", careerInstituteEntry.getInstHash());
        values.put("inst_name", careerInstituteEntry.getInstName());
        values.put("title1", careerInstituteEntry.getTitle1());
        values.put("title2", careerInstituteEntry.getTitle2());
        values.put("count1", careerInstituteEntry.getCount1());
        values.put("count2", careerInstituteEntry.getCount2());
        values.put("count3", careerInstituteEntry.getCount3());
        values.put("city", careerInstituteEntry.getCity());
        values.put("state", careerInstituteEntry.getState());
        values.put("country", careerInstituteEntry.getCountry());
        values.put("logo", careerInstituteEntry.getLogo());
        values.put("tab1_name", careerInstituteEntry.getTab1Name());
        values.put("tab1_text", careerInstituteEntry.getTab1Text());
        values.put("tab2_name", careerInstituteEntry.getTab2Name());
        values.put("tab2_text", careerInstituteEntry.getTab2Text());
        values.put("tab3_name", careerInstituteEntry.getTab3Name());
        values.put("tab3_text", careerInstituteEntry.getTab3Text());
        values.put("tab4_name", careerInstituteEntry.getTab4Name());
        values.put("tab4_text", careerInstituteEntry.getTab4Text());
        values.put("tab5_name", careerInstituteEntry.getTab5Name());
        values.put("tab5_text", careerInstituteEntry.getTab5Text());

        mDatabase.insert("career_institute", null, values);
    }

    /**
     * Get the career institute with the given id
     *
     * @return CareerInstitute, or null if not found
     */
    public CareerInstitute getCareerInstitute(String instId) {
        Timber.d("getCareerInstitute: %s", instId);
        String selection = "inst_id = ?";
        // If several rows share the id, only the first is read.
        Cursor cursor = mDatabase.query("career_institute", null, selection, new String[]{instId}, null, null, null);

        CareerInstitute careerInstituteEntry = new CareerInstitute();
        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {
            Timber.d("getCareerInstitute: cursor size %d", cursor.getCount());
            // Logo is read from column 20, after the five tab pairs, while insertCareerInstitute
            // puts it before them. Positions here follow the table layout.
            careerInstituteEntry.setInstHash(cursor.getString(0));
            careerInstituteEntry.setInstName(cursor.getString(1));
            careerInstituteEntry.setTitle1(cursor.getString(2));
            careerInstituteEntry.setTitle2(cursor.getString(3));
            careerInstituteEntry.setCount1(cursor.getString(4));
            careerInstituteEntry.setCount2(cursor.getString(5));
            careerInstituteEntry.setCount3(cursor.getString(6));
            careerInstituteEntry.setCity(cursor.getString(7));
            careerInstituteEntry.setState(cursor.getString(8));
            careerInstituteEntry.setCountry(cursor.getString(9));
            careerInstituteEntry.setTab1Name(cursor.getString(10));
            careerInstituteEntry.setTab1Text(cursor.getString(11));
            careerInstituteEntry.setTab2Name(cursor.getString(12));
            careerInstituteEntry.setTab2Text(cursor.getString(13));
            careerInstituteEntry.setTab3Name(cursor.getString(14));
            careerInstituteEntry.setTab3Text(cursor.getString(15));
            careerInstituteEntry.setTab4Name(cursor.getString(16));
            careerInstituteEntry.setTab4Text(cursor.getString(17));
            careerInstituteEntry.setTab5Name(cursor.getString(18));
            careerInstituteEntry.setTab5Text(cursor.getString(19));
            careerInstituteEntry.setLogo(cursor.getString(20));

            cursor.moveToNext();
            cursor.close();
        } else {
            Timber.w("getCareerInstitute: cursor null or size 0" );
            // Returning null, not an empty object, tells callers that the institute is absent.
            return null;
        }


        return careerInstituteEntry;
    }


    /**
     * Delete all career institutes from database
     */
    public int deleteAllCareerInstitute() {
        Timber.d("deleteAllCareerInstitute: ");
        return mDatabase.delete("career_institute", "1", null);
    }

    /**
     * Delete all home elements from database
     */
    public int deleteAllHomeElementData() {
        Timber.d("deleteAllHomeElementData: ");
        return mDatabase.delete("home_element", "1", null);
    }

    /**
     * Delete all menu elements from database
     */
    public int deleteAllMenuData() {
        Timber.d("deleteAllMenuData: ");
        return mDatabase.delete("menu_element", "1", null);
    }


    /**
     * Delete all app reading data from database
     */
    public int deleteAllAppReadingData() {
        Timber.d("deleteAllAppReadingData: ");
        return mDatabase.delete("app_reading", "1", null);
    }


    /**
     * Delete all app reading data of a category from database
     */
    public int deleteAllAppReadingDataByCategory(String category) {
        Timber.d("deleteAllAppReadingDataByCategory: ");
        String selection = "category=?";
        // category is compared exactly. insertAppReadingData trimmed it on the way in, so the
        // trimmed name must be passed here.
        return mDatabase.delete("app_reading", selection, new String[]{category});
    }


    /**
     * Delete the app reading data with the given hash and subcategory
     */
    public int deleteExamAppReadingData(String postHash, String examId) {
        Timber.d("deleteExamAppReadingData: ");
        String selection = "post_hash =? and subcategory = ? ";
        // Both the hash and the subcategory must match, so the same hash stored under another exam
        // is kept.
        return mDatabase.delete("app_reading", selection, new String[]{postHash, examId});
    }


    /**
     * Delete all Exams from database
     */
    public int deleteAllExams() {
        Timber.d("deleteAllExams: ");
        return mDatabase.delete("exam", "1", null);
    }


    /**
     * Delete all test data from database
     */
    public int deleteAllTestData() {
        Timber.d("deleteAllTestData: ");
        return mDatabase.delete("test", "1", null);
    }

    /**
     * Delete the test with the given hash
     */
    public int deleteTestDataByTestHash(String testHash) {
        Timber.d("deleteTestDataByTestHash: ");
        String selection = "test_hash = ? ";
        return mDatabase.delete("test", selection, new String[]{testHash});
    }

    /**
     * Delete all questions from database
     */
    public void deleteAllQuestions() {
        Timber.d("deleteAllQuestions ");
        mDatabase.delete("question", "1", null);
    }

    /**
     * Delete all questions of a test
     */
    public void deleteAllQuestionsByTest(String testId) {
        Timber.d("deleteAllQuestionsByTest: %s", testId);
        String selection = "ques_test_id = ? ";
        mDatabase.delete("question", selection, new String[]{testId});
    }

    /**
     * Delete all rows of the data tables
     */
    public void clearDatabase() {
        Timber.d("clearDatabase");
        // A null where clause removes all rows of each table, and the counts are not used. The ad
        // table is not in this list, so ads survive, and only deleteAllAds clears them.
        mDatabase.delete("app_reading", null, null);
        mDatabase.delete("career_exchange", null, null);
        mDatabase.delete("career_institute", null, null);
        mDatabase.delete("community", null, null);
        mDatabase.delete("exam", null, null);
        mDatabase.delete("home_element", null, null);
        mDatabase.delete("menu_element", null, null);
        mDatabase.delete("post", null, null);
        mDatabase.delete("test", null, null);
        mDatabase.delete("question", null, null);
    }


    /**
     * Insert a new Question data into database
     *
     * @param question Question object to be inserted into the table
     */
    public void insertQuestion(Question question) {
        ContentValues values = new ContentValues();
        // user_ans and ques_status are stored as the object holds them. The section counters treat
        // an empty or "0" user_ans as unattempted.
        values.put("ques_id", question.getQuesId());
        values.put("ques_test_id", question.getTestId());
        values.put("ques_desc", question.getQuesDescription());
        values.put("ques_explanation", question.getQuesExplanation());
        values.put("section_id", question.getSectionId());
        values.put("section_name", question.getSectionName());
        values.put("option1", question.getOption1());
        values.put("option2", question.getOption2());
        values.put("option3", question.getOption3());
        values.put("option4", question.getOption4());
        values.put("option5", question.getOption5());
        values.put("correct_ans", question.getCorrectOption());
        values.put("user_ans", question.getUserResponse());
        values.put("ques_status", question.getQuesStatus());
        values.put("ques_time", question.getQuesTime());
        values.put("ans_key", question.getCorrectAnsKey());
        values.put("option1_key", question.getOption1Key());
        values.put("option2_key", question.getOption2Key());
        values.put("option3_key", question.getOption3Key());
        values.put("option4_key", question.getOption4Key());
        values.put("option5_key", question.getOption5Key());

        mDatabase.insert("question", null, values);
    }

    /**
     * Get count of home elements
     */
    public long getHomeElementCount() {
        Timber.d("getHomeElementCount: ");
        // Counts every row, whatever its status, unlike getHomeElements.
        return DatabaseUtils.queryNumEntries(mDatabase, "home_element");
    }


    /**
     * Check whether a home element is enabled
     *
     * @return true if the element exists with status 1
     */
    public boolean getHomeElementStatus(String elementId) {
        Timber.d("getHomeElementStatus: %s", elementId);
        boolean status = false;
        // Returns false both when the element is missing and when its status is not 1. Because
        // status 1 is already in the where clause, any row found reads as 1.
        String selection = "element_id= ? and status= 1";
        Cursor cursor = mDatabase.query("home_element",
                new String[]{"status"}, selection, new String[]{elementId}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            status = cursor.getInt(0) == 1;
        }

        return status;
    }


    /**
     * Get the title of a home element
     *
     * @return title, or empty string if not found
     */
    public String getHomeElementName(String elementId) {
        Timber.d("getHomeElementName: ");
        // Starts as the empty string, so a missing element yields "". A stored NULL title1 still
        // comes back as null.
        String elementName = "";
        String selection = "element_id = ?";
        Cursor cursor = mDatabase.query("home_element", new String[]{"title1"},
                selection, new String[]{elementId}, null, null, null);
        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {
            elementName = cursor.getString(0);
        } else {
            Timber.w("getHomeElementName: cursor null ");
        }

        return elementName;
    }


    /**
     * Check whether a menu element is enabled
     *
     * @return true if the menu exists with status 1
     */
    public boolean getMenuStatus(String menuId) {
        Timber.d("getMenuStatus: %s", menuId);
        boolean status = false;
        // Same check as getHomeElementStatus, applied to menu_element.
        String selection = "menu_id= ? and status= 1";
        Cursor cursor = mDatabase.query("menu_element",
                new String[]{"status"}, selection, new String[]{menuId}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            status = cursor.getInt(0) == 1;
        }

        return status;
    }


    /**
     * Check whether an exam is enabled
     *
     * @return true if the exam status is 1
     */
    public boolean getExamStatus(String examId) {
        Timber.d("getExamStatus: " + examId);
        boolean status = false;
        // Here status is not part of the where clause, so the value read decides: any status other
        // than 1, or a missing exam, gives false.
        String selection = "exam_id= ?";
        Cursor cursor = mDatabase.query("exam",
                new String[]{"status"}, selection, new String[]{examId}, null, null, null);
        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {
            int statusInt = cursor.getInt(0);
            if (statusInt == 1) {
                status = true;
            }
            cursor.close();

        } else {
            Timber.d("getExamStatus: cursor null ");
            cursor.close();
        }


        return status;
    }


    /**
     * Check whether a test with the given hash exists
     */
    public boolean isTestAvailable(String testId) {
        Timber.d("isTestAvailable: ");
        String selection = "test_hash = ?";
        // Counts rather than fetching rows. Any count above zero, duplicates included, means the
        // test is present.
        long count = DatabaseUtils.queryNumEntries(mDatabase, "test", selection, new String[]{testId});
        return count > 0;
    }


    /**
     * Check whether a community is checked
     */
    public boolean isCommunityChecked(String communityId) {
        Timber.d("isCommunityChecked: %s", communityId);
        String selection = "community_id = ? and status = 1 ";
        // Checked means status 1, the value that updateCommunityStatus writes for true.
        long count = DatabaseUtils.queryNumEntries(mDatabase, "community", selection, new String[]{communityId});
        return count > 0;
    }


    /**
     * Check whether a post with the given id exists
     */
    public boolean isPostAvailable(String postId) {
        Timber.d("isPostAvailable: %s", postId);
        String selection = "post_id = ? ";
        long count = DatabaseUtils.queryNumEntries(mDatabase, "post", selection, new String[]{postId});
        return count > 0;
    }


    /**
     * Check whether any question of a test exists
     */
    public boolean isTestQuestionAvailable(String testId) {
        String selection = "ques_test_id = ?";
        long count = DatabaseUtils.queryNumEntries(mDatabase, "question", selection, new String[]{testId});
        return count > 0;
    }


    /**
     * Counts every test of the exam, tagged or not.
     */
    public long getTestCountByExam(String examId) {
        Timber.d("getTestCountByExam: ");
        String selection = "exam_id = ?";
        return DatabaseUtils.queryNumEntries(mDatabase, "test", selection, new String[]{examId});
    }

    /**
     * A NULL tag never equals a bound value, so untagged tests are not counted here.
     * getTestListByIdAndTag reaches those tests with IS NULL instead.
     */
    public long getTestCountByExam(String examId, String testTag) {
        Timber.d("getTestCountByExam: ");
        String selection = "exam_id = ?  and tag = ? ";
        return DatabaseUtils.queryNumEntries(mDatabase, "test", selection, new String[]{examId, testTag});
    }

    public long getTestCount() {
        Timber.d("getTestCount: ");
        return DatabaseUtils.queryNumEntries(mDatabase, "test");
    }

    public long getAttemptedTestCount() {
        Timber.d("getAttemptedTestCount: ");
        // The flag counted here is the one that updateTestAttemptedStatus sets to 1.
        String selection = "is_attempted = 1 ";
        return DatabaseUtils.queryNumEntries(mDatabase, "test", selection, null);
    }


    public long getAttemptedTestCountByExam(String examId, String testTag) {
        Timber.d("getAttemptedTestCountByExam: ");
        String selection = "exam_id= ? and tag = ? and is_attempted = 1 ";
        return DatabaseUtils.queryNumEntries(mDatabase, "test", selection, new String[]{examId, testTag});
    }

    public long getAttemptedTestCountByExam(String examId) {
        Timber.d("getAttemptedTestCountByExam: ");
        String selection = "exam_id= ? and is_attempted = 1 ";
        return DatabaseUtils.queryNumEntries(mDatabase, "test", selection, new String[]{examId});
    }


    public long getGalleryPostCount() {
        Timber.d("getGalleryPostCount: ");
        // Uses the same app_id value as getGalleryPosts, written into the clause instead of bound,
        // so it counts the rows that method lists.
        String selection = "app_id = 1115";
        return DatabaseUtils.queryNumEntries(mDatabase, "post", selection, null);
    }


    public long getCareerCommentsCount() {
        Timber.d("getCareerCommentsCount: ");
        return DatabaseUtils.queryNumEntries(mDatabase, "career_exchange", null, null);
    }


    public long getCareerCommentsCount(String commentTag) {
        Timber.d("getCareerCommentsCount: %s", commentTag);
        String whereClause = "comment_tag= ?";
        return DatabaseUtils.queryNumEntries(mDatabase, "career_exchange", whereClause, new String[]{commentTag});
    }

    public long getAppReadingCount() {
        Timber.d("getAppReadingCount: ");
        return DatabaseUtils.queryNumEntries(mDatabase, "app_reading", null, null);
    }

    public long getContentCountByCategory(String category) {
        Timber.d("getContentCountByCategory: ");
        String selection = "category=?";

        return DatabaseUtils.queryNumEntries(mDatabase, "app_reading", selection, new String[]{category});
    }

    public long getContentCountByHash(String postHash) {
        Timber.d("getContentCountByHash: ");
        String selection = "post_hash =?";

        // Counts matches across every subcategory, since only the hash is compared.
        return DatabaseUtils.queryNumEntries(mDatabase, "app_reading", selection, new String[]{postHash});
    }


    public long getContentCountByExamId(String examId) {
        Timber.d("getContentCountByExamId: %s", examId);
        // Counts the rows that getContentListByExamId returns, matching the exam id against
        // subcategory.
        String selection = "subcategory=?";

        return DatabaseUtils.queryNumEntries(mDatabase, "app_reading", selection, new String[]{examId});
    }


    public long getContentCountByExamIdAndType(String examId, String type) {
        Timber.d("getContentCountByExamIdAndType: %s, %s", examId, type);
        // Counts the rows that getContentListForExam returns.
        String selection = "subcategory = ? and type = ? ";

        return DatabaseUtils.queryNumEntries(mDatabase, "app_reading", selection, new String[]{examId, type});
    }

    /**
     * Get the name of an exam
     *
     * @return exam name, or empty string if not found
     */
    public String getExamName(String examId) {
        Timber.d("getExamName: %s", examId);
        String selection = "exam_id= ?";
        // Returns exam_name from the first matching row, or "" when the exam is missing.
        Cursor cursor = mDatabase.query("exam",
                new String[]{"exam_name"}, selection, new String[]{examId}, null, null, null);
        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {
            return cursor.getString(0);
        } else {
            return "";
        }
    }

    /**
     * Total for a section, with no condition on the answer. Example, with correct_ans non-empty
     * and not "0": four questions answered right, wrong, "" and "0" give total 4, correct 1,
     * incorrect 1 and unattempted 2.
     */
    public long getTotalQuestionForSection(String testId, String sectionId) {
        Timber.d("getTotalQuestionForSection: ");
        String selection = "ques_test_id = ? and section_id = ?";
        return DatabaseUtils.queryNumEntries(mDatabase, "question", selection, new String[]{testId, sectionId});
    }

    public long getTotalCorrectQuestionForSection(String testId, String sectionId) {
        Timber.d("getTotalCorrectQuestionForSection: ");
        // An unanswered question stored as NULL matches none of these four section counts. An
        // empty string or "0" (seen, not answered) matches only the unattempted count.
        String selection = "ques_test_id = ? and section_id = ? and correct_ans == user_ans";

        return DatabaseUtils.queryNumEntries(mDatabase, "question", selection, new String[]{testId, sectionId});
    }

    public long getTotalInCorrectQuestionForSection(String testId, String sectionId) {
        Timber.d("getTotalInCorrectQuestionForSection: ");
        // Answered wrongly means an answer other than empty or "0" that differs from correct_ans.
        String selection = "ques_test_id = ? and section_id = ? and correct_ans != user_ans and user_ans !='' and user_ans != '0'";

        return DatabaseUtils.queryNumEntries(mDatabase, "question", selection, new String[]{testId, sectionId});
    }


    public long getTotalUnAttemptedQuestionForSection(String testId, String sectionId) {
        Timber.d("getTotalUnAttemptedQuestionForSection: ");
        // The parentheses keep the or inside the test and section filter. Without them, a blank
        // answer in any test or section would match.
        String selection = "ques_test_id = ? and section_id = ? and (user_ans == '' or user_ans == '0')";

        return DatabaseUtils.queryNumEntries(mDatabase, "question", selection, new String[]{testId, sectionId});
    }

    /**
     * Update user response of a question
     *
     * @param questionId question id of user response
     * @param userAns    user option response
     */
    public void updateUserResponse(String questionId, String userAns) {
        Timber.d("updateUserResponse");
        ContentValues values = new ContentValues();
        values.put("user_ans", userAns);

        String selection = "ques_id = ? ";

        // Matches on ques_id alone, so if the same question id is stored under more than one test,
        // every copy is updated. isQuestionAvailable, by contrast, checks the pair.
        mDatabase.update("question", values, selection, new String[]{questionId});
    }

    /**
     * Update user response and time of a question
     *
     * @param questionId question id of user response
     * @param userAns    user option response
     * @param quesTime   time spent on the question
     */
    public void updateUserResponseAndTime(String questionId, String userAns, String quesTime) {
        Timber.d("updateUserResponseAndTime");
        ContentValues values = new ContentValues();
        values.put("user_ans", userAns);
        values.put("ques_time", quesTime);

        String selection = "ques_id = ? ";

        // Writes the answer and the time spent in one update on every row with this ques_id.
        mDatabase.update("question", values, selection, new String[]{questionId});
    }


    /**
     * Update user response and status of a question
     *
     * @param questionId question id of user response
     * @param userAns    user option response
     * @param quesStatus question status
     */
    public void updateUserResponseWithStatus(String questionId, String userAns, String quesStatus) {
        Timber.d("updateUserResponseWithStatus");
        ContentValues values = new ContentValues();
        values.put("user_ans", userAns);
        values.put("ques_status", quesStatus);

        String selection = "ques_id = ? ";

        // Same ques_id-only match as updateUserResponse, also writing ques_status.
        mDatabase.update("question", values, selection, new String[]{questionId});
    }

    /**
     * Update time spent on a question
     *
     * @param questionId question id of user response
     * @param userTime   user time response
     */
    public void updateQuesTime(String questionId, String userTime) {
        Timber.d("updateQuesTime");
        ContentValues values = new ContentValues();
        values.put("ques_time", userTime);

        String selection = "ques_id = ? ";

        mDatabase.update("question", values, selection, new String[]{questionId});
    }


    /**
     * Mark a test as attempted
     *
     * @param testHash test hash
     */
    public void updateTestAttemptedStatus(String testHash) {
        Timber.d("updateTestAttemptedStatus: ");
        ContentValues values = new ContentValues();
        // Only the flag changes, and marks and percentage keep their stored values.
        // getAttemptedTestCount and the per-exam attempted counts read this flag.
        values.put("is_attempted", 1);

        String selection = "test_hash=?";
        String[] selectionArgs = {testHash};

        mDatabase.update("test", values, selection, selectionArgs);
    }

    /**
     * Mark a test as attempted and store its result
     *
     * @param testHash test hash
     */
    public void updateTestAttemptedStatus(String testHash, double markObtained, String percentage) {
        Timber.d("updateTestAttemptedStatus: ");
        ContentValues values = new ContentValues();
        values.put("is_attempted", 1);
        values.put("mark_obtain", markObtained);
        // The mark is stored as a double and the percentage as the given text. The test readers
        // take both back with getDouble.
        values.put("percentage", percentage);

        String selection = "test_hash=?";
        String[] selectionArgs = {testHash};

        mDatabase.update("test", values, selection, selectionArgs);
    }


    /**
     * Update the last open date of an exam
     *
     * @param examId    exam id to be updated
     * @param openDate date of opening exam
     */
    public void updateLastOpenDate(String examId, String openDate) {
        Timber.d("updateLastOpenDate: ");
        ContentValues values = new ContentValues();
        // This date drives the lastOpenedDate order in getExams through datetime(), so openDate
        // must be in a form datetime() parses, or the exam sorts as never opened.
        values.put("last_open_date", openDate);

        String selection = "exam_id=?";
        String[] selectionArgs = {examId};

        mDatabase.update("exam", values, selection, selectionArgs);
    }


    /**
     * Update upvote count of a post and mark it as upvoted
     *
     * @param postId      post id to be updated
     * @param upvoteCount new upvote count
     */
    public void updateUpvoteCount(String postId, long upvoteCount) {
        Timber.d("updateUpvoteCount: %s", postId);
        ContentValues values = new ContentValues();
        values.put("upvote_count", upvoteCount);
        // Sets the upvoted flag in the same update as the new count.
        values.put("upvote_flag", 1L);

        String selection = "post_id= ?";
        String[] selectionArgs = {postId};

        mDatabase.update("post", values, selection, selectionArgs);
    }


    /**
     * Set id and tag of the pending career comment (id -1)
     *
     * @param commentId comment id to be set
     * @param commentTag tag of comment to be set
     */
    public void updateCareerCommentId(String commentId, String commentTag) {
        Timber.d("updateCareerCommentId:  %s, %s", commentId, commentTag);
        ContentValues values = new ContentValues();
        // Every row still holding the id -1 receives this id and tag, so two pending rows would
        // both end up with the same comment_id. Unlike insertCareerComment, the id is stored as
        // given, not parsed.
        values.put("comment_id", commentId);
        values.put("comment_tag", commentTag);

        String selection = "comment_id= -1";

        mDatabase.update("career_exchange", values, selection, null);
    }

    /**
     * Update comment count of a post
     *
     * @param postId       post id to be updated
     * @param commentCount new comment count
     */
    public void updateCommentCountForPost(String postId, long commentCount) {
        Timber.d("updateCommentCountForPost:  %s, %d ", postId, commentCount);
        ContentValues values = new ContentValues();
        values.put("comment_count", commentCount);

        String selection = "post_id= ?";
        String[] selectionArgs = {postId};

        mDatabase.update("post", values, selection, selectionArgs);
    }


    /**
     * Store the user's attempt of a question type post
     *
     * @param postId   post id to be updated
     * @param quesData user's response
     */
    public void updateQuestionTypePost(String postId, String quesData, int isCorrect) {
        Timber.d("updateQuestionTypePost: ");
        ContentValues values = new ContentValues();
        values.put("question_attempt_message", quesData);
        values.put("is_question_correct", isCorrect);
        // The attempt flag is set to 1 whatever isCorrect is, so an attempted question stays
        // marked even when answered wrongly.
        values.put("question_attempt_flag", 1);

        String selection = "post_id= ?";
        String[] selectionArgs = {postId};

        mDatabase.update("post", values, selection, selectionArgs);
    }

    /**
     * Update status of a post
     *
     * @param postId post id to be updated
     * @param status post status
     */
    public void updatePostStatus(String postId, String status) {
        Timber.d("updatePostStatus:  %s, %s", postId, status);
        ContentValues values = new ContentValues();
        values.put("status", status);

        String selection = "post_id= ?";
        String[] selectionArgs = {postId};

        mDatabase.update("post", values, selection, selectionArgs);
    }

    /**
     * Update an exam by its id
     *
     * @param exam exam data to be stored
     */
    public void updateExam(Exam exam) {
        Timber.d("updateExam : " + exam.getExamName());
        ContentValues values = new ContentValues();
        // exam_id is rewritten with the same value used in the where clause, so the row keeps its
        // id. An exam not yet stored is not created, because update only changes existing rows.
        values.put("exam_id", exam.getExamId());
        values.put("exam_name", exam.getExamName());
        values.put("sequence_no", exam.getSequenceNo());
        values.put("status", exam.getStatus());
        values.put("tag", exam.getTag());
        values.put("title1", exam.getExamTitle1());
        values.put("title2", exam.getExamTitle2());

        String selection = "exam_id = ?";
        String[] selectionArgs = {String.valueOf(exam.getExamId())};

        mDatabase.update("exam", values, selection, selectionArgs);
    }

    /**
     * Set the status of all exams to 1
     */
    public void updateExamStatusToEnabled() {
        Timber.d("updateExamStatusEnabled: ");
        ContentValues values = new ContentValues();
        // No where clause, so every exam row of every tag becomes enabled.
        values.put("status", 1);

        mDatabase.update("exam", values, null, null);
    }

    /**
     * Change the status of exam data to 0
     *
     * @param examId exam id to be updated
     */
    public void updateExamStatusToDisabled(String examId) {
        Timber.d("updateExamStatusToDisabled: " + examId);
        ContentValues values = new ContentValues();
        values.put("status", 0);

        String selection = "exam_id=?";
        String[] selectionArgs = {examId};

        mDatabase.update("exam", values, selection, selectionArgs);
    }

    /**
     * Mark all posts as read
     */
    public void updatePostReadColumn() {
        Timber.d("updatePostReadColumn: ");
        ContentValues values = new ContentValues();
        // No where clause, so every post becomes read. getNewPostCount then returns 0.
        values.put("is_read", 1);
        mDatabase.update("post", values, null, null);
    }

    /**
     * Update checked status of a community
     *
     * @param communityId community id to be updated
     */
    public void updateCommunityStatus(String communityId, boolean status) {
        Timber.d("updateCommunityStatus:  %s, %b", communityId, status);
        ContentValues values = new ContentValues();
        // Stores 1 for true and 0 for false, the two values that getCheckedCommunityIds and
        // getUncheckedCommunityIds split on.
        if (status) {
            values.put("status", 1);
        } else {
            values.put("status", 0);
        }

        String selection = "community_id=?";
        String[] selectionArgs = {communityId};

        mDatabase.update("community", values, selection, selectionArgs);
    }

    /**
     * Update bookmark flag of an app reading entry
     *
     * @param postHash hash of the entry to update
     */
    public void updateBookmark(String postHash, int bookmark) {
        Timber.d("updateBookmark: ");
        ContentValues values = new ContentValues();
        values.put("bookmark", bookmark);

        String selection = "post_hash = ? ";

        // Matches on post_hash alone, so every copy of the hash in any subcategory changes. A
        // value of 1 puts the entry into getBookmarkList.
        mDatabase.update("app_reading", values, selection, new String[]{postHash});
    }


    /**
     * Builds a plain comma list of checked community ids; for example, rows 3, 7 and 12 give
     * "3,7,12", and no rows give "". Ids are read with getInt, so the list holds only integers.
     * This is the form that splitList accepts in getPostsByCommunities.
     */
    public String getCheckedCommunityIds() {
        Timber.d("getCheckedCommunityIds: ");
        String selection = "status = 1";
        Cursor cursor = mDatabase.query("community", new String[]{"community_id"},
                selection, null, null, null, null);
        cursor.moveToFirst();
        String checkedCommunityIds = "";

        while (!cursor.isAfterLast()) {
            checkedCommunityIds += cursor.getInt(0) + ",";
            cursor.moveToNext();
        }

        cursor.close();

        if (!checkedCommunityIds.isEmpty()) {
            // Drops the comma added after the last id. The step is skipped on an empty string, so
            // substring is never called with a negative end.
            checkedCommunityIds = checkedCommunityIds.substring(0, checkedCommunityIds.length() - 1);
        }

        return checkedCommunityIds;
    }

    /**
     * Same construction over rows with status 0. A community whose status is neither 0 nor 1
     * appears in neither list.
     */
    public String getUncheckedCommunityIds() {
        Timber.d("getUncheckedCommunityIds: ");
        String selection = "status = 0";
        Cursor cursor = mDatabase.query("community", new String[]{"community_id"},
                selection, null, null, null, null);
        cursor.moveToFirst();
        String uncheckedCommunityIds = "";

        while (!cursor.isAfterLast()) {
            uncheckedCommunityIds += cursor.getInt(0) + ",";
            cursor.moveToNext();
        }

        cursor.close();

        if (!uncheckedCommunityIds.isEmpty()) {
            uncheckedCommunityIds = uncheckedCommunityIds.substring(0, uncheckedCommunityIds.length() - 1);
        }

        return uncheckedCommunityIds;
    }


    public boolean isAdAvailable() {
        // True once any ad row exists. getRandomAd returns null exactly when this is false.
        return DatabaseUtils.queryNumEntries(mDatabase, "ad") > 0;
    }


    public Ad getRandomAd() {
        Timber.d("getRandomAd");
        // The orderBy text is placed after ORDER BY, so "RANDOM() limit 1" both shuffles the rows
        // and keeps just one, and each call can pick a different ad.
        Cursor cursor = mDatabase.query("ad", null,
                null, null, null, null, "RANDOM() limit 1");

        Ad ad = null;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            ad = new Ad();
            // Columns 0 to 4 follow the put order in insertAd: title, detail, url, image, video.
            ad.setAdTitle(cursor.getString(0));
            ad.setAdDetail(cursor.getString(1));
            ad.setAdUrl(cursor.getString(2));
            ad.setAdImage(cursor.getString(3));
            ad.setAdVideo(cursor.getString(4));

            cursor.close();
        } else {
            return ad;
        }

        return ad;
    }

    public void insertAd(Ad ad) {
        Timber.d("insertAd :");
        ContentValues values = new ContentValues();

        values.put("ad_title", ad.getAdTitle());
        values.put("ad_detail", ad.getAdDetail());
        values.put("ad_url", ad.getAdUrl());
        values.put("ad_image", ad.getAdImage());
        values.put("ad_video", ad.getAdVideo());

        mDatabase.insert("ad", null, values);

        Timber.d("insertAd: " + ad.toString());
    }

    /**
     * Delete all ads from database
     */
    public void deleteAllAds() {
        Timber.d("deleteAllAds ");
        // Ads are removed only here, because clearDatabase does not touch the ad table.
        mDatabase.delete("ad", "1", null);
    }

    /**
     * Turns a comma list into values for ? marks, so the values are bound rather than placed in
     * SQL text. Each part is trimmed and, if wrapped in single quotes, unwrapped with doubled
     * quotes collapsed: "'a', 'b''c', 7" gives {"a", "b'c", "7"}. Null or blank input gives an
     * empty array. String.split drops trailing empty parts, so "1,2," gives {"1", "2"}, while
     * "1,,2" keeps an empty middle value.
     */
    private static String[] splitList(String list) {
        if (list == null || list.trim().isEmpty()) {
            return new String[0];
        }
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            // The length check leaves a lone "'" as it is, while "''" becomes the empty string.
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1).replace("''", "'");
            }
            parts[i] = part;
        }
        return parts;
    }

    /**
     * Produces count question marks joined by commas: 3 gives "?,?,?", 1 gives "?" and 0 gives "".
     * The marks therefore always match the number of values from splitList.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    public boolean isQuestionAvailable(String testId, String quesId) {
        Timber.d("isQuestionAvailable: ");
        String selection = "ques_test_id = ? and ques_id = ?";
        // Checks the pair of test id and question id, unlike the update methods, which match
        // ques_id alone.
        long count = DatabaseUtils.queryNumEntries(mDatabase, "question", selection, new String[]{testId, quesId});
        return count > 0;
    }


    /**
     * Delete the app reading entry with the given hash
     *
     * @param postHash hash of the entry
     */
    public int deleteAppReadingDataById(String postHash) {
        Timber.d("deleteAppReadingDataById: ");
        String selection = "post_hash = ?";
        // Removes the hash under every subcategory, unlike deleteExamAppReadingData, which also
        // requires the exam's subcategory.
        return mDatabase.delete("app_reading", selection, new String[]{postHash});
    }

}
