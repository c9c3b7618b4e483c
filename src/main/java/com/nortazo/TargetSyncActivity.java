/*
 * Downloads test data and app reading content from two server endpoints into the local database,
 * and shows each sync's state on its own circular progress button. onCreate reads the saved user
 * id and hash, then starts the test sync. Every outcome of the test request then starts the app
 * reading request, so the two run one after the other. Non-empty results are written by the two
 * AsyncTask subclasses, whose onPostExecute saves the next sync date and max sync id and marks the
 * button done. Button progress doubles as state: 50 while running, 100 when done, -1 on failure,
 * and isSyncComplete reads it to decide whether the screen may close.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.AppReading;
import com.nortazo.model.AppReadingRepo;
import com.nortazo.model.RestApi;
import com.nortazo.model.TestRepo;
import com.dd.CircularProgressButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Fields are public and shared between the click listener, the Retrofit callbacks and the two
 * inner AsyncTasks; on Android, Retrofit callbacks and onPostExecute both run on the main thread,
 * so these fields are only touched there.
 */
public class TargetSyncActivity extends Activity {

    public Button btnContinue;
    /**
     * Progress 50 with indeterminate mode shows a spinner, 100 shows completion and -1 shows an
     * error; isSyncComplete treats the last two as finished.
     */
    public CircularProgressButton cpbAppReading,cpbTestSync;
    public SharedPreferences mPrefs;
    public String userId ;
    public String userHash ;
    public SimpleDateFormat sdf;
    /**
     * True only after a sync has finished; the click handlers skip a retry while it is true, and
     * each failure path sets it back to false.
     */
    public boolean isTestSync = false;
    public boolean isAppReadingSync = false;

    public TargetSyncActivity() {
        // Locale.ENGLISH keeps the digits and separators in the stored sync dates the same
        // whatever the device locale is.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_target_sync);
        Timber.d("onCreate: ");
        // Runs before the network check because both branches below use the buttons it finds.
        initView();
        // Without network the listeners are never set and no sync starts, so both buttons show as
        // failed and back leaves the screen.
        if (Utils.isNetworkAvailable(this)) {
            initData();
            setListener();
        } else {
            cpbTestSync.setProgress(-1);
            cpbAppReading.setProgress(-1);
            Utils.showAlertDialog(this, "Network", "No Network Connection", true);
        }
    }

    private void initData() {
        // Missing credentials fall back to empty strings, which are sent to the server unchanged.
        mPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        userId = mPrefs.getString("user_id", "");
        userHash = mPrefs.getString("user_hash", "");
        // Only the test sync is started here; the app reading sync is started from the test
        // request's callback.
        syncTestList(TargetSyncActivity.this);
    }

    private void initView() {
        btnContinue = (Button) findViewById(R.id.btnContinue);
        cpbAppReading = (CircularProgressButton) findViewById(R.id.cpbAppReadingSync);
        cpbTestSync = (CircularProgressButton) findViewById(R.id.cpbTestSync);
        // With indeterminate mode on, the value 50 below shows a spinner rather than a half-filled
        // bar.
        cpbTestSync.setIndeterminateProgressMode(true);
        cpbAppReading.setIndeterminateProgressMode(true);
        cpbTestSync.setProgress(50);
        cpbAppReading.setProgress(50);
    }

