/*
 * Runs a timed test in which each question from a shared list is shown as one page of a ViewPager,
 * and the user's choices are stored as response strings on the Question objects. onCreate must run
 * initView, then initData, then load the questions, then start CounterClass; the timer writes the
 * remaining milliseconds into testTime, and onSaveInstanceState saves that value so a recreated
 * screen resumes the countdown. The drawer holds a NavigationFragment in list or grid mode, and
 * picking an item there moves the pager. Submitting, or running out of time, posts all responses
 * in one Retrofit call. The reply then leads to an analytics event and a local database update,
 * followed by a message dialog or the result screen.
 */
package com.nortazo.test;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.nortazo.R;
import com.nortazo.ScholarshipContainer;
import com.nortazo.classes.BackgroundSync;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.SharedData;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Question;
import com.nortazo.model.RestApi;
import com.nortazo.model.ResultRepo;
import com.nortazo.util.FirebaseTracker;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

/**
 * QuestionFragment reports answers through onItemSelected, and NavigationFragment reports jumps
 * through onFragmentInteraction.
 */
@SuppressWarnings("ALL")
public class StartTestActivity extends AppCompatActivity implements QuestionFragment.OnItemSelectedListener, NavigationFragment.OnFragmentInteractionListener {

    private TextView textViewTestName;
    private TextView textViewQuestionNumber;
    private TextView textViewTimer;
    private TextView textViewSection;

    private String testName;
    /**
     * Parsed from the "question" extra and used only as the denominator in the header. The pager's
     * page count comes from questionList.size(), so the two can differ.
     */
    private int totalQuestion = 0;
    private List<Question> questionList;
    private Button submit;
    /**
     * Handed to every QuestionFragment and NavigationFragment. It is 0 until onFragmentInteraction
     * sets it.
     */
    private int choice;
    private ImageButton next;
    private ImageButton previous;
    private ViewPager viewPager;
    /**
     * Holds milliseconds. It starts as the minutes extra times 60000 and is then overwritten on
     * each timer tick.
     */
    private long testTime;
    private ActionBarDrawerToggle toggle;
    /**
     * Stays null until onCreate calls setTimer. submitAnswer, the exit dialogs and onDestroy all
     * call cancel on it.
     */
    private CounterClass timer = null;
    private String testHash;

    private DrawerLayout drawer;
    private NavigationFragment fragment;
    /**
     * The last submission call, or null if nothing has been submitted. The exit paths cancel it if
     * it has been enqueued.
     */
    private Call<ResultRepo> call = null;
    private AVLoadingIndicatorView avi;


    /**
     * Handles the three buttons registered in setListener. Next and previous move the pager by one
     * page, and onPageSelected applies the same visibility rules when the page changes.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Timber.d("onClick: " + v.getId());
            switch (v.getId()) {
                case R.id.btnSubmit:
                    submitAnswer();
                    break;
                case R.id.ibNext:
                    // ViewPager clamps the index to the valid range. For example, with 10
                    // questions and index 9 showing, asking for 10 stays on 9.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    // Reaching the last index (9 of 10) swaps next for submit, so the test can
                    // only be submitted from the final page.
                    if (viewPager.getCurrentItem() == questionList.size() - 1) {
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
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    // At index 0 only previous and submit are hidden. Next keeps whatever
                    // visibility it had, which is visible after any backward move.
                    if (viewPager.getCurrentItem() == 0) {
                        previous.setVisibility(View.GONE);
                        submit.setVisibility(View.GONE);
                    } else {
                        previous.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        submit.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };

    /**
     * Registered in initData. This listener keeps the header, the buttons and the "visited" marker
     * in step with whichever page is showing.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Timber.d("onPageSelected: " + position);
            // At position 4 with totalQuestion 20, the header reads "5/20".
            textViewQuestionNumber.setText((position + 1) + "/" + totalQuestion);
            textViewSection.setText(questionList.get(position).getSectionName());

            // Three cases are checked: first page, last page, and any page in between. The same
            // rules are repeated in onFragmentInteraction.
            if (viewPager.getCurrentItem() == 0) {
                previous.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                next.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() == questionList.size() - 1) {
                next.setVisibility(View.GONE);
                submit.setVisibility(View.VISIBLE);
                previous.setVisibility(View.VISIBLE);
            } else {
                next.setVisibility(View.VISIBLE);
                previous.setVisibility(View.VISIBLE);
                submit.setVisibility(View.GONE);
            }

            // A shown but unanswered question gets "0". getQuesAttemptedConcatString sends "0"
            // both for this marker and for an empty response. The change is visible only to
            // readers of questionList, which is also handed to NavigationFragment.
            if (questionList.get(position).getUserResponse().isEmpty()) {
                questionList.get(position).setUserResponse("0");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Must run before initData and setQuestion, because both write to the views found here.
     */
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
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
        drawer = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get the ActionBar
        ActionBar actionBar = getSupportActionBar();

