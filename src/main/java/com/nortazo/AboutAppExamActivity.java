/*
 * Shows an exam description screen. On creation it sets the header from a title stored in the
 * local database, then asks the remote service for the exam text, using the user id and hash saved
 * in preferences. The answer is rendered as HTML into the text view. The loading indicator is
 * shown before the request and hidden in both the success and failure callbacks, and back
 * navigation closes the screen with a slide animation.
 */
package com.nortazo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.RestApi;
import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AboutAppExamActivity extends AppCompatActivity {

    /**
     * Receives the server's about_exam HTML, converted to styled text, once a response with flag 1
     * arrives.
     */
    public TextView   aboutExam;
    /**
     * Spinner that is visible only while the exam request is pending.
     */
    public AVLoadingIndicatorView avi;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app_exam);
        aboutExam   = (TextView) findViewById(R.id.tvAboutExam);
        avi         = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);
        TextView exam = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        // The database is opened just for this one title lookup and closed straight after, so the
        // title has to be read before closeDatabase runs.
        DatabaseManager.getInstance().openDatabase();
        String title = DatabaseManager.getInstance().getHomeElementName("438");
        exam.setText(title);
        DatabaseManager.getInstance().closeDatabase();
        // The request starts only after all views are bound, because its callbacks write to
        // aboutExam and avi.
        getAppExamDetails();
    }


    private void getAppExamDetails(){
        Timber.d("getAppExamDetails: ");
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);

        avi.setVisibility(View.VISIBLE);
        avi.show();
        // Missing preference values fall back to empty strings, and they are still sent, so the
        // server decides whether the request is accepted.
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String uid = preferences.getString("user_id", "");
        String hash = preferences.getString("user_hash", "");

        Call<JsonObject> call = restApi.getAppExamInfo(uid,hash, "YOUR_API_KEY");
        // enqueue returns immediately and Retrofit on Android delivers the callbacks on the main
        // thread, which is why they can update views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse( Call<JsonObject> call,  Response<JsonObject> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()){
                    JsonObject body = response.body();
                    // Only a flag of 1 counts as data present; any other value gets the same error
                    // toast as a failed HTTP call.
                    if (body.get("flag").getAsInt() == 1){
                        aboutExam.setText(Utils.removeTrailingWhiteLines(Utils.fromHtml(body.get("about_exam").getAsString())));
                    }
                    else {
                        Timber.d("onResponse: no data available");
                        Toast.makeText(AboutAppExamActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Timber.w("onResponse: unsuccessful");
                    Toast.makeText(AboutAppExamActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }

                // Runs after both branches, so the spinner is hidden whether or not content was
                // shown.
                if (avi.isShown()){
                    avi.hide();
                }
            }

            @Override
            public void onFailure( Call<JsonObject> call,  Throwable t) {
                Timber.e("onFailure: %s", t.getMessage() );
                if (avi.isShown()){
                    avi.hide();
                }
                Toast.makeText(AboutAppExamActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finish comes before overridePendingTransition so the slide-back animation applies to
        // this activity's exit.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
