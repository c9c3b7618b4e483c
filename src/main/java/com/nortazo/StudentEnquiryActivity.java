/*
 * Shows a contact form that collects a name, email, mobile number and query, checks the fields in
 * a fixed order and posts them to the enquiry endpoint. The click listener validates the form and
 * calls sendFeedback only when every check passes. sendFeedback reads the stored user id and hash
 * and sends the request with Retrofit. A reply whose flag is "1" opens a confirmation dialog, and
 * closing that dialog by button or by cancel sends the user to the home screen and finishes this
 * activity. Any other reply, or a network failure, hides the indicator and shows a generic error
 * toast.
 */
package com.nortazo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.RestApi;
import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class StudentEnquiryActivity extends AppCompatActivity {

    public EditText emailEdit, nameEdit, mobileEdit, queryEdit;
    public AVLoadingIndicatorView avi;

    /**
     * Checks run top to bottom and stop at the first failure, so the user sees one toast at a
     * time. If all four fields are empty, a single combined message appears. Otherwise name,
     * email, mobile and query are checked in that order.
     */
    public View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {


                case R.id.submitBtn:

                    String userName = nameEdit.getText().toString().trim();
                    String emailId = emailEdit.getText().toString().trim();
                    String mobNo = mobileEdit.getText().toString().trim();
                    String query = queryEdit.getText().toString().trim();

                    Timber.d("onClick: " + userName + "  " + emailId + "  " + mobNo + " " + query);

                    if (userName.isEmpty() && emailId.isEmpty() && mobNo.isEmpty() && query.isEmpty()) {
                        Toast.makeText(StudentEnquiryActivity.this, "Please fill all the fileld... ", Toast.LENGTH_LONG).show();

                    } else if (userName.isEmpty()) {

                        Toast.makeText(StudentEnquiryActivity.this, "Please enter the name", Toast.LENGTH_LONG).show();

                    } else if (!userName.matches("([A-Z]|[a-z]| )*")) {

                        // Reached when the name holds anything but ASCII letters and spaces, e.g.
                        // "Anna-Marie" or "R2".
                        Toast.makeText(StudentEnquiryActivity.this, "Please enter  name only alphabets", Toast.LENGTH_SHORT).show();

                    } else if (userName.length() >= 20 || userName.length() < 3) {

                        // Accepted names are 3 to 19 characters long: "Al" (2 characters) and any
                        // 20-character name both land here.
                        Toast.makeText(StudentEnquiryActivity.this, "Please enter first name between 3-20", Toast.LENGTH_SHORT).show();

                    } else if (emailId.isEmpty()) {

                        Toast.makeText(StudentEnquiryActivity.this, "Please enter the  emailId", Toast.LENGTH_LONG).show();

                    } else if (!Utils.isValidEmail(emailId)) {

                        Toast.makeText(StudentEnquiryActivity.this, "Please enter valid emailId", Toast.LENGTH_LONG).show();

                    } else if (mobNo.isEmpty()) {

                        Toast.makeText(StudentEnquiryActivity.this, "Please enter the mobile number", Toast.LENGTH_LONG).show();
                    } else if (!Utils.isValid10DigitMobileNumber(mobNo)) {

                        Toast.makeText(StudentEnquiryActivity.this, " Please enter correct mobile number", Toast.LENGTH_SHORT).show();

                    } else if (query.isEmpty()) {

                        Toast.makeText(StudentEnquiryActivity.this, "Please enter your query", Toast.LENGTH_LONG).show();
                    } else {
                        // Reached only when all four trimmed fields are filled and pass their
                        // checks; the trimmed values are what get sent.
                        sendFeedback(userName, emailId, mobNo, query);
                    }

                    break;


            }
        }
    };

    /**
     * Starts the home-screen intent so the launcher comes to the front, then finishes this
     * activity.
     */
    private void exitApp() {
        Timber.d("exitApp: ");
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_enquiry);
        // Keeps the soft keyboard closed when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        nameEdit = (EditText) findViewById(R.id.nameEdit);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        mobileEdit = (EditText) findViewById(R.id.mobEdit);
        queryEdit = (EditText) findViewById(R.id.queryEdit);
        Button submitButton = (Button) findViewById(R.id.submitBtn);
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
        TextView centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        centerTitle.setText(getResources().getString(R.string.contact_us));

        submitButton.setOnClickListener(submitListener);

    }




    /**
     * Reads the user id and hash from the "user" preferences, using empty strings when they are
     * absent, and sends them with the form fields and the fixed value 1115. The indicator is shown
     * before the call, and every response and failure branch hides it.
     */
    private void sendFeedback(String userName, String email, String mobile, String query) {

        Timber.d("sendFeedback: ");

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        String userId    = preferences.getString("user_id", "");
        String userHash = preferences.getString("user_hash", "");

        avi.setVisibility(View.VISIBLE);
        avi.show();

        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);

        Timber.d("feedback:  All Data 1115 " + userName + " " + email + " " + mobile + " " + query);


        restApi.studentEnquiry(userId, userHash, 1115L, userName, email, mobile, query)
                .enqueue(new Callback<JsonObject>() {


                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        Timber.d("onResponse: ");

                        // A 2xx reply is expected to carry a "flag" field; only the string "1"
                        // counts as success, and any other value shows the error toast.
                        if (response.isSuccessful()) {

                            String flag = response.body().get("flag").getAsString();

                            if (flag.equals("1")) {

                                avi.hide();

                                showMessageBox();

                            } else {
                                avi.hide();
                                Toast.makeText(StudentEnquiryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Timber.w("onResponse: unsuccessful response : " + response.code() + "  " + response.message());
                            avi.hide();
                            Toast.makeText(StudentEnquiryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Timber.e("onFailure: %s",t.getMessage());
                        t.printStackTrace();
                        avi.hide();
                        Toast.makeText(StudentEnquiryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * An outside touch cannot close the dialog; pressing OK or cancelling with back both run
     * exitApp, so a successful submit ends on the home screen.
     */
    public void showMessageBox() {
        Timber.d("showMessageBox:  ");

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.message);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);

        View btnOk = dialog.findViewById(R.id.btnOk);


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                exitApp();
                Timber.d("onClick:  ok is pressed :");
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                exitApp();
                Timber.d("onCancel:  enter ");
            }
        });
        txtTitle.setText(getResources().getString(R.string.feedback));
        tvMessage.setText(getResources().getString(R.string.request_submit_to_institute));

        dialog.show();

    }


}
