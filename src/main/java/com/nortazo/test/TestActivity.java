/*
 * Shows the details of one test from the launching intent's extras and, when the start button is
 * pressed, requests that test's questions from the server. initView fills the screen and
 * setListener wires the button, and onCreate runs them in that order because the listener needs
 * the button found by initView. The field call holds the request while it is in flight and is
 * cleared in both callbacks, so a new press can only start another request after the last one
 * ends. A good response stores the questions in SharedData before StartTestActivity is opened with
 * the same extras passed on.
 */
package com.nortazo.test;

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

import com.nortazo.BuyTestActivity;
import com.nortazo.R;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.SharedData;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.QuestionResponse;
import com.nortazo.model.RestApi;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class TestActivity extends Activity {

    /**
     * Stays null until initView looks it up, so setListener must run after initView.
     */
    public Button startTest = null;
    /**
     * Non-null only from when getTestQuestions enqueues a request until one of its callbacks runs;
     * the listener and onBackPressed use it to tell whether a request is in flight.
     */
    public Call<QuestionResponse> call;
    /**
     * Shown when a request starts and hidden again in each callback path, but only while the
     * activity is not finishing.
     */
    public AVLoadingIndicatorView avi;
    public View.OnClickListener startTestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only the start button's id is handled; clicks from any other view are ignored.
            if (v.getId() == R.id.btn_start_test) {

                // With no network, the alert is shown and no request is made.
                if (Utils.isNetworkAvailable(TestActivity.this)) {
                    // isExecuted turns true once enqueue has run, and the callbacks set call back
                    // to null, so this branch means a request is still waiting and a second one is
                    // not sent.
                    if (call != null && call.isExecuted())
                        Toast.makeText(TestActivity.this, "Please wait, Your request is processing.", Toast.LENGTH_SHORT).show();
                    else                      //reload  test question
                        getTestQuestions();
                } else {
                    Utils.showAlertDialog(TestActivity.this, "Network", "No Network Connection", false);
                }
            }
        }
    };

    /**
     * Reads the stored user id and hash, shows the loading indicator and enqueues the request,
     * whose response picks one of four outcomes: open StartTestActivity, open BuyTestActivity,
     * show a toast, or show an error.
     */
    private void getTestQuestions() {

        Timber.d("getTestQuestions: ");
        String user_id,token;
        // Keys missing from the "user" preferences come back as empty strings and are sent to the
        // server unchanged.
        SharedPreferences sharedPreferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        token = sharedPreferences.getString("user_hash", "");

        avi.setVisibility(View.VISIBLE);
        avi.show();

        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);
        Timber.d("getTestQuestions: "+user_id+"  "+getIntent().getStringExtra("test_id"));
        call=restApi.getTestQuestions(user_id,token,getIntent().getStringExtra("test_id"),"");

                call.enqueue(new Callback<QuestionResponse>() {
                    @Override
                    public void onFailure(Call<QuestionResponse> call, Throwable t) {
                        Timber.e("onFailure: %s", t.getMessage());
                        t.printStackTrace();
                        // Clearing the field lets the start button send a new request; the
                        // parameter named call shadows the field, so the qualified name is needed
                        // here.
                        TestActivity.this.call=null;
                        if (!isFinishing()){
                            avi.hide();
                            Toast.makeText(TestActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(Call<QuestionResponse> call, Response<QuestionResponse> response) {
                        Timber.d("onResponse: ");
                        TestActivity.this.call=null;
                        // A non-2xx HTTP code skips the body checks and goes to the else branch,
                        // which only logs and shows the error toast.
                        if (response.isSuccessful()) {
                            try {
                                // A false test status sends the user to BuyTestActivity with a
                                // fixed url, and this screen stays open underneath so back returns
                                // to it.
                                if (response.body().getStudentTestStatus()) {
                                    // Each flag is compared with a literal; a flag other than "1",
                                    // "already attempt" or "0" leaves only the indicator being
                                    // hidden at the end.
                                    if (response.body().getFlag().equals("1")) {
                                        // The old list is cleared before the new questions are
                                        // stored, so StartTestActivity sees only this test's
                                        // questions.
                                        SharedData.clearQuestionList();
                                        SharedData.setQuestions(response.body().getQuestions());
                                        Timber.d("onResponse: shared data size : %d", SharedData.getQuestions().size());
                                        if (!isFinishing())
                                            avi.hide();
                                        // A flag of "1" with an empty question list gives the same
                                        // toast as a flag of "0" and stays on this screen.
                                        if (SharedData.getQuestions().size() == 0) {
                                            Toast.makeText(TestActivity.this, "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Intent intent1 = new Intent(TestActivity.this, StartTestActivity.class);
                                            // The test details this screen was opened with are
                                            // copied across, and the two marks keep the 0.0
                                            // default when they are absent.
                                            intent1.putExtra("test_id", getIntent().getExtras().getString("test_id"));
                                            intent1.putExtra("question", getIntent().getExtras().getString("question"));
                                            intent1.putExtra("time", getIntent().getExtras().getString("time"));
                                            intent1.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                                            intent1.putExtra("type", getIntent().getStringExtra("type"));
                                            intent1.putExtra("subcategory", getIntent().getStringExtra("subcategory"));
                                            intent1.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
                                            intent1.putExtra("tag", getIntent().getStringExtra("tag"));
                                            intent1.putExtra("positive_mark", getIntent().getDoubleExtra("positive_mark",0.0));
                                            intent1.putExtra("negative_mark", getIntent().getDoubleExtra("negative_mark",0.0));
                                            intent1.putExtra("activity", "TestActivity");
                                            intent1.putExtra("src", getIntent().getStringExtra("src"));
                                            startActivity(intent1);
                                            // finish runs before the transition so that back from
                                            // the test screen does not return here.
                                            finish();
                                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                        }
                                    } else if (response.body().getFlag().equals("already attempt")) {
                                        Toast.makeText(TestActivity.this, "already take this test", Toast.LENGTH_SHORT).show();
                                    } else if (response.body().getFlag().equals("0")) {
                                        SharedData.clearQuestionList();
                                        Toast.makeText(TestActivity.this, "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Intent intent1 = new Intent(TestActivity.this, BuyTestActivity.class);
                                    intent1.putExtra("url","http://www.testshop.example/index.php/products/mob_buy_products");
                                    intent1.putExtra("activity", "TestActivity");
                                    startActivity(intent1);
                                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);}
                            } catch (Exception e) {
                                Timber.e("Exception %s", e.getMessage());
                                e.printStackTrace();
                                Toast.makeText(TestActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                            }
                            if (!isFinishing())
                                avi.hide();
                        } else {
                            Timber.w("onResponse: unsuccessful  %d, %s", response.code(), response.message());

                            if (!isFinishing()) {
                                avi.hide();
                                Toast.makeText(TestActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });



    }

    /**
     * Finds the views and fills them from the intent extras; the "question" and "time" extras must
     * be present, because concat on a null string throws.
     */
    private void initView() {

        startTest = (Button) findViewById(R.id.btn_start_test);
        // The title and spinner ids come from the careermaker R class while the other ids use
        // com.nortazo.R; both must exist in the inflated layout.
        TextView testname = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        TextView question = (TextView) findViewById(R.id.textquestion);
        TextView minutes = (TextView) findViewById(R.id.textminuts);
        Button positives = (Button) findViewById(R.id.btn_positive_mark);
        Button negatives = (Button) findViewById(R.id.btn_negative_mark);
        TextView marking = (TextView) findViewById(R.id.textView6);
        TextView description = (TextView) findViewById(R.id.textView7);
        TextView description2 = (TextView) findViewById(R.id.textView8);
        TextView marking2=(TextView)findViewById(R.id.textView9);

        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);

        question.setText(getIntent().getStringExtra("question").concat(" Question"));
        minutes.setText(getIntent().getStringExtra("time").concat(" Minutes"));
        testname.setText(getIntent().getStringExtra("test_name"));


        // The marking block depends on the marks: positive 2.0 and negative 0.5 show "2.0 Marks",
        // "0.5 Marks" and both descriptions; positive 2.0 and negative 0 hide the second
        // description and both marking labels; a positive mark of 0 hides the whole block whatever
        // the negative mark is.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_marking);
        if (getIntent().getDoubleExtra("positive_mark",0.0)!=0) {
            layout.setVisibility(View.VISIBLE);
            positives.setText(String.valueOf(getIntent().getDoubleExtra("positive_mark",0.0)).concat(" Marks"));
            negatives.setText(String.valueOf(getIntent().getDoubleExtra("negative_mark",0.0)).concat(" Marks"));
            description.setText(String.format(getString(R.string.test_description7, (getIntent().getDoubleExtra("positive_mark",0.0)))));
            marking2.setVisibility(View.GONE);
            if(getIntent().getDoubleExtra("negative_mark",0.0)!=0) {
                positives.setText(String.valueOf(getIntent().getDoubleExtra("positive_mark",0.0)).concat(" Marks"));
                negatives.setText(String.valueOf(getIntent().getDoubleExtra("negative_mark",0.0)).concat(" Marks"));
                description2.setText(String.format(getString(R.string.test_description8, (getIntent().getDoubleExtra("negative_mark",0.0)))));
                marking2.setVisibility(View.VISIBLE);
            }
            else
            {description2.setVisibility(View.GONE);
            marking.setVisibility(View.GONE);
            marking2.setVisibility(View.GONE);}
        } else {
            layout.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            description2.setVisibility(View.GONE);
            marking.setVisibility(View.GONE);
            marking2.setVisibility(View.GONE);
        }

    }

    private void setListener() {
        startTest.setOnClickListener(startTestListener);
    }

    @Override
    public void onBackPressed() {
        // Cancelling lets Retrofit report the request through onFailure, where isFinishing is then
        // true, so no toast or indicator change is made.
        if (call != null && call.isExecuted())
            call.cancel();
        finish();
        overridePendingTransition(R.anim.slide_back_in,R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("onCreate");
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);
        // initView has to run before setListener, which uses the startTest button found here.
        initView();
        setListener();

    }
}
