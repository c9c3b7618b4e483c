/*
 * Runs a timed, sectioned test screen. It reads the test's section list from JSON saved in the
 * "user" preferences and downloads each section's questions from the server in turn, storing new
 * ones in the local database and appending them to questionList, which a ViewPager shows one page
 * per question. The pager adapter, the navigation drawer fragment and the answer and pause
 * callbacks all share questionList, and each change is written both to the Question object and to
 * the database. A CountDownTimer keeps testTime at the remaining milliseconds; submission takes
 * the time used from it, builds per-section totals and marks from the database, posts them, and
 * opens the result screen when the server accepts them.
 */
package com.nortazo.flt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.nortazo.LoginActivity;
import com.nortazo.R;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Flag;
import com.nortazo.model.Question;
import com.nortazo.model.QuestionRepo;
import com.nortazo.model.RestApi;
import com.nortazo.model.ResultRepo;
import com.nortazo.model.SectionRepo;
import com.nortazo.util.FirebaseTracker;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

/**
 * Acts as the listener for QuestionFragment answer and pause events and for NavigationFragment
 * question jumps, so all three feed the same questionList and database rows.
 */
public class StartFltActivity extends AppCompatActivity implements QuestionFragment.OnOptionSelectedListener, QuestionFragment.onQuestionPausedListener, NavigationFragment.OnFragmentInteractionListener {

    /**
     * sectionCount is the index of the next section to request from sectionRepo's list; starting
     * at 1 means requests begin with the second entry. sectionSize is that list's length, set in
     * initData.
     */
    public int sectionCount = 1, sectionSize;
    public SectionRepo sectionRepo;

    public TextView textViewTestName, textViewSection, textViewTimer, textViewQuestionNumber;
    public ImageButton previous, next;
    public Button submit;
    public ViewPager viewPager;
    public AVLoadingIndicatorView avi;

    /**
     * Marks per correct and per wrong answer come from intent extras (default 0); markObtain is
     * recomputed from database counts on every submit.
     */
    public Double positiveMark, negativeMark, markObtain = 0.00;
    /**
     * testTime holds the full duration in milliseconds right after initData and then the remaining
     * milliseconds as the timer ticks; the three counts are totals over all sections, refreshed by
     * getSectionConcatString.
     */
    public long testTime, totalTimeTakenInMillis, correctCount = 0, incorrectCount = 0, unattemptedCount = 0;

    /**
     * Null until onCreate loads it from the database; later section downloads append to it, and
     * the adapter's getCount reads its size directly.
     */
    public List<Question> questionList;

    /**
     * Created in onCreate and cancelled on submit, exit, time-out and destroy; those paths call
     * cancel without a null check, so they rely on onCreate having reached setTimer.
     */
    public CounterClass timer = null; //Timer
    /**
     * Only read by the exit paths, which cancel it when it is non-null and already executed; the
     * requests made in this class use local Call variables of their own.
     */
    public Call<ResultRepo> call = null;

    //Navigation Drawer fields
    public NavigationFragment fragment;

    public ActionBarDrawerToggle toggle;
    public DrawerLayout drawer;

    /**
     * choice is the display choice handed over by the navigation fragment and passed on to every
     * QuestionFragment; it is null until onFragmentInteraction runs.
     */
    public String testId, testName, choice;
    /**
     * Question count from the "question" intent extra, shown as the denominator of "n/total" and
     * sent with the result; it is not taken from questionList.
     */
    public String totalQuestion = "0";

