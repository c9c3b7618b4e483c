/*
 * Lets the user narrow a choice down through course, country, one or more states and a city, then
 * fetches the matching institutes and opens a list screen with them. On create it loads a course
 * catalogue from the server, where each course carries cities tagged with country and state.
 * Picking a course fills the country spinner, picking a country fills the multi-select state
 * spinner, and the states picked through selectedStrings fill the city spinner. Each step clears
 * the choices below it through the shared hash sets, selectedStates and courseId, so the choices
 * are made in that order. Submit checks each level from the top down and sends the chosen city
 * with the stored courseId.
 */
package com.nortazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.CourseCity;
import com.nortazo.model.InstituteDetails;
import com.nortazo.model.RestApi;
import com.nortazo.util.FirebaseTracker;
import com.nortazo.view.MultiSelectSpinner;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class InstituteNearByActivity extends AppCompatActivity implements MultiSelectSpinner.OnMultipleItemsSelectedListener {

    /**
     * Holds the toString of the last list passed to selectedStrings. It is empty until then and is
     * reset to empty whenever the course or the country changes, and the submit check treats empty
     * as no state chosen.
     */
    public String selectedStates = "";
    /**
     * Countries offered for the chosen course. A set keeps a country that appears on many cities
     * from being listed twice, so the spinner follows HashSet order rather than server order.
     */
    public HashSet<String> selectedCountryHashSet = new HashSet<>();
    /**
     * States of the chosen course inside the chosen country, with duplicates removed the same way.
     */
    public HashSet<String> selectedStateHashSet = new HashSet<>();
    /**
     * Cities of the chosen course that lie in any of the picked states.
     */
    public HashSet<String> selectedCityHashSet = new HashSet<>();
    public AVLoadingIndicatorView avi;
    public RelativeLayout relativeSpinner;
    public AppCompatSpinner courseSpinner, countrySpinner, citySpinner;
    public MultiSelectSpinner multiStateSelectionSpinner;
    public Button submitBtn;
    /**
     * Id of the course whose name matched the course pick. The country and state handlers use it
     * to find that course again in courseList, and it is the course value sent in the institute
     * request. It stays null until a course is picked.
     */
    public String courseId;
    /**
     * Full catalogue from the server, stored only when the response flag is 1. The country and
     * state handlers read it later.
     */
    public List<CourseCity.Course> courseList;
    /**
     * One-item placeholder list, reused to blank the state spinner whenever a new course is
     * picked.
     */
    public List<String> stateList;

    /**
     * Checks the network first, then course, country, state and city in that order. It stops at
     * the first level that is unset and shows a toast naming it, and it only requests institutes
     * when all four are set. Placeholder rows are recognised by their label, ignoring case.
     */
    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Timber.d("onClick: ");
            if (Utils.isNetworkAvailable(InstituteNearByActivity.this)) {
                if (courseSpinner.getSelectedItem().toString() != null
                        && !courseSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Course")) {
                    if (countrySpinner.getSelectedItem().toString() != null
                            && !countrySpinner.getSelectedItem().toString().equalsIgnoreCase("Select Country")) {
                        // The state level is checked through selectedStates, which selectedStrings
                        // fills, because the multi-select spinner reports picks through that
                        // callback and not through a selected item.
                        if (!selectedStates.equalsIgnoreCase("Select State") && !selectedStates.isEmpty() && selectedStates != null) {
                            if (citySpinner.getSelectedItem().toString() != null
                                    && !citySpinner.getSelectedItem().toString().equalsIgnoreCase("Select City")) {
                                // Both arguments are the labels of the selected rows.
                                // getInstituteDetails only logs the course name and sends courseId
                                // in its place.
                                getInstituteDetails(citySpinner.getSelectedItem().toString(), courseSpinner.getSelectedItem().toString());
                            } else {
                                Toast.makeText(InstituteNearByActivity.this, "Please select City", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(InstituteNearByActivity.this, "Please select State", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(InstituteNearByActivity.this, "Please select Country", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InstituteNearByActivity.this, "Please select Course", Toast.LENGTH_SHORT).show();
                }

            } else {
                Utils.showAlertDialog(InstituteNearByActivity.this, getResources().getString(R.string.network), getResources().getString(R.string.no_network_Connection), false);
            }
        }
    };

    /**
     * Binds the views and attaches the submit listener. It has to run after setContentView,
     * because findViewById only finds views in the inflated layout.
     */
    private void initView() {
        Timber.d("initView: ");
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
        relativeSpinner = findViewById(R.id.relativeSpinner);
        courseSpinner = findViewById(R.id.courseSpinner);
        countrySpinner = findViewById(R.id.countrySpinner);
        multiStateSelectionSpinner = findViewById(R.id.stateSpinner);
        citySpinner = findViewById(R.id.citySpinner);
        submitBtn = findViewById(R.id.btnSubmit);
        submitBtn.setOnClickListener(submitClickListener);
    }

    private void setAnalytics() {
        // Reads the same "user" preferences store that supplies the id, hash and country for the
        // network calls.
        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
        // The source falls back to an empty string when the launching intent carries no "src"
        // extra.
        String src = getIntent().hasExtra("src") ? getIntent().getStringExtra("src") : "";
        Bundle params = new Bundle();
        params.putString("user", pref.getString("user_email", ""));
        params.putString("source", src);
        FirebaseTracker.logEvent("near_by", params);
    }

    /**
     * Closes the screen with a slide-back animation. Calling overridePendingTransition right after
     * finish sets the transition used for this exit.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by);
        initView();
        setAnalytics();
        // The database is opened and closed around this single lookup, which supplies the screen
        // title.
        DatabaseManager.getInstance().openDatabase();
        String homeElementName = DatabaseManager.getInstance().getHomeElementName("435");
        DatabaseManager.getInstance().closeDatabase();
        TextView centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        centerTitle.setText(homeElementName);
        // Each list starts with only its placeholder. Country, state and city stay disabled until
        // the level above them has been picked, so they can't be opened before their data exists.
        List<String> countryList = new ArrayList<>();
        countryList.add("Select Country");
        stateList = new ArrayList<>();
        stateList.add("Select State");
        List<String> cityList = new ArrayList<>();
        cityList.add("Select City");
        multiStateSelectionSpinner.setItems(stateList);
        countrySpinner.setEnabled(false);
        multiStateSelectionSpinner.setEnabled(false);
        citySpinner.setEnabled(false);
        countrySpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, countryList));
        citySpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, cityList));
        // The catalogue is only requested when online. Offline, a dialog is shown and the course
        // spinner gets no items.
        if (Utils.isNetworkAvailable(this)) {
            getInstCityCourseDetails();
        } else
            Utils.showAlertDialog(this, getResources().getString(R.string.network), getResources().getString(R.string.no_network_Connection), true);
    }

    /**
     * Asynchronously fetches the courses for the country stored in preferences, using the stored
     * user id and hash. The loading indicator is shown until the callback runs, and Retrofit
     * delivers that callback on the main thread, so the views can be touched there.
     */
    private void getInstCityCourseDetails() {
        Timber.d("getInstCityCourseDetails: ");
        avi.setVisibility(View.VISIBLE);
        avi.show();
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String countryName = sharedPreferences.getString("user_country_name", "");
        String userId = sharedPreferences.getString("user_id", ""),
                userHash = sharedPreferences.getString("user_hash", "");

        Timber.d("getInstCityCourseDetails: %s", countryName);
        Call<CourseCity> call = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class).getAppCourseCity(
                userId, userHash,
                "YOUR_APP_TOKEN",
                countryName);
        call.enqueue(new Callback<CourseCity>() {
            @Override
            public void onResponse(Call<CourseCity> call, Response<CourseCity> response) {
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success");
                    CourseCity courseCity = response.body();
                    if (courseCity != null) {
                        // A flag of 1 means there is data. The spinner area and submit button are
                        // revealed, the catalogue is stored and the course spinner is filled. Any
                        // other flag only shows a toast.
                        if (courseCity.getFlag() == 1) {
                            relativeSpinner.setVisibility(View.VISIBLE);
                            submitBtn.setVisibility(View.VISIBLE);
                            courseList = courseCity.getCourses();
                            setCourseSpinnerView(courseSpinner, courseList);
                        } else {
                            Toast.makeText(InstituteNearByActivity.this, "No Data Available", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The indicator is hidden here even when the body is null, so it never stays
                    // spinning after a successful HTTP reply.
                    avi.hide();
                } else {
                    Timber.w("onResponse: %d, %s", response.code(), response.message());
                    Toast.makeText(InstituteNearByActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                    avi.hide();
                }
            }

            // Runs on transport or conversion errors. It hides the indicator so the screen isn't
            // left in a loading state.
            @Override
            public void onFailure(Call<CourseCity> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                Toast.makeText(InstituteNearByActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
                avi.hide();
            }
        });
    }

    /**
     * Builds the country adapter with the placeholder at row 0, then installs the handler that
     * fills the states.
     */
    private void setCountrySpinnerView(AppCompatSpinner spinner, List<String> list) {
        Timber.d("setSpinnerView: ");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list) {

            @Override
            public boolean isEnabled(int position) {
                // Row 0 is the placeholder. It can't be tapped in the dropdown, but it can still
                // be the current selection.
                if (position == 0) {
                    // Disable the first item from Spinner
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Greys the placeholder and draws real entries in black. The text colour is set on
                // every call, so a recycled row never keeps the grey.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Timber.d("onItemSelected: ");
                String selected = (String) parent.getItemAtPosition(position);
                // Position 0 is ignored. Setting an adapter also reports the placeholder as
                // selected, and that report must not reset anything.
                if (position > 0) {
                    selectedCityHashSet.clear();
                    selectedStateHashSet.clear();
                    // The states and city of a previous country no longer count.
                    selectedStates = "";
                    citySpinner.setSelection(0);
                    citySpinner.setEnabled(false);
                    // Example: a course has cities (India, Kerala, Kochi), (India, Goa, Panaji)
                    // and (UAE, Dubai, Dubai). Choosing India gives the states {Kerala, Goa}.
                    for (CourseCity.Course course : courseList) {
                        if (course.getCourseId().equals(courseId)) {
                            for (CourseCity.City city : course.getCity()) {
                                if (city.getCountry().equals(selected)) {
                                    selectedStateHashSet.add(city.getState());
                                }
                            }
                        }
                    }
                    // The placeholder goes at index 0, ahead of the states, to match the
                    // disabled-first-row convention of the other spinners.
                    List<String> countryStates = new ArrayList<>(selectedStateHashSet);
                    if (selected.equals("UAE")) {
                        countryStates.add(0, "Select Emirates");
                    } else {
                        countryStates.add(0, "Select State");
                    }
                    if (countryStates.size() > 0) {
                        multiStateSelectionSpinner.setEnabled(true);
                        multiStateSelectionSpinner.setItems(countryStates);
                        multiStateSelectionSpinner.hasNoneOption(true);
                        // Starts on the placeholder row, then registers this activity so that
                        // picks come back through selectedStrings.
                        multiStateSelectionSpinner.setSelection(new int[]{0});
                        multiStateSelectionSpinner.setListener(InstituteNearByActivity.this);
                    } else {
                        Toast.makeText(InstituteNearByActivity.this, "Please select country", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Timber.d("onNothingSelected: ");
            }
        });
    }

    /**
     * Builds the city adapter with the same grey, disabled placeholder row. Its listener only
     * logs, because the city is read straight from the spinner when submit is pressed.
     */
    private void setCitySpinnerView(AppCompatSpinner spinner, List<String> list) {
        Timber.d("setSpinnerView: %s", list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list) {

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Timber.d("onItemSelected: ");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Timber.d("onNothingSelected:  ");
            }
        });
    }

    /**
     * Shows the course names in server order, with the placeholder prepended at index 0, so
     * spinner position n maps to courses entry n-1.
     */
    private void setCourseSpinnerView(AppCompatSpinner spinner, List<CourseCity.Course> courses) {
        List<String> coursesNames = new ArrayList<>();
        for (CourseCity.Course course : courses) {
            coursesNames.add(course.getCoursesName());
        }
        coursesNames.add(0, "Select Course");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, coursesNames) {

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                // Long course names are cut off with an ellipsis in the dropdown, not wrapped.
                tv.setEllipsize(TextUtils.TruncateAt.END);
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = (String) parent.getItemAtPosition(position);
                // Only real courses act. The placeholder report that comes when the adapter is
                // installed is ignored.
                if (position > 0) {
                    // Picking a course clears the country, state and city choices and disables the
                    // state and city spinners, so nothing from the previous course carries over.
                    selectedCountryHashSet.clear();
                    selectedCityHashSet.clear();
                    selectedStateHashSet.clear();
                    selectedStates = "";
                    multiStateSelectionSpinner.setItems(stateList);
                    multiStateSelectionSpinner.setEnabled(false);
                    citySpinner.setSelection(0);
                    citySpinner.setEnabled(false);
                    // Courses are matched by name, since the spinner holds only names. If two
                    // courses shared a name, courseId would end up as the later one's and their
                    // countries would merge.
                    for (CourseCity.Course course : courses) {
                        Timber.d("onItemSelected: in loop %s", course.getCoursesName());
                        if (course.getCoursesName().equals(selected)) {
                            courseId = course.getCourseId();
                            Timber.d("onItemSelected: match ");
                            for (CourseCity.City city : course.getCity()) {
                                selectedCountryHashSet.add(city.getCountry());
                            }
                        } else {
                            Timber.d("onItemSelected: Not matched");
                        }
                    }
                    List<String> countryList = new ArrayList<>(selectedCountryHashSet);
                    // The country spinner is enabled and rebuilt only when the course has at least
                    // one country. Otherwise it is left as it was.
                    if (countryList.size() > 0) {
                        countrySpinner.setEnabled(true);
                        countryList.add(0, "Select Country");
                        setCountrySpinnerView(countrySpinner, countryList);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Timber.d("onNothingSelected:  selected ");

            }
        });
    }

    /**
     * The course argument is only logged, and the request sends courseId. A non-empty result opens
     * the list screen with the list passed as a Serializable extra together with courseId.
     */
    private void getInstituteDetails(final String city, String course) {
        Timber.d("getInstituteDetails: city :" + city + " course :" + course);
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String id = sharedPreferences.getString("user_id", ""),
                hash = sharedPreferences.getString("user_hash", "");
        avi.setVisibility(View.VISIBLE);
        avi.show();
        final Call<List<InstituteDetails>> call =
                NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class).getInstituteDetails(id, hash, city, courseId);
        call.enqueue(new Callback<List<InstituteDetails>>() {
            @Override
            public void onResponse(Call<List<InstituteDetails>> call, Response<List<InstituteDetails>> response) {
                Timber.d("onResponse: %s", response.body());
                if (response.isSuccessful()) {
                    List<InstituteDetails> instituteDetails = response.body();
                    // A null or empty body counts as no results and gives a toast, while the
                    // indicator is still hidden below.
                    if (instituteDetails != null && instituteDetails.size() > 0) {
                        Intent intent = new Intent(InstituteNearByActivity.this, InstituteDetailListActivity.class);
                        Timber.d("onResponse: inst_details : %s", instituteDetails.toString());
                        intent.putExtra("inst_details", (Serializable) instituteDetails);
                        intent.putExtra("course", courseId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(InstituteNearByActivity.this, "No institute found", Toast.LENGTH_SHORT).show();
                    }
                    avi.hide();
                } else {
                    Timber.w("onResponse: " + response.code() + " " + response.message());
                    avi.hide();
                }
            }

            @Override
            public void onFailure(Call<List<InstituteDetails>> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                avi.hide();
                Toast.makeText(InstituteNearByActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void selectedStrings(List<String> strings) {
        selectedCityHashSet.clear();
        // The list is kept as its toString form, for example "[Kerala, Goa]", for the submit
        // check.
        selectedStates = strings.toString();
        Timber.d("selectedStrings: %s", selectedStates);
        // If the placeholder is among the picks, the city spinner is reset and disabled, so no
        // city is left selected from an earlier state choice.
        if (!selectedStates.contains("Select State")) {
            for (CourseCity.Course course : courseList) {
                if (course.getCourseId().equals(courseId)) {
                    for (CourseCity.City city : course.getCity()) {
                        // Example: with the course above and strings [Kerala], the set becomes
                        // {Kochi} and the spinner shows Select City and Kochi.
                        if (strings.contains(city.getState())) {
                            Timber.d("selectedStrings: %s", city.getCity());
                            selectedCityHashSet.add(city.getCity());
                        }
                    }
                }
            }
            List<String> cityList = new ArrayList<>(selectedCityHashSet);
            // When no cities match, the city spinner is left as it was. The course and country
            // handlers have already reset and disabled it.
            if (cityList.size() > 0) {
                cityList.add(0, "Select City");
                citySpinner.setEnabled(true);
                Timber.d("onResponse: list country %s", cityList);
                setCitySpinnerView(citySpinner, cityList);
            }
        } else {
            citySpinner.setSelection(0);
            citySpinner.setEnabled(false);
            Toast.makeText(this, "Please Select State", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void selectedIndices(List<Integer> indices) {

    }

}
