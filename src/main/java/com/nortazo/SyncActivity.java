/*
 * Registers the user with the server when no user id is stored, then syncs the app configuration
 * and, when enabled, the career query comments, saving results in the local database and the
 * "user" shared preferences. The path runs onCreate, initData and register (for a new user), then
 * updatePrefs and checkAndSync, then syncAppConfiguration, whose response goes to the
 * StoreExamData background task; its onPostExecute can start syncCareerQueryResponse. The flags
 * isRegister and isAppConfigSync, together with the two progress buttons' values, form shared
 * state read by the click handler and onBackPressed. Within this activity, 50 marks a running
 * request, 100 done and -1 failed. A reset asks the server first, then clears local tables and
 * sync ids and runs initData again.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.CareerComment;
import com.nortazo.model.CareerCommentList;
import com.nortazo.model.CareerInstitute;
import com.nortazo.model.CheckVersion;
import com.nortazo.model.Exam;
import com.nortazo.model.Flag;
import com.nortazo.model.HomeElement;
import com.nortazo.model.MenuElement;
import com.nortazo.model.RegisterRepo;
import com.nortazo.model.RestApi;
import com.nortazo.util.FirebaseTracker;
import com.dd.CircularProgressButton;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class SyncActivity extends Activity {

    /**
     * btnContinue only calls onBackPressed; reset is hidden whenever a registration is started
     * from initData or checkAndSync.
     */
    public Button btnContinue, reset;
    /**
     * Hidden only for a user whose id was already stored when initData ran, so a first-time user
     * keeps seeing the registration step.
     */
    public RelativeLayout registration;
    public CircularProgressButton cpbRegister;
    public CircularProgressButton cpbAppConfig;
    /**
     * Shown only while a reset request is pending; every response path of resetSync hides it
     * again.
     */
    public AVLoadingIndicatorView avi;

    /**
     * Assigned in initData, so it stays null when onCreate finds no network; the listeners and
     * callbacks that read it are only set up after initData.
     */
    public SharedPreferences mPrefs;
    /**
     * userId, userHash and gcmId are sent with the sync calls; the profile fields below are read
     * from prefs only on the registration path and passed to registerUser.
     */
    public String userId;
    public String fname, lname, mobNumber, email, city,
            state, country, source, eduQual, role, stream, userHash, imageUrl, gcmId;

    /**
     * Formats the stored expiry timestamps as year-month-day and 24-hour time, so three in the
     * afternoon is written as 15:00:00.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.ENGLISH);

    /**
     * True once a user id was stored at start or registration returned status 0 or 1; it gates the
     * register button and onBackPressed.
     */
    public boolean isRegister = false;
    /**
     * Set true only in onPostExecute, after the config data is stored; while false, tapping the
     * config button starts the sync again.
     */
    public boolean isAppConfigSync = false;
    public boolean isAlreadyRegister = false;
    /**
     * Filled from the stored home element status after a successful config store; it stays false
     * until then, so a config failure before any successful store skips the career query sync.
     */
    public boolean isAskCareerQueryEnabled = false;
    /**
     * Counts transport failures of register over the activity's whole life and is never reset. The
     * first call and two automatic retries fail as 1, 2 and 3; the third failure gives up. A later
     * manual retry starts at 3, so its first failure gives up at once.
     */
    public int failedCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sync);
        Timber.d("onCreate: ");

        // Listeners are set up only with a network; without one, registration shows as failed, so
        // back leaves the app.
        initView();
        if (Utils.isNetworkAvailable(this)) {

            initData();
            setListener();

        } else {
            cpbRegister.setProgress(-1);
            Utils.showAlertDialog(this, "Network", "No Network Connection", true);
        }


    }


    /**
     * Runs from onCreate and again after a successful reset. A reset leaves user_id stored, so the
     * second run takes the sync branch.
     */
    private void initData() {
        mPrefs = getSharedPreferences("user", MODE_PRIVATE);
        userId = mPrefs.getString("user_id", "");
        userHash = mPrefs.getString("user_hash", "");
        gcmId = mPrefs.getString("gcm_id", "");

        // A missing key and an empty stored id both read as "", so both lead to registration.
        if (userId.equals("")) {
            isAlreadyRegister = false;
            Timber.d("user id not available call register : ");
            fname = mPrefs.getString("user_first_name", "");
            lname = mPrefs.getString("user_last_name", "");
            mobNumber = mPrefs.getString("user_contact_no", "");
            email = mPrefs.getString("user_email", "");
            city = mPrefs.getString("city_name", "");
            state = mPrefs.getString("user_state_name", "");
            country = mPrefs.getString("user_country_name", "");
            imageUrl = mPrefs.getString("user_image_path", "");
            source = mPrefs.getString("source", "");
            eduQual = mPrefs.getString("user_qual", "");
            role = mPrefs.getString("role", "");
            stream = mPrefs.getString("stream", "");
            // register only enqueues the request, so reset is hidden straight away, before any
            // response arrives.
            register();
            reset.setVisibility(View.GONE);

        } else {
            isAlreadyRegister = true;
            // An existing id counts as registered without asking the server again.
            isRegister = true;
            checkAndSync();

        }

    }

    /**
     * Called from initData and after a successful registration. When isRegister is false it
     * re-reads the profile and registers; otherwise it reloads the credentials and starts the
     * config sync.
     */
    private void checkAndSync() {
        Timber.d("checkAndSync: ");
        if(!isRegister){
            Timber.d("user id not available call register : ");
            fname = mPrefs.getString("user_first_name", "");
            lname = mPrefs.getString("user_last_name", "");
            mobNumber = mPrefs.getString("user_contact_no", "");
            email = mPrefs.getString("user_email", "");
            city = mPrefs.getString("city_name", "");
            state = mPrefs.getString("user_state_name", "");
            country = mPrefs.getString("user_country_name", "");
            imageUrl = mPrefs.getString("user_image_path", "");
            source = mPrefs.getString("source", "");
            eduQual = mPrefs.getString("user_qual", "");
            role = mPrefs.getString("role", "");
            stream = mPrefs.getString("stream", "");
            register();
            reset.setVisibility(View.GONE);
        }else {

            if(isAlreadyRegister){
                registration.setVisibility(View.GONE);
            }

            Timber.d("user id available call sync services");
            // The re-read matters after a first registration: userId and userHash were empty when
            // initData ran, and updatePrefs has since stored the server's values. apply updates
            // the in-memory prefs at once, so they are readable here.
            userId = mPrefs.getString("user_id", "");
            userHash = mPrefs.getString("user_hash", "");
            gcmId = mPrefs.getString("gcm_id", "");
            syncAppConfiguration(this);

        }
    }


    /**
     * Both progress buttons begin in indeterminate progress at 50 before any request is sent, so
     * they show as busy from the start. The callbacks later move them to 100 or -1.
     */
    private void initView() {
        btnContinue = (Button) findViewById(R.id.btnContinue);
        reset = (Button) findViewById(R.id.btnReset);
        registration = (RelativeLayout) findViewById(R.id.rl_registration);
        cpbRegister = (CircularProgressButton) findViewById(R.id.cpbRegister);
        cpbAppConfig = (CircularProgressButton) findViewById(R.id.cpbAppConfigSync);
        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);

        cpbRegister.setIndeterminateProgressMode(true);
        cpbAppConfig.setIndeterminateProgressMode(true);

        cpbRegister.setProgress(50);
        cpbAppConfig.setProgress(50);


    }

    /**
     * One listener serves all four buttons, dispatching on the view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnContinue:
                    onBackPressed();

                    break;
                case R.id.cpbAppConfigSync:
                    // Only a config sync that has not completed can be restarted. Passing through
                    // 0 before 50 moves the button out of its failed state and back into progress.
                    if (!isAppConfigSync) {
                        cpbAppConfig.setProgress(0);
                        cpbAppConfig.setProgress(50);
                        syncAppConfiguration(SyncActivity.this);
                    }
                    break;

                case R.id.btnReset:
                    if (Utils.isNetworkAvailable(SyncActivity.this)) {
                        // Reset is refused while the config sync is still running. Any progress
                        // other than 100 or -1, such as 50, counts as running.
                        if (cpbAppConfig.getProgress() != 100 && cpbAppConfig.getProgress() !=-1) {
                            Toast.makeText(SyncActivity.this, "App synchronization is in progress, Please try after completion.", Toast.LENGTH_SHORT).show();
                        } else {
                            resetSync();
                        }
                    } else {
                        Utils.showAlertDialog(SyncActivity.this, "Network", "No Network Available", true);
                    }


                    break;

                case R.id.cpbRegister:
                    // Registration can be retried by tap only while not registered; after success
                    // the button is also made unclickable.
                    if (!isRegister) {
                        cpbRegister.setProgress(0);
                        cpbRegister.setProgress(50);
                        register();
                    }
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Asks the server to reset this user's sync. Only a returned flag of 1 clears local data and
     * sync ids and then reruns initData, so the configuration is fetched again. Any other flag,
     * HTTP error or failure shows a toast and leaves local data as it was.
     */
    private void resetSync() {
        Timber.d("resetSync: ");
        avi.setVisibility(View.VISIBLE);
        avi.show();
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi apiService = retrofit.create(RestApi.class);
        Timber.d("resetSync: %s", userId);
        apiService.resetUserSync(userId, userHash, 1115L).enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful() && response.body() != null) {
                    Timber.d("onResponse: successful :");
                    avi.hide();
                    Flag flag = response.body();
                    if (flag.getFlag() == 1) {
                        // Menu data is not deleted here; StoreExamData replaces it on the
                        // following config sync.
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().deleteAllHomeElementData();
                        DatabaseManager.getInstance().deleteAllExams();
                        DatabaseManager.getInstance().deleteAllAppReadingData();
                        DatabaseManager.getInstance().deleteAllTestData();
                        DatabaseManager.getInstance().deleteAllPosts();
                        DatabaseManager.getInstance().deleteAllCareerComment();
                        DatabaseManager.getInstance().deleteAllCareerInstitute();
                        DatabaseManager.getInstance().deleteAllAds();
                        DatabaseManager.getInstance().closeDatabase();

                        // Going through 0 to 50 shows the config sync as running again before
                        // initData starts it.
                        cpbAppConfig.setProgress(0);
                        cpbAppConfig.setProgress(50);
                        // the earlier sync's done state goes, so a failed new sync can be tapped again
                        cpbAppConfig.setClickable(true);

                        SharedPreferences.Editor editor = mPrefs.edit();
                        // Reading and test sync ids go back to zero. The reading id is stored as a
                        // string and the test id as a long, so code reading these keys must use
                        // the same types.
                        editor.putString("max_reading_sync_id", "0");
                        editor.putLong("max_test_sync_id", 0);
                        editor.apply();

                        initData();


                    } else {
                        Toast.makeText(SyncActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful : %d, %s ", response.code(), response.message());
                    Toast.makeText(SyncActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                    avi.hide();
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                Toast.makeText(SyncActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                avi.hide();
            }
        });


    }

    private void setListener() {
        btnContinue.setOnClickListener(clickListener);
        reset.setOnClickListener(clickListener);
        cpbAppConfig.setOnClickListener(clickListener);
        cpbRegister.setOnClickListener(clickListener);
    }

    /**
     * Sends the profile held in the fields, with the version code, an empty string and 1115L
     * passed as they stand. Insert status 1 or 0 counts as success, and 2 opens AppExpiredActivity
     * with the server message. Any other status changes no button and leaves the register button
     * at 50.
     */
    private void register() {

        Timber.d("register: ");
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl());
        RestApi apiService = retrofit.create(RestApi.class);
        Timber.d("register: " + fname + " " + lname + " " + mobNumber + " " + email + " " + source + " " + eduQual + "  " + stream + " " + role + " " + city + " " + state + " " + country + " " + Utils.getVersionCode(this) + " " + 1115 + " " + imageUrl);
        apiService.registerUser(fname, lname, mobNumber, email, eduQual, city, state, country, source, "", Utils.getVersionCode(this), 1115L, imageUrl, role, stream).enqueue(new Callback<RegisterRepo>() {
            @Override
            public void onResponse(Call<RegisterRepo> call, Response<RegisterRepo> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful() && response.body() != null) {
                    Timber.d("onResponse: success");
                    RegisterRepo register = response.body();
                    Timber.d("onResponse: register : %s",register.toString());
                    // A status of "0" is handled exactly like "1": prefs are saved and the sync
                    // continues.
                    if (register.getInsertStatus().equals("1") || (register.getInsertStatus().equals("0"))) {

                        // updatePrefs must run before checkAndSync, which reads the new user id
                        // and hash back from prefs.
                        updatePrefs(register);
                        isRegister = true;
                        cpbRegister.setProgress(100);
                        cpbRegister.setClickable(false);

                        FirebaseTracker.logLoginEvent(source, email, true, getResources().getString(R.string.login_success));

                        Bundle bParams = new Bundle();
                        bParams.putString("email", email);
                        bParams.putString("source", source);
                        bParams.putBoolean("success", true);
                        bParams.putString("message", getResources().getString(R.string.login_success));

                        FirebaseTracker.logEvent("login", bParams);

                        checkAndSync();

                    }else if (register.getInsertStatus().equals("2")) {
                        isRegister = false;
                        cpbRegister.setProgress(-1);
                        // Both buttons show failure; the activity then finishes, so back does not
                        // return to this screen.
                        cpbAppConfig.setProgress(-1);

                        FirebaseTracker.logLoginEvent(source, email, false, getResources().getString(R.string.login_fail_app_expired));

                        Bundle bParams = new Bundle();
                        bParams.putString("email", email);
                        bParams.putString("source", source);
                        bParams.putBoolean("success", false);
                        bParams.putString("message", getResources().getString(R.string.login_fail_app_expired));

                        FirebaseTracker.logEvent("login", bParams);

                        Intent intent = new Intent(SyncActivity.this, AppExpiredActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("desc", register.getMessage());
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                    }

                } else {
                    // An HTTP error is not retried and does not touch failedCount. The register
                    // button turns to failed, so a tap can retry, and back sends the user to the
                    // home screen.
                    Timber.w("onResponse: registration unsuccessful : %d, %s", response.code(), response.message());
                    isRegister = false;
                    cpbRegister.setProgress(-1);

                    FirebaseTracker.logLoginEvent(source, email, false, getResources().getString(R.string.login_failed));

                    Bundle bParams = new Bundle();
                    bParams.putString("email", email);
                    bParams.putString("source", source);
                    bParams.putBoolean("success", false);
                    bParams.putString("message", getResources().getString(R.string.login_unsuccessful));

                    FirebaseTracker.logEvent("login", bParams);


                }
            }

            @Override
            public void onFailure(Call<RegisterRepo> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                failedCount++;
                // Gives up only on the third counted failure (failedCount 3); before that it calls
                // register again immediately, with no delay.
                if(failedCount>2){
                    isRegister = false;
                    cpbRegister.setProgress(-1);
                    cpbAppConfig.setProgress(-1);

                    FirebaseTracker.logLoginEvent(source, email, false, getResources().getString(R.string.login_failed));

                    Bundle bParams = new Bundle();
                    bParams.putString("email", email);
                    bParams.putString("source", source);
                    bParams.putBoolean("success", false);
                    bParams.putString("message", getResources().getString(R.string.login_failed));

                    FirebaseTracker.logEvent("login", bParams);


                }else {
                    register();
                }
            }
        });


    }

    /**
     * Requests the app configuration. A good response goes to StoreExamData, which does the
     * database work off the main thread. An HTTP error or transport failure marks the config
     * button failed and keeps isAppConfigSync false, so a tap retries.
     */
    private void syncAppConfiguration(final Context context) {

        Timber.d("syncAppConfiguration: ");
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi apiService = retrofit.create(RestApi.class);

        // Country is read from prefs rather than the country field, which is filled only on the
        // registration path.
        apiService.checkVersion(userId, userHash, 71L, "YOUR_APP_KEY", gcmId, mPrefs.getString("user_country_name", "")).enqueue(new Callback<CheckVersion>() {
            @Override
            public void onResponse(Call<CheckVersion> call, Response<CheckVersion> response) {

                Timber.d("onResponse: syncAppConfiguration");
                if (response.isSuccessful() && response.body() != null) {
                    Timber.e("onResponse: %s", response.body().toString());
                    new StoreExamData(context).execute(response.body());

                } else {
                    Timber.w("onResponse: unsuccessful for check version : %d, %s ", response.code(), response.message());
                    cpbAppConfig.setProgress(-1);
                    isAppConfigSync = false;

                }
            }

            @Override
            public void onFailure(Call<CheckVersion> call, Throwable t) {
                Timber.e("onFailure: syncAppConfiguration : %s ", t.getMessage());
                cpbAppConfig.setProgress(-1);
                isAppConfigSync = false;
                // After a failure, the career query sync still runs if an earlier successful store
                // in this activity enabled it.
                if(isAskCareerQueryEnabled){
                    syncCareerQueryResponse();
                }else {
                    Timber.d("initData: ask career query disabled");
                }

            }
        });

    }

    /**
     * Replaces exams, home elements and menu elements inside one database transaction. If any
     * insert throws, setTransactionSuccessful is skipped and endTransaction rolls all three back.
     * Afterwards it reads the career query status and writes the account and update settings to
     * prefs.
     */
    public class StoreExamData extends AsyncTask<CheckVersion, Void, Void> {

        public StoreExamData(Context context) {
        }

        @Override
        public Void doInBackground(CheckVersion... params) {
            // params[0] is the single CheckVersion passed by syncAppConfiguration; each list is
            // cleared before its inserts, so an empty list leaves that table empty.
            List<Exam> examList = params[0].getExams();
            DatabaseManager.getInstance().openDatabase();
            DatabaseManager.getInstance().openDatabase().beginTransaction();
            try {
                DatabaseManager.getInstance().deleteAllExams();
                if (examList.size() > 0) {
                    for (Exam exam : examList) {
                        DatabaseManager.getInstance().insertExam(exam);
                    }
                }

                List<HomeElement> homeElements = params[0].getHomeElements();
                DatabaseManager.getInstance().deleteAllHomeElementData();
                if (homeElements.size() > 0) {
                    for (HomeElement homeElement : homeElements) {
                        DatabaseManager.getInstance().insertHomeElementData(homeElement);
                    }
                }

                List<MenuElement> menuElementList = params[0].getMenuElements();
                DatabaseManager.getInstance().deleteAllMenuData();
                if (menuElementList.size() > 0) {
                    for (MenuElement element : menuElementList) {
                        DatabaseManager.getInstance().insertMenuData(element);
                    }

                }


                DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();

            } finally {
                DatabaseManager.getInstance().openDatabase().endTransaction();
            }

            // Read after the transaction ends, so it sees the home elements just inserted.
            // AsyncTask makes the value visible to onPostExecute on the main thread.
            isAskCareerQueryEnabled = DatabaseManager.getInstance().getHomeElementStatus("233");
            DatabaseManager.getInstance().closeDatabase();

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("account_status", params[0].getAccountStatus());
            editor.putString("user_inst_name", params[0].getUserInstName());
            editor.putString("allow_access", params[0].getAllowAccess());
            // Stores 71, the same number sent to checkVersion.
            editor.putInt("app_version", 71);
            editor.putBoolean("is_admin", params[0].isAdmin());
            editor.putBoolean("app_update", params[0].isAppUpdate());

            if(params[0].getForceUpdate() ==1 ){
                editor.putBoolean("force_update",false);
            }else {
                editor.putBoolean("force_update", true);
            }

            editor.putString("app_expiry_date", params[0].getAppExpiryDate());
            editor.putString("app_expiry_title", params[0].getAppExpiryTitle());
            editor.putString("app_expiry_description", params[0].getAppExpiryDescription());


            Timber.d("doInBackground: Account status : %s ",params[0].getAccountStatus());
            // The exam config date is set one day ahead, so a store at 09:15:00 writes the
            // following day at 09:15:00.
            Calendar examConfigDate = Calendar.getInstance();
            examConfigDate.add(Calendar.DAY_OF_MONTH, 1);
            editor.putString("exam_config_date", sdf.format(examConfigDate.getTime()));

            editor.apply();
            return null;
        }

        /**
         * Runs on the main thread, where the button can be changed. Marking the sync done makes
         * back lead to HomeActivity and lets reset run.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            cpbAppConfig.setProgress(100);
            cpbAppConfig.setClickable(false);
            isAppConfigSync = true;

            if(isAskCareerQueryEnabled){
                syncCareerQueryResponse();
            }else {
                Timber.d("onPostExecute: ask career query disabled");
            }

        }
    }

    /**
     * Asks for comments newer than the last stored comment id. Each returned comment removes any
     * stored copy with the same id, and is inserted again unless its delete status is 1.
     * Institutes are replaced as a whole, but only when the institute list is non-empty and the
     * response also holds comments.
     */
    private void syncCareerQueryResponse() {
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_CAREER_QUERY.getUrl());
        RestApi restApiService = retrofit.create(RestApi.class);

        DatabaseManager.getInstance().openDatabase();
        // The last id is read with its own open and close before the request is sent.
        long lastCommentId = DatabaseManager.getInstance().getLastCommentId();
        DatabaseManager.getInstance().closeDatabase();
        Timber.d("syncCareerQueryResponse : " + userId + " " + lastCommentId);

        restApiService.getCareerComments(userId, userHash, 1115L, 0, lastCommentId).enqueue(new Callback<CareerCommentList>() {
            @Override
            public void onResponse(Call<CareerCommentList> call, Response<CareerCommentList> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful() && response.body() != null) {
                    Timber.d("onResponse: success");
                    CareerCommentList careerCommentList = response.body();
                    if(careerCommentList.getCareerCommentList().size()>0){
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().openDatabase().beginTransaction();
                        try {
                            for (CareerComment comment : careerCommentList.getCareerCommentList()) {
                                if(comment.getDeleteStatus()==1){
                                    DatabaseManager.getInstance().deleteCareerCommentsByCommentId(comment.getCommentId());
                                }else {
                                    // Deleting before inserting keeps an edited comment from being
                                    // stored twice under the same id.
                                    DatabaseManager.getInstance().deleteCareerCommentsByCommentId(comment.getCommentId());
                                    DatabaseManager.getInstance().insertCareerComment(comment);
                                }

                            }

                            if(careerCommentList.getCareerInstituteList().size()>0){
                                DatabaseManager.getInstance().deleteAllCareerInstitute();
                                for(CareerInstitute careerInstitute: careerCommentList.getCareerInstituteList()){
                                    DatabaseManager.getInstance().insertCareerInstitute(careerInstitute);
                                }

                            }else {
                                Timber.d("onResponse: No career institutes available");
                            }



                            DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();
                        } finally {
                            DatabaseManager.getInstance().openDatabase().endTransaction();
                        }

                        DatabaseManager.getInstance().closeDatabase();
                    }else {
                        Timber.d("onResponse: syncCareerQueryResponse : No comment found");
                    }

                    // The next sync time is set two hours ahead, so a response at 14:00:00 stores
                    // 16:00:00. It is written after any successful response, even one with no
                    // comments, but not after an HTTP error or failure.
                    Calendar syncDate = Calendar.getInstance();
                    syncDate.add(Calendar.HOUR, 2);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("career_query_response_sync_date", sdf.format(syncDate.getTime()));
                    editor.apply();
                } else {
                    Timber.d("onResponse: unsuccessful "+response.code()+" "+response.message());
                }

            }

            @Override
            public void onFailure(Call<CareerCommentList> call, Throwable t) {
                // A failure is only logged; nothing retries the career query sync here.
                Timber.w("onFailure: %s", t.getMessage());
            }
        });


    }

    /**
     * Copies the server's profile into the user prefs, clears source and removes the pin and
     * already_register keys. Missing percentage and image values are stored as defaults.
     */
    private void updatePrefs(RegisterRepo register) {
        Timber.d("updatePrefs: ");
        SharedPreferences.Editor editor = getSharedPreferences("user",
                MODE_PRIVATE).edit();
        editor.putString("user_id", register.getUserId());
        editor.putString("user_hash", register.getUserHash());
        editor.putString("user_first_name", register.getFname());
        editor.putString("user_last_name", register.getLname());
        editor.putString("user_email", register.getEmail());
        editor.putString("user_contact_no", register.getContactNo());
        editor.putString("user_address", register.getUserAddress());
        editor.putString("zip_code", register.getZipcode());
        editor.putString("user_qual", register.getUserQualification());
        editor.putString("city_name", register.getCityName());
        editor.putString("user_state_name", register.getStateName());
        editor.putString("user_country_name", register.getCountryName());
        editor.putString("role", register.getRole());
        editor.putString("stream", register.getStream());
        editor.putString("prev_exam_percentage", register.getPrevExamPercentage());
        editor.putString("user_location", register.getUserLocation());
        editor.putString("organization", register.getOrgName());
        editor.putString("job_title", register.getJobTitle());
        editor.putString("source", "");

        editor.remove("pin");
        editor.remove("already_register");
        editor.remove("login_pin");


        // A null percentage is stored as 0 rather than left out.
        if (register.getPercentage() != null) {
            editor.putInt("profile_percentage", register.getPercentage());
        } else {
            editor.putInt("profile_percentage", 0);
        }

        if (register.getUserImageUrl() != null) {

            // The literal text "null" from the server is treated as no image, the same as a null
            // value.
            if (register.getUserImageUrl().equals("null")) {
                editor.putString("user_image_path", "");
            } else {
                editor.putString("user_image_path", register.getUserImageUrl());
            }
        } else {
            editor.putString("user_image_path", "");
        }

        editor.apply();

        // Firebase gets the new user id and full name only after the prefs are written.
        FirebaseTracker.setUserId(register.getUserId());
        FirebaseTracker.logUser(register.getUserId(), register.getFname() + " " + register.getLname());
    }

    /**
     * Registered with the config sync done or failed (100 or -1) opens HomeActivity at position 0,
     * clearing activities above it. Registered but still syncing shows a toast. Not registered
     * with a failed registration (-1) opens the device home screen and finishes. Any other case
     * shows a toast.
     */
    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed: ");
        if (isRegister) {
            if (cpbAppConfig.getProgress() != 100 && cpbAppConfig.getProgress()!=-1) {
                Timber.d("onBackPressed: already register");
                Toast.makeText(SyncActivity.this, "App synchronization is in progress, Please try after completion.", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(SyncActivity.this, HomeActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("activity", "SyncActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }

        }else if(cpbRegister.getProgress() == -1){
            Timber.d("onBackPressed: registration failed");
            // Opens the device home screen and finishes this activity, so the app is left rather
            // than shown again.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            finish();
        }else {
            Timber.d("onBackPressed: not registered");
            Toast.makeText(SyncActivity.this, "App synchronization is in progress, Please try after completion.", Toast.LENGTH_SHORT).show();
        }


    }
}