    /**
     * Keeps the buttons in step with the pager: next is hidden on the last page, where submit
     * appears, and previous is hidden on the first page.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Timber.d("onClick: " + view.getId());
            switch (view.getId()) {
                case R.id.ibNext:
                    //set from current to next page of view pager
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

                    // Checks the item after the move; on the last page setCurrentItem leaves it
                    // unchanged, so this branch still applies. Example: with 10 questions on index
                    // 8, next moves to 9, which equals size - 1, so submit replaces next.
                    if (viewPager.getCurrentItem() == (questionList.size() - 1)) {
                        next.setVisibility(View.GONE);
                        submit.setVisibility(View.VISIBLE);
                        previous.setVisibility(View.VISIBLE);

                    } else {
                        next.setVisibility(View.VISIBLE);
                        previous.setVisibility(View.VISIBLE);
                        submit.setVisibility(View.GONE);
                    }
                    break;

                case R.id.ibPrev:
                    //set from current to previous page of view pager
                    viewPager.setCurrentItem((viewPager.getCurrentItem() - 1));
                    // On page 0 the next button is left as it was; onPageSelected sets it visible
                    // whenever the page actually changes.
                    if (viewPager.getCurrentItem() == 0) {
                        previous.setVisibility(View.GONE);
                        submit.setVisibility(View.GONE);
                    } else {
                        previous.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        submit.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btnSubmit:
                    submitAnswer();
                    break;
            }
        }
    };

    /**
     * Repeats the button logic so swipes and jumps from the drawer leave the same button state as
     * the arrow buttons.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Timber.d("onPageSelected: " + position);

            // Example: position 4 with totalQuestion "25" shows "5/25".
            textViewQuestionNumber.setText((position + 1) + "/" + totalQuestion);
            textViewSection.setText(questionList.get(position).getSectionName());
            if (viewPager.getCurrentItem() == 0) {
                previous.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                next.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() == (questionList.size() - 1)) {
                next.setVisibility(View.GONE);
                submit.setVisibility(View.VISIBLE);
                previous.setVisibility(View.VISIBLE);
            } else {
                next.setVisibility(View.VISIBLE);
                previous.setVisibility(View.VISIBLE);
                submit.setVisibility(View.GONE);
            }

            //setting unattempted response
            if (questionList.get(position).getUserResponse().isEmpty()) {
                questionList.get(position).setUserResponse("0");
                DatabaseManager.getInstance().openDatabase();
                DatabaseManager.getInstance().updateUserResponse(questionList.get(position).getQuesId(), "0");
                DatabaseManager.getInstance().closeDatabase();
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Loads sections one at a time: each successful download in getTestQuestions calls this again,
     * so a request starts only after the previous section was stored, and the chain stops once
     * sectionCount reaches sectionSize.
     */
    private void checkSection() {
        Timber.d("checkSection: %s, %s", sectionCount, sectionSize);
        String sectionId;
        if (sectionCount < sectionSize) {
            sectionId = sectionRepo.getSectionData().get(sectionCount).getSectionId();
            String section = sectionRepo.getSectionData().get(sectionCount).getSectionName();
            String sectionName = "";
            // Only the part after the first underscore becomes the display name, e.g.
            // "3_Reasoning" gives "Reasoning" and "a_b_c" gives "b"; names without an underscore
            // give an empty section name.
            if (section.contains("_"))
                sectionName = section.split("_")[1];

            // Incremented before the request so the callback's call to checkSection moves on to
            // the next index instead of the same one.
            sectionCount++;
            getTestQuestions(sectionId, sectionName);
        }

    }

    /**
     * Builds one entry per question in list order as "quesId#HH:MM:SS#response#correctKey", joined
     * with "|" and with no trailing separator.
     */
    private String getQuesAttemptedOptionString() {
        Timber.d("getQuesAttemptedOptionString: ");
        String attempts = "";
        for (Question q : questionList) {
            String quesTime = "";
            // Example: a stored time of "75000" milliseconds gives "00:01:15"; a null, empty or
            // non-numeric time leaves the middle field empty, as in "12##0#2".
            if (q.getQuesTime() != null && !q.getQuesTime().isEmpty()) {
                try {
                    long millis = Long.parseLong(q.getQuesTime());
                    quesTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millis),
                            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                    );
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            attempts += q.getQuesId() + "#" + quesTime + "#" + q.getUserResponse() + "#" + q.getCorrectAnsKey() + "|";
        }
        // An empty question list gives ""; otherwise only the final "|" is cut off.
        String result = attempts.isEmpty() ? "" : attempts.substring(0, attempts.length() - 1);
        Timber.d("getQuesAttemptedConcatString: %s", result);
        return result;
    }

