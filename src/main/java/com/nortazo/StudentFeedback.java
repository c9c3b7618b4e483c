/*
 * Collects a free-text feedback message and posts it to the server, then closes the screen once
 * the server accepts it. onCreate builds the view, reads the stored user id and hash from the
 * "user" preferences and wires the submit button. The click handler checks for empty text and for
 * connectivity before calling submitFeedback. submitFeedback shows a cancellable progress dialog
 * and enqueues a Retrofit call kept in the call field, so the dialog's cancel listener can abort
 * it. The callbacks close the dialog and either finish the activity or show an error toast.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.RestApi;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class StudentFeedback extends Activity {


    /**
     * Trimmed message text, written by the click handler just before submitFeedback reads it to
     * build the request.
     */
    public String query;
    public EditText message = null;
    public Button submit = null;

    public TextView feedbackText;
    public String userId;
    public String userHash;
    /**
     * The request in flight, shared with the progress dialog's cancel listener; each submit
     * replaces it with a new call.
     */
    public Call<JsonObject> call;



    /**
     * Must run after setContentView, because it looks up views in the inflated layout; initData
     * and setListener then use these fields.
     */
    private void initView() {
        feedbackText = (TextView) findViewById(R.id.textView1);
        message = (EditText) findViewById(R.id.message);
        submit = (Button) findViewById(R.id.submit);

        // The layout carries a create-post control that has no role on this screen, so it is
        // removed from view and from layout space.
        findViewById(R.id.ibCreatePost).setVisibility(View.GONE);
    }

    private void initData() {

        // Missing keys fall back to empty strings, which are then sent to the server unchanged.
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);

        userId = preferences.getString("user_id", "");
        userHash = preferences.getString("user_hash", "");

        // Sets the heading and hint in code, so the ask_career_query layout reads as a feedback
        // form.
        feedbackText.setText("Your Feedback");
        message.setHint("Type your feedback here");
    }

    private void setListener(){
        submit.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back:
                    finish();
                    overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    break;

                case R.id.submit:
                    // Trimming makes whitespace-only input count as empty; for example "   "
                    // becomes "" and only the toast is shown.
                    query = message.getText().toString().trim();
                    if (query.isEmpty())
                        Toast.makeText(StudentFeedback.this,
                                "Please type your feedback",
                                Toast.LENGTH_SHORT).show();

                    else if (Utils.isNetworkAvailable(StudentFeedback.this)) {
                        // The request is built from query inside submitFeedback; the box is
                        // cleared only once the feedback is accepted, so a failure keeps the text.
                        submitFeedback();
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
                    } else
                        Utils.showAlertDialog(StudentFeedback.this, "Network", "No Network Connection", false);

                    break;
            }
        }
    };

    /**
     * Shows a blocking progress dialog, sends the feedback asynchronously, and tears the dialog
     * down in every callback path.
     */
    private void submitFeedback() {

        Timber.d("submitFeedback: ");

        //init Progress Dialog
        final MaterialDialog progressDialog = new MaterialDialog.Builder(StudentFeedback.this)
                .title("Updating")
                .content(R.string.please_wait)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Timber.d("onCancel: ");
                        // isExecuted is true once the call has been enqueued, so cancelling from
                        // the dialog only aborts a request that has actually started.
                        if(call!=null && call.isExecuted()){
                            call.cancel();
                        }
                    }
                })
                .progress(true, 0)
                .show();
        // The app id goes to the endpoint together with the user id, hash and message.
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        call = retrofit.create(RestApi.class).submitFeedback(userId, userHash,
                                                                    1115L, query);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Runs on network errors and also after the dialog's cancel listener cancels the
                // call; the dialog is closed only if it is still showing.
                Timber.e("onFailure: %s", t.getMessage());
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.cancel();
                Toast.makeText(StudentFeedback.this,
                                        R.string.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: ");
                if(response.isSuccessful() && response.body() != null){
                    JsonObject object = response.body();
                    Timber.d("onResponse: %s", object.toString());
                    // The server signals acceptance with an integer flag of 1; any other value
                    // keeps the screen open and shows the generic error toast.
                    if(object.get("flag").getAsInt() ==1){
                        Toast.makeText(StudentFeedback.this,"Your feedback successfully submitted.", Toast.LENGTH_SHORT).show();
                        message.setText("");
                        finish();
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }else {
                        Timber.w("onResponse: query is not submitted ");
                        Toast.makeText(StudentFeedback.this,
                                R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }

                    // Placed after both flag branches, so the dialog is closed whether the
                    // feedback was accepted or rejected.
                    if(progressDialog!=null && progressDialog.isShowing())
                        progressDialog.cancel();

                }else {

                    Timber.w("onResponse: unsuccessful : %d, %s ", response.code(), response.message());
                    if(progressDialog!=null && progressDialog.isShowing())
                        progressDialog.cancel();
                    Toast.makeText(StudentFeedback.this,
                            R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ask_career_query);
        // Keeps the keyboard closed when the screen opens, until the user taps the message box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Order matters: initData writes text into the views that initView looks up, and
        // setListener attaches to the submit button found there.
        initView();
        initData();
        setListener();
    }
}
