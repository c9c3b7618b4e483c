/*
 * Defines the schema of the app's local SQLite cache as a list of CREATE TABLE statements and
 * hands them to Android's SQLiteOpenHelper. The helper runs onCreate only when the database file
 * does not exist yet, and it compares DATABASE_VERSION with the version stored in the file to
 * decide whether to call onUpgrade. The schema declares no primary keys, unique constraints or
 * foreign keys, so it does not itself reject a row that repeats an id.
 */
package com.nortazo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's local cache. Columns stand in the order DatabaseManager reads them by index.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper opens the file under this name in the app's databases directory. A
     * different name means a different file, which starts empty and goes through onCreate again.
     */
    private static final String DATABASE_NAME = "nortazo.db";
    /**
     * This value is stored in the file. onCreate runs once per file, so a column added to TABLES
     * reaches only files created afterwards. An existing file sees a change only when this number
     * is raised, because that is what makes the helper call onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each statement is run in array order. No table refers to another, so the order of the
     * statements does not matter. The order of columns inside a statement does matter. SQLite
     * stores marks and percentage as real, and flags, counts and sequence numbers as integer.
     */
    private static final String[] TABLES = {
            "create table exam (exam_id integer, exam_name text, sequence_no integer, status integer, tag text,"
                    + " title1 text, title2 text, last_open_date text)",
            "create table home_element (element_id integer, status integer, title1 text, title2 text, sequence_no integer)",
            "create table menu_element (menu_id integer, title1 text, title2 text, category text, status integer, sequence_no integer)",
            "create table community (community_id text, tag text, about text, post_count integer, follower_count integer,"
                    + " status integer, hashtag text)",
            "create table test (test_hash text, exam_id integer, test_name text, total_question text, total_time text,"
                    + " test_description text, test_add_date text, test_status integer, is_attempted integer, sequence_no integer,"
                    + " is_notify integer, test_positive_mark real, test_negative_mark real, mark_obtain real, percentage real, tag text)",
            "create table app_reading (post_hash text, title text, add_date text, url text, category text, subcategory text,"
                    + " type text, sequence_no integer, is_notify integer, content text, bookmark integer)",
            "create table question (ques_id text, ques_test_id text, ques_desc text, ques_explanation text, section_id text,"
                    + " section_name text, option1 text, option2 text, option3 text, option4 text, option5 text, correct_ans text,"
                    + " user_ans text, ques_status text, ques_time text, ans_key text, option1_key text, option2_key text,"
                    + " option3_key text, option4_key text, option5_key text)",
            "create table career_exchange (comment_id integer, comment text, post_user_id text, user_id text, first_name text,"
                    + " last_name text, user_type text, user_image_url text, comment_date text, server_date text, comment_type text,"
                    + " comment_key text, comment_tag text)",
            "create table post (post_id integer, post_community_id text, post_title text, post_description text, user_id text,"
                    + " fname text, lname text, user_org text, user_job_title text, city text, user_image text, post_type text,"
                    + " post_date text, post_image text, video_url text, comment_count integer, view_count integer,"
                    + " upvote_count integer, spam_count integer, upvote_flag integer, tag text, status text, question_reward text,"
                    + " correct_response text, is_user_post integer, is_notify integer, question_attempt_message text,"
                    + " is_question_correct integer, question_attempt_flag integer, app_id text, reserve1 text,"
                    + " community_hashtag text, is_read integer)",
            "create table career_institute (inst_id text, inst_name text, title1 text, title2 text, count1 text, count2 text,"
                    + " count3 text, city text, state text, country text, tab1_name text, tab1_text text, tab2_name text,"
                    + " tab2_text text, tab3_name text, tab3_text text, tab4_name text, tab4_text text, tab5_name text,"
                    + " tab5_text text, logo text)",
            "create table ad (ad_title text, ad_detail text, ad_url text, ad_image text, ad_video text)"
    };

    /**
     * Only configures the helper; the file is not opened or created until a readable or writable
     * database is first requested from it. The null factory selects the default cursor.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper wraps this call in a transaction, so if any one statement fails, every
     * table created before it is rolled back and creation is tried again on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL(table);
        }
    }

    /**
     * Called when the file's stored version is lower than DATABASE_VERSION; as written it keeps
     * the existing tables and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