    /**
     * For each section, reads total, correct, incorrect and unattempted counts from the database,
     * adds them to the activity-wide counters and formats
     * "id#name#total#correct#incorrect#unattempted", joining sections with "|".
     */
    private String getSectionConcatString() {

        Timber.d("getSectionConcatString: ");

        String queConcat = "";
        // Reset first so a repeated submit does not add the same counts twice.
        correctCount = incorrectCount = unattemptedCount = 0;
        DatabaseManager.getInstance().openDatabase();
        for (SectionRepo.Section s : sectionRepo.getSectionData()) {

            long totalQuestion = DatabaseManager.getInstance().getTotalQuestionForSection(testId, s.getSectionId());
            long correctCountSection = DatabaseManager.getInstance().getTotalCorrectQuestionForSection(testId, s.getSectionId());
            long incorrectCountSection = DatabaseManager.getInstance().getTotalInCorrectQuestionForSection(testId, s.getSectionId());
            long unattemptedCountSection = DatabaseManager.getInstance().getTotalUnAttemptedQuestionForSection(testId, s.getSectionId());

            //increment total count
            correctCount += correctCountSection;
            incorrectCount += incorrectCountSection;
            unattemptedCount += unattemptedCountSection;
            queConcat = queConcat + s.getSectionId() + "#" + s.getSectionName() + "#" + totalQuestion + "#" + correctCountSection + "#" + incorrectCountSection + "#" + unattemptedCountSection + "|";
        }
        DatabaseManager.getInstance().closeDatabase();
        // Example: positive mark 2, negative mark 0.5, 10 correct and 4 incorrect gives 20 - 2 =
        // 18; unattempted questions leave the score unchanged.
        markObtain = (positiveMark * correctCount) - (negativeMark * incorrectCount);
        Double.parseDouble(totalQuestion);

        // Needs at least one section: with none, queConcat is empty and substring(0, -1) throws.
        String result = queConcat.substring(0, queConcat.length() - 1);
        Timber.d("getSectionConcatString: " + result);
        return result;
    }

