package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.nortazo.db.DatabaseManager;
import com.nortazo.flt.FltExamActivity;
import com.nortazo.flt.FltListActivity;
import com.nortazo.flt.FltResultActivity;
import com.nortazo.flt.StartFltActivity;
import com.nortazo.flt.TestInstructionActivity;
import com.nortazo.model.HomeElement;
import com.nortazo.model.Question;
import com.nortazo.model.TestRepo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Full-length tests: exam grid, an exam's tests, instructions, the timed sectioned test, the result. */
public class FltTest extends AppTest {

    @Before
    public void signedIn() throws Exception {
        startServer();
        signIn();
    }

    /** Lays a view out on a phone-sized screen, so lists bind their rows. */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The instructions of the sample's two-section test, as its row in FltListActivity opens them. */
    private TestInstructionActivity instructions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestInstructionActivity.class)
                .putExtra("test_id", "flt60a").putExtra("test_name", "SSC CGL Full Test 1").putExtra("question", "6")
                .putExtra("time", "30").putExtra("positive_mark", 2.0).putExtra("negative_mark", 0.5)
                .putExtra("src", "FltListActivity");
        return Robolectric.buildActivity(TestInstructionActivity.class, intent).setup().get();
    }

    /** Starts the test from its instructions, once both sections' questions are in. */
    private StartFltActivity started() throws Exception {
        TestInstructionActivity instructions = instructions();
        waitFor(() -> instructions.sectionId != null);
        instructions.findViewById(R.id.btn_start_test).performClick();
        waitFor(instructions::isFinishing);
        StartFltActivity test = next(instructions, StartFltActivity.class);
        waitFor(() -> test.questionList.size() == 6);
        return test;
    }

    /** Shows question i (tapping next) and picks option 1..4 of it, or none for 0. */
    private static void answer(StartFltActivity test, int i, int option) {
        if (i > 0) {
            test.findViewById(R.id.ibNext).performClick();
        }
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) test.viewPager.getAdapter();
        Fragment page = (Fragment) adapter.instantiateItem(test.viewPager, i);
        adapter.finishUpdate(test.viewPager);
        shadowOf(Looper.getMainLooper()).idle();
        if (option > 0) {
            page.getView().findViewById(new int[]{R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4}[option - 1]).performClick();
        }
    }

    private static int tests(String examId) {
        DatabaseManager.getInstance().openDatabase();
        int count = DatabaseManager.getInstance().getTestList(examId).size();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void leftMenuShowsTheExamGridAndAnExamsTests() throws Exception {
        DatabaseManager.getInstance().openDatabase();
        HomeElement element = new HomeElement();
        element.setHomeElementId(373);
        element.setStatus(1);
        element.setTitle1("Study Zone");
        DatabaseManager.getInstance().insertHomeElementData(element);
        DatabaseManager.getInstance().closeDatabase();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.lvLeftMenu);
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Full-length tests".equals(menu.getItemAtPosition(i))) {
                shadowOf(menu).performItemClick(i);
            }
        }
        FltExamActivity exams = next(home, FltExamActivity.class);
        RecyclerView grid = exams.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        // the exams' tests come with the test sync the grid starts
        waitFor(() -> tests("61") > 0);
        layout(grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Bank PO", ((TextView) grid.getChildAt(1).findViewById(R.id.tvTitle1)).getText().toString());
        grid.getChildAt(1).findViewById(R.id.cv_list_item).performClick();

        FltListActivity tests = next(exams, FltListActivity.class);
        assertEquals("61", tests.getIntent().getStringExtra("exam_id"));
        assertEquals("Bank PO", text(tests, com.nortazo.careermaker.R.id.center_text2));
        assertEquals(1, tests.testList.size());
        assertEquals("Bank PO Full Test 1", tests.testList.get(0).getTestName());
    }

    @Test
    public void anExamsTestOpensItsInstructions() {
        TestRepo.TestData test = new TestRepo.TestData();
        test.setTestHash("flt60a");
        test.setExamId(60);
        test.setTestName("SSC CGL Full Test 1");
        test.setTotalQues("6");
        test.setTotalTime("30");
        test.setPositiveMarks(2.0);
        test.setNegativeMarks(0.5);
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().insertTestData(test);
        DatabaseManager.getInstance().closeDatabase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FltListActivity.class)
                .putExtra("exam_id", "60").putExtra("exam_name", "SSC CGL").putExtra("sub_category", "SSC CGL");
        FltListActivity list = Robolectric.buildActivity(FltListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.cv_list_item).performClick();

        TestInstructionActivity instructions = next(list, TestInstructionActivity.class);
        assertEquals("SSC CGL Full Test 1", text(instructions, com.nortazo.careermaker.R.id.center_text2));
        assertEquals("6 Question", text(instructions, R.id.textquestion));
        assertEquals("30 Minutes", text(instructions, R.id.textminuts));
        assertEquals("0.5 Marks", text(instructions, R.id.btn_negative_mark));
    }

    @Test
    public void startStoresTheFirstSectionAndOpensTheTest() throws Exception {
        StartFltActivity test = started();
        assertEquals("SSC CGL Full Test 1", text(test, R.id.textViewTestName));
        assertEquals("Reasoning", text(test, R.id.test_heading));
        assertEquals("1/6", text(test, R.id.text_view_remaining_question));
        DatabaseManager.getInstance().openDatabase();
        List<Question> stored = DatabaseManager.getInstance().getQuestionList("flt60a");
        DatabaseManager.getInstance().closeDatabase();
        assertEquals("602", stored.get(5).getSectionId());
        assertEquals("2", stored.get(0).getCorrectAnsKey());
    }

    @Test
    public void takenTestAndExpiredSessionStopTheStart() throws Exception {
        JsonObject result = new JsonObject();
        result.addProperty("userId", "501");
        result.addProperty("testHash", "flt60a");
        server.list("results").add(result);
        TestInstructionActivity taken = instructions();
        waitFor(() -> taken.sectionId != null);
        taken.findViewById(R.id.btn_start_test).performClick();
        waitFor(() -> "already take this test".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());

        server.list("results").remove(0);
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("userHash", "another");
        TestInstructionActivity expired = instructions();
        waitFor(() -> expired.sectionId != null);
        expired.findViewById(R.id.btn_start_test).performClick();
        waitFor(expired::isFinishing);
        next(expired, LoginActivity.class);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("user_id", ""));
    }

    @Test
    public void answersAcrossBothSectionsAreScored() throws Exception {
        StartFltActivity test = started();
        int[] options = {2, 3, 0, 2, 1, 2}; // right, wrong, seen but skipped, right, wrong, right
        for (int i = 0; i < options.length; i++) {
            answer(test, i, options[i]);
        }
        assertEquals("English", text(test, R.id.test_heading));
        test.findViewById(R.id.btnSubmit).performClick();
        waitFor(test::isFinishing);

        FltResultActivity result = next(test, FltResultActivity.class);
        assertEquals("Correct: 3", text(result, R.id.right));
        assertEquals("Incorrect: 2", text(result, R.id.cross));
        assertEquals("Marks obtained: 5.0", text(result, R.id.marks));
        JsonObject stored = server.list("results").get(0).getAsJsonObject();
        assertEquals(5.0, stored.get("markObtain").getAsDouble(), 0);
        assertEquals(1, stored.get("unattempted").getAsInt());
    }

    @Test
    public void secondSubmitAfterAlreadyTakenCountsOnce() throws Exception {
        StartFltActivity test = started();
        answer(test, 0, 2);
        JsonObject taken = new JsonObject();
        taken.addProperty("userId", "501");
        taken.addProperty("testHash", "flt60a");
        server.list("results").add(taken);
        test.submit.performClick();
        waitFor(() -> "Result already submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(test.isFinishing());

        server.list("results").remove(0);
        test.submit.performClick();
        waitFor(test::isFinishing);
        FltResultActivity result = next(test, FltResultActivity.class);
        assertEquals("Correct: 1", text(result, R.id.right));
        assertEquals("Incorrect: 0", text(result, R.id.cross));
    }

    @Test
    public void timeOutOffersTheSubmit() throws Exception {
        StartFltActivity test = started();
        answer(test, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        ShadowDialog.getLatestDialog().findViewById(R.id.submitdialog).performClick();
        waitFor(test::isFinishing);
        FltResultActivity result = next(test, FltResultActivity.class);
        assertEquals("Incorrect: 1", text(result, R.id.cross));
    }

    @Test
    public void resultReviewShowsTheRightAndTheChosenOption() throws Exception {
        started();
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().updateUserResponseWithStatus("6012", "3", "incorrect");
        DatabaseManager.getInstance().closeDatabase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FltResultActivity.class)
                .putExtra("tot_ques", "6").putExtra("tot_time", "30").putExtra("tot_correct", "0")
                .putExtra("tot_wrong", "1").putExtra("marks", -0.5).putExtra("test_id", "flt60a");
        FltResultActivity result = Robolectric.buildActivity(FltResultActivity.class, intent).setup().get();
        RecyclerView rows = result.findViewById(R.id.resultlist);
        layout(rows);
        rows.getChildAt(1).findViewById(R.id.quetionname).performClick();

        Dialog review = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((ViewPager) review.findViewById(R.id.vpResultDialog)).findViewById(1);
        assertTrue(((CompoundButton) page.findViewById(R.id.rb1)).isChecked());
        assertTrue(((CompoundButton) page.findViewById(R.id.rb3)).isChecked());
        assertFalse(((CompoundButton) page.findViewById(R.id.rb2)).isChecked());
        assertEquals("Each letter moves one place on: D-E, O-P, G-H.",
                ((TextView) page.findViewById(R.id.tvExplanation)).getText().toString());
    }
}
