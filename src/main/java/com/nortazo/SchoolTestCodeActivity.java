/*
 * Collects an institute code and a test code, validates them, and asks the server for that test's
 * explanation. onCreate sets the layout, then initViews looks up the fields and setListener wires
 * the button, in that order because the listener uses those views. A valid submission calls
 * getResult, which reads the stored user id and hash, hides the keyboard, shows the loading
 * indicator and sends an asynchronous Retrofit request. On success the explanation text is handed
 * over through SharedData and HtmlTextViewer is opened with a title built from the test code.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.SharedData;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.RestApi;
import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class SchoolTestCodeActivity extends Activity {
    private EditText etSchoolCode, etTestCode;
    /**
     * Hold the trimmed entries from the latest button press; testCode is read again inside the
     * response callback to build the viewer title.
     */
    private String schoolCode = "", testCode = "";
    private Button btnResult;
    private AVLoadingIndicatorView avi;

    private void initViews() {
        etSchoolCode = findViewById(R.id.etSchoolCode);
        etTestCode = findViewById(R.id.etTestCode);
        btnResult = findViewById(R.id.btnResult);
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
    }

    private void setListener() {
        btnResult.setOnClickListener(clickListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, because the platform rejects window
        // feature requests after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.school_test_code);
        initViews();
        setListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Plays the backward slide animation when leaving this screen.
        overridePendingTransition(R.anim.slide_back_in,
                R.anim.slide_back_out);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnResult:
                    schoolCode = etSchoolCode.getText().toString().trim();
                    testCode = etTestCode.getText().toString().trim();
                    // Checks run in order and stop at the first failure: empty test code, a test
                    // code shorter than 4 characters, then an empty institute code. For example,
                    // test code "AB1" fails the length check even when the institute code is
                    // filled.
                    if (testCode.isEmpty()) {
                        Toast.makeText(SchoolTestCodeActivity.this, "Please enter test code", Toast.LENGTH_SHORT).show();
                    } else if (testCode.length() < 4) {
                        Toast.makeText(SchoolTestCodeActivity.this, "Test code should be at least 4 characters", Toast.LENGTH_SHORT).show();
                    } else if (schoolCode.isEmpty()) {
                        Toast.makeText(SchoolTestCodeActivity.this, "Please enter institute code", Toast.LENGTH_SHORT).show();
                    } else {
                        // The request is made only when a network is available; otherwise a
                        // non-cancelable alert is shown and nothing is sent.
                        if (Utils.isNetworkAvailable(SchoolTestCodeActivity.this)) {
                            getResult();
                        } else {
                            Utils.showAlertDialog(SchoolTestCodeActivity.this, "Network", "No network available", false);
                        }
                    }
                    break;
            }
        }
    };

    private void getResult() {
        Timber.d("getResult: ");
        // User id and hash come from the "user" preferences, default to empty strings when absent,
        // and are sent with the request.
        SharedPreferences mPrefs = getSharedPreferences("user", MODE_PRIVATE);
        final String userId = mPrefs.getString("user_id", "");
        final String userHash = mPrefs.getString("user_hash", "");
        // Focus is cleared and the keyboard hidden for both fields before the request starts.
        etSchoolCode.clearFocus();
        etTestCode.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(etSchoolCode.getWindowToken(), 0);
        in.hideSoftInputFromWindow(etTestCode.getWindowToken(), 0);
        avi.setVisibility(View.VISIBLE);
        avi.show();
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi api = retrofit.create(RestApi.class);
        Call<JsonObject> resultListCall = api.getExpAnswers(userId, userHash, "YOUR_API_TOKEN", testCode, schoolCode);
        // enqueue runs the call off the main thread and delivers onResponse and onFailure back on
        // it, so the callbacks can update views directly.
        resultListCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: successful ");
                    JsonObject jsonObject = response.body();
                    // A flag of 1 means the explanation is present in test_explanation, and a flag
                    // of 0 means none was found for this test.
                    if (jsonObject.get("flag").getAsInt() == 1) {
                        String explanation = jsonObject.get("test_explanation").getAsString();
                        // The explanation is passed through SharedData, and the intent carries
                        // only the title; for example, test code T100 gives "T100 Test
                        // Explanation".
                        SharedData.setExpResult(explanation);
                        if (avi.isShown()) {
                            avi.hide();
                        }
                        // Both fields are cleared, so the form is empty when the user comes back
                        // from the viewer.
                        etTestCode.setText("");
                        etSchoolCode.setText("");
                        Intent intent = new Intent(SchoolTestCodeActivity.this, HtmlTextViewer.class);
                        intent.putExtra("title", testCode + " " + "Test Explanation");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in,
                                R.anim.slide_for_out);
                    } else if (jsonObject.get("flag").getAsInt() == 0) {
                        if (avi.isShown()) {
                            avi.hide();
                        }
                        Toast.makeText(SchoolTestCodeActivity.this, "No explanation result found for this test.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx response logs the status code and message, then shows the generic
                    // error message.
                    Timber.w("onResponse: unsuccessful " + response.code() + "  " + response.message());
                    if (avi.isShown()) {
                        avi.hide();
                    }
                    Toast.makeText(SchoolTestCodeActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Called when the request could not be completed or its response could not be
                // read; the indicator is hidden and the generic error message shown.
                Timber.e("onFailure: %s", t.getMessage());
                if (avi.isShown()) {
                    avi.hide();
                }
                Toast.makeText(SchoolTestCodeActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
