/*
 * Signs a user in by checking the entered email and password on the device and then sending them
 * to the home-server login endpoint through Retrofit. The shared click listener routes the login
 * button to input checks and then login, and routes the enquiry link to the enquiry screen. On a
 * successful reply, updatePrefs copies the returned profile into the "user" SharedPreferences,
 * which onCreate also reads for institute contact details. The loading indicator is shown before
 * the request and hidden on every reply and failure path.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Activity holding the login form; its input fields and indicator are bound in onCreate and read
 * later by the listener and callbacks.
 */
public class CarLiftLogin extends Activity {
    public static final String TAG = CarLiftLogin.class.getSimpleName();
    public EditText userInput;
    public EditText userPassword;
    public AVLoadingIndicatorView avi;

    /**
     * One listener serves both the login button and the enquiry link, choosing by view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.loginBtn:
                    String emailStr = userInput.getText().toString().trim();
                    String passwordStr = userPassword.getText().toString().trim();
                    Timber.d(TAG, "onClick: " + emailStr);
                    // Checks run in order and stop at the first problem, so an empty email gets
                    // the "enter" message rather than the "valid" one; the request is sent only
                    // when all three pass.
                    if (emailStr.isEmpty()) {
                        Toast.makeText(CarLiftLogin.this, "Please enter the email id", Toast.LENGTH_LONG).show();
                    } else if (!Utils.isValidEmail(emailStr)) {
                        Toast.makeText(CarLiftLogin.this, "Please enter valid email id", Toast.LENGTH_LONG).show();
                    } else if (passwordStr.isEmpty()) {
                        Toast.makeText(CarLiftLogin.this, "Please enter the password", Toast.LENGTH_LONG).show();
                    } else {
                        login(emailStr, passwordStr);
                    }

                    break;

                case R.id.feedbackText:
                    // This case has no break and falls through to default, which only breaks.
                    Intent intent = new Intent(CarLiftLogin.this, StudentEnquiryActivity.class);
                    startActivity(intent);

                default:
                    break;
            }
        }
    };

    /**
     * Starts the request asynchronously and returns at once; the result is handled in the callback
     * below.
     */
    private void login(String email, String pass) {
        Timber.d(TAG, "login: ");
        // The indicator is made visible here, and each branch of onResponse and onFailure hides it
        // again.
        avi.setVisibility(View.VISIBLE);
        avi.show();
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);

        restApi.login(1115L, "YOUR_API_KEY", email, pass).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    JsonObject object = response.body();
                    Timber.d("onResponse: %s", object.toString());

                    // The reply's "flag" picks the outcome: "1" saves the profile and opens the
                    // home screen, "2" means the account is not registered with this institute,
                    // and any other value is treated as a wrong email or password.
                    if (object.get("flag").getAsString().equals("1")) {
                        updatePrefs(object);
                        avi.hide();
                        Intent intent = new Intent(CarLiftLogin.this, HomeActivity.class);
                        startActivity(intent);
                        // Finishing after starting HomeActivity removes the login screen from the
                        // back stack, so Back from home does not return here.
                        finish();
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    } else if (object.get("flag").getAsString().equals("2")) {
                        avi.hide();
                        Toast.makeText(CarLiftLogin.this, "You are not an user of this institute", Toast.LENGTH_SHORT).show();
                    } else {
                        avi.hide();
                        Toast.makeText(CarLiftLogin.this, "Email and password does not Match", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful response : " + response.code() + "  " + response.message());
                    avi.hide();
                    Toast.makeText(CarLiftLogin.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                avi.hide();
                Toast.makeText(CarLiftLogin.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves the login reply into the "user" preferences so other screens can read the profile.
     * Some keys are renamed when saved: user_city_name becomes city_name and org_name becomes
     * organization.
     */
    private void updatePrefs(JsonObject object) {
        Timber.d("updatePrefs: ");
        SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("user_id", object.get("user_id").getAsString());
        editor.putString("user_hash", object.get("user_hash").getAsString());
        editor.putString("user_first_name", object.get("user_first_name").getAsString());
        editor.putString("user_last_name", object.get("user_last_name").getAsString());
        editor.putString("user_email", object.get("user_email").getAsString());
        editor.putString("user_contact_no", object.get("user_contact_no").getAsString());
        editor.putString("user_address", object.get("user_address").getAsString());
        editor.putString("zip_code", object.get("zip_code").getAsString());
        editor.putString("user_qual", object.get("user_qual").getAsString());
        editor.putString("city_name", object.get("user_city_name").getAsString());
        editor.putString("user_state_name", object.get("user_state_name").getAsString());
        editor.putString("user_country_name", object.get("user_country_name").getAsString());
        editor.putString("role", object.get("role").getAsString());
        editor.putString("stream", object.get("stream").getAsString());
        editor.putString("prev_exam_percentage", object.get("prev_exam_percentage").getAsString());
        editor.putString("organization", object.get("org_name").getAsString());
        editor.putString("job_title", object.get("job_title").getAsString());
        editor.putBoolean("is_admin", object.get("is_admin").getAsBoolean());
        // The source key is always reset to an empty string on login.
        editor.putString("source", "");
        Timber.d("updatePrefs: isAdmin : " + object.get("is_admin").getAsBoolean());
        try {
            // A missing "percentage" stores 0. A value that Gson cannot read as an int throws, and
            // the catch also stores 0.
            if (object.get("percentage") != null) {
                editor.putInt("profile_percentage", object.get("percentage").getAsInt());
            } else {
                editor.putInt("profile_percentage", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            editor.putInt("profile_percentage", 0);
        }

        try {
            // A missing path or the literal text "null" is saved as an empty string. A JSON null
            // cannot be read as a string, so getAsString throws and the catch also saves an empty
            // string.
            if (object.get("user_image_path") != null && !object.get("user_image_path").getAsString().equals("null")) {
                editor.putString("user_image_path", object.get("user_image_path").getAsString());
            } else {
                editor.putString("user_image_path", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            editor.putString("user_image_path", "");
        }
        // apply writes to disk in the background. The in-memory values are already updated when
        // HomeActivity starts just after this.
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_lift_login);
        // Keeps the soft keyboard hidden when the screen opens, even though the email field
        // exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        TextView welcomeText = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        userInput = (EditText) findViewById(R.id.loginInputField);
        userPassword = (EditText) findViewById(R.id.loginPassword);
        TextView feedbackText = (TextView) findViewById(R.id.textView3);
        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);
        ImageView instituteLogo = (ImageView) findViewById(R.id.logo);
        SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
        String instEmail = pref.getString("inst_email", "");
        String instContact = pref.getString("inst_contact_no", "");
        // The contact line appears only when both institute values are non-empty. The format
        // string gets the contact number first and the email second.
        if (!instEmail.isEmpty() && !instContact.isEmpty()) {
            feedbackText.setVisibility(View.VISIBLE);
            feedbackText.setText(String.format(getResources().getString(R.string.feedback_text), instContact, instEmail));
        }

        // The clickable enquiry link is the view with id feedbackText, which is not the textView3
        // view filled in above. It is underlined so it looks like a link.
        TextView enquiry = (TextView) findViewById(R.id.feedbackText);
        enquiry.setPaintFlags(enquiry.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        welcomeText.setText("Career Maker");
        loginBtn.setOnClickListener(clickListener);
        enquiry.setOnClickListener(clickListener);

    }

}
