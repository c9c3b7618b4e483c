/*
 * Collects a student's coaching enquiry for one institute and posts it to the server, and for
 * users whose stored country is India it first requires an SMS code check on the mobile number.
 * onCreate fills the form from the "user" preferences and sends all three buttons through one
 * shared click listener. Verify asks the server for a code, then shows the entry row with a
 * two-minute countdown, and a text watcher compares what is typed with the code the server
 * returned, storing the verified number and flag. Submit runs validate, which calls sendEnquiry
 * only when every field passes and, for India, the number equals the stored verified one.
 */
package com.nortazo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.Flag;
import com.nortazo.model.RestApi;
import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CoachingEnquiryActivity extends AppCompatActivity {

    public AppCompatEditText etNameTxt, etEmailTxt, etContactTxt, etOtherTxt, etVerifyOtp;
    public AppCompatTextView counterTxt;
    public String name, email, mobileNo, studentQuery, instituteId;
    public RelativeLayout relativeLayoutVerifyOtp;
    public SharedPreferences prefs;
    /**
     * strOtp holds the code from the verify response. pin gets that same code only when the
     * countdown ends, and it is what resend sends. receivedOtp is the latest text typed into the
     * code field.
     */
    public String strOtp, receivedOtp, country, pin = null;
    public Button verifyBtn, resendBtn, submitBtn;
    /**
     * Loaded from the "already_verified" preference and updated by the code watcher. validate and
     * the verify click accept it only together with a number equal to the stored
     * "user_contact_no".
     */
    public Boolean isAlreadyVerified = false;
    public AVLoadingIndicatorView avi;
    public String firstname, lastname, mob, emailId;
    /**
     * A new timer is created for each successful verify request; onDestroy cancels it so its ticks
     * stop once the activity is destroyed.
     */
    public CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coaching_enquiry);
        // initView must run before initData, because setData, which initData calls, writes into
        // the views and buttons that initView looks up.
        initView();
        initData();
        verifyBtn.setOnClickListener(clickListener);
        resendBtn.setOnClickListener(clickListener);
        submitBtn.setOnClickListener(clickListener);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void initData() {
        instituteId = getIntent().getStringExtra("institute_id");
        Timber.d("initData: ids : %s", instituteId);
        prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        // country is read here, before setData compares it with "India". A missing preference
        // gives an empty string, which counts as non-India, so verification is hidden.
        isAlreadyVerified = prefs.getBoolean("already_verified", false);
        country = prefs.getString("user_country_name", "");
        Timber.d("initView: %b", isAlreadyVerified);
        setData();
    }

    private void initView() {
        Timber.d("initView: ");
        etNameTxt = findViewById(R.id.nameTxt);
        etEmailTxt = findViewById(R.id.emailTxt);
        etContactTxt = findViewById(R.id.etContact);
        etOtherTxt = findViewById(R.id.otherTxt);
        etVerifyOtp = findViewById(R.id.verifyTxt);
        counterTxt = findViewById(R.id.counterTxt);
        verifyBtn = findViewById(R.id.btnVerify);
        resendBtn = findViewById(R.id.btnResend);
        submitBtn = findViewById(R.id.btnEnquire);
        relativeLayoutVerifyOtp = findViewById(R.id.rlVerify);
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
    }

    private void setData() {
        Timber.d("setData: ");
        // Missing values become empty strings, so a user with no stored names gets a single space
        // in the name field, which later fails the 3 to 20 length check.
        prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        firstname = prefs.getString("user_first_name", "");
        lastname = prefs.getString("user_last_name", "");
        mob = prefs.getString("user_contact_no", "");
        emailId = prefs.getString("user_email", "");
        etNameTxt.setText(firstname + " " + lastname);
        etEmailTxt.setText(emailId);
        // The email field is locked, so the submitted address is the stored one.
        etEmailTxt.setEnabled(false);
        etContactTxt.setText(mob);
        // Outside India the verify button is removed, because validate skips the verification
        // check for these users.
        if (!country.equals("India")) {
            verifyBtn.setVisibility(View.GONE);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Enquire copies all four fields into the activity's fields, because validate and
            // sendEnquiry read those fields and not the views. Only the query is trimmed, so a
            // query of spaces alone counts as empty.
            if (id == R.id.btnEnquire) {
                name = etNameTxt.getText().toString();
                email = etEmailTxt.getText().toString();
                mobileNo = etContactTxt.getText().toString();
                studentQuery = etOtherTxt.getText().toString().trim();
                validate();
            } else if (id == R.id.btnVerify) {
                mobileNo = etContactTxt.getText().toString();
                // An empty number makes the verify click do nothing and shows no message.
                if (!mobileNo.isEmpty()) {
                    // Country is read again at click time. A non-India user only sees the button
                    // marked verified and hidden, and no request is made.
                    country = prefs.getString("user_country_name", "");
                    if (!country.equals("India")) {
                        verifyBtn.setClickable(false);
                        verifyBtn.setText(R.string.verified);
                        verifyBtn.setVisibility(View.GONE);
                    } else {
                        // A number that is already verified and unchanged is locked without
                        // contacting the server. Any other number, including an edited one,
                        // triggers a new code request.
                        if (isAlreadyVerified && mobileNo.equals(prefs.getString("user_contact_no", ""))) {
                            etContactTxt.setEnabled(false);
                            verifyBtn.setClickable(false);
                            verifyBtn.setText(R.string.verified);
                            Toast.makeText(CoachingEnquiryActivity.this, R.string.already_verified, Toast.LENGTH_SHORT).show();
                        } else {
                            mobileVerification(mobileNo);
                        }
                    }
                }
            } else if (id == R.id.btnResend) {
                // Resend reuses mobileNo from the last verify or enquire click, and pin, which
                // stays null until a countdown has finished.
                resendOTP(mobileNo, pin);
            }
        }
    };

    private void validate() {
        Timber.d("validate: ");
        // Checks run in order and stop at the first failure with a toast: name present, length 3
        // to 20, letters and spaces only, email present and valid, mobile present and valid, query
        // present. For example "Jo" has 2 characters and falls to the final else with the length
        // message, while "Jo3n" passes the length check and fails the letters check.
        if (name.isEmpty()) {
            Toast.makeText(CoachingEnquiryActivity.this, "Please enter your name", Toast.LENGTH_SHORT).show();
        } else if (name.length() <= 20 && name.length() >= 3) {
            // matches needs the whole string to fit the pattern, so a digit, hyphen or accented
            // letter anywhere in it fails.
            if (!name.matches("([A-Z]|[a-z]| )*")) {
                Toast.makeText(CoachingEnquiryActivity.this, "Please enter first name only character", Toast.LENGTH_SHORT).show();
            } else if (email.isEmpty()) {
                Toast.makeText(CoachingEnquiryActivity.this, "Please enter your email", Toast.LENGTH_SHORT).show();
            } else if (!Utils.isValidEmail(email)) {
                Toast.makeText(CoachingEnquiryActivity.this, "Please enter your correct email", Toast.LENGTH_SHORT).show();
            } else if (mobileNo.isEmpty()) {
                Toast.makeText(CoachingEnquiryActivity.this, " Please enter your mobile number", Toast.LENGTH_SHORT).show();
            } else if (!Utils.isValidMobileNumber(mobileNo)) {
                Toast.makeText(CoachingEnquiryActivity.this, " Please enter your correct mobile number", Toast.LENGTH_SHORT).show();
            } else if (studentQuery.isEmpty()) {
                Toast.makeText(CoachingEnquiryActivity.this, R.string.enter_your_query, Toast.LENGTH_SHORT).show();
            } else {
                // Non-India users go straight to the network check. Indian users also need the
                // verified flag and a number equal to the one stored when the code matched.
                if (!country.equals("India")) {
                    if (Utils.isNetworkAvailable(this)) {
                        sendEnquiry();
                    } else {
                        Utils.showAlertDialog(this, getResources().getString(R.string.network),
                                getResources().getString(R.string.no_network_Connection), false);
                    }
                } else {
                    if (isAlreadyVerified && mobileNo.equals(prefs.getString("user_contact_no", ""))) {
                        if (Utils.isNetworkAvailable(this)) {
                            sendEnquiry();
                        } else {
                            Utils.showAlertDialog(this, getResources().getString(R.string.network),
                                    getResources().getString(R.string.no_network_Connection), false);
                        }
                    } else {
                        // An Indian user with an unverified or changed number gets only a prompt
                        // to verify, and nothing is sent.
                        Toast.makeText(CoachingEnquiryActivity.this, R.string.verify_mobile_no, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            Toast.makeText(CoachingEnquiryActivity.this, "Please enter your name between 3-20 character", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shows the code entry row and attaches a watcher that compares the whole typed text with
     * matchOtp after every edit. Each call adds a further watcher to the same field, and earlier
     * ones stay attached.
     */
    private void matchOtp(String matchOtp) {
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
                // The comparison is exact. Any mismatch, including a partial entry while typing,
                // clears the stored verified flag, so the flag stays set only while the field
                // holds exactly the code.
                if (receivedOtp.equals(matchOtp)) {
                    Timber.d("afterTextChanged: Mobile Number Verified");
                    isAlreadyVerified = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    // The verified number is stored together with the flag, so later checks can
                    // compare the current number against it.
                    editor.putString("user_contact_no", mobileNo);
                    editor.putBoolean("already_verified", true);
                    editor.apply();
                    // The view changes run two seconds later on the current thread's looper, so
                    // the entry row stays visible for a moment after a match.
                    Handler handler = new Handler();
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

    private void mobileVerification(String mobileNo) {
        // The progress dialog cannot be cancelled and blocks the screen until a callback dismisses
        // it; each branch of both callbacks dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending verification code...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String user_id = prefs.getString("user_id", "");
        String user_hash = prefs.getString("user_hash", "");
        // A new Retrofit service is built for each call against the home base URL, and the request
        // carries the stored user id and hash.
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);

        Call<JsonObject> call = restApi.getMobVerification(user_id, user_hash, mobileNo);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: %s", response.body());
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    // A "flag" of "1" means a code was sent. The response also carries the code as
                    // "pin", and it becomes the target for comparison. Any other flag is only
                    // logged, so no entry row appears.
                    if (response.body().get("flag").getAsString().equals("1")) {
                        strOtp = response.body().get("pin").getAsString();
                        verifyBtn.setClickable(false);
                        matchOtp(strOtp);
                        // Counts down 120 seconds in one-second ticks and shows whole seconds
                        // left. For example, 119500 ms left shows 119.
                        timer = new CountDownTimer(120000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                counterTxt.setText(String.valueOf(millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                resendBtn.setEnabled(true);
                                resendBtn.setBackgroundResource(R.drawable.greenbutton);
                                resendBtn.setTextColor(getResources().getColor(R.color.white));
                                // Only here does pin get the code, so resend carries a code only
                                // after the countdown has ended.
                                pin = strOtp;
                                counterTxt.setVisibility(View.GONE);
                                counterTxt.setText("Done!");
                            }
                        };
                        timer.start();
                    } else {
                        Timber.d("onResponse: otp not received ");
                    }
                } else {
                    progressDialog.dismiss();
                    Timber.d("onResponse:  unSuccessful :");
                    Toast.makeText(CoachingEnquiryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(CoachingEnquiryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to send strOtp to mob again, and on flag "1" starts matching against that
     * same code. Unlike mobileVerification it starts no new countdown, and an unsuccessful HTTP
     * response is only logged, with no toast.
     */
    private void resendOTP(String mob, final String strOtp) {
        Timber.d("resendOTP: ");
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Resend verification code...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String user_id = prefs.getString("user_id", "");
        String user_hash = prefs.getString("user_hash", "");
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        Timber.d("resendOTP: mobile : %s", mob);
        Call<JsonObject> call = restApi.getResendOtp(user_id, user_hash, mob, strOtp);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: %s", response.body());
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    Timber.d("onResponse:  Successful");
                    if (response.body().get("flag").getAsString().equalsIgnoreCase("1")) {
                        matchOtp(strOtp);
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
                Toast.makeText(CoachingEnquiryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Posts the values copied at the last Enquire click, together with the institute id and the
     * "course" intent extra. Only flag 1 in the parsed body counts as success: the fields are
     * cleared and the activity closes. Every other outcome shows the generic error toast.
     */
    private void sendEnquiry() {
        Timber.d("sendEnquiry: ");
        avi.setVisibility(View.VISIBLE);
        avi.show();
        String user_id = prefs.getString("user_id", "");
        String user_hash = prefs.getString("user_hash", "");
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        Call<Flag> call = restApi.coachingStudentEnquiry(user_id,
                user_hash, name, email, mobileNo, studentQuery, instituteId, getIntent().getStringExtra("course"), 1115L);
        Timber.d("sendEnquiry: " + name + " " + email + " " + mobileNo + " " + instituteId + " "
                + studentQuery + " " + getIntent().getStringExtra("course"));
        call.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Timber.d("onResponse: " + response.toString());
                if (response.isSuccessful()) {
                    if (response.body().getFlag() == 1) {
                        Toast.makeText(CoachingEnquiryActivity.this, R.string.enquiry_submitted, Toast.LENGTH_SHORT).show();
                        etNameTxt.setText("");
                        etEmailTxt.setText("");
                        etContactTxt.setText("");
                        etOtherTxt.setText("");
                        finish();
                    } else {
                        Toast.makeText(CoachingEnquiryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Timber.d("onResponse: unsuccessful");
                    Toast.makeText(CoachingEnquiryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
                // The loading indicator is hidden on every response path, including after finish
                // on success.
                avi.hide();
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                avi.hide();
                Toast.makeText(CoachingEnquiryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
