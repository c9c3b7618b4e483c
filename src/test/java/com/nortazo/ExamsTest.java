/*
 * Robolectric tests that drive the exam screens from the home grid through the exam container,
 * test start, answering, results, purchase, quiz, GK and scholarship pages. Before each test,
 * setup signs in against the test server, allows access and fills the database with exams and home
 * elements. Tests that need synced tests and readings call syncTestsAndReadings first. Small
 * helpers find a fragment's list, lay it out, and tap the row whose text matches exactly. The
 * DatabaseManager singleton is opened and closed around each direct call, and the server's lists
 * can be changed mid-test to alter what the app later fetches.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.AppReading;
import com.nortazo.model.Exam;
import com.nortazo.model.HomeElement;
import com.nortazo.model.Post;
import com.nortazo.model.RestApi;
import com.nortazo.model.TestRepo;
import com.nortazo.test.QuestionFragment;
import com.nortazo.test.ResultActivity;
import com.nortazo.test.StartTestActivity;
import com.nortazo.test.TestActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ExamsTest extends AppTest {

    /**
     * Only used to turn the hand-built JsonObject posts into Post models before they are inserted.
     */
    private static final Gson GSON = new Gson();

    /**
     * Runs before every test. allow_access is "1" here, so only
     * newTestNeedsACompleteProfileAndAfterTheFreeTestAccess, which sets it to "0", hits the access
     * check.
     */
    @Before
    public void syncedUser() throws Exception {
        startServer();
        signIn();
        prefs().edit().putString("allow_access", "1").apply();
        seed("exams", Exam[].class, DatabaseManager::insertExam);
        seed("homeElements", HomeElement[].class, DatabaseManager::insertHomeElementData);
    }

    /** The server's tests and readings in the database, as the test and reading syncs leave them. */
    private void syncTestsAndReadings() {
        seed("tests", TestRepo.TestData[].class, DatabaseManager::insertTestData);
        seed("readings", AppReading[].class, DatabaseManager::insertAppReadingData);
        // Keeps the highest syncId among the server's tests; for example, syncIds 3, 7 and 5 leave
        // 7. It is stored with a far-ahead sync date beside the seeded rows. examHasAMockTestTab
        // skips this step and instead waits for the background sync to store the tests.
        long maxTestSyncId = 0;
        for (JsonElement e : server.list("tests")) {
            maxTestSyncId = Math.max(maxTestSyncId, e.getAsJsonObject().get("syncId").getAsLong());
        }
        prefs().edit().putLong("max_test_sync_id", maxTestSyncId)
                .putString("test_sync_date", "2099-01-01 00:00:00").apply();
    }

    /**
     * Lays the list out first so that a view holder exists for every adapter position.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and
     * reading itemView from it would then throw. Rows come back in adapter order.
     */
    private static List<View> rows(RecyclerView list) {
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /**
     * Depth-first search over the view tree for a TextView whose whole text equals the given text.
     * A substring does not match, and the first hit ends the search.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the row of a list that shows the text (its card, or the row itself). */
    private static void tap(RecyclerView list, String text) {
        // Only the first matching row is clicked. If no row matches, an AssertionError is thrown
        // instead of the tap being silently skipped.
        for (View row : rows(list)) {
            if (shows(row, text)) {
                // Rows with a cv_list_item card that has a click listener are clicked through the
                // card; other rows are clicked directly.
                View card = row.findViewById(R.id.cv_list_item);
                (card != null && card.hasOnClickListeners() ? card : row).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the recycler_view of the first fragment of the given type. That fragment must
     * already have a view, or getView() returns null and the lookup throws.
     */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The exam screen as ExamActivity opens it. */
    private ExamContainer exam(String examId, String tag) {
        // type, subcategory and src are sent as empty strings. tag is added only when it is
        // non-null, so a null tag means no extra at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamContainer.class)
                .putExtra("exam_id", examId).putExtra("type", "").putExtra("subcategory", "").putExtra("src", "");
        if (tag != null) {
            intent.putExtra("tag", tag);
        }
        return Robolectric.buildActivity(ExamContainer.class, intent).setup().get();
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Clicks start, waits until the TestActivity finishes, and then takes the StartTestActivity it
     * launched.
     */
    private StartTestActivity start(TestActivity test) throws InterruptedException {
        test.findViewById(R.id.btn_start_test).performClick();
        waitFor(test::isFinishing);
        return next(test, StartTestActivity.class);
    }

    /**
     * question is the 0-based "position" argument of a QuestionFragment, and option is 1-based.
     * For example, option 3 picks index 2, which is rb3. If no fragment has that position, nothing
     * is clicked.
     */
    private static void answer(StartTestActivity test, int question, int option) {
        for (Fragment fragment : test.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuestionFragment && fragment.getArguments().getInt("position") == question) {
                fragment.getView().findViewById(new int[]{R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4}[option - 1]).performClick();
            }
        }
    }

    @Test
    public void examOpensSyncUntilTestsAndReadingsAreThenItsScreenOrTheTagsOfOurTest() throws Exception {
        HomeActivity home = home();
        rows(home.findViewById(R.id.recycler_view)).get(0).performClick();
        ExamActivity exams = next(home, ExamActivity.class);
        RecyclerView grid = exams.findViewById(R.id.recycler_view);
        tap(grid, "Class 10");
        assertEquals(TargetSyncActivity.class.getName(), shadowOf(exams).getNextStartedActivity().getComponent().getClassName());

        syncTestsAndReadings();
        tap(grid, "Class 10");
        Intent exam = shadowOf(exams).getNextStartedActivity();
        assertEquals(ExamContainer.class.getName(), exam.getComponent().getClassName());
        assertEquals("30", exam.getStringExtra("exam_id"));
        tap(grid, "Our Test");
        ExamSubTabActivity tags = next(exams, ExamSubTabActivity.class);
        tap(tags.findViewById(R.id.recycler_view), "English");
        ExamContainer ourTest = next(tags, ExamContainer.class);
        assertEquals("English", ourTest.getIntent().getStringExtra("tag"));
        assertEquals(1, rows(list(ourTest, TestListFragment.class)).size());
    }

    @Test
    public void examHasAMockTestTabAndATabPerReadingTypeAndSyncsTestsWhenDue() throws Exception {
        seed("readings", AppReading[].class, DatabaseManager::insertAppReadingData);
        ExamContainer exam = exam("30", null);
        assertEquals("CBSE 10th", text(exam, R.id.tvCenterText));
        androidx.viewpager.widget.PagerAdapter tabs = ((androidx.viewpager.widget.ViewPager) exam.findViewById(R.id.viewpager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.add(tabs.getPageTitle(i).toString());
        }
        assertEquals(List.of("Mock Tests", "articles", "faqs", "notifications", "Board Sample Papers"), titles);
        // no test sync yet: the background sync stores the server's tests
        waitFor(() -> {
            // The database is opened and closed on each poll, so the count reflects rows written
            // by the background sync since the previous poll.
            DatabaseManager.getInstance().openDatabase();
            long count = DatabaseManager.getInstance().getTestCountByExam("30");
            DatabaseManager.getInstance().closeDatabase();
            return count == 3;
        });
    }

    @Test
    public void takenTestIsScoredRightAndWrongAndShowsItsResult() throws Exception {
        syncTestsAndReadings();
        ExamContainer exam = exam("30", null);
        tap(list(exam, TestListFragment.class), "Science Mock Test 1");
        StartTestActivity test = start(next(exam, TestActivity.class));
        assertEquals("1/3", text(test, R.id.text_view_remaining_question));
        answer(test, 0, 3);
        test.findViewById(R.id.ibNext).performClick();
        answer(test, 1, 1);
        test.findViewById(R.id.ibNext).performClick();
        test.findViewById(R.id.btnSubmit).performClick();
        waitFor(test::isFinishing);

        ResultActivity result = next(test, ResultActivity.class);
        assertEquals("Correct: 1", text(result, R.id.right));
        assertEquals("Incorrect: 1", text(result, R.id.cross));
        assertEquals("Marks obtained: 3.00", text(result, R.id.marks));
        assertEquals(3, rows(result.findViewById(R.id.resultlist)).size());
        DatabaseManager.getInstance().openDatabase();
        TestRepo.TestData stored = DatabaseManager.getInstance().getTest("t30a");
        DatabaseManager.getInstance().closeDatabase();
        assertEquals(1, stored.getIsAttempted());
        assertEquals(25.0, stored.getPercentage(), 0);
    }

    @Test
    public void attemptedTestReopensItsResultFromTheList() throws Exception {
        syncTestsAndReadings();
        // The result is posted to the server through the app's own RestApi client. The answer
        // string has three '|'-separated entries, matching the three result rows asserted below.
        // The local row is marked attempted separately, so the list shows the test as taken.
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);
        api.submitTestResult("501", "5f1d3c0a9b7e4d21", "t30b", 4.0, 1.0, "104#3|105#2|106#2", "").execute();
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().updateTestAttemptedStatus("t30b", 12.0, "100.0");
        DatabaseManager.getInstance().closeDatabase();

        ExamContainer exam = exam("30", null);
        tap(list(exam, TestListFragment.class), "Maths Mock Test 1");
        // The result screen opens only after asynchronous work. peek waits without consuming the
        // started intent, which next then reads.
        waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null);
        ResultActivity result = next(exam, ResultActivity.class);
        assertEquals("Correct: 3", text(result, R.id.right));
        assertEquals("Marks obtained: 12.00", text(result, R.id.marks));
        assertEquals(3, rows(result.findViewById(R.id.resultlist)).size());
    }

    @Test
    public void refusedResultAfterLeavingTheListIsDropped() throws Exception {
        syncTestsAndReadings();
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().updateTestAttemptedStatus("t30b", 12.0, "100.0");
        DatabaseManager.getInstance().closeDatabase();
        // A controller is needed so the screen can be paused, stopped and destroyed right after
        // the tap. The screen built by exam() only supplies the intent.
        ActivityController<ExamContainer> exam = Robolectric.buildActivity(ExamContainer.class, exam("30", null).getIntent()).setup();
        tap(list(exam.get(), TestListFragment.class), "Maths Mock Test 1");
        exam.pause().stop().destroy();
        // Lets the main looper run about one second of queued work in 25 ms steps, so background
        // callbacks can post after the screen is gone. The only check afterwards is the toast
        // text.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("You have already taken this test", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedTestRunsOneTimer() throws Exception {
        syncTestsAndReadings();
        ExamContainer exam = exam("30", null);
        tap(list(exam, TestListFragment.class), "Science Mock Test 1");
        TestActivity test = next(exam, TestActivity.class);
        test.findViewById(R.id.btn_start_test).performClick();
        waitFor(test::isFinishing);
        // The StartTestActivity is rebuilt from the intent the TestActivity started and then
        // recreated. Eleven minutes of main-looper time then pass, and exactly one dialog must
        // appear; a second one would come from a second timer.
        Robolectric.buildActivity(StartTestActivity.class, shadowOf(test).getNextStartedActivity()).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void testNotBoughtOpensThePurchasePageUntilTheServerHasThePurchase() throws Exception {
        syncTestsAndReadings();
        ExamContainer exam = exam("30", null);
        tap(list(exam, TestListFragment.class), "Science Full Syllabus Test");
        TestActivity test = next(exam, TestActivity.class);
        test.findViewById(R.id.btn_start_test).performClick();
        waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
        BuyTestActivity buy = next(test, BuyTestActivity.class);
        assertEquals("TestActivity", buy.getIntent().getStringExtra("activity"));
        assertEquals(buy.getIntent().getStringExtra("url"), shadowOf((WebView) buy.findViewById(R.id.webView)).getLastLoadedUrl());
        buy.onBackPressed();
        assertTrue(buy.isFinishing());

        // Adds the purchase for user 501 and t30c to the server's list. Starting the same
        // TestActivity again then reaches the question screen.
        JsonObject purchase = new JsonObject();
        purchase.addProperty("userId", "501");
        purchase.addProperty("testHash", "t30c");
        server.list("purchases").add(purchase);
        assertEquals("1/3", text(start(test), R.id.text_view_remaining_question));
    }

    @Test
    public void quizAndGkOpenTheirExams() throws Exception {
        syncTestsAndReadings();
        HomeActivity home = home();
        // The test relies on the home tile order: tile 1 opens Quiz and tile 2 opens GkActivity.
        // "English" in GK opens exam 100057, and "Articles" opens the GK_ENG knowledge category.
        List<View> tiles = rows(home.findViewById(R.id.recycler_view));
        tiles.get(1).performClick();
        Quiz quiz = next(home, Quiz.class);
        assertEquals("Quiz", text(quiz, R.id.center_text2));
        tap(quiz.findViewById(R.id.recycler_view), "Aptitude");
        assertEquals(1, rows(list(next(quiz, ExamContainer.class), TestListFragment.class)).size());

        tiles.get(2).performClick();
        GkActivity gk = next(home, GkActivity.class);
        RecyclerView grid = gk.findViewById(R.id.recycler_view);
        tap(grid, "English");
        assertEquals("100057", next(gk, ExamContainer.class).getIntent().getStringExtra("exam_id"));
        tap(grid, "Articles");
        assertEquals("GK_ENG", next(gk, KnowledgeContainer.class).getIntent().getStringExtra("category"));
    }

    @Test
    public void scholarshipShowsItsTestsAndPosts() throws Exception {
        syncTestsAndReadings();
        // The post belongs to community 445, and reserve1 holds "inst1". Clicking btnAboutUs on
        // the post row must pass reserve1 as the inst_id extra.
        JsonObject post = new JsonObject();
        post.addProperty("postId", 7001);
        post.addProperty("communityId", "445");
        post.addProperty("postTitle", "Scholarship 2027 open");
        post.addProperty("postDescription", "Apply by 31 January");
        post.addProperty("postDate", "2026-12-10 10:00:00");
        post.addProperty("postImage", "");
        post.addProperty("reserve1", "inst1");
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().insertPost(GSON.fromJson(post, Post.class));
        DatabaseManager.getInstance().closeDatabase();
        HomeActivity home = home();
        tapMenu(home, "Scholarship");
        ScholarshipContainer scholarship = next(home, ScholarshipContainer.class);

        RecyclerView tests = list(scholarship, TestListFragment.class);
        assertTrue(shows(rows(tests).get(0), "Scholarship Test 2027"));
        View postRow = rows(list(scholarship, ScholarshipFragment.class)).get(0);
        assertTrue(shows(postRow, "Scholarship 2027 open"));
        postRow.findViewById(R.id.btnAboutUs).performClick();
        assertEquals("inst1", shadowOf(scholarship).getNextStartedActivity().getStringExtra("inst_id"));

        // After ts1 is marked attempted, a freshly built ScholarshipContainer refuses the test. It
        // shows the toast and starts no activity.
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().updateTestAttemptedStatus("ts1", 4.0, "50.0");
        DatabaseManager.getInstance().closeDatabase();
        scholarship = Robolectric.buildActivity(ScholarshipContainer.class).setup().get();
        tap(list(scholarship, TestListFragment.class), "Scholarship Test 2027");
        assertEquals("You have already taken this test", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scholarship).getNextStartedActivity());
    }

    @Test
    public void scholarshipVideoPostWithoutPictureShowsAndPlaysItsVideo() throws Exception {
        syncTestsAndReadings();
        JsonObject post = new JsonObject();
        post.addProperty("postId", 7002);
        post.addProperty("communityId", "445");
        post.addProperty("postTitle", "Scholarship talk");
        post.addProperty("postDescription", "Watch the talk");
        post.addProperty("postDate", "2026-12-10 10:00:00");
        // The post has no postImage, so the test relies on the video being shown instead. The
        // expected intent data drops the "&t=30" parameter and keeps only the video id.
        post.addProperty("videoUrl", "https://www.youtube.com/watch?v=abc123&t=30");
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().insertPost(GSON.fromJson(post, Post.class));
        DatabaseManager.getInstance().closeDatabase();
        ScholarshipContainer scholarship = Robolectric.buildActivity(ScholarshipContainer.class).setup().get();
        rows(list(scholarship, ScholarshipFragment.class)).get(0).findViewById(R.id.imgItem).performClick();
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(scholarship).getNextStartedActivity().getDataString());
    }

    @Test
    public void newTestNeedsACompleteProfileAndAfterTheFreeTestAccess() throws Exception {
        syncTestsAndReadings();
        // A profile at 80 percent brings up the complete-profile alert and starts nothing. At 100
        // percent, TestActivity opens.
        prefs().edit().putInt("profile_percentage", 80).putString("allow_access", "0").apply();
        ExamContainer exam = exam("30", null);
        RecyclerView tests = list(exam, TestListFragment.class);
        tap(tests, "Science Mock Test 1");
        assertEquals("Please complete your profile to continue.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(exam).getNextStartedActivity());

        prefs().edit().putInt("profile_percentage", 100).apply();
        tap(tests, "Science Mock Test 1");
        next(exam, TestActivity.class);
        // Once another test (t30b) counts as attempted while allow_access is "0", tapping the
        // untaken test shows enable_access_msg and starts nothing.
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().updateTestAttemptedStatus("t30b", 12.0, "100.0");
        DatabaseManager.getInstance().closeDatabase();
        tap(tests, "Science Mock Test 1");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enable_access_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(exam).getNextStartedActivity());
    }

    @Test
    public void ourTestListKeepsItsTagAfterTheSync() throws Exception {
        syncTestsAndReadings();
        // Copies the fourth server test and gives it syncId 1000, a new hash and a new name. It is
        // added after the seeding, so only a sync by the tagged screen can bring it into the list.
        // The set comparison ignores row order.
        JsonObject newTest = server.list("tests").get(3).getAsJsonObject().deepCopy();
        newTest.addProperty("syncId", 1000);
        newTest.addProperty("testHash", "t99c");
        newTest.addProperty("testName", "English Test 2");
        server.list("tests").add(newTest);
        ExamContainer ourTest = exam("99999", "English");
        RecyclerView tests = list(ourTest, TestListFragment.class);
        waitFor(() -> tests.getAdapter().getItemCount() > 1);
        java.util.Set<String> names = new java.util.HashSet<>();
        for (View row : rows(tests)) {
            names.add(((TextView) row.findViewById(R.id.testname)).getText().toString());
        }
        assertEquals(java.util.Set.of("English Test", "English Test 2"), names);
    }
}
