/*
 * Drives the full-length test flow against the fake server that AppTest starts, from the exam grid
 * and an exam's test list to the instructions, the timed two-section test and its result. Each
 * test signs in first. instructions() opens the sample test with its marks and time. started()
 * waits for the test's sections, starts it and waits for all six questions, and answer() moves
 * through the question pager and picks an option. takenBefore() adds a server result record, so
 * that the start or the submit then sees the test as already taken.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Full-length tests: exam grid, an exam's tests, instructions, the timed sectioned test, the result. */
public class FltTest extends AppTest {

    /**
     * Every test here runs against a started server as a signed-in user.
     */
    @Before
    public void signedIn() throws Exception {
        startServer();
        signIn();
    }

    /** The instructions of the sample's two-section test, as its row in FltListActivity opens them. */
    private TestInstructionActivity instructions() {
        // The extras mirror what a list row passes: id flt60a, six questions, 30 minutes, 2.0
        // marks per right answer and 0.375 off per wrong one; the scoring and time-out tests below
        // rely on these numbers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestInstructionActivity.class)
                .putExtra("test_id", "flt60a").putExtra("test_name", "SSC CGL Full Test 1").putExtra("question", "6")
                .putExtra("time", "30").putExtra("positive_mark", 2.0).putExtra("negative_mark", 0.375)
                .putExtra("src", "FltListActivity");
        return Robolectric.buildActivity(TestInstructionActivity.class, intent).setup().get();
    }

    /** Starts the test from its instructions, once both sections' questions are in. */
    private StartFltActivity started() throws Exception {
        TestInstructionActivity instructions = instructions();
        // sectionId is set once the test's sections arrive; tapping start before then takes the
        // path that startTappedBeforeTheSectionsAreInOpensTheTestOnce covers.
        waitFor(() -> instructions.sectionId != null);
        instructions.findViewById(R.id.btn_start_test).performClick();
        waitFor(instructions::isFinishing);
        StartFltActivity test = next(instructions, StartFltActivity.class);
        // Six matches the question extra; both sections' questions must be loaded before answer()
        // indexes the pager.
        waitFor(() -> test.questionList.size() == 6);
        return test;
    }

