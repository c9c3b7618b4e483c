/*
 * Shows a profile form prefilled from the "user" shared preferences, lets the user pick country,
 * state, qualification, stream and role from single-choice dialogs, and registers the profile
 * through a Retrofit call. Values flow from preferences into fields and views in setData, and
 * optionally from a geocoded position in getLocation. checkValidation reads them back out of the
 * views into preferences, and register reads them from preferences again; updatePrefs writes the
 * server's reply back. Pickers are chained: choosing a country clears the state and opens the
 * state list, and choosing a qualification opens the stream list.
 */
package com.nortazo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.City;
import com.nortazo.model.RegisterRepo;
import com.nortazo.model.RestApi;
import com.nortazo.util.FirebaseTracker;
import com.nortazo.util.GPSTracker;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MyProfileActivity extends Activity {

    private TextView headerTitle;
    private Button submit;

    private EditText etFname, etLname, etContact, etCity;
    private TextView tvCountry, tvState, tvQualification, tvRole = null;
    private TextView tvStream;

    /**
     * Working copies of the profile values. setData loads them from preferences, the pickers and
     * geocoder change them, and checkValidation overwrites them from the views, so the views
     * rather than these fields decide what is saved.
     */
    private String role = "", city = "", state = "", country = "", stream = "",
            firstname = "", lastname = "", eduQualification = "";


    /**
     * Only the exact source value "mob" shows the details panel and turns on the name checks in
     * checkValidation.
     */
    private String userId = "", source = "";
    private String contactNo = "";

    private SharedPreferences mPrefs;

    /**
     * Rows from Utils.getStateCountryFromAsset, read through getCountryName and getStateName; it
     * stays null until the end of setData.
     */
    private List<City> stateCountryList = null;

    private AVLoadingIndicatorView avi;
    private RelativeLayout rlUserDetails;
    /**
     * Counts failed register calls for the life of the activity; onFailure uses it to decide
     * between retrying and giving up.
     */
    private int failedCount = 0;
    /**
     * Set from the server's insert status and passed to the login analytics events.
     */
    private boolean isRegister = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_my_profile);
        // initView must come before setListener, because the listeners are attached to views that
        // initView looks up.
        initView();
        setListener();
    }

    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed");
        // The back key does not close the activity. It runs the full validation, which on success
        // saves and registers; only a registration reply with status "0", "1" or "2" finishes the
        // screen.
        checkValidation();
    }

    private void initView() {
        Timber.d("initView");

        // The header and the loading indicator come from the com.nortazo.careermaker R class; the
        // other views come from this package's R.
        headerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        tvRole = findViewById(R.id.tvRole);
        tvCountry = findViewById(R.id.tvCountry);
        tvState = findViewById(R.id.tvState);
        etCity = findViewById(R.id.etCity);
        etFname = findViewById(R.id.etFname);
        etLname = findViewById(R.id.etLname);
        tvQualification = findViewById(R.id.tvQualification);
        etContact = findViewById(R.id.textcontact);
        submit = findViewById(R.id.btnSubmitProfile);
        tvStream = findViewById(R.id.tvStream);
        rlUserDetails = findViewById(R.id.rlUserDetails);

        avi = findViewById(com.nortazo.careermaker.R.id.avi);
        // setData needs every view found above, since it fills them and toggles rlUserDetails.
        setData();
    }

    private void setData() {
        Timber.d("setData");
        headerTitle.setText("Save your profile");

        // Clearing focus and hiding the keyboard for both editable fields makes the form open
        // without an active text field.
        etContact.clearFocus();
        etCity.clearFocus();

        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etContact.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(etCity.getWindowToken(), 0);
        mPrefs = getSharedPreferences("user", Activity.MODE_PRIVATE);

        // Missing keys read as empty strings, so a first-time user sees blank fields and the
        // pickers open with no matching item to preselect.
        eduQualification = mPrefs.getString("user_qual", "");
        userId = mPrefs.getString("user_id", "");
        role = mPrefs.getString("role", "");
        city = mPrefs.getString("city_name", "");
        state = mPrefs.getString("user_state_name", "");
        country = mPrefs.getString("user_country_name", "");
        stream = mPrefs.getString("stream", "");
        contactNo = mPrefs.getString("user_contact_no", "");
        source = mPrefs.getString("source", "");


        // rlUserDetails is visible only for source "mob"; checkValidation applies its name checks
        // under the same condition.
        if (source.equals("mob")) {
            rlUserDetails.setVisibility(View.VISIBLE);
        } else {
            rlUserDetails.setVisibility(View.GONE);
        }

        // Check location permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches make the same request. Request code 112 is what
            // onRequestPermissionsResult matches before it calls getLocation once permission is
            // granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 112);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 112);
            }
        } else {
            Timber.d("getLocation: Permission already granted");
            // This runs before the views are filled below, so any geocoded country, state and city
            // written into the fields also end up in the views.
            getLocation();
        }

        // A stored literal "null" is shown as empty, so the role check in checkValidation fails
        // until a role is picked.
        if (role.equals("null")) {
            role = "";
        }
        tvRole.setText(role);
        etContact.setText(contactNo);
        tvQualification.setText(eduQualification);
        tvCountry.setText(country);
        tvState.setText(state);
        etCity.setText(city);
        tvStream.setText(stream);

        // The state picker uses this list; a null or empty result leaves that picker with only
        // "Others".
        stateCountryList = Utils.getStateCountryFromAsset(this);
    }

    /**
     * Fills country, state and city from the device position, but only when no city is stored and
     * GPSTracker reports that a location is available. At most one address is requested; any
     * exception, such as a geocoder I/O failure, is logged and leaves the values unchanged. The
     * fields are updated even when the views are not, and checkValidation reads the views, so a
     * city the user has typed wins.
     */
    private void getLocation() {
        GPSTracker gpsTracker = new GPSTracker(this);
        if (city.isEmpty() && gpsTracker.canGetLocation()) {
            Timber.d("getting location from GeoCoder");
            Geocoder geocoder = new Geocoder(this);
            try {
                List<Address> addresses = geocoder.getFromLocation(gpsTracker.getLatitude(), gpsTracker.getLongitude(), 1);

                // An empty list means no address was found for the position, and nothing is
                // changed.
                if (addresses.isEmpty()) {
                    Timber.w("No address available for this location :" +
                            gpsTracker.getLatitude() + " " + gpsTracker.getLongitude());
                } else {
                    Timber.d("addresses available for given latlng");

                    // getCountryName and getAdminArea may return null. A missing country is kept
                    // empty, as the state picker asks for one; the state lands as it is.
                    country = addresses.get(0).getCountryName() != null ? addresses.get(0).getCountryName() : "";
                    state = addresses.get(0).getAdminArea();

                    // Locality is preferred and the sub-admin area is the fallback. If both are
                    // null, city stays empty, which the guard in this method already ensures it
                    // was.
                    if (addresses.get(0).getLocality() != null) {
                        city = addresses.get(0).getLocality();
                    } else if (addresses.get(0).getSubAdminArea() != null) {
                        city = addresses.get(0).getSubAdminArea();
                    }

                    // Views are overwritten only while the city field is blank, for example when
                    // permission is granted after the user has already typed a city.
                    if (etCity.getText().toString().trim().isEmpty()) {
                        tvCountry.setText(country);
                        tvState.setText(state);
                        etCity.setText(city);
                    }
                }
            } catch (Exception e) {
                Timber.e("Error in getting location from latlng : %s", e.getMessage());
            }
        }
    }

    /**
     * Only the picker views and the submit button get listeners; the name, contact and city fields
     * are edited directly.
     */
    private void setListener() {
        tvRole.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);
        tvCountry.setOnClickListener(clickListener);
        tvState.setOnClickListener(clickListener);
        tvStream.setOnClickListener(clickListener);
        tvQualification.setOnClickListener(clickListener);
    }

    /**
     * A single listener dispatches by view id. The state and stream pickers are gated on their
     * parent choice because their lists depend on it. The gates check the fields, so a country
     * from preferences or the geocoder is enough to open the state list.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnSubmitProfile:
                    checkValidation();
                    break;
                case R.id.tvCountry:
                    setCountryList();
                    break;
                case R.id.tvState:
                    if (country.isEmpty()) {
                        Toast.makeText(MyProfileActivity.this, "Please select country first", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setStateList();
                    break;
                case R.id.tvStream:
                    if (eduQualification.isEmpty()) {
                        Toast.makeText(MyProfileActivity.this, "Please select qualification first", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setStreamList();
                    break;
                case R.id.tvRole:
                    setRoleList();
                    break;
                case R.id.tvQualification:
                    setQualificationList();
                    break;

            }
        }
    };

    public void setCountryList() {
        Timber.d("setCountryList");
        List<String> countryList = Arrays.asList(getResources().getStringArray(R.array.country_list));
        // indexOf returns -1 when the current country is empty or not in the array, and that value
        // is passed on as the selected index.
        showMaterialDialogList("Country", countryList, "country", countryList.indexOf(country));
    }

    /**
     * Users in one of six school grades get the role_school choices, and everyone else gets role.
     * The match is exact and case-sensitive, so "10th grade" in lower case falls to the general
     * list.
     */
    private void setRoleList() {
        Timber.d("setRoleList");

        List<String> arrayList;

        List<String> schoolGrades = Arrays.asList("Below 9th Grade", "9th Grade", "10th Grade",
                "11th Grade", "12th Grade Running", "12th Grade Passed");
        if (schoolGrades.contains(eduQualification)) {
            arrayList = Arrays.asList(getResources().getStringArray(R.array.role_school));
        } else {
            arrayList = Arrays.asList(getResources().getStringArray(R.array.role));
        }

        showMaterialDialogList("What is your role?", arrayList, "role", arrayList.indexOf(role));

    }

    /**
     * Picking a qualification also reopens the stream list; see onSelection.
     */
    public void setQualificationList() {
        Timber.d("setQualificationList");

        List<String> list = Arrays.asList(getResources().getStringArray(R.array.education));
        showMaterialDialogList(getResources().getString(R.string.edu_qualification), list, "qualification",
                list.indexOf(eduQualification));

    }

    /**
     * Uses the same grade split as setRoleList to choose stream_school or stream. Because it opens
     * after every qualification pick, an earlier stream is preselected only if it also appears in
     * the new list.
     */
    private void setStreamList() {
        Timber.d("setStreamList");

        List<String> arrayList;
        List<String> schoolGrades = Arrays.asList("Below 9th Grade", "9th Grade", "10th Grade",
                "11th Grade", "12th Grade Running", "12th Grade Passed");
        if (schoolGrades.contains(eduQualification)) {
            arrayList = Arrays.asList(getResources().getStringArray(R.array.stream_school));
        } else {
            arrayList = Arrays.asList(getResources().getStringArray(R.array.stream));
        }
        showMaterialDialogList("Stream", arrayList, "stream", arrayList.indexOf(stream));
    }

    /**
     * Adds the state name of every row whose country equals the chosen one exactly, in asset
     * order, then always appends "Others" last. With no rows or no match the list is just
     * "Others"; a country with two matching rows gives three items.
     */
    private void setStateList() {
        Timber.d("setStateList: ");
        List<String> stateList = new ArrayList<>();

        if (stateCountryList != null && stateCountryList.size() > 0) {
            for (City city : stateCountryList) {
                if (city.getCountryName().equals(country)) {
                    stateList.add(city.getStateName());
                }
            }
            stateList.add("Others");
        } else {
            stateList.add("Others");
        }
        showMaterialDialogList("State", stateList, "state", stateList.indexOf(state));
    }

    /**
     * Shows a single-choice list and routes the picked text by tag into the matching field and
     * view; index preselects an item. Returning true from onSelection accepts the choice.
     */
    private void showMaterialDialogList(String title, List<String> arrayList, final String tag, int index) {
        Timber.d("showMaterialDialogList: ");

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(title)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.green_default)
                .items(arrayList)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        Timber.d("onSelection: ");
                        switch (tag) {
                            case "country":
                                // String.valueOf turns a null text into the string "null", which
                                // these checks keep out of the views; the field still holds it,
                                // but checkValidation reads the view.
                                country = String.valueOf(text);
                                if (!country.equals("null")) {
                                    tvCountry.setText(country);
                                    // A new country invalidates any earlier state, so the state is
                                    // cleared and the state list for the new country opens at
                                    // once.
                                    tvState.setText("");
                                    state = "";
                                    setStateList();
                                }
                                break;
                            case "state":
                                state = String.valueOf(text);
                                if (!state.equals("null")) {
                                    tvState.setText(state);
                                }

                                break;
                            case "qualification":
                                eduQualification = String.valueOf(text);
                                if (!eduQualification.equals("null")) {
                                    tvQualification.setText(eduQualification);
                                    // Chains to the stream picker because the stream list depends
                                    // on the school-grade split.
                                    setStreamList();
                                }
                                break;
                            case "stream":
                                stream = String.valueOf(text);
                                if (!stream.equals("null")) {
                                    tvStream.setText(stream);
                                }
                                break;
                            case "role":
                                role = String.valueOf(text);
                                if (!role.equals("null")) {
                                    tvRole.setText(role);
                                }
                                break;
                        }
                        return true;
                    }
                })
                .build();


        // The animation is set on the window of the built dialog, before show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;
        dialog.show();
    }

    /**
     * Reads every value from its view, trimmed, and runs the checks in a fixed order, stopping at
     * the first failure with one toast. Only when all checks pass and a network is reported does
     * it write the values to preferences and call register.
     */
    private void checkValidation() {

        Timber.d("checkValidation");

        contactNo = etContact.getText().toString().trim();
        role = tvRole.getText().toString().trim();
        eduQualification = tvQualification.getText().toString().trim();
        city = etCity.getText().toString().trim();
        state = tvState.getText().toString().trim();
        country = tvCountry.getText().toString().trim();
        stream = tvStream.getText().toString().trim();
        firstname = etFname.getText().toString().trim();
        lastname = etLname.getText().toString().trim();


        // Each name gets three checks, only for source "mob". The pattern allows ASCII letters and
        // spaces only, so "Anne Marie" passes and "O'Neil" fails. The length rule accepts 3 to 19
        // characters, so a 2- or 20-character name is rejected.
        if (source.equals("mob") && firstname.isEmpty()) {
            Toast.makeText(MyProfileActivity.this, "Please enter first name", Toast.LENGTH_SHORT).show();
        } else if (source.equals("mob") && !firstname.matches("([A-Z]|[a-z]| )*")) {
            Toast.makeText(MyProfileActivity.this, "Please enter first name only character", Toast.LENGTH_SHORT).show();
        } else if (source.equals("mob") && (firstname.length() >= 20 || firstname.length() < 3)) {
            Toast.makeText(MyProfileActivity.this, "Please enter first name between 3-20", Toast.LENGTH_SHORT).show();

        } else if (source.equals("mob") && lastname.isEmpty()) {
            Toast.makeText(MyProfileActivity.this, "Please enter last name", Toast.LENGTH_SHORT).show();
        } else if (source.equals("mob") && !lastname.matches("([A-Z]|[a-z]| )*")) {
            Toast.makeText(MyProfileActivity.this, "Please enter last name only character", Toast.LENGTH_SHORT).show();
        } else if (source.equals("mob") && (lastname.length() >= 20 || lastname.length() < 3)) {
            Toast.makeText(MyProfileActivity.this, "Please enter last name between 3-20", Toast.LENGTH_SHORT).show();

        } else if (eduQualification.isEmpty()) {
            Toast.makeText(MyProfileActivity.this, " Please select Education ", Toast.LENGTH_SHORT).show();
        } else if (stream.isEmpty()) {
            Toast.makeText(MyProfileActivity.this, " Please select stream ", Toast.LENGTH_SHORT).show();
        } else if (contactNo.isEmpty()) {
            Toast.makeText(MyProfileActivity.this, " Please enter the contact number", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidMobileNumber(contactNo)) {
            Toast.makeText(MyProfileActivity.this, " Please enter correct mobile number", Toast.LENGTH_SHORT).show();

        } else if (role.isEmpty()) {
            Toast.makeText(MyProfileActivity.this, " Please select Role ", Toast.LENGTH_SHORT).show();
        } else if (country.isEmpty()) {
            Toast.makeText(MyProfileActivity.this, " Please select Country ", Toast.LENGTH_SHORT).show();
        } else if (state.isEmpty()) {
            Toast.makeText(MyProfileActivity.this, " Please select State ", Toast.LENGTH_SHORT).show();
        } else if (city.isEmpty()) {
            Toast.makeText(MyProfileActivity.this, " Please enter the city ", Toast.LENGTH_SHORT).show();
        } else if (country.equalsIgnoreCase("India") && contactNo.length() != 10) {
            Toast.makeText(MyProfileActivity.this, " Please enter correct 10 digit mobile number ", Toast.LENGTH_SHORT).show();

        } else if (!Utils.isNetworkAvailable(this)) {
            Utils.showAlertDialog(MyProfileActivity.this, getResources().getString(R.string.network),
                    getResources().getString(R.string.no_network_Connection), false);
        } else {

            // The profile percentage is set to 100 here; updatePrefs later replaces it with the
            // server's value or 0.
            SharedPreferences.Editor editor = mPrefs.edit();
            // Names are saved only for source "mob"; otherwise register sends whatever names are
            // already stored.
            if (source.equals("mob")) {
                editor.putString("user_first_name", firstname);
                editor.putString("user_last_name", lastname);
            }
            editor.putString("role", role);
            editor.putString("user_qual", eduQualification);
            editor.putString("stream", stream);
            editor.putString("user_contact_no", contactNo);
            editor.putInt("profile_percentage", 100);
            editor.putString("user_country_name", country);
            editor.putString("user_state_name", state);
            editor.putString("city_name", city);
            editor.apply();

            // register reads these values back from preferences rather than from the fields.
            register();
        }
    }

    /**
     * Shows the loader, reloads all values from preferences and enqueues one call carrying them,
     * the app version code and the constant 1115. Retrofit on Android delivers the callbacks on
     * the main thread, so they update views directly.
     */
    private void register() {

        Timber.d("register: ");
        avi.setVisibility(View.VISIBLE);
        avi.show();

        firstname = mPrefs.getString("user_first_name", "");
        lastname = mPrefs.getString("user_last_name", "");
        contactNo = mPrefs.getString("user_contact_no", "");
        String email = mPrefs.getString("user_email", "");
        city = mPrefs.getString("city_name", "");
        state = mPrefs.getString("user_state_name", "");
        country = mPrefs.getString("user_country_name", "");
        String imagePath = mPrefs.getString("user_image_path", "");
        source = mPrefs.getString("source", "");
        eduQualification = mPrefs.getString("user_qual", "");
        role = mPrefs.getString("role", "");
        stream = mPrefs.getString("stream", "");

        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        Timber.d("register: " + firstname + " " + lastname + " " + contactNo + " " + email + " " + source + " " +
                eduQualification + "  " + stream + " " + role + " " + city + " " + state + " " + country + " " +
                Utils.getVersionCode(MyProfileActivity.this) + " 1115 " + imagePath);

        restApi.registerUser(firstname, lastname, contactNo, email, eduQualification, city, state, country,
                source, "",
                Utils.getVersionCode(MyProfileActivity.this), 1115L, imagePath, role, stream)
                .enqueue(new Callback<RegisterRepo>() {
                    @Override
                    public void onResponse(Call<RegisterRepo> call, Response<RegisterRepo> response) {
                        // A success without a body is handled as an unsuccessful answer below.
                        if (response.isSuccessful() && response.body() != null) {
                            Timber.d("onResponse: success");
                            RegisterRepo registerRepo = response.body();
                            Timber.d("onResponse: register : %s", registerRepo.toString());
                            avi.hide();
                            // Insert status "1" or "0" counts as success and calls updatePrefs,
                            // which finishes into HomeActivity; the login events after it still
                            // run, because finish does not stop this method. Status "2" opens
                            // AppExpiredActivity with the server's message. Any other status only
                            // shows the error toast and leaves the form open.
                            if (registerRepo.getInsertStatus().equals("1") || registerRepo.getInsertStatus().equals("0")) {
                                isRegister = true;
                                updatePrefs(registerRepo);

                                FirebaseTracker.logLoginEvent(source, email, isRegister, getResources().getString(R.string.login_success));
                                Bundle bundle = new Bundle();
                                bundle.putString("email", email);
                                bundle.putString("source", source);
                                bundle.putBoolean("success", true);
                                bundle.putString("message", getResources().getString(R.string.login_success));
                                FirebaseTracker.logEvent("login", bundle);

                            } else if (registerRepo.getInsertStatus().equals("2")) {
                                isRegister = false;
                                FirebaseTracker.logLoginEvent(source, email, isRegister,
                                        getResources().getString(R.string.login_fail_app_expired));
                                Bundle bundle = new Bundle();
                                bundle.putString("email", email);
                                bundle.putString("source", source);
                                bundle.putBoolean("success", false);
                                bundle.putString("message", getResources().getString(R.string.login_fail_app_expired));
                                FirebaseTracker.logEvent("login", bundle);
                                Intent inRegister = new Intent(MyProfileActivity.this, AppExpiredActivity.class);
                                inRegister.putExtra("title", "");
                                inRegister.putExtra("desc", registerRepo.getMessage());
                                startActivity(inRegister);
                                finish();
                                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            } else {
                                Toast.makeText(MyProfileActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Non-2xx replies and empty bodies are logged as failed logins and are
                            // not retried, unlike the network failures in onFailure.
                            Timber.w("onResponse: registration unsuccessful : " + response.code() + " " + response.message());
                            FirebaseTracker.logLoginEvent(source, email, false,
                                    getResources().getString(R.string.login_failed));
                            Bundle bundle = new Bundle();
                            bundle.putString("email", email);
                            bundle.putString("source", source);
                            bundle.putBoolean("success", false);
                            bundle.putString("message", getResources().getString(R.string.login_unsuccessful));
                            FirebaseTracker.logEvent("login", bundle);
                            avi.hide();
                            Toast.makeText(MyProfileActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<RegisterRepo> call, Throwable t) {
                        Timber.e("onFailure: %s", t.getMessage());
                        t.printStackTrace();

                        // The first two failures retry register at once and the third reports the
                        // failure, so three failed attempts in a row end in the toast. The counter
                        // lives in a field across submits, so once it passes 2 every later failure
                        // ends at once.
                        failedCount++;
                        if (failedCount > 2) {
                            isRegister = false;
                            FirebaseTracker.logLoginEvent(source, email, isRegister, getResources().getString(R.string.login_failed));
                            Bundle bundle = new Bundle();
                            bundle.putString("email", email);
                            bundle.putString("source", source);
                            bundle.putBoolean("success", false);
                            bundle.putString("message", getResources().getString(R.string.login_failed));
                            FirebaseTracker.logEvent("login", bundle);

                            avi.hide();
                            Toast.makeText(MyProfileActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                        } else {
                            register();
                        }
                    }
                });
    }


    /**
     * Replaces the stored profile with the server's values and removes the pin keys. It sets
     * source to empty, so a later setData hides the details panel. It then registers the user id
     * with the tracker and moves to HomeActivity, finishing this screen.
     */
    private void updatePrefs(RegisterRepo registerRepo) {

        Timber.d("updatePrefs: ");

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("user_id", registerRepo.getUserId());
        editor.putString("user_hash", registerRepo.getUserHash());
        editor.putString("user_first_name", registerRepo.getFname());
        editor.putString("user_last_name", registerRepo.getLname());
        editor.putString("user_email", registerRepo.getEmail());
        editor.putString("user_contact_no", registerRepo.getContactNo());
        editor.putString("user_address", registerRepo.getUserAddress());
        editor.putString("zip_code", registerRepo.getZipcode());
        editor.putString("user_qual", registerRepo.getUserQualification());
        editor.putString("city_name", registerRepo.getCityName());
        editor.putString("user_state_name", registerRepo.getStateName());
        editor.putString("user_country_name", registerRepo.getCountryName());
        editor.putString("role", registerRepo.getRole());
        editor.putString("stream", registerRepo.getStream());
        editor.putString("prev_exam_percentage", registerRepo.getPrevExamPercentage());
        editor.putString("user_location", registerRepo.getUserLocation());
        editor.putString("organization", registerRepo.getOrgName());
        editor.putString("job_title", registerRepo.getJobTitle());

        editor.putString("source", "");

        editor.remove("pin");
        editor.remove("already_register");
        editor.remove("login_pin");

        // A null percentage is stored as 0 rather than left at the 100 written in checkValidation.
        if (registerRepo.getPercentage() != null) {
            editor.putInt("profile_percentage", registerRepo.getPercentage());
        } else {
            editor.putInt("profile_percentage", 0);
        }
        // A null image URL, or the literal string "null", is stored as empty.
        if (registerRepo.getUserImageUrl() != null && !registerRepo.getUserImageUrl().equals("null")) {
            editor.putString("user_image_path", registerRepo.getUserImageUrl());
        } else {
            editor.putString("user_image_path", "");
        }

        editor.apply();

        FirebaseTracker.setUserId(registerRepo.getUserId());
        FirebaseTracker.logUser(registerRepo.getUserId(), registerRepo.getFname() + " " +
                registerRepo.getLname());

        Intent inRegister = new Intent(MyProfileActivity.this, HomeActivity.class);
        startActivity(inRegister);
        finish();
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined, which is the single location permission requested
        // with code 112. The permission is checked again before getLocation runs, and a denial
        // reported in grantResults logs nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, permissions[0])
                    == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 112:
                        getLocation();
                        break;
                }
            } else {
                Timber.w("onRequestPermissionsResult: Location permission denied by user");
            }
        }
    }
}
