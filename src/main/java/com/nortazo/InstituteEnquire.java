/*
 * Collects an enquiry for one or more institutes and posts it to a REST backend. On creation the
 * activity binds its views, prefills the form from the "user" shared preferences, fetches enquiry
 * questions for the course named in the launching intent, starts an SMS Retriever listener and
 * wires the buttons. When the stored country is "India", the contact number must pass an OTP round
 * trip first: mobileVerification, then matchOtp, and resendOTP once the two-minute countdown ends.
 * Only after that does validate let sendEnquiry run; other countries skip verification. The
 * question adapter and the OTP watcher pass the selected question IDs and the verification flag to
 * validate and sendEnquiry through activity fields.
 */
package com.nortazo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.EnquiryQuery;
import com.nortazo.model.Flag;
import com.nortazo.model.RestApi;
import com.nortazo.receiver.SMSReceiver;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.wasabeef.recyclerview.animators.ScaleInTopAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class InstituteEnquire extends AppCompatActivity implements SMSReceiver.OTPReceiveListener {

    /**
     * Form inputs. The email field is filled from preferences and disabled in setData. The OTP
     * field sits inside relativeLayoutVerifyOtp, which matchOtp makes visible after an OTP request
     * succeeds.
     */
    public AppCompatEditText etNameTxt, etEmailTxt, etContactTxt, etOtherTxt, etVerifyOtp;
    /**
     * Shows the whole seconds left on the resend countdown, rewritten on every tick.
     */
    public AppCompatTextView counterTxt;
    public Button verifyBtn, resendBtn;
    /**
     * Form values captured when a button is clicked. pin stays null until the countdown's onFinish
     * copies the server pin into it, so a resend before that passes a null pin.
     */
    public String instituteIds, name, email, mobileNo, studentQuery, firstname, lastname, emailID,
            mob, receivedOtp, strOtp, pin = null;
    /**
     * IDs of the checked questions. It stays null when no questions were loaded, and validate uses
     * null versus empty to decide whether a checked question or a typed query is required.
     */
    public HashSet<String> selectedQuestionSet;
    public Button submitBtn;
    public RecyclerView recyclerView;
    /**
     * Handle on the "user" preference file, assigned in initData and again in setData. The click
     * listener and the OTP watcher read and write verification state through it.
     */
    public SharedPreferences prefs;
    /**
     * Mirrors the "already_verified" preference and is flipped by the OTP watcher. It counts only
     * together with the typed number matching the stored "user_contact_no".
     */
    public Boolean isAlreadyVerified = false;
    public RelativeLayout relativeLayoutVerifyOtp;
    /**
     * Stored country name from preferences, defaulting to "". Only the exact value "India" turns
     * on the OTP requirement; any other value hides the verify button.
     */
    public String country;
    /**
     * Registered in startSMSListener and unregistered after the first OTP callback or in
     * onDestroy. It is set to null after unregistering, so onDestroy does not unregister it a
     * second time.
     */
    public SMSReceiver smsReceiver;
    /**
     * Countdown started after a successful OTP request; onDestroy cancels it.
     */
    public CountDownTimer timer;

    /**
     * Loading indicator shown while the enquiry request from sendEnquiry is in flight.
     */
    public AVLoadingIndicatorView avi;

    /**
     * Closes the activity and applies the reverse slide animation to the exit transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * The order matters: initView must run before initData, because setData writes into the bound
     * views and reads country set by initData. When offline, question loading is replaced by an
     * alert, but the SMS listener and the button listeners are still set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_enquire);
        initView();
        initData();
        if (Utils.isNetworkAvailable(InstituteEnquire.this)) {

            loadQuestionData();
        } else {
            Utils.showAlertDialog(this, getResources().getString(R.string.network),
                    getResources().getString(R.string.no_network_Connection), true);
        }
        startSMSListener();
        setListener();
    }

    /**
     * Releases the SMS receiver if it is still registered and cancels the countdown, so no timer
     * callbacks touch views after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null)
            unregisterReceiver(smsReceiver);
        if (timer != null)
            timer.cancel();
    }

    /**
     * Autofills the OTP field from a retrieved SMS that contains the expected sentence. The code
     * is the six characters at indices 3 to 8: a message starting with any three characters
     * followed by 123456 yields 123456. Setting the text fires the TextWatcher attached by
     * matchOtp, if any, which does the actual comparison.
     */
    @Override
    public void onOTPReceived(String otp) {
        Timber.d("otp :%s", otp);
        if (otp.contains(" is the one time password (OTP) for Nortazo App")) {
            String code = otp.substring(3, 9);
            etVerifyOtp.setText(code);
            Toast.makeText(this, "Success : " + code, Toast.LENGTH_SHORT).show();
        }

        // The receiver is dropped after the first message, matched or not, so later messages are
        // no longer delivered here.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

    }

    /**
     * Timeout and error callbacks from the receiver are only logged; the user can still type the
     * code by hand.
     */
    @Override
    public void onOTPTimeOut() {
        Timber.w("timeout");
    }

    @Override
    public void onOTPReceivedError(String error) {
        Timber.w("%s", error);
    }

    /**
     * Reads the institute IDs from the launching intent, plus the verification flag and country
     * from preferences, then calls setData, which depends on country already being set.
     */
    private void initData() {
        instituteIds = getIntent().getStringExtra("institute_ids");
        Timber.d("initData: ids : %s", instituteIds);
        prefs = getSharedPreferences("user", MODE_PRIVATE);
        isAlreadyVerified = prefs.getBoolean("already_verified", false);
        country = prefs.getString("user_country_name", "");
        Timber.d("initView: %b", isAlreadyVerified);
        setData();
    }

    /**
     * Binds every view the activity uses; the indicator's id comes from the
     * com.nortazo.careermaker R class. The question list gets a vertical linear layout, a scale-in
     * item animator, and nested scrolling turned off.
     */
    private void initView() {
        Timber.d("initView: ");
        etNameTxt = (AppCompatEditText) findViewById(R.id.nameTxt);
        etEmailTxt = (AppCompatEditText) findViewById(R.id.emailTxt);
        etContactTxt = (AppCompatEditText) findViewById(R.id.etContact);
        etOtherTxt = (AppCompatEditText) findViewById(R.id.otherTxt);
        etVerifyOtp = (AppCompatEditText) findViewById(R.id.verifyTxt);
        counterTxt = (AppCompatTextView) findViewById(R.id.counterTxt);
        verifyBtn = (Button) findViewById(R.id.btnVerify);
        resendBtn = (Button) findViewById(R.id.btnResend);
        submitBtn = (Button) findViewById(R.id.btnEnquire);
        recyclerView = (RecyclerView) findViewById(R.id.questionRecyclerView);
        relativeLayoutVerifyOtp = (RelativeLayout) findViewById(R.id.rlVerify);
        avi = (AVLoadingIndicatorView)findViewById(com.nortazo.careermaker.R.id.avi);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new ScaleInTopAnimator());
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

    }

    /**
     * Prefills name, email and contact from preferences. The name is first and last joined by a
     * space, so with both missing the field holds " ", which then fails validate's length check.
     * The email field is disabled, so the stored email is what gets submitted. Outside India the
     * verify button is hidden at start.
     */
    private void setData() {
        Timber.d("setData: ");
        prefs = getSharedPreferences("user", MODE_PRIVATE);
        firstname = prefs.getString("user_first_name", "");
        lastname = prefs.getString("user_last_name", "");
        mob = prefs.getString("user_contact_no", "");
        emailID = prefs.getString("user_email", "");
        etNameTxt.setText(firstname + " " + lastname);
        etEmailTxt.setText(emailID);
        etEmailTxt.setEnabled(false);
        etContactTxt.setText(mob);
        if(!country.equals("India"))
            verifyBtn.setVisibility(View.GONE);
    }

    /**
     * Fetches questions for the intent's "course" extra, using the stored user id and hash as
     * credentials. A non-empty list creates the selection set, sized to the list, and installs the
     * adapter. An empty or null list, or a failed call, only changes the free-text hint. An
     * unsuccessful HTTP response changes nothing. In those cases selectedQuestionSet stays null
     * and validate requires typed text instead.
     */
    private void loadQuestionData() {
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String hash = prefs.getString("user_hash", "");
        String courseId = getIntent().getStringExtra("course");
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        Call<List<EnquiryQuery>> listCall = api.getEnquiryQuestion(userId, hash, courseId);
        listCall.enqueue(new Callback<List<EnquiryQuery>>() {
            @Override
            public void onResponse(Call<List<EnquiryQuery>> call, Response<List<EnquiryQuery>> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    List<EnquiryQuery> queryList = response.body();
                    if (queryList != null && queryList.size() > 0) {
                        selectedQuestionSet = new HashSet<>(queryList.size());
                        recyclerView.setAdapter(new QuestionRecyclerAdapter(queryList));
                    } else {
                        etOtherTxt.setHint(R.string.type_your_query);
                    }

                }
            }

            @Override
            public void onFailure(Call<List<EnquiryQuery>> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                etOtherTxt.setHint(R.string.type_your_query);

            }
        });
    }

    /**
     * All three buttons share one listener that dispatches on view id.
     */
    private void setListener() {
        verifyBtn.setOnClickListener(clickListener);
        resendBtn.setOnClickListener(clickListener);
        submitBtn.setOnClickListener(clickListener);

    }

    /**
     * Submit reads every field, trimming only the query, and hands off to validate. Verify ignores
     * an empty number and re-reads the country from preferences. For India it either locks an
     * already verified, unchanged number or starts mobileVerification; for other countries it
     * marks the button verified and hides it.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnEnquire) {
                name = etNameTxt.getText().toString();
                email = etEmailTxt.getText().toString();
                mobileNo = etContactTxt.getText().toString();
                studentQuery = etOtherTxt.getText().toString().trim();
                validate();
            } else if (id == R.id.btnVerify) {
                mobileNo = etContactTxt.getText().toString();
                if (!mobileNo.isEmpty()) {
                    country = prefs.getString("user_country_name", "");
                    if (country.equals("India")) {
                        if (isAlreadyVerified && mobileNo.equals(prefs.getString("user_contact_no", ""))) {
                            etContactTxt.setEnabled(false);
                            verifyBtn.setClickable(false);
                            verifyBtn.setText(R.string.verified);
                            Toast.makeText(InstituteEnquire.this,R.string.already_verified, Toast.LENGTH_SHORT).show();
                        } else {
                            mobileVerification(mobileNo);
                        }
                    } else {
                        verifyBtn.setClickable(false);
                        verifyBtn.setText(R.string.verified);
                        verifyBtn.setVisibility(View.GONE);
                    }

                }
            } else if (id == R.id.btnResend) {
                // Sends the number from the last verify or submit click together with pin, which
                // is only set when the countdown finishes, the same moment the resend button is
                // enabled.
                resendOTP(mobileNo, pin);
            }
        }
    };

    /**
     * Checks run in order: name, email, mobile, then questions or query. The first failure shows a
     * toast and stops. Only when all pass is sendEnquiry reached, and that also needs a network
     * connection.
     */
    private void validate() {
        Timber.d("validate: ");
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter your name", Toast.LENGTH_SHORT).show();
        } else if (name.length() > 20 || name.length() < 3) {
            Toast.makeText(this, "Please enter your name between 3-20 character", Toast.LENGTH_SHORT).show();
        } else if (!name.matches("([A-Z]|[a-z]| )*")) {
            Toast.makeText(this, "Please enter first name only character", Toast.LENGTH_SHORT).show();
        } else if (email.isEmpty()) {
            Toast.makeText(this, "Please enter your email", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidEmail(email)) {
            Toast.makeText(this, "Please enter your correct email", Toast.LENGTH_SHORT).show();
        } else if (mobileNo.isEmpty()) {
            Toast.makeText(this, " Please enter your mobile number", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidMobileNumber(mobileNo)) {
            Toast.makeText(this, " Please enter your correct mobile number", Toast.LENGTH_SHORT).show();
        } else if (selectedQuestionSet != null && selectedQuestionSet.isEmpty()) {
            Toast.makeText(this, R.string.select_one_question, Toast.LENGTH_SHORT).show();
        } else if (selectedQuestionSet == null && studentQuery.isEmpty()) {
            Toast.makeText(this, R.string.enter_your_query, Toast.LENGTH_SHORT).show();
        } else {
            // For India the stored verified flag and an unchanged number are both required.
            // Verifying one number and then editing the field sends the user back to verification.
            if (country.equals("India")) {
                if (isAlreadyVerified && mobileNo.equals(prefs.getString("user_contact_no", ""))) {
                    if (Utils.isNetworkAvailable(InstituteEnquire.this)) {
                        sendEnquiry();
                    } else {
                        Utils.showAlertDialog(this, getResources().getString(R.string.network),
                                getResources().getString(R.string.no_network_Connection), false);
                    }
                } else {
                    Toast.makeText(this, R.string.verify_mobile_no, Toast.LENGTH_SHORT).show();
                }
            } else {
                    if (Utils.isNetworkAvailable(InstituteEnquire.this)) {
                        sendEnquiry();
                    } else {
                        Utils.showAlertDialog(this, getResources().getString(R.string.network),
                                getResources().getString(R.string.no_network_Connection), false);
                    }
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and asks the backend to send an OTP to the number,
     * passing 1115L as given. On flag "1" the server's "pin" is kept in strOtp, the verify button
     * stops taking clicks, the OTP box opens with a watcher comparing against that pin, and the
     * countdown starts. Any other flag only closes the dialog and logs. HTTP errors and call
     * failures close the dialog and show an error toast.
     */
    private void mobileVerification(String mobileNumber) {
        final ProgressDialog progressDialog = new ProgressDialog(InstituteEnquire.this);
        progressDialog.setMessage("Sending verification code...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String hash = prefs.getString("user_hash", "");
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        Call<JsonObject> call = api.getMobileVerification(userId, hash, mobileNumber, 1115L);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: %s", response.body());
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    if (response.body().get("flag").getAsString().equals("1")) {
                        strOtp = response.body().get("pin").getAsString();
                        verifyBtn.setClickable(false);
                        matchOtp(strOtp);
                        // 2 * 60 * 1000 = 120000 ms, ticking every 1000 ms. Each tick shows millis
                        // / 1000, so the label counts down from about 120 toward 0.
                        timer = new CountDownTimer(2 * 60 * 1000, 1000) {


                            @Override
                            public void onTick(long millis) {

                                counterTxt.setText(String.valueOf(millis / 1000));

                            }

                            @Override
                            public void onFinish() {
                                resendBtn.setEnabled(true);
                                resendBtn.setBackgroundResource(R.drawable.greenbutton);
                                resendBtn.setTextColor(getResources().getColor(R.color.white));
                                pin = strOtp;
                                counterTxt.setVisibility(View.GONE);
                                counterTxt.setText("Done!");

                            }
                        }.start();

                    } else {
                        Timber.d("onResponse: otp not received ");
                    }
                } else {
                    progressDialog.dismiss();
                    Timber.d("onResponse:  unSuccessful :");
                    Toast.makeText(InstituteEnquire.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(InstituteEnquire.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Opens the OTP box and attaches a watcher that, after every edit, compares the whole field
     * text with the expected code. On a match, the flag becomes true, the number and verified
     * state are saved, and 2000 ms later the box is hidden and the number and verify button are
     * locked. Any mismatch, including partial input such as 12345 of 123456, resets the flag and
     * the stored verified state to false.
     */
    private void matchOtp(final String strOtp) {
        relativeLayoutVerifyOtp.setVisibility(View.VISIBLE);

        etVerifyOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Timber.d("beforeTextChanged: ");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Timber.d("onTextChanged: ");

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Timber.d("afterTextChanged: ");
                receivedOtp = etVerifyOtp.getText().toString();
                Timber.d("matchOtp: received %s ", receivedOtp);
                if (receivedOtp.equals(strOtp)) {
                    Timber.d("afterTextChanged: Mobile Number Verified");
                    isAlreadyVerified = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saves mobileNo, the number from the verify click, as the verified contact;
                    // validate later compares the submitted number against it.
                    editor.putString("user_contact_no", mobileNo);
                    editor.putBoolean("already_verified", true);
                    editor.apply();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relativeLayoutVerifyOtp.setVisibility(View.GONE);
                            verifyBtn.setText(R.string.verified);
                            verifyBtn.setEnabled(false);
                            etContactTxt.setEnabled(false);
                        }
                    }, 2000);
                } else {
                    isAlreadyVerified = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("already_verified", false);
                    editor.apply();
                    Timber.d("afterTextChanged: Plz Enter Valid OTP");
                }
            }
        });

    }

    /**
     * Asks the backend to resend the OTP for the given number and pin. The dialog closes before
     * the result is examined. A flag of "1", compared case-insensitively, reopens the OTP box with
     * a watcher for the same pin. Other flags and HTTP errors are only logged; call failures also
     * show an error toast.
     */
    private void resendOTP(String mobile, final String pin) {
        Timber.d("resendOTP: ");
        final ProgressDialog progressDialog = new ProgressDialog(InstituteEnquire.this);
        progressDialog.setMessage("Resend verification code...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String hash = prefs.getString("user_hash", "");
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        Timber.d("resendOTP: mobile : %s, pin is %s", mobile, pin);
        Call<JsonObject> call = api.getResendOtp(userId, hash, mobile, pin);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: %s", response.body());
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    Timber.d("onResponse:  Successful : %s", pin);
                    if (response.body().get("flag").getAsString().equalsIgnoreCase("1")) {
                        matchOtp(pin);
                    } else {
                        Timber.d("onResponse: otp not received ");
                    }
                } else {
                    Timber.d("onResponse:  unSuccessful :");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(InstituteEnquire.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the loading indicator and joins the selected question IDs into a comma list. For
     * example, {"4","9"} becomes "4,9," and then "4,9" after the trailing comma is cut, in the
     * set's iteration order. With a null or empty set the list stays "". On flag 1 the form is
     * cleared and the activity finishes; anything else shows an error toast. The indicator is
     * hidden on every callback path.
     */
    private void sendEnquiry() {
        Timber.d("sendEnquiry: ");
        avi.setVisibility(View.VISIBLE);
        avi.show();
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String hash = prefs.getString("user_hash", "");
        String questionId = "";
        if (selectedQuestionSet != null) {
            for (String data : selectedQuestionSet) {
                questionId = questionId.concat(data.concat(","));
                Timber.d("sendEnquiry: %s", questionId);
            }
            if (!questionId.isEmpty()) {
                questionId = questionId.substring(0, questionId.length() - 1);
            }
        }
        Call<Flag> call = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class).sendInstituteEnquiry(userId,
                hash, name, email, mobileNo, studentQuery, instituteIds, questionId,
                getIntent().getStringExtra("course"), 1115L);
        Timber.d("sendEnquiry: " + name + " " + email + " " + mobileNo + " " + instituteIds + " " + questionId + " "
                + studentQuery + " " + getIntent().getStringExtra("course"));
        call.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    if (response.body().getFlag() == 1) {
                        Toast.makeText(InstituteEnquire.this, R.string.enquiry_submitted, Toast.LENGTH_SHORT).show();
                        etNameTxt.setText("");
                        etEmailTxt.setText("");
                        etContactTxt.setText("");
                        etOtherTxt.setText("");
                        finish();
                    } else {
                        Toast.makeText(InstituteEnquire.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Timber.d("onResponse: unsuccessful");
                    Toast.makeText(InstituteEnquire.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
                avi.hide();
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                avi.hide();
                Toast.makeText(InstituteEnquire.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Renders each EnquiryQuery's question as HTML with trailing blank lines removed, and mirrors
     * checkbox state into the activity's selectedQuestionSet by question id. It is only created
     * after that set exists, so checkbox callbacks always find it.
     */
    public class QuestionRecyclerAdapter extends RecyclerView.Adapter<QuestionRecyclerAdapter.ViewHolder> {

        /**
         * Questions from the server; adapter positions index directly into this list.
         */
        public List<EnquiryQuery> queryList;

        public QuestionRecyclerAdapter(List<EnquiryQuery> queryList) {
            this.queryList = queryList;
        }

        /**
         * Holds the question text and checkbox inflated from question_item_list.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public CheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.questionTxt);
                checkBox = (CheckBox) itemView.findViewById(R.id.questionCheckbox);

            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_item_list,
                    parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            holder.textView.setText(Utils.removeTrailingWhiteLines(Utils.fromHtml(queryList.get(position).getQuestion())));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Timber.d("onCheckedChanged: " + isChecked + " " + queryList.get(position).getId());
                    if (isChecked)
                        selectedQuestionSet.add(queryList.get(position).getId());
                    else
                        selectedQuestionSet.remove(queryList.get(position).getId());
                    Timber.d("onCheckedChanged: %s", selectedQuestionSet.toString());
                }
            });
        }

        @Override
        public int getItemCount() {
            return queryList.size();
        }
    }

    /**
     * Checks RECEIVE_SMS and READ_SMS and requests any that are missing in one call with request
     * code 113. It returns false when a request was made and true only when both are already
     * granted.
     */
    private boolean checkAndRequestPermissions() {
        Timber.d("checkAndRequestPermissions: ");
        int receiveSMS = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int readSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (receiveSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            Timber.d("checkAndRequestPermissions: ");
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 113);
            return false;
        }
        return true;
    }

    /**
     * Registers the receiver for SMS_RETRIEVED_ACTION, then starts the Play services SMS Retriever
     * client; its success and failure are only logged. Exceptions thrown during setup are caught
     * and printed, so the activity still opens without automatic OTP filling.
     */
    private void startSMSListener() {

        try {
            smsReceiver = new SMSReceiver();
            smsReceiver.setOTPListener(InstituteEnquire.this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsReceiver, intentFilter);

            Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    Timber.d("API initialization success");

                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Timber.w("API initialization failed: %s", e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