    private void setListener() {
        btnContinue.setOnClickListener(clickListener);
        cpbAppReading.setOnClickListener(clickListener);
        cpbTestSync.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cpbAppReadingSync:
                    if (!isAppReadingSync) {
                        // Setting 0 before 50 takes the button back to its idle state first, so it
                        // leaves the error look and spins again.
                        cpbAppReading.setProgress(0);
                        cpbAppReading.setProgress(50);
                        syncAppReading(TargetSyncActivity.this);
                    }
                    break;

                case R.id.cpbTestSync:
                    if (!isTestSync) {
                        cpbTestSync.setProgress(0);
                        cpbTestSync.setProgress(50);
                        syncTestList(TargetSyncActivity.this);
                    }
                    break;

                case R.id.btnContinue:
                    // Continue goes through onBackPressed so it is held back by the same
                    // completion check as the back key.
                    onBackPressed();
                    break;
            }
        }
    };


    private void syncAppReading(Context context) {
        Timber.d("syncAppReading: ");
        // Defaults of "0" and "english" apply before the first successful sync. This sync id is
        // kept as a string, while the test sync id is kept as a long.
        String maxReadingSyncId = mPrefs.getString("max_reading_sync_id", "0");
        String language = mPrefs.getString("language", "english");
        String keyCountryName = mPrefs.getString("user_country_name", "");

        // App readings come from BASEURL, while tests come from BASEURL_HOME.
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);
        DatabaseManager.getInstance().openDatabase();
        // The local row count is sent along with the last max id so the server can judge what the
        // device already holds.
        long appReadingCount = DatabaseManager.getInstance().getAppReadingCount();
        DatabaseManager.getInstance().closeDatabase();
        Timber.d("syncAppReading: " + userId + " 1115  " + appReadingCount + " " + maxReadingSyncId + " " + keyCountryName);
        Call<AppReadingRepo> call = restApi.getAppReadingByCountry(userId, userHash, "YOUR_API_KEY", appReadingCount, maxReadingSyncId, language, keyCountryName);
        call.enqueue(new Callback<AppReadingRepo>() {
            @Override
            public void onResponse(Call<AppReadingRepo> call, Response<AppReadingRepo> response) {
                if (response.isSuccessful()) {

                    AppReadingRepo appReadingRepo = response.body();
                    SharedPreferences.Editor editor = mPrefs.edit();
                    List<AppReading> appReadingList = appReadingRepo.getAppReadingList();
                    Timber.d("onResponse: %d", appReadingList.size());
                    // Non-empty lists are stored off the main thread; the button stays at 50 until
                    // StoreAppReadingData's onPostExecute sets 100.
                    if (appReadingList.size() > 0) {
                        new StoreAppReadingData(appReadingRepo.getMaxReadingSyncId()).execute(appReadingList);

                    } else {
                        Timber.d("onResponse: No app reading data found");
                        Calendar calendar = Calendar.getInstance();
                        // With nothing new, the next app reading sync date is two hours ahead (for
                        // example 10:00 becomes 12:00); after stored rows it is one hour ahead.
                        calendar.add(Calendar.HOUR, 2);
                        editor.putString("app_reading_sync_date", sdf.format(calendar.getTime()));
                        cpbAppReading.setProgress(100);
                        isAppReadingSync = true;
                        // With rows, the max id is written by StoreAppReadingData once they are
                        // stored, so a failed store leaves the sync point where it was.
                        editor.putString("max_reading_sync_id", appReadingRepo.getMaxReadingSyncId());
                    }
                    // apply writes asynchronously, so the values may not be on disk yet when this
                    // callback returns.
                    editor.apply();


                } else {
                    Timber.w("onResponse: unsuccessful for sync app reading " + response.code() + " " + response.message());
                    // A non-2xx reply marks the sync failed, so the user can tap the button to
                    // retry.
                    cpbAppReading.setProgress(-1);
                    isAppReadingSync = false;
                }
            }

            @Override
            public void onFailure(Call<AppReadingRepo> call, Throwable t) {
                Timber.w("onFailure: syncAppReading : %s", t.getMessage());
                t.printStackTrace();
                cpbAppReading.setProgress(-1);
                isAppReadingSync = false;
            }
        });
    }

    private void syncTestList(Context context) {
        Timber.d("syncTestList: ");
        // Default 0 asks the server for tests from the start.
        long maxTestSyncId = mPrefs.getLong("max_test_sync_id", 0);
        String keyCountryName = mPrefs.getString("user_country_name", "");

        DatabaseManager.getInstance().openDatabase();
        long testCount = DatabaseManager.getInstance().getTestCount();
        DatabaseManager.getInstance().closeDatabase();
        Timber.d("syncTestList: " + userId + " " + maxTestSyncId + " " + testCount + " " + keyCountryName);
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        Call<TestRepo> call = restApi.syncTestList(userId, userHash, "YOUR_API_KEY", maxTestSyncId, testCount, keyCountryName);
        call.enqueue(new Callback<TestRepo>() {
            @Override
            public void onResponse(Call<TestRepo> call, Response<TestRepo> response) {
                Timber.d("onResponse: SyncTest");
                if (response.isSuccessful()) {

                    // The flag only decides whether a list is looked at; flag 1 with an empty or
                    // null list has nothing to store, so the test sync is done at once.
                    if (response.body().getFlag() == 1) {
                        List<TestRepo.TestData> testDataList = response.body().getTestData();
                        if (null != testDataList && testDataList.size() > 0) {
                            // StoreTest saves the max id and marks the sync done only after the
                            // rows are stored. The app reading request below starts right away, so
                            // it runs while this store is still going.
                            new StoreTest(response.body().getMaxTestSyncId()).execute(testDataList);
                        } else {
                            Timber.d("onResponse: No record found");
                            cpbTestSync.setProgress(100);
                            isTestSync = true;
                        }
                        syncAppReading(TargetSyncActivity.this);
                    } else {
                        Timber.d("onResponse: No test data found");
                        cpbTestSync.setProgress(100);
                        isTestSync = true;
                        syncAppReading(TargetSyncActivity.this);
                    }
                    Calendar calendar = Calendar.getInstance();
                    // The next test sync date is set one day ahead on every successful reply;
                    // StoreTest writes it again after storing.
                    calendar.add(Calendar.DATE, 1);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("test_sync_date", sdf.format(calendar.getTime()));
                    // With nothing handed to StoreTest the test sync is already marked done and
                    // the new max id is saved here, so the next sync asks only for newer rows;
                    // StoreTest saves it once the tests are stored.
                    if (isTestSync)
                        editor.putLong("max_test_sync_id", response.body().getMaxTestSyncId());
                    editor.apply();
                } else {
                    Timber.w("onResponse: unsuccessful for sync test %d, %s", response.code(), response.message());
                    // Either error path marks both buttons failed, then still starts the app
                    // reading request.
                    cpbTestSync.setProgress(-1);
                    isTestSync = false;
                    cpbAppReading.setProgress(-1);
                    isAppReadingSync = false;
                    syncAppReading(TargetSyncActivity.this);
                }
            }

            @Override
            public void onFailure(Call<TestRepo> call, Throwable t) {
                Timber.w("onFailure: syncTestList : %s", t.getMessage());
                cpbTestSync.setProgress(-1);
                isTestSync = false;
                cpbAppReading.setProgress(-1);
                isAppReadingSync = false;
                t.printStackTrace();
                syncAppReading(TargetSyncActivity.this);

            }
        });
    }


    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed: ");

        // Closing waits until both syncs are finished, whether they succeeded or failed.
        if (isSyncComplete()) {
            finish();
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        } else {
            Toast.makeText(this, "App synchronization is in progress, Please try after completion.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isSyncComplete() {
        Timber.d("isSyncComplete: ");
        boolean isAppReadingSynced = false;
        boolean isTestSynced = false;
        // -1 counts as finished so that a failed sync does not keep the user on this screen.
        if (cpbAppReading.getProgress() == 100 || cpbAppReading.getProgress() == -1) {
            isAppReadingSynced = true;
        }
        if (cpbTestSync.getProgress() == 100 || cpbTestSync.getProgress() == -1) {
            isTestSynced = true;
        }
        if (isAppReadingSynced && isTestSynced) {
            Timber.d("isSyncComplete: true");
            return true;
        } else {
            Timber.d("isSyncComplete: false");
            return false;
        }
    }

    /**
     * Non-static inner class, so it writes to this activity's prefs, formatter and button; the
     * constructor keeps the server's max id until the rows are stored.
     */
    public class StoreAppReadingData extends AsyncTask<List<AppReading>, Void, Void> {

        private final String maxReadingSyncId;

        private StoreAppReadingData(String maxReadingSyncId) {
            this.maxReadingSyncId = maxReadingSyncId;
        }

        @Override
        public Void doInBackground(List<AppReading>... lists) {
            Timber.d("StoreAppReadingData ==> doInBackground: ");
            DatabaseManager.getInstance().openDatabase();
            // The whole delete and insert pass runs in one transaction; if an exception escapes,
            // setTransactionSuccessful is skipped and endTransaction rolls it all back.
            DatabaseManager.getInstance().openDatabase().beginTransaction();
            try {
                // These three categories are cleared in full on every store, so their rows are
                // replaced by whatever the current list holds.
                DatabaseManager.getInstance().deleteAllAppReadingDataByCategory("career_options");
                DatabaseManager.getInstance().deleteAllAppReadingDataByCategory("career_options_hin");
                DatabaseManager.getInstance().deleteAllAppReadingDataByCategory("career_opportunities");
                for (AppReading appReading : lists[0]) {
                    // "active" rows replace any existing copy (exam rows are matched by hash and
                    // subcategory, others by hash alone), "inactive" rows are deleted, and any
                    // other status is ignored.
                    if (appReading.getStatus().equals("active")) {
                        if (appReading.getCategory().equals("exam")) {
                            DatabaseManager.getInstance().deleteExamAppReadingData(appReading.getHash(), appReading.getSubcategory());
                            DatabaseManager.getInstance().insertAppReadingData(appReading);
                        } else {
                            DatabaseManager.getInstance().deleteAppReadingDataById(appReading.getHash());
                            DatabaseManager.getInstance().insertAppReadingData(appReading);
                        }
                    } else if (appReading.getStatus().equals("inactive")) {
                        DatabaseManager.getInstance().deleteAppReadingDataById(appReading.getHash());
                    }
                }
                DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();
            } finally {
                DatabaseManager.getInstance().openDatabase().endTransaction();
                DatabaseManager.getInstance().closeDatabase();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Calendar calendar = Calendar.getInstance();
            // After stored rows, the next app reading sync is one hour ahead.
            calendar.add(Calendar.HOUR, 1);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("app_reading_sync_date", sdf.format(calendar.getTime()));
            editor.putString("max_reading_sync_id", maxReadingSyncId);
            editor.apply();
            cpbAppReading.setProgress(100);
            isAppReadingSync = true;
        }
    }

    /**
     * Mirrors StoreAppReadingData for tests: it keeps the server's max test id and saves it only
     * after the rows are stored.
     */
    public class StoreTest extends AsyncTask<List<TestRepo.TestData>, Void, Void> {

        private final long maxTestSyncId;

        private StoreTest(long maxTestSyncId) {
            this.maxTestSyncId = maxTestSyncId;
        }

        @Override
        public Void doInBackground(List<TestRepo.TestData>... lists) {
            Timber.d("StoreTest ==> doInBackground: ");
            DatabaseManager.getInstance().openDatabase();
            // The count is read before the transaction; on an empty table there is nothing to
            // replace, so the deletes below are skipped.
            long testCount = DatabaseManager.getInstance().getTestCount();
            DatabaseManager.getInstance().openDatabase().beginTransaction();
            try {
                for (TestRepo.TestData testData : lists[0]) {
                    // Status 1 replaces the test by its hash; any other status only deletes it.
                    if (testData.getTestStatus() == 1) {
                        if (testCount > 0)
                            DatabaseManager.getInstance().deleteTestDataByTestHash(testData.getTestHash());
                        DatabaseManager.getInstance().insertTestData(testData);
                    } else {
                        if (testCount > 0)
                            DatabaseManager.getInstance().deleteTestDataByTestHash(testData.getTestHash());
                    }
                }
                DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();
            } finally {
                DatabaseManager.getInstance().openDatabase().endTransaction();
            }
            // This close runs after the finally block, so it is reached only when the store did
            // not throw.
            DatabaseManager.getInstance().closeDatabase();
            return null;
        }


        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("test_sync_date", sdf.format(calendar.getTime()));
            // Saving the max id only here means a store that throws leaves the old id, and the
            // same tests are asked for again next time.
            editor.putLong("max_test_sync_id", maxTestSyncId);
            editor.apply();
            cpbTestSync.setProgress(100);
            isTestSync = true;
        }
    }
}
