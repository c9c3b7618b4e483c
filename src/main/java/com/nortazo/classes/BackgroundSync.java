/*
 * Pulls ads, lead institutes, reading content, career comments, discussion posts and tests from
 * REST endpoints and stores them in the local database through the DatabaseManager singleton or in
 * the private "user" SharedPreferences file. Each sync method reads user_id and user_hash from
 * that file, builds a Retrofit service for its base URL, enqueues one call with the client's
 * current cursor or row count, and does all storing in the callback. On a successful response most
 * methods also save a formatted time a few minutes, hours or a day ahead under a per-feature
 * "_sync_date" or "_config_date" key. Reading and test batches are written by two AsyncTask
 * subclasses, which apply the cursor edit handed to them only after their transaction ends. Every
 * database use is bracketed by openDatabase and closeDatabase on the same singleton.
 */
package com.nortazo.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Ad;
import com.nortazo.model.AppReading;
import com.nortazo.model.AppReadingRepo;
import com.nortazo.model.CareerComment;
import com.nortazo.model.CareerCommentList;
import com.nortazo.model.CareerInstitute;
import com.nortazo.model.Flag;
import com.nortazo.model.LeadData;
import com.nortazo.model.Post;
import com.nortazo.model.PostRepo;
import com.nortazo.model.RestApi;
import com.nortazo.model.TestRepo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class BackgroundSync {

    /**
     * One formatter is shared by every method here; Locale.ENGLISH keeps the digits and separators
     * fixed whatever the device locale, so a Calendar at 09:30 plus 2 hours always yields a time
     * part of 11:30:00.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Returns the shared instance itself, so all stored sync times in this class come out in the
     * same pattern.
     */
    public static SimpleDateFormat getDateFormat() {
        return sdf;
    }

    /**
     * Asks the home endpoint whether the given city has lead institutes, records the answer as the
     * boolean "is_lead_institute", and only when it does chains into getLeadInstitutes to fetch
     * the list itself.
     */
    public static void checkLeadInstitutes(Context context, String cityId) {
        Timber.d("getLeadInstitutes: %s", cityId);
        SharedPreferences appData = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        final String userId = appData.getString("user_id", "");
        final String userHash = appData.getString("user_hash", "");
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl());
        RestApi service = retrofit.create(RestApi.class);
        Call<Flag> call = service.checkLeadInstitutes(userId, userHash, cityId);
        call.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                // An unsuccessful response writes nothing, so the previous flag and
                // "lead_config_date" stay as they were; a network failure only logs.
                if (response.isSuccessful()) {
                    Flag flag = response.body();

                    // Only a flag of exactly 1 counts as available; 0 or any other value sets the
                    // preference to false and fetches no list.
                    if (flag.getFlag() == 1) {
                        Timber.d("Lead institutes available");
                        appData.edit().putBoolean("is_lead_institute", true).apply();
                        // The same preferences object is passed on so the second request uses the
                        // same credentials and writes to the same file.
                        getLeadInstitutes(appData, cityId);
                    } else {
                        Timber.d("No Lead institute available for this city");
                        appData.edit().putBoolean("is_lead_institute", false).apply();

                    }
                    // Saves a time five hours ahead; when the flag was 1, the chained request
                    // started above answers later and, if it succeeds, overwrites this key with a
                    // two-hour offset.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.HOUR, 5);
                    SharedPreferences.Editor appDataEditor = appData.edit();
                    appDataEditor.putString("lead_config_date", getDateFormat().format(c.getTime()));
                    appDataEditor.apply();

                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
            }
        });
    }

    /**
     * Replaces the locally stored ads with the server's current list and asks Glide to fetch each
     * ad image into its disk cache ahead of display.
     */
    public static void getAdsDetails(final Context context) {
        Timber.d("getAdsDetails");
        SharedPreferences appData = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = appData.getString("user_id", "");
        String userHash = appData.getString("user_hash", "");

        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi service = retrofit.create(RestApi.class);
        Call<List<Ad>> call = service.getAppAds(userId, userHash, "YOUR_APP_ID");

        call.enqueue(new Callback<List<Ad>>() {
            @Override
            public void onResponse(Call<List<Ad>> call, Response<List<Ad>> response) {

                if (response.isSuccessful()) {
                    Timber.d("onResponse: success");
                    List<Ad> adList = response.body();
                    // An empty list leaves the existing ads in place instead of clearing them, so
                    // the table is only ever replaced by a non-empty set.
                    if (!adList.isEmpty()) {

                        DatabaseManager.getInstance().openDatabase();
                        // The delete and every insert share one transaction on the database
                        // returned by openDatabase, so readers never see the table half rebuilt.
                        DatabaseManager.getInstance().openDatabase().beginTransaction();
                        try {
                            /*---Deleting all the ads before inserting the latest ads---*/
                            DatabaseManager.getInstance().deleteAllAds();
                            // Built once and reused for every image; DiskCacheStrategy.ALL keeps
                            // both the downloaded source and the decoded result on disk.
                            RequestOptions diskCacheStrategyOption = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
                            for (Ad ad : adList) {
                                DatabaseManager.getInstance().insertAd(ad);
                                if (ad.getAdImage() != null && !ad.getAdImage().isEmpty()) {
                                    // submit() starts the load with no view target and its
                                    // returned future is discarded; the load serves only to fill
                                    // Glide's cache so a later display can read from it.
                                    Glide.with(context)
                                            .asBitmap()
                                            .load(ad.getAdImage())
                                            .apply(diskCacheStrategyOption)
                                            .submit();
                                }
                            }
                            // Reached only when every insert succeeded; if any step throws, the
                            // catch logs it and endTransaction rolls back, so the deleted ads come
                            // back, although image loads already submitted keep running.
                            DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            DatabaseManager.getInstance().openDatabase().endTransaction();

                        }

                        // Closed after the transaction has ended in the finally block, whether it
                        // committed or rolled back.
                        DatabaseManager.getInstance().closeDatabase();
                    } else {
                        Timber.d("No Ad available for this app");
                    }
                } else {
                    Timber.w("onResponse: unsuccessful: " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Ad>> call, Throwable t) {
                Timber.e("onFailure: getAdsDetails :%s", t.getMessage());
            }
        });
    }

    /**
     * Fetches the lead institutes for a city and keeps them as one JSON string under
     * "inst_lead_data" rather than in the database, so readers must parse that string back with
     * Gson.
     */
    public static void getLeadInstitutes(final SharedPreferences appData, String cityId) {

        Timber.d("getLeadInstitutes: %s", cityId);
        final String userId = appData.getString("user_id", "");
        final String userHash = appData.getString("user_hash", "");
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl());
        RestApi service = retrofit.create(RestApi.class);
        Call<List<LeadData>> call = service.getLeadInstitutes(userId, userHash, cityId, "YOUR_APP_ID");
        call.enqueue(new Callback<List<LeadData>>() {
            @Override
            public void onResponse(Call<List<LeadData>> call, Response<List<LeadData>> response) {

                if (response.isSuccessful()) {
                    Timber.d("Successful");
                    List<LeadData> myLeadList = response.body();
                    Timber.d("onResponse : %s", myLeadList.size());
                    // An empty list keeps the JSON stored by an earlier run; nothing clears
                    // "inst_lead_data" here.
                    if (!myLeadList.isEmpty()) {
                        Gson gson = new Gson();
                        // Gson writes the whole list as a single JSON array, for example two leads
                        // become one string holding a two-element array.
                        String strLeadData = gson.toJson(myLeadList);
                        appData.edit().putString("inst_lead_data", strLeadData).apply();
                        Timber.d("getLeadInstitutes %s", strLeadData);
                    } else {
                        Timber.w("No lead available");

                    }
                    // The two-hour time is stored on every successful response, empty or not, and
                    // replaces the five-hour value written by checkLeadInstitutes.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.HOUR, 2);
                    SharedPreferences.Editor appDataEditor = appData.edit();
                    appDataEditor.putString("lead_config_date", getDateFormat().format(c.getTime()));
                    appDataEditor.apply();


                }
            }

            @Override
            public void onFailure(Call<List<LeadData>> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
            }
        });
    }


    /**
     * Requests reading content newer than the stored "max_reading_sync_id" cursor, sending the
     * local row count, the language (default "english") and the user's country so the server can
     * choose what to return.
     */
    public static void syncAppReading(Context context) {
        Timber.d("syncAppReading: ");
        SharedPreferences appData = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        final String userId = appData.getString("user_id", "");
        final String userHash = appData.getString("user_hash", "");
        final String primaryLangCode = appData.getString("language", "english");
        final String syncReadingId = appData.getString("max_reading_sync_id", "0");

        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi service = retrofit.create(RestApi.class);

        // The count is read on the calling thread before the request starts, so it reflects the
        // table as it is at call time.
        DatabaseManager.getInstance().openDatabase();
        long readingCount = DatabaseManager.getInstance().getAppReadingCount();
        DatabaseManager.getInstance().closeDatabase();
        Timber.d("syncAppReading: " + userId + " 1115  " + syncReadingId);

        Call<AppReadingRepo> call = service.getAppReadingByCountry(userId, userHash, "YOUR_APP_ID", readingCount, syncReadingId, primaryLangCode, appData.getString("user_country_name", ""));

        call.enqueue(new Callback<AppReadingRepo>() {
            @Override
            public void onResponse(Call<AppReadingRepo> call, Response<AppReadingRepo> response) {
                // Neither the cursor nor "app_reading_sync_date" changes on an unsuccessful
                // response or a failure, so the next call repeats the same request.
                if (response.isSuccessful()) {
                    AppReadingRepo appReadingRepo = response.body();
                    List<AppReading> appReadingList = appReadingRepo.getAppReadingList();
                    Timber.d("Size : %d", appReadingList.size());
                    if (appReadingList.size() > 0) {
                        // Storing runs on a background task, so the sync date below is saved
                        // before the rows are written; the cursor goes with the rows and is saved
                        // only once they are stored, so a failed store asks for them again.
                        new StoreAppReadingData(appData.edit().putString("max_reading_sync_id", appReadingRepo.getMaxReadingSyncId())).execute(appReadingList);
                    } else {
                        Timber.d("onResponse: No app reading data found");
                        // With no rows to store the cursor can be applied at once; there is
                        // nothing whose failure should hold it back.
                        appData.edit().putString("max_reading_sync_id", appReadingRepo.getMaxReadingSyncId()).apply();
                    }
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.HOUR, 2);
                    SharedPreferences.Editor appDataEditor = appData.edit();
                    appDataEditor.putString("app_reading_sync_date", getDateFormat().format(c.getTime()));
                    appDataEditor.apply();

                } else {
                    Timber.w("onResponse: unsuccessful for sync app reading " + response.code() + " " + response.message());
                }

            }

            @Override
            public void onFailure(Call<AppReadingRepo> call, Throwable t) {
                Timber.e("onFailure: syncAppReading :%s", t.getMessage());
                t.printStackTrace();
            }
        });
    }

    /**
     * The constructor is private, so only code in BackgroundSync can create this task; execute
     * must receive exactly one list, read from myLists[0]. The given edit (the sync cursor) is
     * applied only once the list is stored.
     */
    public static class StoreAppReadingData extends AsyncTask<List<AppReading>, Void, Void> {

        /**
         * Holds the pending put of the new cursor; nothing in the editor reaches the file until
         * apply at the end of doInBackground.
         */
        private final SharedPreferences.Editor cursorEditor;

        private StoreAppReadingData(SharedPreferences.Editor cursorEditor) {
            this.cursorEditor = cursorEditor;
        }

        @Override
        public Void doInBackground(List<AppReading>... myLists) {
            Timber.d("StoreAppReadingData ==> doInBackground: ");
            DatabaseManager.getInstance().openDatabase();
            DatabaseManager.getInstance().openDatabase().beginTransaction();
            try {
                // Both career-option categories are emptied before the loop, so after a committed
                // batch they hold only the rows this batch carries with status "active".
                DatabaseManager.getInstance().deleteAllAppReadingDataByCategory("career_options");
                DatabaseManager.getInstance().deleteAllAppReadingDataByCategory("career_options_hin");
                for (AppReading appReading : myLists[0]) {
                    // Status "active" means replace, "inactive" means remove, and any other status
                    // is skipped; a null status or category throws, which rolls the whole batch
                    // back.
                    if (appReading.getStatus().equals("active")) {
                        if (appReading.getCategory().equals("exam")){
                            // Exam rows are removed by hash together with subcategory, other rows
                            // by hash alone, before the fresh copy is inserted, so a repeated hash
                            // leaves one row.
                            DatabaseManager.getInstance().deleteExamAppReadingData(appReading.getHash(),appReading.getSubcategory());
                            DatabaseManager.getInstance().insertAppReadingData(appReading);
                        } else {
                            DatabaseManager.getInstance().deleteAppReadingDataById(appReading.getHash());
                            DatabaseManager.getInstance().insertAppReadingData(appReading);
                        }
                    } else if (appReading.getStatus().equals("inactive")) {
                        DatabaseManager.getInstance().deleteAppReadingDataById(appReading.getHash());
                    }
                }

                // Only reached when every row was handled; otherwise endTransaction in the finally
                // block discards the deletes and inserts, and the exception leaves doInBackground
                // before the cursor is applied.
                DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();

            } finally {
                DatabaseManager.getInstance().openDatabase().endTransaction();
                DatabaseManager.getInstance().closeDatabase();
            }

            cursorEditor.apply();
            return null;
        }
    }


    /**
     * Pulls career comments newer than the newest one stored locally, plus the current list of
     * career institutes, from the career query endpoint.
     */
    public static void syncCareerQueryResponse(Context context) {
        Timber.d("syncCareerQueryResponse: ");
        SharedPreferences appData = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        final String userId = appData.getString("user_id", "");
        final String userHash = appData.getString("user_hash", "");
        final int queryId = 0;
        long responseSyncId;
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_CAREER_QUERY.getUrl());
        RestApi service = retrofit.create(RestApi.class);

        DatabaseManager.getInstance().openDatabase();
        // The cursor comes from the comments table itself rather than from preferences, so storing
        // the comments advances it and no separate cursor is written.
        responseSyncId = DatabaseManager.getInstance().getLastCommentId();
        DatabaseManager.getInstance().closeDatabase();

        // queryId is always 0 here; the constant 1115L is passed as the endpoint expects it.
        Call<CareerCommentList> call = service.getCareerComments(userId, userHash, 1115L, queryId, responseSyncId);
        call.enqueue(new Callback<CareerCommentList>() {
            @Override
            public void onResponse(Call<CareerCommentList> call, Response<CareerCommentList> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success");
                    CareerCommentList commentListResponse = response.body();
                    // An empty comment list skips the institutes as well, even when the response
                    // carries some.
                    if (commentListResponse.getCareerCommentList().size() > 0) {


                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().openDatabase().beginTransaction();
                        try {
                            for (CareerComment careerComment : commentListResponse.getCareerCommentList()) {
                                // A delete status of 1 removes the comment; any other value
                                // deletes and reinserts it, so a comment id repeated in one batch
                                // ends with its last copy.
                                if (careerComment.getDeleteStatus() == 1) {
                                    DatabaseManager.getInstance().deleteCareerCommentsByCommentId(careerComment.getCommentId());
                                } else {
                                    DatabaseManager.getInstance().deleteCareerCommentsByCommentId(careerComment.getCommentId());
                                    DatabaseManager.getInstance().insertCareerComment(careerComment);
                                }
                            }

                            // Institutes are replaced as a whole, and only when the server sends
                            // at least one, so an empty list keeps the stored ones.
                            if (commentListResponse.getCareerInstituteList().size() > 0) {
                                DatabaseManager.getInstance().deleteAllCareerInstitute();
                                for (CareerInstitute careerInstitute : commentListResponse.getCareerInstituteList()) {
                                    DatabaseManager.getInstance().insertCareerInstitute(careerInstitute);
                                }
                            } else {
                                Timber.d("onResponse: No career institutes available");
                            }

                            // Comments and institutes commit together; an exception in either
                            // skips this line and endTransaction rolls back both.
                            DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();

                        } finally {
                            DatabaseManager.getInstance().openDatabase().endTransaction();
                        }
                        DatabaseManager.getInstance().closeDatabase();
                    } else {
                        Timber.d("onResponse: No comment found");
                    }
                } else {
                    Timber.w("onResponse: unsuccessful " + response.code() + " " + response.message());
                }


            }

            @Override
            public void onFailure(Call<CareerCommentList> call, Throwable t) {
                Timber.e("onFailure:  syncCareerQueryResponse :  %s", t.getMessage());
                t.printStackTrace();
            }
        });
    }


    /**
     * Syncs discussion posts for the communities the user has checked, sending the local post
     * total and the stored "user_max_post_sync_id" cursor.
     */
    public static void syncPosts(Context context) {
        Timber.d("syncPosts: ");
        SharedPreferences appData = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        final String userId = appData.getString("user_id", "");
        final String userHash = appData.getString("user_hash", "");
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl());
        RestApi service = retrofit.create(RestApi.class);
        DatabaseManager.getInstance().openDatabase();
        // The checked community ids come back as one string and are sent as they are; the fixed
        // 1115L and 0L arguments are passed unchanged on every call.
        String prefCommunityIds = DatabaseManager.getInstance().getCheckedCommunityIds();
        long totalPostRecords = DatabaseManager.getInstance().getTotalPostCount();
        DatabaseManager.getInstance().closeDatabase();
        String userMaxPostSyncId = appData.getString("user_max_post_sync_id", "0");
        Timber.d("syncPosts: prefCommunityIds :%s", prefCommunityIds);
        Call<PostRepo> call = service.syncPostList(userId, userHash, 1115L,
                prefCommunityIds, 0L, totalPostRecords, userMaxPostSyncId);

        call.enqueue(new Callback<PostRepo>() {
            @Override
            public void onResponse(Call<PostRepo> call, Response<PostRepo> response) {
                Timber.d("onResponse: syncPosts");
                if (response.isSuccessful()) {
                    PostRepo postRepo = response.body();
                    List<Post> myPostList = postRepo.getPostList();
                    Timber.d("onResponse: size :%d", myPostList.size());
                    if (myPostList.size() > 0) {
                        DatabaseManager.getInstance().openDatabase();
                        // Read once before any post is written, so every post in the batch is
                        // compared with the newest id stored before this sync.
                        long lastPostId = DatabaseManager.getInstance().getMaxPostId();
                        Timber.d("onResponse: max post id : %d", lastPostId);
                        // Walks the list from its last element to its first: for three posts, i
                        // runs 3, 2, 1 and indexes 2, 1 and 0 are stored in that order.
                        for (int i = myPostList.size(); i > 0; i--) {
                            Post mPost = myPostList.get(i - 1);
                            // posts newer than the latest stored one are marked unread
                            if (mPost.getPostId() > lastPostId) {
                                mPost.setIsRead(0);
                            } else {
                                mPost.setIsRead(1);
                            }
                            // Deleting first means a post whose status is not "publish" is removed
                            // locally and not reinserted, which is how unpublished posts
                            // disappear.
                            DatabaseManager.getInstance().deletePostById(mPost.getPostId());
                            if (mPost.getStatus().equals("publish")) {
                                DatabaseManager.getInstance().insertPost(mPost);
                            }
                        }

                        // No transaction wraps these writes, so each delete and insert commits on
                        // its own; an exception part way through leaves the earlier posts already
                        // written, but the cursor below is not saved, so the next sync writes the
                        // whole batch again.
                        DatabaseManager.getInstance().closeDatabase();
                        // "post_sync_date" is set five minutes ahead only when posts arrived; an
                        // empty response leaves the earlier time in place.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.MINUTE, 5);
                        SharedPreferences.Editor editor = appData.edit();
                        editor.putString("post_sync_date", getDateFormat().format(c.getTime()));
                        editor.apply();
                    } else {
                        Timber.d("onResponse: sync posts no record found");
                    }
                    SharedPreferences.Editor appDataEditor = appData.edit();
                    // Stored after the posts are written, and also when the response carries no
                    // posts; the next request resumes from the server's id.
                    appDataEditor.putString("user_max_post_sync_id", postRepo.getUserMaxPostSyncId());
                    appDataEditor.apply();
                } else {
                    Timber.w("onResponse: unsuccessful sync posts : " + response.code() + " " + response.message());
                }

            }

            @Override
            public void onFailure(Call<PostRepo> call, Throwable t) {
                Timber.e("onFailure: syncPosts :%s", t.getMessage());
            }
        });
    }


    /**
     * Writes a batch of tests on a worker thread and applies the "max_test_sync_id" editor it was
     * given once the transaction has ended; execute must receive exactly one list, read from
     * myLists[0].
     */
    public static class StoreTest extends AsyncTask<List<TestRepo.TestData>, Void, Void> {

        private final SharedPreferences.Editor cursorEditor;

        private StoreTest(SharedPreferences.Editor cursorEditor) {
            this.cursorEditor = cursorEditor;
        }

        @Override
        public Void doInBackground(List<TestRepo.TestData>... myLists) {
            Timber.d("StoreTest ==> doInBackground: ");
            DatabaseManager.getInstance().openDatabase();
            // Counted before the transaction starts; when the table was empty the per-hash deletes
            // are skipped, since there is nothing yet to replace.
            long previousTestCount = DatabaseManager.getInstance().getTestCount();
            DatabaseManager.getInstance().openDatabase().beginTransaction();
            try {
                for (TestRepo.TestData testData : myLists[0]) {
                    // Test status 1 means store, deleting any earlier copy by hash first; any
                    // other status only removes the stored copy.
                    if (testData.getTestStatus() == 1) {
                        if (previousTestCount > 0) {
                            DatabaseManager.getInstance().deleteTestDataByTestHash(testData.getTestHash());
                        }
                        DatabaseManager.getInstance().insertTestData(testData);
                    } else {
                        if (previousTestCount > 0)
                            DatabaseManager.getInstance().deleteTestDataByTestHash(testData.getTestHash());
                    }
                }

                DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();

            } finally {
                // An exception skips setTransactionSuccessful, so endTransaction rolls the batch
                // back, and the exception leaves the method before the cursor is applied, so the
                // next sync asks for the same tests again.
                DatabaseManager.getInstance().openDatabase().endTransaction();
            }

            DatabaseManager.getInstance().closeDatabase();
            cursorEditor.apply();

            return null;
        }
    }

    /**
     * Requests tests past the long cursor "max_test_sync_id", sending the local test count and the
     * user's country.
     */
    public static void syncTestList(Context context) {
        Timber.d("syncTestList: ");
        SharedPreferences appData = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        final String userId = appData.getString("user_id", "");
        final String userHash = appData.getString("user_hash", "");
        long maxTestSyncId = appData.getLong("max_test_sync_id", 0);
        String userCountryName = appData.getString("user_country_name", "");
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl());
        RestApi service = retrofit.create(RestApi.class);
        DatabaseManager.getInstance().openDatabase();
        long testCount = DatabaseManager.getInstance().getTestCount();
        DatabaseManager.getInstance().closeDatabase();
        Timber.d("syncTestList: " + userId + " " + maxTestSyncId + " " + testCount + " " + userCountryName);
        Call<TestRepo> call = service.syncTestList(userId, userHash, "YOUR_APP_ID", maxTestSyncId, testCount, userCountryName);
        call.enqueue(new Callback<TestRepo>() {
            @Override
            public void onResponse(Call<TestRepo> call, Response<TestRepo> response) {
                Timber.d("onResponse: SyncTest");
                if (response.isSuccessful()) {
                    TestRepo testRepo = response.body();
                    // Only a flag of 1 carries test data; any other flag still advances the cursor
                    // to the server's value with nothing stored.
                    if (testRepo.getFlag() == 1) {
                        List<TestRepo.TestData> testDataList = testRepo.getTestData();
                        if (testDataList != null && testDataList.size() > 0) {
                            Timber.d("onResponse: test size %d", testDataList.size());
                            // The cursor put goes with the task and is applied by StoreTest after
                            // the tests are written, not here.
                            new StoreTest(appData.edit().putLong("max_test_sync_id", testRepo.getMaxTestSyncId())).execute(testDataList);
                        } else {
                            Timber.d("onResponse: No record found");
                            appData.edit().putLong("max_test_sync_id", testRepo.getMaxTestSyncId()).apply();
                        }
                    } else {
                        Timber.d("onResponse: No test data found");
                        appData.edit().putLong("max_test_sync_id", testRepo.getMaxTestSyncId()).apply();
                    }
                    Calendar c = Calendar.getInstance();
                    // The next test sync is due one day later, a longer interval than the other
                    // feeds use.
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    SharedPreferences.Editor appDataEditor = appData.edit();
                    appDataEditor.putString("test_sync_date", getDateFormat().format(c.getTime()));
                    // The cursor is saved above when the flag is not 1 or the list is empty, and
                    // by StoreTest once the tests are stored; the next sync is due one day later.
                    appDataEditor.apply();

                } else {
                    Timber.w("onResponse: unsuccessful for sync test " + response.code() + " " + response.message());
                }

            }

            @Override
            public void onFailure(Call<TestRepo> call, Throwable t) {
                Timber.e("onFailure: syncTestList : %s", t.getMessage());
                t.printStackTrace();
            }
        });
    }
}
