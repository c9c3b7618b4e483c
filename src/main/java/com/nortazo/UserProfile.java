/*
 * Shows one user's profile, fetched from the REST service for the user id passed in the launching
 * Intent. onCreate binds the views, then initData reads that id and starts an asynchronous
 * Retrofit request signed with the user_id and user_hash stored in the "user" SharedPreferences.
 * The callback copies the response into the string fields, builds a full name and a comma-joined
 * details line, loads the picture, and reveals the edit control when the viewed id matches the
 * stored one. The pending call is kept in a field so Back can cancel it.
 */
package com.nortazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.constants.URL;
import com.nortazo.model.RestApi;
import com.nortazo.model.User;
import com.nortazo.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class UserProfile extends AppCompatActivity {
    public String fname;
    public String lname;
    public String city;
    public String userImageUrl;
    public String jobTitle;
    public String organization;
    /**
     * Both start as empty strings because the callback tests userDetails.isEmpty() to decide
     * whether a separator is needed before appending the next part.
     */
    public String userName = "";
    public String userDetails = "";
    public AVLoadingIndicatorView avi;
    public TextView tvUserName;
    public TextView tvUserDetails;
    public RoundedImageView userImage;
    public ImageView editProfile;
    public ImageLoader imgLoader;
    public String selUserId;
    /**
     * Kept as a field, rather than a local, so onBackPressed can reach and cancel the request
     * started in getUserDetails.
     */
    public Call<User> call;
    /**
     * Also sent as the "activity" extra when opening ViewNEditProfile, so that screen receives
     * this class's name as its caller.
     */
    public static final String TAG = "UserProfile";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // call stays null until getUserDetails assigns it, and isExecuted turns true once enqueue
        // has run, so only a request that was actually started gets cancelled.
        if (call != null && call.isExecuted())
            call.cancel();
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);

        // initView must run first: getUserDetails shows the loading indicator at once, and the
        // callback writes into these views.
        initView();
        initData();
    }

    private void initView() {
        tvUserName = (TextView) findViewById(R.id.username);
        tvUserDetails = (TextView) findViewById(R.id.userinfo);
        userImage = (RoundedImageView) findViewById(R.id.ivUserImage);
        editProfile = (ImageView) findViewById(R.id.ivEditProfile);
        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);
    }

    private void initData() {
        // If the extra is absent this is null; the later selfUserId.equals(selUserId) is then
        // false, so the edit control stays hidden.
        selUserId = getIntent().getStringExtra("user_id");
        imgLoader = ImageLoader.getInstance();
        getUserDetails();
    }

    private void getUserDetails() {
        Timber.d("getUserDetails: %s", selUserId);
        avi.setVisibility(View.VISIBLE); avi.show();
        final SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        // Empty strings are sent as credentials when nothing has been stored under these keys.
        String userId =  sp.getString("user_id", "");
        String userHash =  sp.getString("user_hash", "");

        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi service = retrofit.create(RestApi.class);
        call = service.getUserDetails(userId, userHash, selUserId);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Timber.d("onResponse: ");
                // isSuccessful covers 2xx codes; within that, a flag of 1 is the only case treated
                // as a found record, and any other flag shows the error toast.
                if (response.isSuccessful()) {
                    User userData = response.body();
                    if (userData.getFlag() == 1) {
                        fname = userData.getFname();
                        lname = userData.getLname();
                        city = userData.getCity();
                        organization = userData.getOrgName();

                        // The server may send the literal text "null", so it is treated the same
                        // as a missing or empty title and stored as "".
                        if (userData.getJobTitle() != null && !(userData.getJobTitle().isEmpty()) && !(userData.getJobTitle().equals("null"))) {
                            jobTitle = userData.getJobTitle();
                        } else jobTitle = "";

                        if (userData.getUserImage() != null) {
                            userImageUrl = userData.getUserImage();
                        } else userImageUrl = "";

                        // Same "null"-text handling for the name parts; for example fname "A" with
                        // lname "null" gives userName "A " with a trailing space.
                        if (fname==null || fname.equals("null")) fname = "";
                        if (lname==null || lname.equals("null")) lname = "";
                        userName = fname + " " + lname;
                        // The picture is only requested for a non-empty URL; otherwise the image
                        // view keeps whatever its layout set.
                        if( userImageUrl != null && !userImageUrl.equals("null") && !userImageUrl.isEmpty()){
                            imgLoader.displayImage(userImageUrl, userImage);}
                        // Parts are joined in the order title, organization, city, skipping empty
                        // ones; for example title "Engineer", organization "", city "X" gives
                        // "Engineer, X".
                        if (jobTitle != null && !jobTitle.equals("null") && jobTitle.length()>0) userDetails = jobTitle;
                        if (organization != null && !organization.equals("null") && organization.length()>0){
                            if(userDetails.isEmpty()) userDetails = organization;
                            else userDetails += ", " + organization;
                        }
                        if (city != null && !city.equals("null") && city.length()>0){
                            if(userDetails.isEmpty()) userDetails = city;
                            else userDetails += ", " + city;
                        }

                        tvUserName.setText(userName);
                        tvUserDetails.setText(userDetails);

                        final SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                        String selfUserId =  sp.getString("user_id", "");
                        // Editing is only offered on the signed-in user's own profile
                        if (selfUserId.equals(selUserId)) {
                            editProfile.setVisibility(View.VISIBLE);
                            // Both the name and the edit icon share one listener, which tells them
                            // apart by view id.
                            tvUserName.setOnClickListener(profileClickListener);
                            editProfile.setOnClickListener(profileClickListener);
                        }
                    } else {
                        Timber.d("onResponse: No record found : flag %d", userData.getFlag());
                        Toast.makeText(UserProfile.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful %d, %s", response.code(), response.message());
                    Toast.makeText(UserProfile.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
                // Hides the indicator on every onResponse path; onFailure hides it separately, so
                // neither outcome leaves it spinning.
                avi.hide();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Timber.w("onFailure: %s", t.getMessage());
                Toast.makeText(UserProfile.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                avi.hide();
            }
        });
    }

    public View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Timber.d("onClick");
            switch (v.getId()) {
                case R.id.ivEditProfile:
                case R.id.username:
                    Intent intent = new Intent(UserProfile.this, ViewNEditProfile.class);
                    intent.putExtra("activity", TAG);
                    startActivity(intent);
                    break;
            }
        }
    };
}
