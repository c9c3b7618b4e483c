/*
 * Shows a test's instructions (question count, time limit, marking scheme) from the launching
 * intent's extras and fetches the test's section list as soon as the screen is created. When the
 * start button is pressed, it requests the questions for the first section and stores any new ones
 * in the local database inside one transaction. It then opens StartFltActivity with the same
 * extras. The fields sectionId and sectionName are filled by the section response, call tracks the
 * pending question request, and isStartPressed links a press made before sections arrive to the
 * later section response. onCreate must run initView before getSectionList, because getSectionList
 * shows the avi indicator that initView assigns.
 */
package com.nortazo.flt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortazo.LoginActivity;
import com.nortazo.R;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.SharedData;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Question;
import com.nortazo.model.QuestionRepo;
import com.nortazo.model.RestApi;
import com.nortazo.model.SectionRepo;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class TestInstructionActivity extends Activity {

    public Button startTest = null;
    /**
     * Holds only the pending question request, never the section request; both question callbacks
     * reset it to null, so a non-null executed call means questions are still loading.
     */
    public Call<QuestionRepo> call;
    public AVLoadingIndicatorView avi;
    /**
     * Only sectionName is initialised; sectionId starts null and stays null until a section
     * response with flag 1 arrives, which is what the click listener tests.
     */
    public String sectionId, sectionName = "";
    /**
     * Set when start is pressed before the section list has loaded, so that the section response
     * goes on to request questions itself.
     */
    public boolean isStartPressed;


    public View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_start_test) {
                if (Utils.isNetworkAvailable(TestInstructionActivity.this)) {
                    // isExecuted is true once enqueue has run, and the callbacks clear call, so
                    // this branch only catches a question request still in flight; presses while
                    // the section list loads are not blocked here.
                    if (call != null && call.isExecuted()) {
                        Toast.makeText(TestInstructionActivity.this, "Please wait, Your request is processing.", Toast.LENGTH_SHORT).show();
                    } else {
                        // A null sectionId means the first section request has not answered yet,
                        // failed, or returned a flag other than 1, so the sections are requested
                        // again and the press is remembered.
                        if (sectionId != null) {
                            getTestQuestions(sectionId,sectionName);
                        } else {
                            isStartPressed = true;
                            getSectionList();
                        }

                    }
                } else Utils.showAlertDialog(TestInstructionActivity.this, "Network", "No Network Connection", false);
            }
        }
    };

    /**
     * Reads the stored credentials (missing keys become empty strings) and asks the server for the
     * sections of the test named by the test_id extra; only a successful response with flag 1
     * updates sectionId, sectionName and the saved JSON.
     */
    private void getSectionList() {
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String userHash = prefs.getString("user_hash", "");

        avi.setVisibility(View.VISIBLE);
        avi.show();

        RestApi apiService = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);
        Timber.d("getTestQuestions: " + userId + "  " + getIntent().getStringExtra("test_id"));

        apiService.getFltTestSections(userId, userHash, getIntent().getStringExtra("test_id")).enqueue(new Callback<SectionRepo>() {
            @Override
            public void onResponse(Call<SectionRepo> call, retrofit2.Response<SectionRepo> response) {
                if (response.isSuccessful()) {
                    SectionRepo mainObject = response.body();

                    if (mainObject != null && mainObject.getFlag() == 1) {
                        Gson gson = new Gson();
                        String json = gson.toJson(mainObject);
                        // Only the first section is used, so a flag of 1 is expected to come with
                        // at least one section in the list.
                        sectionId = mainObject.getSectionData().get(0).getSectionId();
                        String secName = mainObject.getSectionData().get(0).getSectionName();
                        // The part after the first underscore becomes the displayed name:
                        // "2_Reasoning" gives "Reasoning" and "a_b_c" gives "b"; a name without an
                        // underscore leaves sectionName at its previous value, "" on first load.
                        if (secName.contains("_"))
                            sectionName = secName.split("_")[1];
                        Timber.d("sec: %s, %s, %s", sectionId, sectionName, json);
                        // The whole SectionRepo is serialised with Gson and kept in the "user"
                        // preferences under "test_section"; apply writes it asynchronously.
                        getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("test_section", json).apply();

                        // The questions are chained here only when the user has already pressed
                        // start while the section list was loading, and only once: the flag is
                        // cleared so the answer of a second section request doesn't chain again.
                        if (isStartPressed) {
                            isStartPressed = false;
                            getTestQuestions(sectionId,sectionName);
                        }

                    } else {
                        Timber.w("No section available");
                    }
                } else {
                    Timber.w("section list fetching : unsuccessful");
                }

                // The indicator is hidden on every outcome of the response, but only while the
                // activity is not finishing.
                if (!isFinishing()) avi.hide();
            }

            @Override
            public void onFailure(Call<SectionRepo> call, Throwable t) {
                Timber.e("Exception: %s", t.getMessage());
                if (!isFinishing())
                    avi.hide();
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names; the question rows and the next screen
     * receive the values passed here.
     */
    private void getTestQuestions(final String sectionId, final String sectionName) {
        Timber.d("getTestQuestions: ");

        final SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String userHash = prefs.getString("user_hash", "");

        avi.setVisibility(View.VISIBLE);
        avi.show();

        RestApi apiService = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);
        Timber.d("getTestQuestionsForSection: " + userId + "  " + getIntent().getStringExtra("test_id") + " " + sectionId);

        // Kept in the field so that the click listener can refuse a second press and onBackPressed
        // can cancel it.
        call = apiService.getTestQuestionsForSection(userId, userHash, getIntent().getStringExtra("test_id"), sectionId);
        call.enqueue(new Callback<QuestionRepo>() {
            @Override
            public void onResponse(Call<QuestionRepo> call, Response<QuestionRepo> response) {
                Timber.d("onResponse: ");
                // Cleared before the body is handled, so a later exception in this callback still
                // leaves start usable for a retry.
                TestInstructionActivity.this.call = null;
                if (response.isSuccessful()) {

                    try {
                        // Flags are handled as 1 (store questions and start), 2 (already taken), 0
                        // (no questions) and 5 (session expired); any other flag only hides the
                        // indicator. A null body throws here and reaches the catch below as a
                        // generic error toast.
                        if (response.body().getFlag() == 1) {

                            List<QuestionRepo.FltQuestion> questionData = response.body().getQuestionData();
                            Timber.d("onResponse: FLT size : %d", questionData.size());
                            // The database is opened once before the transaction and closed once
                            // after it; the repeated openDatabase calls in between only serve to
                            // reach the handle for the transaction methods.
                            DatabaseManager.getInstance().openDatabase();
                            DatabaseManager.getInstance().openDatabase().beginTransaction();
                            // setTransactionSuccessful is reached only when every question has
                            // been processed; the finally ends the transaction even if an insert
                            // or option lookup throws.
                            try {
                                for (QuestionRepo.FltQuestion flt : questionData) {
                                    // Questions already stored for this test_id and question id
                                    // are skipped, so pressing start again or re-entering the test
                                    // adds no duplicate rows.
                                    if (!DatabaseManager.getInstance().isQuestionAvailable(getIntent().getStringExtra("test_id"), flt.getQuesId())) {

                                        Question question = new Question();
                                        question.setTestId(getIntent().getStringExtra("test_id"));
                                        question.setQuesId(flt.getQuesId());
                                        question.setQuesDescription(flt.getQuesDesc());
                                        question.setQuesExplanation(flt.getQuesExpl());
                                        question.setSectionName(sectionName);
                                        question.setSectionId(sectionId);
                                        // Each new row starts unanswered: an empty response and
                                        // the status "not attempt".
                                        question.setUserResponse("");
                                        question.setQuesStatus("not attempt");

                                        List<QuestionRepo.QuestionOption> options = flt.getOptions();
                                        // Options are mapped by position, index 0 to option1 up to
                                        // index 4 to option5; further options match no case and
                                        // are dropped. For isCorrect values "0","1","0","0",
                                        // correctOption becomes "2" with the second option's key.
                                        // If several are marked correct the last one wins, and if
                                        // none is, no correct option is set.
                                        if (options != null)
                                            for (int i = 0; i < options.size(); i++) {
                                                QuestionRepo.QuestionOption option = options.get(i);
                                                switch (i) {
                                                    case 0:
                                                        question.setOption1(option.getOptionDesc());
                                                        question.setOption1Key(option.getAnsKey());
                                                        if (option.getIsCorrect().equals("1")) {
                                                            question.setCorrectOption("1");
                                                            question.setCorrectAnsKey(option.getAnsKey());
                                                        }
                                                        break;

                                                    case 1:
                                                        question.setOption2(option.getOptionDesc());
                                                        question.setOption2Key(option.getAnsKey());
                                                        if (option.getIsCorrect().equals("1")) {
                                                            question.setCorrectOption("2");
                                                            question.setCorrectAnsKey(option.getAnsKey());
                                                        }
                                                        break;

                                                    case 2:
                                                        question.setOption3(option.getOptionDesc());
                                                        question.setOption3Key(option.getAnsKey());
                                                        if (option.getIsCorrect().equals("1")) {
                                                            question.setCorrectOption("3");
                                                            question.setCorrectAnsKey(option.getAnsKey());
                                                        }
                                                        break;

                                                    case 3:
                                                        question.setOption4(option.getOptionDesc());
                                                        question.setOption4Key(option.getAnsKey());
                                                        if (option.getIsCorrect().equals("1")) {
                                                            question.setCorrectOption("4");
                                                            question.setCorrectAnsKey(option.getAnsKey());
                                                        }
                                                        break;

                                                    case 4:
                                                        question.setOption5(option.getOptionDesc());
                                                        question.setOption5Key(option.getAnsKey());
                                                        if (option.getIsCorrect().equals("1")) {
                                                            question.setCorrectOption("5");
                                                            question.setCorrectAnsKey(option.getAnsKey());
                                                        }
                                                        break;
                                                }
                                            }

                                        DatabaseManager.getInstance().insertQuestion(question);
                                    }
                                }
                                DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();
                            } finally {
                                DatabaseManager.getInstance().openDatabase().endTransaction();
                            }
                            // Closing happens only on the normal path; an exception thrown out of
                            // the transaction block skips it and goes to the catch below.
                            DatabaseManager.getInstance().closeDatabase();

                            if (!isFinishing())
                                avi.hide();

                            // An empty list is checked only after the database step, which stored
                            // nothing; the user gets a toast and stays on this screen.
                            if (questionData.size() == 0) {
                                Toast.makeText(TestInstructionActivity.this, "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Forwards the test extras unchanged, adding the section name and an
                            // "activity" tag naming this screen as the launcher.
                            Intent intent = new Intent(TestInstructionActivity.this, StartFltActivity.class);
                            intent.putExtra("test_id", getIntent().getExtras().getString("test_id"));
                            intent.putExtra("question", getIntent().getExtras().getString("question"));
                            intent.putExtra("time", getIntent().getExtras().getString("time"));
                            intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                            intent.putExtra("section_name", sectionName);
                            intent.putExtra("required_percentage", getIntent().getStringExtra("required_percentage"));
                            intent.putExtra("positive_mark", getIntent().getDoubleExtra("positive_mark", 0));
                            intent.putExtra("negative_mark", getIntent().getDoubleExtra("negative_mark", 0));
                            intent.putExtra("activity", "TestInstructionActivity");
                            intent.putExtra("src", getIntent().getStringExtra("src"));
                            startActivity(intent);
                            // Finishing here removes the instruction screen from the back stack,
                            // so leaving the test does not return to it.
                            finish();
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                        } else if (response.body().getFlag() == 2) {
                            Toast.makeText(TestInstructionActivity.this, "already take this test", Toast.LENGTH_SHORT).show();

                        } else if (response.body().getFlag() == 0) {
                            // No questions for this test, so the shared question list is emptied
                            // before the message.
                            SharedData.clearQuestionList();
                            Toast.makeText(TestInstructionActivity.this, "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();

                        } else if (response.body().getFlag() == 5) {
                            // Session expiry wipes the local database and every entry in the
                            // "user" preferences, including user_id and user_hash, then sends the
                            // user to the login screen.
                            DatabaseManager.getInstance().openDatabase();
                            DatabaseManager.getInstance().clearDatabase();
                            DatabaseManager.getInstance().closeDatabase();
                            prefs.edit().clear().apply();
                            Toast.makeText(TestInstructionActivity.this, "Your session is expired. Please login again.", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(TestInstructionActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

                        }
                    } catch (Exception e) {
                        Timber.e("Exception %s",e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(TestInstructionActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }

                    if (!isFinishing())
                        avi.hide();

                } else {
                    // Non-2xx HTTP responses are logged with their code and message and only
                    // produce the generic error toast.
                    Timber.w("onResponse: unsuccessful  %d, %s", response.code(), response.message());
                    if (!isFinishing()) {
                        avi.hide();
                        Toast.makeText(TestInstructionActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<QuestionRepo> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                // Cleared so start can be pressed again; when onBackPressed cancels the call,
                // Retrofit reports it here while the activity is already finishing, so no toast is
                // shown.
                TestInstructionActivity.this.call = null;
                if (!isFinishing()) {
                    avi.hide();
                    Toast.makeText(TestInstructionActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills the screen from the intent extras; "question" and "time" must be present, because
     * concat is called on the values returned for them.
     */
    private void initView() {
        startTest = (Button) findViewById(R.id.btn_start_test);

        TextView testname = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        TextView questions = (TextView) findViewById(R.id.textquestion);
        TextView minutes = (TextView) findViewById(R.id.textminuts);
        TextView marking = (TextView) findViewById(R.id.textView6);
        TextView description = (TextView) findViewById(R.id.textView7);
        TextView description2 = (TextView) findViewById(R.id.textView8);

        Button positiveMark = (Button) findViewById(R.id.btn_positive_mark);
        Button negativeMark = (Button) findViewById(R.id.btn_negative_mark);

        TextView descType = (TextView) findViewById(R.id.textView9);

        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);

        questions.setText(getIntent().getStringExtra("question").concat(" Question"));
        minutes.setText(getIntent().getStringExtra("time").concat(" Minutes"));
        testname.setText(getIntent().getStringExtra("test_name"));

        RelativeLayout markingLayout = (RelativeLayout) findViewById(R.id.rl_marking);


        // Three layouts result. A positive mark of 0 hides all marking views. A non-zero positive
        // mark with a zero negative mark shows the positive texts but hides the negative
        // description, the marking label and descType. When both are non-zero, everything is
        // shown, for example "1.0 Marks" and "0.25 Marks".
        if (getIntent().getDoubleExtra("positive_mark", 0) != 0) {
            markingLayout.setVisibility(View.VISIBLE);
            positiveMark.setText(String.valueOf(getIntent().getDoubleExtra("positive_mark", 0)).concat(" Marks"));
            negativeMark.setText(String.valueOf(getIntent().getDoubleExtra("negative_mark", 0)).concat(" Marks"));

            // The positive mark is passed as the format argument of test_description7; descType
            // stays hidden unless a negative mark is also set.
            description.setText(String.format(getString(R.string.test_description7,getIntent().getDoubleExtra("positive_mark", 0))));
            descType.setVisibility(View.GONE);

            if (getIntent().getDoubleExtra("negative_mark", 0) != 0) {

                positiveMark.setText(String.valueOf(getIntent().getDoubleExtra("positive_mark", 0)).concat(" Marks"));
                negativeMark.setText(String.valueOf(getIntent().getDoubleExtra("negative_mark", 0)).concat(" Marks"));

                // The negative mark fills test_description8, and descType is shown only in this
                // case.
                description2.setText(String.format(getString(R.string.test_description8,getIntent().getDoubleExtra("negative_mark", 0))));
                descType.setVisibility(View.VISIBLE);
            } else {
                description2.setVisibility(View.GONE);
                marking.setVisibility(View.GONE);
                descType.setVisibility(View.GONE);
            }

        } else {
            markingLayout.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            description2.setVisibility(View.GONE);
            marking.setVisibility(View.GONE);
            descType.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        startTest.setOnClickListener(startClickListener);
    }

    /**
     * Cancels only a pending question request; a section request still running is not stored in
     * call and keeps going, but its callback skips hiding the indicator because isFinishing is
     * then true.
     */
    @Override
    public void onBackPressed() {
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);

        // initView must come first: it assigns avi and the button that getSectionList and
        // setListener use.
        initView();

        // The sections are requested right away, so that a later press can go straight to the
        // questions once sectionId is known.
        getSectionList();

        setListener();

    }
}