    /**
     * Requests one section's questions with the saved user id and hash; the response handler calls
     * checkSection, so this method and checkSection together form the chain that downloads every
     * section.
     */
    private void getTestQuestions(final String sectionId, final String sectionName) {
        Timber.d("getTestQuestions: ");


        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
        final String userId = pref.getString("user_id", "");
        final String userHash = pref.getString("user_hash", "");

        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi restApi = retrofit.create(RestApi.class);
        Timber.d("getTestQuestionsForSection: " + userId + "  " + testId + " " + sectionId);

        Call<QuestionRepo> call = restApi.getTestQuestionsForSection(userId, userHash, testId, sectionId);
        call.enqueue(new Callback<QuestionRepo>() {

            @Override
            public void onResponse(Call<QuestionRepo> call, Response<QuestionRepo> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {

                    try {

                        // Flag 1 carries question data and flag 5 means the session has expired;
                        // any other flag value ends the section chain without a message.
                        if (response.body().getFlag() == 1) {
                            List<QuestionRepo.FltQuestion> list = response.body().getQuestionData();
                            Timber.d("onResponse: FLT size : %d", list.size());
                            List<Question> data = new ArrayList<>();

                            DatabaseManager.getInstance().openDatabase();
                            // All inserts for one section run inside one transaction;
                            // setTransactionSuccessful is reached only after the whole loop, and
                            // endTransaction in the finally block runs either way.
                            DatabaseManager.getInstance().openDatabase().beginTransaction();
                            try {
                                for (QuestionRepo.FltQuestion q : list) {
                                    // Questions already stored for this test are skipped, so a
                                    // re-run of the chain, as happens when the activity is
                                    // recreated and initData runs again, neither duplicates rows
                                    // nor appends them to questionList twice. The intent's test_id
                                    // is the same value initData put into testId.
                                    boolean recordExists = DatabaseManager.getInstance().isQuestionAvailable(getIntent().getStringExtra("test_id"), q.getQuesId());
                                    if (recordExists) {
                                        continue;
                                    }
                                    Question question = new Question();
                                    question.setTestId(testId);
                                    question.setQuesId(q.getQuesId());
                                    question.setQuesDescription(q.getQuesDesc());
                                    question.setQuesExplanation(q.getQuesExpl());
                                    question.setSectionName(sectionName);
                                    question.setSectionId(sectionId);
                                    // New questions start with an empty response and status "not
                                    // attempt"; onPageSelected and onOptionSelected change them
                                    // later.
                                    question.setUserResponse("");
                                    question.setQuesStatus("not attempt");

                                    // Options map by position to slots 1 to 5, and a sixth or
                                    // later option is ignored. When an option's isCorrect is "1",
                                    // its slot becomes the correct option and its key the correct
                                    // key; if several are marked, the last wins, e.g. options 2
                                    // and 4 marked gives correct option "4".
                                    List<QuestionRepo.QuestionOption> optionList = q.getOptions();
                                    if (optionList != null) {
                                        int size = optionList.size();
                                        for (int i = 0; i < size; i++) {
                                            QuestionRepo.QuestionOption op = optionList.get(i);
                                            switch (i) {
                                                case 0:
                                                    question.setOption1(op.getOptionDesc());
                                                    question.setOption1Key(op.getAnsKey());
                                                    if (op.getIsCorrect().equals("1")) {
                                                        question.setCorrectOption("1");
                                                        question.setCorrectAnsKey(op.getAnsKey());
                                                    }
                                                    break;
                                                case 1:
                                                    question.setOption2(op.getOptionDesc());
                                                    question.setOption2Key(op.getAnsKey());
                                                    if (op.getIsCorrect().equals("1")) {
                                                        question.setCorrectOption("2");
                                                        question.setCorrectAnsKey(op.getAnsKey());
                                                    }
                                                    break;

                                                case 2:
                                                    question.setOption3(op.getOptionDesc());
                                                    question.setOption3Key(op.getAnsKey());
                                                    if (op.getIsCorrect().equals("1")) {
                                                        question.setCorrectOption("3");
                                                        question.setCorrectAnsKey(op.getAnsKey());
                                                    }
                                                    break;
                                                case 3:
                                                    question.setOption4(op.getOptionDesc());
                                                    question.setOption4Key(op.getAnsKey());
                                                    if (op.getIsCorrect().equals("1")) {
                                                        question.setCorrectOption("4");
                                                        question.setCorrectAnsKey(op.getAnsKey());
                                                    }
                                                    break;
                                                case 4:
                                                    question.setOption5(op.getOptionDesc());
                                                    question.setOption5Key(op.getAnsKey());
                                                    if (op.getIsCorrect().equals("1")) {
                                                        question.setCorrectOption("5");
                                                        question.setCorrectAnsKey(op.getAnsKey());
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                    if (question.getQuesId().equals("27150")) {
                                        Timber.d(question.toString());
                                    }
                                    DatabaseManager.getInstance().insertQuestion(question);
                                    data.add(question);
                                }

                                DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();
                            } finally {

                                DatabaseManager.getInstance().openDatabase().endTransaction();
                            }
                            DatabaseManager.getInstance().closeDatabase();
                            // Only the newly stored questions are appended; getCount reads
                            // questionList, so notifyDataSetChanged lets the pager show the added
                            // pages.
                            questionList.addAll(data);
                            viewPager.getAdapter().notifyDataSetChanged();
                            //get next section
                            checkSection();

                        } else if (response.body().getFlag() == 5) {
                            // Expired session: local data and the saved login are wiped before
                            // returning to the login screen, and the section chain stops here.
                            DatabaseManager.getInstance().openDatabase();
                            DatabaseManager.getInstance().clearDatabase();
                            DatabaseManager.getInstance().closeDatabase();

                            //clearing sharedPrefs
                            SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
                            prefs.edit().clear().apply();

                            Toast.makeText(StartFltActivity.this,
                                    "Your session is expired. Please login again.",
                                    Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(StartFltActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

                        }
                    } catch (Exception e) {
                        // Any exception while handling the response, including a null body, ends
                        // the chain for the sections still to load.
                        Timber.e("Exception %s", e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful  %d, %s", response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<QuestionRepo> call, Throwable t) {
                // Each failure sends the same request again at once, as many times as it fails, so
                // the chain resumes only when a request gets through.
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                //request the same section again
                getTestQuestions(sectionId, sectionName);
            }
        });

    }

    /**
     * Reads the test settings from the launching intent. "time" must be a whole number of minutes
     * as a string or parseInt throws; e.g. "30" becomes 30 * 60 * 1000 = 1,800,000 ms in the next
     * steps.
     */
    private void initData() {
        Timber.d("initData: ");
        testId = getIntent().getStringExtra("test_id");
        testName = getIntent().getStringExtra("test_name");
        totalQuestion = getIntent().getStringExtra("question");
        testTime = Integer.parseInt(getIntent().getStringExtra("time"));

        positiveMark = getIntent().getDoubleExtra("positive_mark", 0);
        negativeMark = getIntent().getDoubleExtra("negative_mark", 0);

        testTime = testTime * 60 * 1000;
        textViewTestName.setText(testName);
        previous.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(pageChangeListener);

        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        // With no saved "test_section" value no sections are requested and sectionRepo stays null.
        String jsonSectionData = prefs.getString("test_section", "");

        if (!jsonSectionData.isEmpty()) {
            Timber.d(jsonSectionData);

            Gson gson = new Gson();
            sectionRepo = gson.fromJson(jsonSectionData, SectionRepo.class);
            sectionSize = sectionRepo.getSectionData().size();
            checkSection();
        }
    }

    private void initView() {
        Timber.d("initView: ");

        textViewTestName = findViewById(R.id.textViewTestName);
        textViewSection = findViewById(R.id.test_heading);
        textViewQuestionNumber = findViewById(R.id.text_view_remaining_question);
        textViewTimer = findViewById(R.id.text_view_remaining_time);
        submit = findViewById(R.id.btnSubmit);
        next = findViewById(R.id.ibNext);
        previous = findViewById(R.id.ibPrev);
        viewPager = findViewById(R.id.viewPagerQuestion);
        // The indicator's id comes from a different R class than the other views here.
        avi = findViewById(com.nortazo.careermaker.R.id.avi);

        //*********Navigation Drawer***********//
        drawer = findViewById(R.id.drawer_layout);

        //for title
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //remove app title(ActionBar)
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Builds a fresh NavigationFragment from the current questionList, testId and choice and
     * replaces whatever is in the navigation frame; the tag ("list" or "grid") names the mode and
     * is read back in onDrawerOpened.
     */
    private void setFragment(String fragmentTag) {

        Timber.d("setFragment: " + fragmentTag);

        fragment = NavigationFragment.newInstance(questionList, testId, choice, fragmentTag);
        fragment.setDrawer(drawer);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        //replace current fragment by new one according to user choice
        fragmentTransaction.replace(R.id.frame_layout_fragment_navigation, fragment, fragmentTag);
        fragmentTransaction.commit();
    }

    private void setListener() {
        next.setOnClickListener(clickListener);
        previous.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);

    }

    /**
     * Requires a non-empty questionList, which onCreate checks before calling. Shows question 1 in
     * the header, attaches a new adapter and opens the drawer in list mode.
     */
    private void setQuestion() {
        Timber.d("setQuestion: ");

        //set question header and total question
        setQuestionHeader(0);

        QuestionAdapter adapter = new QuestionAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        //setting unattempted response
        if (questionList.get(0).getUserResponse().isEmpty()) {
            questionList.get(0).setUserResponse("0");
            DatabaseManager.getInstance().openDatabase();
            DatabaseManager.getInstance().updateUserResponse(questionList.get(0).getQuesId(), "0");
            DatabaseManager.getInstance().closeDatabase();
        }
        //default list view
        setFragment("list");
    }

    private void setQuestionHeader(int current) {
        Timber.d("setQuestionHeader: " + current);
        textViewSection.setText(questionList.get(current).getSectionName());
        textViewQuestionNumber.setText((current + 1) + "/" + totalQuestion);
    }

    /**
     * Counts down from totalTime in one-second ticks; onTick keeps testTime and the timer text
     * current.
     */
    private void setTimer(long totalTime) {
        Timber.d("setTimer: " + totalTime);
        timer = new CounterClass(totalTime, 1000);
        timer.start();
    }

    /**
     * Builds the same result intent as the successful branch of submitAnswer.
     */
    private void showResult() {
        Toast.makeText(StartFltActivity.this, R.string.test_submitted, Toast.LENGTH_SHORT).show();

        Intent i = new Intent(StartFltActivity.this, FltResultActivity.class);
        i.putExtra("tot_ques", "" + questionList.size());
        // tot_time carries the configured minutes string, not the time taken.
        i.putExtra("tot_time", getIntent().getStringExtra("time"));
        i.putExtra("tot_correct", String.valueOf(correctCount));
        i.putExtra("tot_wrong", String.valueOf(incorrectCount));
        i.putExtra("marks", markObtain);
        i.putExtra("test_id", testId);
        i.putExtra("tag", getIntent().getStringExtra("tag"));
        i.putExtra("src", getIntent().getStringExtra("src"));
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
    }

    /**
     * Stops the timer, then sends the answers and section summary. The screen closes only when the
     * server returns flag 1; on any other outcome the user stays on the test with the timer
     * stopped.
     */
    private void submitAnswer() {
        Timber.d("submitAnswer: ");
        timer.cancel();

        //get user id and hash
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = sp.getString("user_id", "");
        String userHash = sp.getString("user_hash", "");
        avi.setVisibility(View.VISIBLE);
        avi.show();

        // Time taken is the configured duration minus the remaining time in testTime; e.g. 30
        // minutes with 1,200,000 ms left gives 1,800,000 - 1,200,000 = 600,000 ms, formatted below
        // as "10:00".
        totalTimeTakenInMillis = (Integer.parseInt(getIntent().getStringExtra("time")) * 60 * 1000 - testTime);
        Timber.d("%d",totalTimeTakenInMillis);
        // Minutes are not wrapped at 60, so 75 minutes taken shows as "75:00".
        String timeTaken = String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(totalTimeTakenInMillis),
                TimeUnit.MILLISECONDS.toSeconds(totalTimeTakenInMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTimeTakenInMillis))
        );

        Timber.d("%s MM:SS ",timeTaken);
        //build section summary and compute totals and marks
        String sectionData = getSectionConcatString();

        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi restApi = retrofit.create(RestApi.class);
        Timber.d("submitAnswer:  user id:" + userId
                + " test id: " + testId + " " +
                positiveMark + " " + negativeMark);

        // getSectionConcatString has already run above, so markObtain and the counts sent here are
        // current; the per-question string is built while the request is assembled.
        Call<Flag> call = restApi.submitFltResult(userId, userHash, testId, testName, getQuesAttemptedOptionString(),
                sectionData,
                String.valueOf(positiveMark),
                String.valueOf(negativeMark),
                totalQuestion,
                String.valueOf(markObtain),
                timeTaken,
                getIntent().getStringExtra("required_percentage"));

        call.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: successful ");
                    Flag flag = response.body();
                    // Flag 1 means the result was accepted; the result screen gets the totals
                    // computed just before sending.
                    if (flag.getFlag() == 1) {
                        if (!isFinishing()) {
                            if (avi.isShown()) {
                                avi.hide();
                            }
                        }

                        //successful submission
                        Toast.makeText(StartFltActivity.this, R.string.test_submitted, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(StartFltActivity.this, FltResultActivity.class);
                        i.putExtra("tot_ques", "" + questionList.size());
                        i.putExtra("tot_time", getIntent().getStringExtra("time"));
                        i.putExtra("tot_correct", String.valueOf(correctCount));
                        i.putExtra("tot_wrong", String.valueOf(incorrectCount));
                        i.putExtra("marks", markObtain);
                        i.putExtra("test_id", testId);
                        i.putExtra("tag", getIntent().getStringExtra("tag"));
                        i.putExtra("src", getIntent().getStringExtra("src"));
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                    } else if (flag.getFlag() == 2) {
                        //that data has been attempted
                        Toast.makeText(StartFltActivity.this, R.string.result_already_submitted, Toast.LENGTH_SHORT).show();
                        // Flag 2: the test is marked attempted locally, but the screen stays open.
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().updateTestAttemptedStatus(testId);
                        DatabaseManager.getInstance().closeDatabase();

                    } else {
                        Toast.makeText(StartFltActivity.this, R.string.result_submission_error, Toast.LENGTH_SHORT).show();

                    }
                    // Hides the indicator for every flag value unless the activity is already
                    // finishing after a successful submit.
                    if (!isFinishing()) {
                        avi.hide();
                    }
                } else {
                    Timber.w("onResponse: result submission failed : %d, %s", response.code(), response.message());
                    if (!isFinishing()) {
                        Toast.makeText(StartFltActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                        avi.hide();
                    }
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.e("onFailure: result submission : %s", t.getMessage());
                if (!isFinishing()) {
                    Toast.makeText(StartFltActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    avi.hide();
                }
            }
        });
    }

    /**
     * Shown when the timer runs out; the user can only submit or abandon. Abandoning, by the
     * cancel button or by the back key (touching outside is disabled), stops the timer, deletes
     * this test's stored questions and closes the screen.
     */
    public void finishTest() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.finishexamdialog);
        Button cancel = dialog.findViewById(R.id.canceldialog);
        Button submit = dialog.findViewById(R.id.submitdialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                timer.cancel();
                if (call != null) {
                    if (call.isExecuted()) {
                        call.cancel();
                    }
                }

                DatabaseManager.getInstance().openDatabase();
                DatabaseManager.getInstance().deleteAllQuestionsByTest(testId);
                DatabaseManager.getInstance().closeDatabase();

                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                submitAnswer();
            }
        });
        // Showing a dialog on a finishing activity is avoided; the timer can end after the user
        // has already left.
        if (!isFinishing()) {
            dialog.show();
        } else {
            Timber.e("finishTest: Activity destroyed");
        }
        // Back-key cancellation takes the same path as the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                timer.cancel();
                if (call != null) {
                    if (call.isExecuted()) {
                        call.cancel();
                    }
                }
                DatabaseManager.getInstance().openDatabase();
                DatabaseManager.getInstance().deleteAllQuestionsByTest(testId);
                DatabaseManager.getInstance().closeDatabase();

                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
    }

    /**
     * Back only opens a confirmation dialog; super.onBackPressed is not called, so the screen
     * closes only through the Done button.
     */
    @Override
    public void onBackPressed() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exit_xml);
        TextView text = dialog.findViewById(R.id.txtexit);
        text.setText(R.string.exit_test);

        TextView textView = dialog.findViewById(R.id.tvExitTitle);
        textView.setText("Career Maker");

        Button btnCancel = dialog.findViewById(R.id.btnexitcancel);
        Button btnDone = dialog.findViewById(R.id.btnexitDone);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                timer.cancel();
                if (call != null) {
                    if (call.isExecuted()) {
                        call.cancel();
                    }
                }
                DatabaseManager.getInstance().openDatabase();
                // Unlike finishTest, this deletes every stored question, not only those of testId.
                DatabaseManager.getInstance().deleteAllQuestions();
                DatabaseManager.getInstance().closeDatabase();
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
        dialog.show();

    }

    /**
     * Order matters: initView must come before initData, which writes to the views, and initData
     * starts the section downloads before questionList is read from the database; those downloads
     * append to questionList when they answer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_test_new_design);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen on

        //init view
        initView();
        //init data
        initData();
        if (savedInstanceState != null) {
            //This block will restore the timer on rotation
            Timber.d("onCreate: from savedInstanceState");

            //get data from database
            DatabaseManager.getInstance().openDatabase();
            questionList = DatabaseManager.getInstance().getQuestionList(testId);
            DatabaseManager.getInstance().closeDatabase();

            // On recreation the remaining time saved in onSaveInstanceState replaces the full
            // duration set by initData, so the new timer resumes where the old one stopped.
            testTime = savedInstanceState.getLong("test_time");
            Timber.d("onCreate: data size: " + questionList.size() + ", " + testTime);
            if (questionList != null && !questionList.isEmpty()) {
                setQuestion();
            } else {
                Timber.w("setQuestion: No question record found");
                Toast.makeText(StartFltActivity.this, R.string.no_test_question_available, Toast.LENGTH_SHORT).show();
            }

        } else {
            //This block will execute when app loaded at first time
            Timber.d("onCreate: no savedInstanceState");

            //get data from database
            DatabaseManager.getInstance().openDatabase();
            questionList = DatabaseManager.getInstance().getQuestionList(testId);
            DatabaseManager.getInstance().closeDatabase();

            // The test_start event is logged only on a first start, not after recreation.
            if (questionList != null && !questionList.isEmpty()) {
                setQuestion();

                Bundle bundle = new Bundle();
                bundle.putString("test_name", testName);
                bundle.putString("test_hash", testId);
                bundle.putString("exam_id", getIntent().getStringExtra("exam_id"));

                FirebaseTracker.logEvent("test_start", bundle);
            } else {
                Timber.w("setQuestion: No question record found");
                Toast.makeText(StartFltActivity.this, R.string.no_test_question_available, Toast.LENGTH_SHORT).show();
            }

        }

        // The timer starts in both branches, even when no questions were found.
        setTimer(testTime);
        setListener();

        //set up navigation drawer toggle button
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Replaces the drawer's fragment with a fresh one in the same mode so it shows
                // answers given since it was last built.
                fragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_navigation);
                setFragment(fragment.getTag());
            }

        };


        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    public void onFragmentInteraction(int position, String tag, String choice) {

        this.choice = choice;
        //set question header and total question
        setQuestionHeader(position);

        QuestionAdapter adapter = new QuestionAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        if (position == 0) {
            previous.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
        } else if (position == (questionList.size() - 1)) {
            next.setVisibility(View.GONE);
            submit.setVisibility(View.VISIBLE);
            previous.setVisibility(View.VISIBLE);
        } else {
            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            submit.setVisibility(View.GONE);
        }


    }

    /**
     * Opens the navigation drawer when the home button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawer.openDrawer(GravityCompat.START);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionSelected(int position, String response) {
        Timber.d("onOptionSelected: " + position + "    " + response);
        questionList.get(position).setUserResponse(String.valueOf(response));

        //update user response
        DatabaseManager.getInstance().openDatabase();
        if (questionList.get(position).getCorrectAnsKey().equals(response)) {
            DatabaseManager.getInstance().updateUserResponseWithStatus(questionList.get(position).getQuesId(), response, "correct");

        } else {
            DatabaseManager.getInstance().updateUserResponseWithStatus(questionList.get(position).getQuesId(), response, "incorrect");
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public void onQuestionPaused(int currPos, long timeSpent) {
        Timber.d("onQuestionPaused: " + currPos + "    " + timeSpent);
        questionList.get(currPos).setQuesTime(String.valueOf(timeSpent));

        //update question time
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().updateQuesTime(questionList.get(currPos).getQuesId(), String.valueOf(timeSpent));
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    protected void onDestroy() {
        // A recreated screen starts its own timer from the saved time, so this one's ends here.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState: ");
        // Remaining milliseconds, read back in onCreate to restart the timer from the same point.
        outState.putLong("test_time", testTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * Counts the test down; onTick keeps testTime equal to the remaining time, which submitAnswer
     * and onSaveInstanceState both read.
     */
    public class CounterClass extends CountDownTimer {

        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On time-out the timer text shows the completed message and the submit-or-abandon
            // dialog opens unless the activity is already finishing.
            textViewTimer.setText(R.string.completed);
            timer.cancel();
            //check for activity status
            if (!isFinishing()) {
                finishTest();
            }


        }

        @Override
        public void onTick(long millisUntilFinished) {

            testTime = millisUntilFinished;

            // Example: 3,725,000 ms gives "01:02:05"; 125,000 ms gives "00:02:05", which the next
            // line shortens to "02:05", so the hour field appears only from one hour up.
            String time = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1)
            );
            time = time.replaceAll("^00:", "");
            textViewTimer.setText(time);
        }
    }

    /**
     * Click handler for the list and grid icons; any view other than listTxtView selects grid
     * mode. It highlights the chosen icon and rebuilds the navigation fragment with the matching
     * tag.
     */
    public void selectFragment(View view) {
        if (view == findViewById(R.id.listTxtView)) {
            ((ImageView) findViewById(R.id.listTxtView)).setImageResource(R.drawable.ic_list_blue);
            ((ImageView) findViewById(R.id.gridTxtView)).setImageResource(R.drawable.ic_grid_white);
            setFragment("list");
        } else {
            ((ImageView) findViewById(R.id.listTxtView)).setImageResource(R.drawable.ic_list_white);
            ((ImageView) findViewById(R.id.gridTxtView)).setImageResource(R.drawable.ic_grid_blue);
            setFragment("grid");
        }

    }

    /**
     * Creates pages on demand from questionList; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
     * the page on screen is resumed, while its neighbours stay started.
     */
    public class QuestionAdapter extends FragmentStatePagerAdapter {

        public QuestionAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return questionList.size();
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            // isLast is computed from the list size when the page is created, so a page built
            // before more sections arrive keeps the value it got then.
            boolean isLast = position == questionList.size() - 1;

            return QuestionFragment.newInstance(questionList.get(position), choice, position, isLast);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled "Q1".
            return "Q" + (position + 1);
        }
    }

}
