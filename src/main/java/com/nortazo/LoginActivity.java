/*
 * Signs a user in through a Facebook login, a Google account (the sign-in screen or the account
 * hint picker), or a pin mailed to a typed email address. Each path fills the shared name, email
 * and picture fields and ends in updatePreferences, which writes them to the "user" preferences
 * and opens the profile screen. The server-backed path through register and updatePrefs instead
 * stores the profile the server returns and opens the home screen. The email path makes two round
 * trips through verifyPin: with isPinSent false it asks the server to mail a pin, and with it true
 * it checks the typed pin. The "already_register" preference carries that pending-pin state across
 * launches. onActivityResult routes results by request code, and a permission-gated Geocoder
 * lookup fills city, state and country for later writes.
 */
package com.nortazo;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.RegisterRepo;
import com.nortazo.model.RestApi;
import com.nortazo.util.FirebaseTracker;
import com.nortazo.util.GPSTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The profile fields below are written by whichever sign-in path finishes last and are read by
 * updatePreferences and register, so a later path overwrites an earlier path's values.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Built in initializeGPlusClient during initData; signIn dereferences it, so initData must run
     * before any Google sign-in is started.
     */
    private GoogleSignInClient mSignInClient;

    /**
     * isAlreadyRegistered becomes true when the server answers flag 2 to a pin-mail request and
     * false for flag 1; initData restores it from the "already_register" preference. isRegister
     * records whether the last register response was accepted.
     */
    private boolean isAlreadyRegistered = false, isRegister = false;

    /**
     * Decides what the sign-in button does: when true, the typed pin is checked; when false, a new
     * pin is requested for the typed email. It is restored in initData from the presence of the
     * "already_register" key.
     */
    private boolean isPinSent = false;

    /**
     * type holds "f" (Facebook), "g" (Google) or "mob" (emailed pin) and is mapped to a source
     * string by register and updatePreferences; any other value, including the initial empty
     * string, maps to "mob". An empty cityName is what lets getLocation attempt a lookup.
     */
    private String type = "", cityName = "", stateName = "", countryName = "",firstname = "", lastname = "", email = "", pin = "";

    /**
     * The Google paths only overwrite this when a photo URI exists, so a value left by an earlier
     * path in the same session can carry over.
     */
    private String profilePicUrl = "";

    private Button signInBtn;
    private ImageButton facebookBtn;
    private ImageButton googleBtn;
    private EditText etEmail, etPin;
    /**
     * Loading spinner shown while network calls run; each callback checks isShown before hiding so
     * repeated hides are harmless.
     */
    private AVLoadingIndicatorView avi;
    /**
     * Created in initData; onActivityResult forwards every result to it before anything else, so
     * it must exist before any result arrives.
     */
    private CallbackManager callbackManager;

    /**
     * One listener serves the Facebook, Google, sign-in and email views and dispatches on the view
     * id; nothing in the switch runs without a network connection.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (Utils.isNetworkAvailable(LoginActivity.this)) {

                switch (v.getId()) {

                    case R.id.facebookBtn:
                        Timber.d("facebook btn clicked");
                        if (Utils.isNetworkAvailable(LoginActivity.this)) {
                            Toast.makeText(LoginActivity.this, "Signing Up, Please wait ...", Toast.LENGTH_SHORT).show();
                            // The login outcome returns through onActivityResult, which hands it
                            // to callbackManager and from there to the callback set up in
                            // registerFbLoginCallback.
                            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
                        } else {
                            Utils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.network),
                                    getResources().getString(R.string.no_network_Connection), false);
                        }
                        break;

                    case R.id.googleBtn:
                        Timber.d("Gplus btn clicked");
                        if (Utils.isNetworkAvailable(LoginActivity.this)) {
                            Toast.makeText(LoginActivity.this, "Signing Up, Please wait...", Toast.LENGTH_SHORT).show();
                            // Starts the Google sign-in screen with request code 0, which
                            // onActivityResult handles.
                            signIn();
                        } else {
                            Utils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.network),
                                    getResources().getString(R.string.no_network_Connection), false);
                        }
                        break;

                    // Tapping an empty email field reopens the account hint picker; picking an
                    // account there skips the pin flow entirely.
                    case R.id.etEmail:
                        if (etEmail.getText().toString().trim().isEmpty()) {
                            setHintRequest();
                        } else {
                            etEmail.requestFocus();
                        }
                        break;

                    case R.id.btnSignIn:
                        Timber.d("Sign in btn clicked");

                        // a pin mailed for the stored email is typed, unless another address is typed to get one
                        String typedEmail = etEmail.getText().toString().trim();
                        if (isPinSent && (typedEmail.isEmpty() || typedEmail.equals(email))){
                            Timber.d("onClick: pin sent ");
                            String enteredPin = etPin.getText().toString().trim();
                            if (!enteredPin.isEmpty()){
                                // the server checks the typed pin against the one it mailed
                                pin = enteredPin;
                                verifyPin();
                            }else{
                                Toast.makeText(LoginActivity.this, "Please enter the pin", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Timber.d("onClick: pin not sent ");
                            // Both fields are captured here; the pin is sent along with the
                            // request even though it is not being checked yet.
                            email = etEmail.getText().toString().trim();
                            pin = etPin.getText().toString().trim();

                            if (email.isEmpty()) {
                                Toast.makeText(LoginActivity.this, "please enter email first", Toast.LENGTH_SHORT).show();
                            } else if (!Utils.isValidEmail(email)) {
                                Toast.makeText(LoginActivity.this, "Please enter valid email", Toast.LENGTH_SHORT).show();
                            } else if (Utils.isNetworkAvailable(LoginActivity.this)) {
                                // Clearing the flag before the call makes verifyPin read the
                                // response as a pin-mail result rather than as a pin check.
                                isPinSent = false;
                                verifyPin();
                            } else {
                                Utils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.network),
                                        getResources().getString(R.string.no_network_Connection), false);
                            }
                        }
                        break;
                }
            } else {
                Utils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.network),
                        getResources().getString(R.string.no_network_Connection), false);
            }
        }
    };
    private TextView or;
    private TextView signInWithEmail;
    /**
     * Counts register network failures for the life of the activity; it is never reset, so retries
     * are shared across calls.
     */
    private int failedCount = 0;
    /**
     * Request code for the hint picker; it must differ from 0, which onActivityResult reserves for
     * Google sign-in.
     */
    private int hintRequestCode = 123;

    /**
     * Reverse-geocodes the current position into countryName, stateName and cityName, which
     * updatePreferences and register later store or send. It runs from onCreate when permission is
     * already held, or from onRequestPermissionsResult once it is granted.
     */
    private void getLocation() {
        GPSTracker tracker = new GPSTracker(this);
        // Skips the lookup when a city is already known or the tracker reports no usable location,
        // so a second grant callback does not repeat the work.
        if (cityName.isEmpty() && tracker.canGetLocation()) {
            Timber.d("getting location from GeoCoder");
            Geocoder geocoder = new Geocoder(this);
            try {
                // Asks for at most one address. This is a blocking lookup that may go over the
                // network; its IOException or IllegalArgumentException is logged by the catch
                // below, and the fields keep their earlier values.
                List<Address> addresses = geocoder.getFromLocation(tracker.getLatitude(), tracker.getLongitude(), 1);
                if (addresses.isEmpty()) {
                    Timber.w("No address available for this location :" + tracker.getLatitude() + " " + tracker.getLongitude());
                } else {
                    Timber.d("addresses available for given latlng");
                    countryName = addresses.get(0).getCountryName();
                    stateName = addresses.get(0).getAdminArea();
                    // A city comes from the locality when present, otherwise from the sub-admin
                    // area; if both are null, cityName stays empty.
                    if (addresses.get(0).getLocality() != null) {
                        cityName = addresses.get(0).getLocality();
                    } else if (addresses.get(0).getSubAdminArea() != null) {
                        cityName = addresses.get(0).getSubAdminArea();
                    }
                }
            } catch (Exception e) {
                Timber.e("Error in getting location from latlng : %s", e.getMessage());
            }
        }
    }

    /**
     * Sets up the SDK clients and restores any pending pin state. It reads the views, so it
     * depends on initViews having run.
     */
    private void initData() {

        etEmail.clearFocus();
        etPin.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etEmail.getWindowToken(),0);
        inputMethodManager.hideSoftInputFromWindow(etPin.getWindowToken(),0);
        // The Facebook SDK is initialised before the CallbackManager and LoginManager are used,
        // and the callback is registered before any login can start.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        registerFbLoginCallback();

        initializeGPlusClient();
        // Opens the account hint picker on every start of the screen, before the user taps
        // anything.
        setHintRequest();
        // With this button hidden, Google accounts reach this screen only through the hint picker.
        googleBtn.setVisibility(View.GONE);

        Timber.d("initData: second %d", 1115L);

        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);

        // The stored boolean tells whether the server reported the email as already registered
        // when the pin was mailed.
        isAlreadyRegistered = settings.getBoolean("already_register", false);
        // a pin was mailed for the stored email and not yet checked
        isPinSent = settings.contains("already_register");
        // Restores the email the pin was mailed to and unlocks the pin field, so the next tap on
        // sign-in checks a pin instead of requesting one.
        if (isPinSent) {
            email = settings.getString("user_email", "");
            etPin.setEnabled(true);
            etPin.setClickable(true);

        }

    }


    /**
     * Looks up every view the other methods use; onCreate calls it first because initData and
     * setListener read these fields.
     */
    private void initViews() {

        facebookBtn = (ImageButton) findViewById(R.id.facebookBtn);
        googleBtn = (ImageButton) findViewById(R.id.googleBtn);
        signInBtn = (Button) findViewById(R.id.btnSignIn);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPin = (EditText) findViewById(R.id.etPin);
        or = (TextView) findViewById(R.id.or);
        signInWithEmail = (TextView) findViewById(R.id.sign_in_with_email);
        // The spinner's id is taken from the com.nortazo.careermaker R class, unlike the other
        // views.
        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);

    }

    private void initializeGPlusClient() {
        Timber.d("initializeGPlusClient: ");
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * The pin field gets no listener; only the four views handled in clickListener's switch are
     * wired.
     */
    private void setListener() {
        facebookBtn.setOnClickListener(clickListener);
        googleBtn.setOnClickListener(clickListener);
        signInBtn.setOnClickListener(clickListener);
        etEmail.setOnClickListener(clickListener);
    }

    /**
     * Registers the user with the values collected in the fields and follows the server's insert
     * status. It retries itself on network failure until failedCount passes 2.
     */
    private void register() {
        Timber.d("register: ");
        String source;
        // Example: type "f" sends "fb_mob", "g" sends "gplus_mob", and anything else sends "mob";
        // updatePreferences uses the same mapping.
        if (type.equals("f")){
            source = "fb_mob";
        } else if (type.equals("g")){
            source = "gplus_mob";
        }else {
             source = "mob";
        }
        // This call targets BASEURL_HOME, while verifyPin uses BASEURL.
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        Timber.d("register: " + firstname + " " + lastname + " " + email +" "+cityName+" "+stateName+" "+countryName+ " 71 1115 "+profilePicUrl);
        // Arguments are positional; the empty strings fill profile fields this screen does not
        // collect.
        restApi.registerUser(firstname, lastname, "", email, "", cityName, stateName, countryName,
                source, "", 71L, 1115L,profilePicUrl,"","")
                .enqueue(new Callback<RegisterRepo>() {
                    @Override
                    public void onResponse(Call<RegisterRepo> call, Response<RegisterRepo> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Timber.d("onResponse: success");
                            RegisterRepo registerRepo = response.body();
                            Timber.d("onResponse: register : %s", registerRepo.toString());
                            if (avi.isShown()) {
                                avi.hide();
                            }
                            // Both "1" and "0" count as success: the server profile is stored and
                            // updatePrefs moves on to the home screen. Any status other than 0, 1
                            // or 2 only hides the spinner.
                            if (registerRepo.getInsertStatus().equals("1") || registerRepo.getInsertStatus().equals("0")) {
                                isRegister = true;
                                updatePrefs(registerRepo);
                                FirebaseTracker.logLoginEvent(source, email,true, getResources().getString(R.string.login_success));
                            } else if (registerRepo.getInsertStatus().equals("2")) {
                                isRegister = false;
                                FirebaseTracker.logLoginEvent(source, email, false, getResources().getString(R.string.login_fail_app_expired));
                                Intent intent = new Intent(LoginActivity.this, AppExpiredActivity.class);
                                intent.putExtra("title", "");
                                intent.putExtra("desc", registerRepo.getMessage());
                                startActivity(intent);
                                finish();
                                LoginActivity.this.overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            }
                        } else {
                            Timber.w("onResponse: registration unsuccessful : " + response.code() + " " + response.message());
                            if (avi.isShown()) {
                                avi.hide();
                            }
                            Toast.makeText(LoginActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                            FirebaseTracker.logLoginEvent(source, email, false, getResources().getString(R.string.login_unsuccessful));
                        }
                    }

                    @Override
                    public void onFailure(Call<RegisterRepo> call, Throwable t) {
                        Timber.e("onFailure: %s", t.getMessage());
                        t.printStackTrace();
                        failedCount++;
                        // Example: the first failure sets the count to 1 and retries, the second
                        // sets 2 and retries, and the third sets 3 and gives up. That makes at
                        // most three attempts in total, and fewer if earlier calls already failed.
                        if (failedCount > 2) {
                            isRegister = false;
                            if (avi.isShown()) {
                                avi.hide();
                            }
                            Toast.makeText(LoginActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                            FirebaseTracker.logLoginEvent(source, email, false, getResources().getString(R.string.login_failed));
                        } else {
                            // The retry reads the fields again, so any value changed in the
                            // meantime is what gets sent.
                            register();
                        }
                    }
                });
    }

    /**
     * Registers the Facebook login callback on callbackManager. A successful login triggers a
     * profile request whose result fills the shared fields and continues to updatePreferences.
     */
    private void registerFbLoginCallback() {
        Timber.d("registerFbLoginCallback: ");
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Timber.d("onSuccess: ");
                if (!avi.isShown()) {
                    avi.show();
                }

                if (loginResult != null) {
                    // Asks the Graph API for the logged-in user's own profile using the access
                    // token from the login result.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

                            if (avi.isShown()) {
                                avi.hide();
                            }
                            try {
                                // getString throws JSONException when a field is missing, for
                                // example when email permission was refused, which sends control
                                // to the catch that blanks every field.
                                email = object.getString("email");
                                firstname = object.getString("first_name");
                                lastname = object.getString("last_name");

                                String userId = object.getString("id");
                                // The picture URL is built from the user id with a 200 by 200
                                // size.
                                profilePicUrl = "https://graph.facebook.com/" + userId + "/picture" + "?width=200&height=200";


                            } catch (JSONException | NullPointerException e) {
                                // a failed request (e.g. no network) passes a null object
                                e.printStackTrace();
                                email = "";
                                firstname = "";
                                lastname = "";
                                profilePicUrl = "";
                            }

                            // The type is set even after a parse failure; the email check below
                            // then decides whether sign-in continues.
                            type = "f";
                            // Also rejects the literal text "null", which a JSON field can hold in
                            // place of an email.
                            if (email != null && !email.isEmpty() && !email.equalsIgnoreCase("null")) {
                                updatePreferences();
                            } else {
                                Timber.e("onCompleted: No email available");
                                Toast.makeText(getApplicationContext(), "User email not available, Please try other option for Login", Toast.LENGTH_LONG).show();
                                avi.hide();
                            }
                        }
                    });
                    Bundle params = new Bundle();
                    // Limits the response to these fields; email comes back only if the user
                    // granted that permission.
                    params.putString("fields", "id,name,first_name,last_name,email");
                    request.setParameters(params);
                    // Runs in the background; onCompleted above receives the result.
                    request.executeAsync();
                } else {
                    Timber.w("onSuccess: Login result is null");
                    if (avi.isShown()) {
                        avi.hide();
                    }
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the permission dialog only hides the spinner and leaves the user on
                // this screen.
                Timber.w("onCancel: User cancel the permission dialog");
                if (avi.isShown()) {
                    avi.hide();
                }
            }

            @Override
            public void onError(FacebookException e) {
                Timber.e("onError: %s", e.getMessage());
                e.printStackTrace();
                if (avi.isShown()) {
                    avi.hide();
                }
            }
        });
    }

    /**
     * Shows a picker of Google accounts on the device, with a cancel button; onActivityResult
     * handles the choice under hintRequestCode.
     */
    private void setHintRequest() {
        Timber.d("setHintRequest: ");
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setAccountTypes("https://accounts.google.com")
                .build();

        PendingIntent intent = Credentials.getClient(this).getHintPickerIntent(hintRequest);
        try {
            // If the intent cannot be sent, the failure is only logged and the user types the
            // email by hand.
            startIntentSenderForResult(intent.getIntentSender(), hintRequestCode, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Timber.e("Could not start hint picker Intent : %s", e.getMessage());
        }
    }

    /**
     * Launches the Google sign-in screen; its result comes back to onActivityResult with request
     * code 0.
     */
    private void signIn() {
        Intent signInIntent = mSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 0);
    }

    /**
     * Saves the locally collected profile to the "user" preferences and opens MyProfileActivity.
     * Facebook, Google, the hint picker and a successful pin check all end here.
     */
    private void updatePreferences() {
        Timber.d("updatePreferences: ");
        if (avi.isShown()) {
            avi.hide();
        }
        String source;
        if (type.equals("f")){
            source = "fb_mob";
        }else if (type.equals("g")){
            source = "gplus_mob";
        }else {
            source = "mob";
        }
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // No server id is known on these paths, so user_id is stored empty.
        editor.putString("user_id", "");
        editor.putString("user_first_name", firstname);
        editor.putString("user_last_name", lastname);
        editor.putString("user_email", email);
        editor.putString("user_contact_no", "");
        editor.putString("source", source);

        editor.putString("city_name", cityName);
        editor.putString("user_state_name", stateName);
        editor.putString("user_country_name", countryName);
        editor.putString("user_image_path", profilePicUrl);
        // apply writes in the background; finish below removes this screen from the back stack, so
        // Back does not return to it.
        editor.apply();
        Intent intent = new Intent(LoginActivity.this, MyProfileActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

    }

    /**
     * Stores the full profile returned by register and opens HomeActivity, replacing this screen.
     */
    private void updatePrefs(RegisterRepo body) {
        Timber.d("updatePrefs: ");
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("user_id", body.getUserId());
        editor.putString("user_hash", body.getUserHash());
        editor.putString("user_first_name", body.getFname());
        editor.putString("user_last_name", body.getLname());
        editor.putString("user_email", body.getEmail());
        editor.putString("user_contact_no", body.getContactNo());
        editor.putString("user_address", body.getUserAddress());
        editor.putString("zip_code", body.getZipcode());
        editor.putString("user_qual", body.getUserQualification());
        editor.putString("city_name", body.getCityName());
        editor.putString("user_state_name", body.getStateName());
        editor.putString("user_country_name", body.getCountryName());
        editor.putString("role", body.getRole());
        editor.putString("stream", body.getStream());
        editor.putString("prev_exam_percentage", body.getPrevExamPercentage());
        editor.putString("user_location", body.getUserLocation());
        editor.putString("organization", body.getOrgName());
        editor.putString("job_title", body.getJobTitle());
        // Removing the pin keys, especially "already_register", means initData will not restore a
        // pending pin on the next launch.
        editor.putString("source", "");
        editor.remove("pin");
        editor.remove("already_register");
        editor.remove("login_pin");


        // A missing percentage is stored as 0; for example, a null from the server becomes 0
        // rather than leaving an old value in place.
        if (body.getPercentage() != null) {
            editor.putInt("profile_percentage", body.getPercentage());
        } else {
            editor.putInt("profile_percentage", 0);
        }

        // Both null and the literal text "null" become an empty image path.
        if (body.getUserImageUrl() != null && !body.getUserImageUrl().equals("null")) {
            editor.putString("user_image_path", body.getUserImageUrl());
        } else {
            editor.putString("user_image_path", "");
        }

        editor.apply();
        // Tags analytics with the server user id so later events are attributed to this user.
        FirebaseTracker.setUserId(body.getUserId());
        FirebaseTracker.logUser(body.getUserId(), body.getFname() + " " + body.getLname());
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
    }

    /**
     * Makes one call that either asks the server to mail a pin or checks a typed pin, depending on
     * isPinSent when the response arrives. The sign-in button is unclickable until a response or
     * failure comes back.
     */
    private void verifyPin() {
        Timber.d("verifyPin: ");
        // Blocks repeated taps from sending duplicate requests while this one is in flight.
        signInBtn.setClickable(false);
        avi.show();
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);
        Timber.d("verifyPin: " + email + "  0  ");
        // When a pin is being requested, pin holds whatever was in the pin field, which may be
        // empty.
        restApi.verifyRegPin(email, 1115L, "YOUR_APP_KEY", 0, pin)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Timber.d("onResponse: ");
                        if (response.isSuccessful()) {
                            Timber.d("onResponse: successful");
                            signInBtn.setClickable(true);
                            JsonObject body = response.body();
                            try {
                                if (isPinSent) {
                                    // Any nonzero flag counts as a valid pin, for example 1 or 2;
                                    // only 0 shows "Invalid pin", and the user can then type
                                    // another pin and tap again.
                                    if (body.get("flag").getAsInt() != 0) {
                                        // "mob" matches neither "f" nor "g", so updatePreferences
                                        // stores the source "mob".
                                        type = "mob";
                                        updatePreferences();
                                    } else {
                                        Toast.makeText(LoginActivity.this, "Invalid pin", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (body.get("flag").getAsInt() == 1) {
                                    Timber.d("onResponse: mail sent successfully");
                                    etPin.setEnabled(true);
                                    etPin.setClickable(true);
                                    isAlreadyRegistered = false;
                                    isPinSent = true;
                                    Toast.makeText(LoginActivity.this, "Please enter the pin sent to your email", Toast.LENGTH_LONG).show();
                                    SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("user_email", email);
                                    editor.putBoolean("already_register", false);
                                    editor.apply();
                                } else if (body.get("flag").getAsInt() == 2) {
                                    etPin.setEnabled(true);
                                    etPin.setClickable(true);
                                    isAlreadyRegistered = true;
                                    isPinSent = true;
                                    Toast.makeText(LoginActivity.this, "Please enter the pin sent to your email", Toast.LENGTH_LONG).show();

                                    SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("user_email", email);
                                    editor.putBoolean("already_register", true);
                                    editor.apply();
                                } else {
                                    Timber.d("onResponse: mail not sent successfully");
                                    Toast.makeText(LoginActivity.this, R.string.error_msg, Toast.LENGTH_LONG).show();
                                    isPinSent = false;
                                }
                            } catch (Exception e) {
                                Timber.e("onResponse: Exception : %s", e.getMessage());
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Timber.e("onResponse: unsuccessful : %d, %s", response.code(), response.message());
                            signInBtn.setClickable(true);
                            Toast.makeText(LoginActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                        }
                        // The activity may already be finishing because updatePreferences ran
                        // above, so the spinner is only touched while the activity is still live.
                        if (!isFinishing()) {
                            if (avi.isShown()) {
                                avi.hide();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Timber.e("onFailure: %s", t.getMessage());
                        signInBtn.setClickable(true);
                        if (!isFinishing()) {
                            if (avi.isShown()) {
                                avi.hide();
                            }
                            Toast.makeText(LoginActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Receives results from the Facebook login, Google sign-in (request code 0) and the hint
     * picker (hintRequestCode).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding comes first so Facebook results reach registerFbLoginCallback whatever
        // request code they carry.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult: %d, %d", requestCode, resultCode);
        if (requestCode == 0) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    if (!avi.isShown()) {
                        avi.show();
                    }
                    if (account != null) {

                        email = account.getEmail();
                        // The display name is split on spaces: "First Middle Last" gives firstname
                        // "First" and lastname "Middle", and "Last" is dropped. A null display
                        // name throws here and is caught by the generic catch below.
                        String[] names = account.getDisplayName().split(" ");
                        firstname = names[0];
                        lastname = names.length > 1 ? names[1] : "";
                        if (account.getPhotoUrl() != null) {
                            profilePicUrl = account.getPhotoUrl().toString();
                        }

                        Timber.d("First Name: " + firstname + ", Last Name  : " + lastname + ", email: " + email + ", Image: " + profilePicUrl);

                        // The Google path goes straight to updatePreferences without any server
                        // call.
                        type = "g";
                        updatePreferences();
                    } else {
                        Timber.d("handleSignInResult: No profile data found");
                        Toast.makeText(getApplicationContext(), "User profile not available, Please try other option for Login", Toast.LENGTH_LONG).show();
                        if (avi.isShown()) {
                            avi.hide();
                        }
                    }

                } catch (ApiException e) {
                    Timber.w("signInResult:failed code=" + e.getStatusCode() + " " + e.getMessage());
                    // A sign-in ApiException, such as the user backing out, only hides the
                    // spinner, with no message shown.
                    if (avi.isShown()) {
                        avi.hide();
                    }
                } catch (Exception e) {
                    Timber.e("Exception in getting profile Info : %s", e.getMessage());
                    e.printStackTrace();
                    if (avi.isShown()) {
                        avi.hide();
                    }
                }
            } else {
                // An unsuccessful task shows the generic error, unless the activity is already
                // finishing.
                if (!isFinishing()) {
                    if (avi.isShown()) {
                        avi.hide();
                    }
                    Toast.makeText(LoginActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == hintRequestCode) {
            if (resultCode == RESULT_OK) {
                // The picked credential's id is used as the email; the given and family names may
                // be null, and those nulls are stored as they are.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential != null) {
                    Timber.d("onActivityResult: " + credential.getAccountType() + " " + credential.getFamilyName()
                            + " " + credential.getGivenName() + " " + credential.getIdTokens().toString() + " "
                            + credential.getProfilePictureUri());
                    etEmail.setText(credential.getId());
                    firstname = credential.getGivenName();
                    lastname = credential.getFamilyName();
                    email = credential.getId();
                    // Picking an account is treated as a Google login and skips the pin flow.
                    type = "g";
                    if (credential.getProfilePictureUri() != null) {
                        profilePicUrl = credential.getProfilePictureUri().toString();
                    }
                    updatePreferences();
                }
            } else {
                // On cancel or failure, the keyboard opens on the email field so the user can type
                // an address instead.
                Timber.w("Hint Read: NOT OK ");
                InputMethodManager imm = (InputMethodManager) this.getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.showSoftInput(etEmail, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * The order matters: views are looked up before initData and setListener use them, and the
     * location lookup starts only after permission is confirmed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        Timber.d("onCreate");
        // Lifting every thread-policy check means the blocking Geocoder call in getLocation, run
        // on the main thread, is not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        initViews();
        initData();
        setListener();

        // Without the permission, it is requested with code 112, and getLocation then runs from
        // onRequestPermissionsResult; when the permission is already held, getLocation runs at
        // once.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        112);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        112);
            }
        } else {
            Timber.d("getLocation: Permission already granted");
            getLocation();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is checked; it is rechecked against the system
        // before getLocation runs.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this,
                    permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                // Only the location request code starts the lookup; a grant under any other code
                // is ignored.
                if (requestCode == 112) {
                    getLocation();
                }
            } else {
                Timber.w("onRequestPermissionsResult: Location permission denied by user");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