        // The toolbar title is hidden, and the test name appears in textViewTestName instead.
        actionBar.setDisplayShowTitleEnabled(false);

    }

    /**
     * The "question" and "time" extras are strings passed to Integer.parseInt. A missing or
     * non-numeric value throws NumberFormatException, which aborts onCreate.
     */
    private void initData() {
        Timber.d("initData: ");
        testHash = getIntent().getStringExtra("test_id");
        testName = getIntent().getStringExtra("test_name");
        totalQuestion = Integer.parseInt(getIntent().getStringExtra("question"));
        //default is in minutes
        testTime = Integer.parseInt(getIntent().getStringExtra("time"));
        // Converts minutes to milliseconds. For example, "30" becomes 30 × 60000 = 1,800,000 ms.
        testTime *= (60 * 1000);
        textViewTestName.setText(testName);
        // The pager starts on the first question, so there is nothing to go back to.
        previous.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Requires a non-empty questionList because it reads index 0; onCreate checks this before
     * calling it. The header is set first, then the adapter is attached, and three pages on each
     * side are kept alive.
     */
    private void setQuestion() {
        Timber.d("setQuestion: ");
        setQuestionHeader(0);
        QuestionAdapter questionAdapter = new QuestionAdapter(getSupportFragmentManager());
        viewPager.setAdapter(questionAdapter);
        viewPager.setOffscreenPageLimit(3);
        // Gives the first page the same "0" visited marker that onPageSelected gives to later
        // pages.
        if (questionList.get(0).getUserResponse().isEmpty()) {
            questionList.get(0).setUserResponse("0");
        }
        // The drawer is first built in list mode.
        setFragment("list");
    }

    private void setListener() {
        next.setOnClickListener(onClickListener);
        previous.setOnClickListener(onClickListener);
        submit.setOnClickListener(onClickListener);
    }

    /**
     * Called with index 0 from setQuestion and with the chosen index from onFragmentInteraction. A
     * position outside questionList throws.
     */
    private void setQuestionHeader(int position) {
        Timber.d("setQuestionHeader: " + position);
        textViewSection.setText(questionList.get(position).getSectionName());
        textViewQuestionNumber.setText((position + 1) + "/" + totalQuestion);
    }

    /**
     * Called once, from onCreate. Ticks arrive every 1000 ms until time reaches zero, and then
     * onFinish runs.
     */
    private void setTimer(long time) {
        Timber.d("setTimer: " + time);
        timer = new CounterClass(time, 1000);
        timer.start();
    }

    /**
     * Builds a new NavigationFragment from the current questionList, testHash and choice. The mode
     * string is used as the fragment tag, so the drawer listener in onCreate can read it back with
     * getTag and rebuild in the same mode. commit is asynchronous, so the swap happens after this
     * returns.
     */
    private void setFragment(String param) {
        Timber.d("setFragment: " + param);
        fragment = NavigationFragment.newInstance(questionList, testHash, choice, param);
        fragment.setDrawer(drawer);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_layout_fragment_navigation, fragment, param);
        transaction.commit();
    }

    /**
     * Shown after a scholarship-source submission. OK and a back-key cancel both open
     * ScholarshipContainer with CLEAR_TOP and finish this screen; touching outside does not cancel
     * it.
     */
    private void showMessageBox() {
        Timber.d("showMessageBox: ");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.message);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;

        final TextView titleView = dialog.findViewById(R.id.txtTitle);
        final TextView messageView = dialog.findViewById(R.id.tvMessage);
        Button ok = dialog.findViewById(R.id.btnOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent inBack = new Intent(StartTestActivity.this, ScholarshipContainer.class);
                inBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(inBack);
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent inBack = new Intent(StartTestActivity.this, ScholarshipContainer.class);
                inBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(inBack);
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
        titleView.setText(R.string.result_info);
        // The message text depends on whether id is in the list. 1115 is not 2009 or 2016, so the
        // else branch sets the scholarship text.
        List<Long> list = Arrays.asList(2009L, 2016L);
        long id = 1115;
        if (list.contains(id)) {
            messageView.setText(R.string.aptitude_result_info);
        } else {
            messageView.setText(R.string.scholarship_result_info);
        }
        dialog.show();
    }

    /**
     * Encodes every question as "quesId#response" and joins them with "|". A null, empty or "0"
     * response is sent as "#0". For example, question 11 answered 2, question 12 untouched and
     * question 13 answered 4 give "11#2|12#0|13#4".
     */
    private String getQuesAttemptedConcatString() {
        Timber.d("getQuesAttemptedConcatString: ");
        String concatenatedString = "";
        for (Question question : questionList) {
            if (question.getUserResponse() == null || question.getUserResponse().isEmpty() || question.getUserResponse().equals("0")) {
                concatenatedString += (question.getQuesId() + "#0" + "|");
            } else {
                concatenatedString += (question.getQuesId() + "#" + question.getUserResponse() + "|");
            }
        }

        // Removes the trailing "|". The guard skips the substring when questionList is empty, so
        // an empty list yields "".
        if (!concatenatedString.isEmpty())
            concatenatedString = concatenatedString.substring(0, concatenatedString.length() - 1);
        Timber.d("getQuesAttemptedConcatString: concat string : " + concatenatedString);
        return concatenatedString;
    }

    /**
     * Cancels the timer first so that onFinish cannot open the finishTest dialog while the request
     * is in flight. User id, user hash and regId come from the "user" preferences and default to
     * "". The loading indicator stays up until a callback hides it.
     */
    private void submitAnswer() {
        Timber.d("submitAnswer: ");
        timer.cancel();
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        final String userId = preferences.getString("user_id", "");
        final String userHash = preferences.getString("user_hash", "");
        final String regId = preferences.getString("regId", "");
        avi.setVisibility(View.VISIBLE);
        avi.show();

        // Missing mark extras fall back to 0.0.
        final Double positiveMark = getIntent().getDoubleExtra("positive_mark", 0d);
        final Double negativeMark = getIntent().getDoubleExtra("negative_mark", 0d);

        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi api = retrofit.create(RestApi.class);

        Timber.d("submitAnswer:  user id:" + userId + " hash " + testHash + " " + positiveMark + " " + negativeMark);
        // The answer string is built at this moment, so it reflects the responses at the time
        // submit was pressed. enqueue runs the request off the main thread, and Retrofit delivers
        // the callbacks on the Android main thread.
        call = api.submitTestResult(userId, userHash, testHash, positiveMark, negativeMark, getQuesAttemptedConcatString(), regId);
        call.enqueue(new Callback<ResultRepo>() {
            @Override
            public void onResponse(Call<ResultRepo> call, Response<ResultRepo> response) {
                Timber.d("onResponse: ");
                // Only a 2xx status reaches the flag check. Any other status goes to the else
                // branch at the bottom.
                if (response.isSuccessful()) {
                    Timber.d("onResponse: successful ");
                    ResultRepo result = response.body();
                    // Flag "1" means the submission was accepted. "already attempt" only marks the
                    // test locally. Any other flag just shows an error toast.
                    if (result.getFlag().equals("1")) {

                        Bundle bundle = new Bundle();
                        bundle.putString("test_name", testName);
                        bundle.putString("test_hash", testHash);
                        bundle.putString("exam_id", getIntent().getStringExtra("exam_id"));
                        bundle.putString("percentage", result.getPercentage());
                        // The test_end event carries the server's percentage, alongside the fields
                        // also logged at test_start.
                        FirebaseTracker.logEvent("test_end", bundle);

                        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Stores the current time as "yyyy-MM-dd HH:mm:ss". The English locale
                        // keeps the digits ASCII whatever the device language is.
                        editor.putString("post_sync_date", sim.format(new Date(System.currentTimeMillis())));
                        editor.apply();

                        final List<Question> resultList = result.getQuestionList();
                        // The graded questions are kept in SharedData rather than the intent, and
                        // only their count is passed below as tot_ques.
                        SharedData.setResultList(resultList);
                        // The database is opened just for this one update, which records marks and
                        // percentage against testHash, and is then closed.
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().updateTestAttemptedStatus(testHash, result.getMarkObtain(), result.getPercentage());
                        DatabaseManager.getInstance().closeDatabase();


                        Timber.d("onResponse: source : %s", getIntent().getStringExtra("src"));
                        // The "src" extra chooses where to go next. If that extra is absent,
                        // equals is called on null and throws.
                        if (getIntent().getStringExtra("src").equals("Scholarship")) {
                            Timber.d("onResponse: Source scholarship :");
                            // The scholarship route starts a background post sync and shows the
                            // dialog, which later leaves for ScholarshipContainer.
                            BackgroundSync.syncPosts(getApplicationContext());
                            showMessageBox();
                        } else {
                            // Any other source hides the indicator, then opens ResultActivity and
                            // finishes this screen.
                            if (!isFinishing() && avi.isShown()) avi.hide();
                            Timber.d("onResponse: array size : %d", SharedData.getResultList().size());
                            Toast.makeText(StartTestActivity.this, R.string.test_submitted, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(StartTestActivity.this, ResultActivity.class);
                            // tot_ques is the server's question count as a string. tot_time
                            // forwards the original minutes extra, not the time left.
                            intent.putExtra("tot_ques", "" + resultList.size());
                            intent.putExtra("tot_time", getIntent().getStringExtra("time"));
                            intent.putExtra("type", getIntent().getStringExtra("type"));
                            intent.putExtra("subcategory", getIntent().getStringExtra("subcategory"));
                            intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
                            intent.putExtra("activity", getIntent().getStringExtra("activity"));
                            intent.putExtra("tot_correct", result.getTotalCorrect());
                            intent.putExtra("tot_wrong", result.getTotalIncorrect());
                            intent.putExtra("marks", result.getMarkObtain());
                            intent.putExtra("test_id", testHash);
                            intent.putExtra("tag", getIntent().getStringExtra("tag"));
                            intent.putExtra("src", getIntent().getStringExtra("src"));
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }

                    } else if (result.getFlag().equals("already attempt")) {
                        Toast.makeText(StartTestActivity.this, R.string.result_already_submitted, Toast.LENGTH_SHORT).show();
                        DatabaseManager.getInstance().openDatabase();
                        // This overload takes only the hash, because an "already attempt" reply
                        // carries no marks to record.
                        DatabaseManager.getInstance().updateTestAttemptedStatus(testHash);
                        DatabaseManager.getInstance().closeDatabase();
                    } else {
                        Toast.makeText(StartTestActivity.this, R.string.result_submission_error, Toast.LENGTH_SHORT).show();
                    }
                    // Hides the indicator after any flag outcome. It is skipped when the
                    // result-screen branch has already called finish.
                    if (!isFinishing()) avi.hide();
                } else {
                    // A non-2xx reply leaves the user on the test with answers intact. The timer
                    // was cancelled above and is not restarted here.
                    Timber.w("onResponse: result submission failed : %d, %s", response.code(), response.message());
                    if (!isFinishing()) {
                        Toast.makeText(StartTestActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                        avi.hide();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultRepo> call, Throwable t) {
                // Runs on network errors and on a cancelled call. Once finish has run, the
                // isFinishing check suppresses the toast.
                Timber.e("onFailure: result submission : %s", t.getMessage());
                if (!isFinishing()) {
                    Toast.makeText(StartTestActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    avi.hide();
                }
            }
        });

    }

    /**
     * super is not called, so back never leaves directly; it only opens this confirmation dialog.
     * Cancel just closes the dialog, and the countdown keeps running.
     */
    @Override
    public void onBackPressed() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exit_xml);
        ((TextView) dialog.findViewById(R.id.txtexit)).setText(R.string.exit_test);
        ((TextView) dialog.findViewById(R.id.tvExitTitle)).setText("Career Maker");
        Button btnexitcancel = dialog.findViewById(R.id.btnexitcancel);
        Button btnexitOk = dialog.findViewById(R.id.btnexitDone);
        btnexitcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnexitOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                timer.cancel();

                // isExecuted is true once the call has been enqueued. Cancelling routes the
                // pending reply to onFailure, which by then sees isFinishing and stays silent.
                if (call != null && call.isExecuted())
                    call.cancel();

                // Empties the shared question list before leaving this screen.
                SharedData.clearQuestionList();

                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
        dialog.show();
    }

    /**
     * Called by CounterClass.onFinish when time runs out. Submit goes through submitAnswer.
     * Cancel, or dismissing the dialog with back, stops the timer and any pending call and then
     * leaves without submitting.
     */
    public void finishTest() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.finishexamdialog);
        final Button btnCancel = dialog.findViewById(R.id.canceldialog);
        final Button btnSubmit = dialog.findViewById(R.id.submitdialog);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                timer.cancel();

                if (call != null && call.isExecuted())
                    call.cancel();

                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                submitAnswer();
            }
        });
        // Showing a dialog on a finishing activity would fail for lack of a valid window, so in
        // that case it is only logged.
        if (!isFinishing()) dialog.show();
        else Timber.e("finishTest: Activity destroyed");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                timer.cancel();

                if (call != null && call.isExecuted())
                    call.cancel();

                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
    }

    /**
     * Keeps the screen on for the whole test. initView must come before initData because initData
     * writes to views. Saved state, when present, replaces the question list and the testTime that
     * initData read from the extras, so a recreated screen resumes with its answers and its
     * remaining time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_test_new_design);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initData();
        if (savedInstanceState != null) {
            Timber.d("onCreate: from savedInstanceState");
            // Restores the list written by onSaveInstanceState, including each response.
            questionList = savedInstanceState.getParcelableArrayList("questionList");
            // This is the remaining time at the last tick before saving. For example, 1,800,000 ms
            // minus whatever time had already elapsed.
            testTime = savedInstanceState.getLong("test_time");
            Timber.d("onCreate: data size: " + (questionList != null ? questionList.size() : 0) + ", " + testTime);
            if (questionList != null && !questionList.isEmpty()) {
                setQuestion();
            } else {
                Timber.w("setQuestion: No question record found");
                Toast.makeText(this, R.string.no_test_question_available, Toast.LENGTH_SHORT).show();
            }
        } else {
            Timber.d("onCreate: no savedInstanceState");
            questionList = SharedData.getQuestions();
            if (questionList != null && !questionList.isEmpty()) {
                for (Question question : questionList) {
                    // The Question objects come from SharedData and may still hold responses, so
                    // each one is reset to "" before a fresh start.
                    question.setUserResponse("");
                }
                setQuestion();

                Bundle bundle = new Bundle();
                bundle.putString("test_name", testName);
                bundle.putString("test_hash", testHash);
                bundle.putString("exam_id", getIntent().getStringExtra("exam_id"));
                FirebaseTracker.logEvent("test_start", bundle);
            } else {
                Timber.w("setQuestion: No question record found");
                Toast.makeText(this, R.string.no_test_question_available, Toast.LENGTH_SHORT).show();
            }
        }
        // Starts from either the full time or the restored remainder. This runs even when no
        // questions were found.
        setTimer(testTime);
        setListener();

        // Each time the drawer opens, the NavigationFragment is rebuilt in its current mode (read
        // from its tag). The rebuilt fragment gets the latest questionList and choice.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                fragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_navigation);
                setFragment(fragment.getTag());
            }
        };
        drawer.addDrawerListener(toggle);
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        toggle.syncState();
    }

    @Override
    protected void onDestroy() {
        // A recreated screen starts its own timer from the saved time, so this one's ends here.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The cast requires questionList to be an ArrayList of Parcelable objects. The saved testTime
     * is the value from the most recent tick.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState: ");
        outState.putParcelableArrayList("questionList", (ArrayList<? extends Parcelable>) questionList);
        outState.putLong("test_time", testTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * QuestionFragment reports the tapped option by its index in questionList. The value is stored
     * as text, so 3 becomes "3"; a value of 0 would later be sent the same as unanswered.
     */
    @Override
    public void onItemSelected(int position, int value) {
        Timber.d("onItemSelected: " + position + "    " + value);
        questionList.get(position).setUserResponse(String.valueOf(value));
    }

    /**
     * Any view other than listTxtView is treated as the grid toggle. The two icons swap their
     * highlight, and the drawer fragment is rebuilt in the chosen mode.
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
     * The toolbar's home item opens the drawer from the start edge. The event still goes to super
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(Gravity.START);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * NavigationFragment reports a jump to a question together with a choice value. A new adapter
     * is attached so every page is recreated with that choice. The pager is then moved and the
     * buttons are set using the same three cases as onPageSelected.
     */
    @Override
    public void onFragmentInteraction(int position, String tag, int choice) {
        this.choice = choice;
        setQuestionHeader(position);
        QuestionAdapter questionAdapter = new QuestionAdapter(getSupportFragmentManager());
        viewPager.setAdapter(questionAdapter);
        viewPager.setCurrentItem(position);


        if (position == 0) {
            previous.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
        } else if (position == questionList.size() - 1) {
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
     * Counts down the test time. Each tick stores the remainder and shows it, and reaching zero
     * opens the finishTest dialog.
     */
    public class CounterClass extends CountDownTimer {

        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps testTime current so onSaveInstanceState saves the time left rather than the
            // starting time.
            testTime = millisUntilFinished;
            // Splits the milliseconds into hours, minutes and seconds. For example, 3,725,000 ms
            // is 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, giving "01:02:05".
            String hms = String.format(Locale.ENGLISH, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
            // Below one hour the empty hours field is dropped. For example, 1,500,000 ms gives
            // "00:25:00", which becomes "25:00".
            hms = hms.replaceAll("^00:", "");
            textViewTimer.setText(hms);
            Timber.d("onTick: %s %s", textViewTimer.getText().toString(), millisUntilFinished);
        }

        @Override
        public void onFinish() {
            textViewTimer.setText(R.string.completed);
            timer.cancel();
            if (!isFinishing()) {
                finishTest();
            }
        }

    }

    /**
     * Creates one QuestionFragment per entry of questionList. Pages outside the offscreen limit
     * are destroyed with their state saved, and they are rebuilt through getItem when needed.
     */
    public class QuestionAdapter extends FragmentStatePagerAdapter {

        public QuestionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the title "Q1".
            return "Q" + (position + 1);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is passed in so the fragment can report back through onItemSelected
            // with the matching index into questionList.
            return QuestionFragment.newInstance(questionList.get(position), choice, position);
        }

        @Override
        public int getCount() {
            return questionList.size();
        }


    }

}