    /** Shows question i (tapping next) and picks option 1..4 of it, or none for 0. */
    private static void answer(StartFltActivity test, int i, int option) {
        // The pager starts on question 0, so only later questions need a tap on next; callers must
        // go in order 0, 1, 2 and so on for the tap to land on page i.
        if (i > 0) {
            test.findViewById(R.id.ibNext).performClick();
        }
        // instantiateItem plus finishUpdate commits the page's fragment, and the idle then runs
        // the main looper until its view exists, so page.getView() below is not null.
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) test.viewPager.getAdapter();
        Fragment page = (Fragment) adapter.instantiateItem(test.viewPager, i);
        adapter.finishUpdate(test.viewPager);
        shadowOf(Looper.getMainLooper()).idle();
        if (option > 0) {
            // Option 1..4 maps to rb1..rb4 through index option - 1; for example, option 3 clicks
            // rb3.
            page.getView().findViewById(new int[]{R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4}[option - 1]).performClick();
        }
    }

    /** The server's record that the signed-in user has taken the two-section test. */
    private void takenBefore() {
        // userId 501 and testHash flt60a pair the signed-in user with the test id that
        // instructions() passes, which is what marks that test as taken.
        JsonObject result = new JsonObject();
        result.addProperty("userId", "501");
        result.addProperty("testHash", "flt60a");
        server.list("results").add(result);
    }

    private static int tests(String examId) {
        // Each open is paired with a close because waitFor calls this repeatedly while polling.
        DatabaseManager.getInstance().openDatabase();
        int count = DatabaseManager.getInstance().getTestList(examId).size();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    @Test
    public void leftMenuShowsTheExamGridAnExamsTestsAndTheirInstructions() throws Exception {
        seed("homeElements", HomeElement[].class, DatabaseManager::insertHomeElementData);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tapMenu(home, "Full-length tests");
        FltExamActivity exams = next(home, FltExamActivity.class);
        RecyclerView grid = exams.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        // the exams' tests come with the test sync the grid starts
        waitFor(() -> tests("61") > 0);
        // Laying out binds the rows so that getChildAt can reach them.
        layout(grid);
        // There are two exams; the second, Bank PO, is exam 61, whose stored tests were waited for
        // above.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Bank PO", ((TextView) grid.getChildAt(1).findViewById(R.id.tvTitle1)).getText().toString());
        grid.getChildAt(1).findViewById(R.id.cv_list_item).performClick();

        FltListActivity tests = next(exams, FltListActivity.class);
        assertEquals("61", tests.getIntent().getStringExtra("exam_id"));
        assertEquals("Bank PO", text(tests, R.id.center_text2));
        // Exactly one stored test belongs to exam 61.
        assertEquals(1, tests.testList.size());
        assertEquals("Bank PO Full Test 1", tests.testList.get(0).getTestName());
        RecyclerView rows = tests.findViewById(R.id.recycler_view);
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.cv_list_item).performClick();

        TestInstructionActivity instructions = next(tests, TestInstructionActivity.class);
        assertEquals("Bank PO Full Test 1", text(instructions, R.id.center_text2));
        // The instructions format the row's values: 2 questions, 15 minutes and a negative mark of
        // 0.5.
        assertEquals("2 Question", text(instructions, R.id.textquestion));
        assertEquals("15 Minutes", text(instructions, R.id.textminuts));
        assertEquals("0.5 Marks", text(instructions, R.id.btn_negative_mark));
    }

    @Test
    public void takenTestAndExpiredSessionStopTheStart() throws Exception {
        takenBefore();
        TestInstructionActivity taken = instructions();
        waitFor(() -> taken.sectionId != null);
        taken.findViewById(R.id.btn_start_test).performClick();
        // With a taken record, start only shows a toast and the instructions stay open.
        waitFor(() -> "already take this test".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());

        // Removing the record and changing the server's user hash leaves the stored session
        // unmatched, so start signs the user out instead of opening the test.
        server.list("results").remove(0);
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("userHash", "another");
        TestInstructionActivity expired = instructions();
        waitFor(() -> expired.sectionId != null);
        expired.findViewById(R.id.btn_start_test).performClick();
        waitFor(expired::isFinishing);
        next(expired, LoginActivity.class);
        // Signing out clears the stored user_id.
        assertEquals("", prefs().getString("user_id", ""));
    }

    @Test
    public void startTappedBeforeTheSectionsAreInOpensTheTestOnce() throws Exception {
        // create() alone skips start and resume, so the sections have not loaded and sectionId is
        // still null when start is tapped.
        TestInstructionActivity instructions = Robolectric.buildActivity(TestInstructionActivity.class, instructions().getIntent()).create().get();
        assertNull(instructions.sectionId);
        instructions.findViewById(R.id.btn_start_test).performClick();
        waitFor(instructions::isFinishing);
        next(instructions, StartFltActivity.class);
        // Idles the main looper for about one second (40 × 25 ms), so a late section load has time
        // to start a second test screen if it were going to.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNull(shadowOf(instructions).getNextStartedActivity());
    }

    @Test
    public void recreatedTestRunsOneTimer() throws Exception {
        TestInstructionActivity instructions = instructions();
        waitFor(() -> instructions.sectionId != null);
        instructions.findViewById(R.id.btn_start_test).performClick();
        waitFor(instructions::isFinishing);
        // Built from the intent the instructions started, as a controller so the test can be
        // recreated.
        ActivityController<StartFltActivity> test = Robolectric.buildActivity(StartFltActivity.class, shadowOf(instructions).getNextStartedActivity()).setup();
        waitFor(() -> test.get().questionList.size() == 6);
        test.recreate();
        // The test lasts 30 minutes, so 31 minutes of idling lets every timer fire; a single shown
        // dialog means the recreated screen left no second timer running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void answersAcrossBothSectionsAreScoredAndReviewed() throws Exception {
        StartFltActivity test = started();
        assertEquals("SSC CGL Full Test 1", text(test, R.id.textViewTestName));
        assertEquals("Reasoning", text(test, R.id.test_heading));
        // The counter shows position 1 of the six questions across both sections.
        assertEquals("1/6", text(test, R.id.text_view_remaining_question));
        DatabaseManager.getInstance().openDatabase();
        List<Question> stored = DatabaseManager.getInstance().getQuestionList("flt60a");
        DatabaseManager.getInstance().closeDatabase();
        // The sixth stored question belongs to section 602, the second section, and the first
        // question's key is option 2, which the answers below rely on.
        assertEquals("602", stored.get(5).getSectionId());
        assertEquals("2", stored.get(0).getCorrectAnsKey());
        int[] options = {2, 3, 0, 2, 1, 2}; // right, wrong, seen but skipped, right, wrong, right
        for (int i = 0; i < options.length; i++) {
            answer(test, i, options[i]);
        }
        // After the sixth question, the heading has switched to the second section.
        assertEquals("English", text(test, R.id.test_heading));
        test.findViewById(R.id.btnSubmit).performClick();
        waitFor(test::isFinishing);

        FltResultActivity result = next(test, FltResultActivity.class);
        // Scoring uses the instruction marks: 3 right × 2.0 = 6.0, minus 2 wrong × 0.375 = 0.75,
        // gives 5.25; the skipped question counts as neither.
        assertEquals("Correct: 3", text(result, R.id.right));
        assertEquals("Incorrect: 2", text(result, R.id.cross));
        assertEquals("Marks obtained: 5.25", text(result, R.id.marks));
        JsonObject scored = server.list("results").get(0).getAsJsonObject();
        assertEquals(5.25, scored.get("markObtain").getAsDouble(), 0);
        // The seen but skipped third question is the one unattempted.
        assertEquals(1, scored.get("unattempted").getAsInt());

        // the review of the second question: the right option and the chosen one
        RecyclerView rows = result.findViewById(R.id.resultlist);
        layout(rows);
        // Row 1 is the second question, answered with option 3 although option 1 is right.
        rows.getChildAt(1).findViewById(R.id.quetionname).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        // Idling lets the dialog's pager create its pages before the page with view id 1 is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((ViewPager) review.findViewById(R.id.vpResultDialog)).findViewById(1);
        // The review checks both the right option (rb1) and the chosen one (rb3), and leaves the
        // others unchecked.
        assertTrue(((CompoundButton) page.findViewById(R.id.rb1)).isChecked());
        assertTrue(((CompoundButton) page.findViewById(R.id.rb3)).isChecked());
        assertFalse(((CompoundButton) page.findViewById(R.id.rb2)).isChecked());
        assertEquals("Each letter moves one place on: D-E, O-P, G-H.",
                ((TextView) page.findViewById(R.id.tvExplanation)).getText().toString());
    }

    @Test
    public void secondSubmitAfterAlreadyTakenCountsOnce() throws Exception {
        StartFltActivity test = started();
        answer(test, 0, 2);
        // The taken record is added after the test has started, so only the submit can see it.
        takenBefore();
        test.submit.performClick();
        waitFor(() -> "Result already submitted".equals(ShadowToast.getTextOfLatestToast()));
        // The refused submit keeps the screen open with its answers.
        assertFalse(test.isFinishing());

        server.list("results").remove(0);
        test.submit.performClick();
        waitFor(test::isFinishing);
        FltResultActivity result = next(test, FltResultActivity.class);
        // Only question 0 was answered, with its right option 2, so the result shows one right and
        // none wrong.
        assertEquals("Correct: 1", text(result, R.id.right));
        assertEquals("Incorrect: 0", text(result, R.id.cross));
    }

    @Test
    public void timeOutOffersTheSubmit() throws Exception {
        StartFltActivity test = started();
        answer(test, 0, 1);
        // Idling past the 30 minutes brings up the time-out dialog, whose submit button is then
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        ShadowDialog.getLatestDialog().findViewById(R.id.submitdialog).performClick();
        waitFor(test::isFinishing);
        FltResultActivity result = next(test, FltResultActivity.class);
        // Question 0 was answered with option 1 rather than its key 2, so the timed-out submit
        // scores it as wrong.
        assertEquals("Incorrect: 1", text(result, R.id.cross));
    }
}
