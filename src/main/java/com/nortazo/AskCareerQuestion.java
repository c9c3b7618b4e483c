/*
 * Lets the user type a career question and submit it. On submit the text is checked for emptiness
 * and network access, sent to the server in the background, and at the same moment stored locally
 * as a comment with the placeholder id "-1". The activity then opens CareerQueryResponse and
 * finishes. When the server later replies with flag 1, its career_comment_id and ce_tag are
 * written to the database through updateCareerCommentId. The profile button opens
 * CareerExpertProfile. onCreate must bind the views before initData and setListener, because both
 * use counselorProfile or submitButton.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.CareerExpertProfile;
import com.nortazo.model.CareerComment;
import com.nortazo.model.RestApi;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AskCareerQuestion extends Activity {

    public EditText messageInput = null;
    public Button submitButton = null;
    /**
     * Profile values loaded from preferences in initData. query holds the trimmed text captured on
     * submit, and submitCareerQuery reads it from this field.
     */
    public String fname,lname,userType,query,userId, userHash,userImage;
    public SimpleDateFormat sdf;
    public ImageButton counselorProfile;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ask_career_query);

        // Sets the keyboard to always hide when activity start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The order matters: initData sets counselorProfile's image and setListener attaches to
        // the buttons, so both need initView to have run first.
        initView();
        initData();
        setListener();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void initView(){
        messageInput = (EditText) findViewById(R.id.message);
        submitButton = (Button) findViewById(R.id.submit);
        counselorProfile = (ImageButton) findViewById(R.id.ibCreatePost);
    }

    private void setListener(){
        submitButton.setOnClickListener(clickListener);
        counselorProfile.setOnClickListener(clickListener);
    }

    private void initData(){
        // Locale.ENGLISH keeps the digits and separators of the stored timestamps the same
        // whatever the device language.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        userHash = preferences.getString("user_hash", "");
        fname = preferences.getString("user_first_name", "");
        lname = preferences.getString("user_last_name", "");
        // The "role" preference becomes userType, which is sent with the question.
        userType = preferences.getString("role", "");
        userImage = preferences.getString("user_image_path", "");

        counselorProfile.setImageResource(R.drawable.user_image);
        counselorProfile.setVisibility(View.VISIBLE);
    }

    /**
     * One listener serves several buttons and branches on the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.back:
                    finish();
                    overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    break;
                case R.id.submit:
                    // Trimming first means a question made only of spaces is rejected as empty.
                    query = messageInput.getText().toString().trim();
                    if (query.isEmpty()){
                        Toast.makeText(AskCareerQuestion.this, "Please type your question", Toast.LENGTH_SHORT).show();
                    }
                    else if(! Utils.isNetworkAvailable(AskCareerQuestion.this)){
                        Utils.showAlertDialog(AskCareerQuestion.this, "Network", "No Network Connection", false);
                    }
                    else {
                        // Must run after query is assigned, since it reads that field. The call is
                        // asynchronous, so the steps below do not wait for the server, and its
                        // reply may arrive after this activity has finished.
                        submitCareerQuery();

                        /*Sets empty string to the EditText*/
                        messageInput.setText("");

                        /*Close the keyboard after clicking the button*/
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                        // Insert comment into DB
                        CareerComment comment = new CareerComment();
                        comment.setComment(query);
                        comment.setFname(fname);
                        comment.setLname(lname);
                        // Both dates come from the device clock at submit time, formatted with
                        // sdf.
                        comment.setDate(sdf.format(new Date()));
                        comment.setServerdate(sdf.format(new Date()));
                        comment.setPostUserId(userId);
                        comment.setUserId(userId);
                        comment.setUserImage(userImage);
                        // "-1" marks a comment that has no server id yet.
                        comment.setCommentId("-1");
                        comment.setCommentType("text");
                        comment.setCommentKey("");
                        comment.setCommentTag("Career Lift");

                        // The insert happens whatever the server outcome. If the request fails,
                        // the stored row keeps the values set above.
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().insertCareerComment(comment);
                        DatabaseManager.getInstance().closeDatabase();

                        // Starts activity for career query response
                        Intent intent = new Intent(AskCareerQuestion.this, CareerQueryResponse.class);
                        intent.putExtra("src", "AskCareerQuestion");
                        intent.putExtra("tag", "Career Lift");
                        startActivity(intent);
                        // Finishing here removes the question form, so going back from the
                        // response screen does not return to it.
                        finish();
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                    break;

                case R.id.ibCreatePost:
                    Intent intent = new Intent(AskCareerQuestion.this, CareerExpertProfile.class);
                    AskCareerQuestion.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;
            }
        }
    };

    private void submitCareerQuery(){

        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_CAREER_QUERY.getUrl()).create(RestApi.class);

        // The arguments are credentials, a fixed numeric value, the user's names, image and role,
        // the question text, and an empty final field.
        Call<JsonObject> call = restApi.addCareerComment(
                userId,
                userHash,
                1115L,
                fname,
                lname,
                userImage,
                userType,
                query,
                ""
        );

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse( Call<JsonObject> call,  Response<JsonObject> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()){
                    Timber.d("onResponse: success");
                    JsonObject jResponse = response.body();
                    // Only flag 1 leads to a database write. The server's career_comment_id and
                    // ce_tag are passed to updateCareerCommentId, which takes no other key.
                    if (jResponse.get("flag").getAsInt() == 1){
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().updateCareerCommentId(jResponse.get("career_comment_id").getAsString(),jResponse.get("ce_tag").getAsString());
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    else {
                        // A rejected or failed submission is only logged; the user has already
                        // moved on and sees no message.
                        Timber.w("onResponse: query is not submitted ");
                    }
                }
                else {
                    Timber.w("onResponse: unsuccessful :%d, %s", response.code(), response.message());
                }
            }

            @Override
            public void onFailure( Call<JsonObject> call,  Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
            }
        });
    }

}
