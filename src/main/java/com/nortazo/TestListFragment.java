/*
 * Shows the tests of one exam from the local database and refreshes them from the server.
 * onCreateView reads the fragment arguments and the user's stored credentials, then fills the
 * RecyclerView from DatabaseManager. For exam id "99999" it then fetches the list itself through
 * syncTestList; for other exams checkTestSync starts a background sync once the stored sync time
 * has passed. StoreTest writes fetched tests to the database, re-queries them into the shared
 * testList field that the adapter reads, and refreshes the list. Tapping a row opens TestActivity
 * for an unattempted test, or uses getResult to fetch a past result and open ResultActivity.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.BackgroundSync;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.SharedData;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.RestApi;
import com.nortazo.model.ResultRepo;
import com.nortazo.model.TestRepo;
import com.nortazo.model.TestRepo.TestData;
import com.nortazo.test.ResultActivity;
import com.nortazo.test.TestActivity;
import com.nortazo.util.DividerItemDecoration;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class TestListFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private TestRecyclerAdapter adapter;
    /**
     * Rows shown by the adapter. getTestListFromDB and StoreTest.onPostExecute replace this list,
     * and getItemCount and onBindViewHolder read it on every call, so a replaced list shows up
     * after notifyDataSetChanged.
     */
    private List<TestData> testList;
    private AVLoadingIndicatorView avi;
    private TextView noRecord = null;
    private String examName = "", subcategory;
    /**
     * Index of the row tapped last. getResult reads it when it builds the request and again when
     * the response arrives.
     */
    private int pos = 0;
    private String examId = "";
    private String src = "";
    private SharedPreferences mPrefs;
    private String userId = "", userHash = "";
    /**
     * One format, "yyyy-MM-dd HH:mm:ss", serves three purposes: the stored sync time, the
     * seven-day cutoff passed to the database queries, and the parsing of each test's add date.
     */
    private SimpleDateFormat sdf;
    /**
     * The result request in flight, or null when there is none. Both getResult callbacks reset it
     * to null, and the click handler checks it to block or cancel an overlapping request.
     */
    private Call<ResultRepo> call = null;
    private String tag = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        // Keeps the soft keyboard hidden while this list is on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.recycler_list, container, false);
        //for hiding chat icon
        RelativeLayout rlCallChat = rootView.findViewById(R.id.include1);
        rlCallChat.setVisibility(View.GONE);
        // initView must run first, because initData reads examId and tag from the arguments and
        // needs noRecord and recyclerView to be set.
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        noRecord = (TextView) rootView.findViewById(R.id.norecord);
        avi = (AVLoadingIndicatorView) rootView.findViewById(com.nortazo.careermaker.R.id.avi);
        // The arguments must be present and must hold "exam_id". initData calls examId.equals, so
        // a missing id would throw.
        Bundle args = getArguments();

        examName = args.getString("category");
        examId = args.getString("exam_id");
        subcategory = args.getString("subcategory");
        src = args.getString("src");
        tag = args.getString("tag");
        Timber.d("initView: tag : %s", tag);
        recyclerView = (RecyclerView) rootView.findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity()));
    }

    private void initData() {
        // The sdf format must exist before getTestListFromDB, because that method uses it to
        // format the seven-day cutoff.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        mPrefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        userId = mPrefs.getString("user_id", "");
        userHash = mPrefs.getString("user_hash", "");
        // Shows whatever is already stored before any network work starts, so the list appears
        // even when offline.
        getTestListFromDB();

        // Exam "99999" always fetches through this fragment, so StoreTest can refresh the visible
        // list. Every other exam goes through the time-gated check.
        if (examId.equals("99999")) {
            syncTestList(getActivity());
        } else checkTestSync();
    }

    private void checkTestSync() {
        Timber.d("checkTestSync: ");
        // When "test_sync_date" was never saved, the default is a time 30 minutes in the past, so
        // the first visit always counts as due. After a successful sync the stored value lies one
        // day ahead, which holds the next sync back until then.
        String lastTestSyncDate = mPrefs.getString("test_sync_date", sdf.format(new Date(System.currentTimeMillis() - (30 * 60 * 1000))));
        Timber.d("test_sync_date :%s", lastTestSyncDate);

        try {
            Date lastSyncDate = sdf.parse(lastTestSyncDate);
            // Example: if a sync stored tomorrow at 10:00, this test is false until that moment
            // passes, and then the next visit triggers a sync.
            if (lastSyncDate.before(new Date())) {
                Timber.d("Calling test sync service: ");
                if (Utils.isNetworkAvailable(getActivity()))
                    BackgroundSync.syncTestList(getActivity());
                else Timber.d("checkTestSync: No network available");
            }
        } catch (ParseException e) {
            Timber.e("Exception in parsing date :%s", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Timber.e("Exception in storing date in prefs :%s", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs the same query twice with the order argument "seq" and then "date", and puts the "date"
     * results ahead of the others. The seven-day cutoff is formatted with sdf and passed to both
     * queries.
     */
    private void getTestListFromDB() {
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DATE, -7);
        String lastDay = sdf.format(weekAgo.getTime());
        // Opens the database before the queries and closes it right after, matching the open/close
        // pairs used everywhere else in this class.
        DatabaseManager.getInstance().openDatabase();
        testList = new ArrayList<>();
        List<TestData> bookMarkList;
        if (examId.equals("99999")) {
            testList = DatabaseManager.getInstance().getTestListByIdAndTag(examId, tag, lastDay, "seq");
            bookMarkList = DatabaseManager.getInstance().getTestListByIdAndTag(examId, tag, lastDay, "date");
        } else {
            testList = DatabaseManager.getInstance().getLastTestListByDate(examId, lastDay, "seq");
            bookMarkList = DatabaseManager.getInstance().getLastTestListByDate(examId, lastDay, "date");
        }
        DatabaseManager.getInstance().closeDatabase();
        // Inserting at index 0 places every bookMarkList entry, in its own order, before the "seq"
        // rows.
        testList.addAll(0, bookMarkList);
        // When the list is empty, no adapter is created and adapter stays null.
        // StoreTest.onPostExecute checks for this later and builds the adapter itself.
        if (testList.size() > 0) {
            adapter = new TestRecyclerAdapter();
            recyclerView.setItemAnimator(new SlideInRightAnimator());
            recyclerView.setAdapter(new SlideInRightAnimationAdapter(adapter));
        } else {
            noRecord.setVisibility(View.VISIBLE);
            noRecord.setText(R.string.no_mock_test_available);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches tests newer than the stored "max_test_sync_id" and sends the local test count with
     * the request. The user values are read again from the given context's preferences into locals
     * of the same names as the fields.
     */
    public void syncTestList(final Context context) {
        Timber.d("syncTestList: ");
        avi.setVisibility(View.VISIBLE);
        avi.show();
        mPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = mPrefs.getString("user_id", "");
        String userHash = mPrefs.getString("user_hash", "");
        long maxTestSyncId = mPrefs.getLong("max_test_sync_id", 0);
        String userCountryName = mPrefs.getString("user_country_name", "");
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class);
        DatabaseManager.getInstance().openDatabase();
        long testCount = DatabaseManager.getInstance().getTestCount();
        DatabaseManager.getInstance().closeDatabase();
        Timber.d("syncTestList: " + userId + " " + maxTestSyncId + " " + userCountryName);
        Call<TestRepo> call =
                api.syncTestList(userId, userHash, "YOUR_API_KEY", maxTestSyncId, testCount, userCountryName);
        call.enqueue(new Callback<TestRepo>() {
            @Override
            public void onResponse(Call<TestRepo> call, Response<TestRepo> response) {
                Timber.d("onResponse: SyncTest");
                avi.hide();
                // The sync time and max id are saved for any successful HTTP response, even when
                // the flag is not 1 or no tests come back. A reply with nothing new still
                // postpones the next check by one day.
                if (response.isSuccessful()) {
                    if (response.body().getFlag() == 1) {
                        List<TestData> testList = response.body().getTestData();
                        if (testList != null && testList.size() > 0) {
                            Timber.d("onResponse: test size %d", testList.size());
                            // Database writes run on StoreTest's background thread. Its
                            // onPostExecute then rebuilds the visible list.
                            new StoreTest(context).execute(testList);
                        } else Timber.d("onResponse: No record found");
                    } else Timber.d("onResponse: No test data found");
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 1);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    // Stores now plus one day, which checkTestSync compares against the current
                    // time.
                    editor.putString("test_sync_date", sdf.format(cal.getTime()));
                    editor.putLong("max_test_sync_id", response.body().getMaxTestSyncId());
                    editor.apply();

                } else
                    Timber.w("onResponse: unsuccessful for sync test %d, %s", response.code(), response.message());

            }

            @Override
            public void onFailure(Call<TestRepo> call, Throwable t) {
                Timber.w("onFailure: syncTestList : %s", t.getMessage());
                avi.hide();
            }
        });
    }

    /**
     * Binds testList rows to item_test_list views. Attempted and unattempted tests differ in
     * colour, icon and result area, and in what a tap does.
     */
    public class TestRecyclerAdapter extends RecyclerView.Adapter<TestRecyclerAdapter.ViewHolder> {

        private TestRecyclerAdapter() {

        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView testName, totalQuestion, totalTime, explanation, newTestLabel,
                    totalPercentage, markObtained;
            public CardView card;
            public RelativeLayout resultDescLayout;

            public ViewHolder(View view) {
                super(view);
                testName = view.findViewById(R.id.testname);
                totalQuestion = view.findViewById(R.id.totalquestion);
                totalTime = view.findViewById(R.id.totaltime);
                explanation = view.findViewById(R.id.explanation);
                resultDescLayout = view.findViewById(R.id.rlResultDesc);
                newTestLabel = view.findViewById(R.id.tvNewTest);
                totalPercentage = view.findViewById(R.id.total_percentage);
                markObtained = view.findViewById(R.id.tvMarkObtain);
                card = view.findViewById(R.id.cv_list_item);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the field on every call, so replacing testList and then calling
            // notifyDataSetChanged updates the count.
            return testList.size();

        }


        @Override
        public void onAttachedToRecyclerView(@NotNull final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NotNull final TestRecyclerAdapter.ViewHolder holder,
                                     final int position) {

            holder.testName.setText(testList.get(position).getTestName());
            holder.totalQuestion.setText(testList.get(position).getTotalQues() + " Question");
            holder.totalTime.setText(testList.get(position).getTotalTime() + " Minutes");
            // Only the first line of the description is shown. Example: "Part A\nPart B" shows
            // "Part A". A description of only newlines splits into an empty array, because
            // trailing empty strings are dropped; that is why the length check exists. A
            // description of "" gives one empty entry, and the view is hidden in both cases.
            String[] descArr = testList.get(position).getTestDesc().split("\n");
            if (descArr.length > 0) {
                if (descArr[0].isEmpty())
                    holder.explanation.setVisibility(View.GONE);
                else {
                    holder.explanation.setVisibility(View.VISIBLE);
                    holder.explanation.setText(descArr[0]);
                }
            } else
                holder.explanation.setVisibility(View.GONE);
            // An attempted value of 0 means not attempted. Any other value shows the result area
            // with its percentage and marks.
            if (testList.get(position).getIsAttempted() == 0) {
                holder.testName.setTextColor(getResources().getColor(R.color.test_not_attempted));
                holder.totalTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.time_icon02, 0, 0, 0);
                holder.resultDescLayout.setVisibility(View.GONE);
            } else {
                holder.testName.setTextColor(getResources().getColor(R.color.test_attempted));
                holder.totalTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.time_icon01, 0, 0, 0);
                holder.resultDescLayout.setVisibility(View.VISIBLE);
                // A null or zero value hides the field, so a real score of 0 shows no percentage.
                if (testList.get(position).getPercentage() != null && testList.get(position).getPercentage() != 0) {
                    holder.totalPercentage.setVisibility(View.VISIBLE);
                    holder.totalPercentage.setText(Double.toString(testList.get(position).getPercentage()));
                } else holder.totalPercentage.setVisibility(View.GONE);
                if (testList.get(position).getMarkObtain() != null && testList.get(position).getMarkObtain() != 0) {
                    holder.markObtained.setVisibility(View.VISIBLE);
                    holder.markObtained.setText(Double.toString(testList.get(position).getMarkObtain()) + " Marks");
                } else holder.markObtained.setVisibility(View.GONE);
            }
            // show the new-test label for unattempted tests added within the last 7 days
            if (testList.get(position).getTestAddDate() != null && !testList.get(position).getTestAddDate().isEmpty() && testList.get(position).getIsAttempted() == 0) {
                try {
                    Calendar weekAgo = Calendar.getInstance();
                    weekAgo.add(Calendar.DATE, -7);
                    // The add date must match sdf's pattern. An unparsable value lands in the
                    // catch block and hides the label.
                    Date addDate = sdf.parse(testList.get(position).getTestAddDate());
                    if (addDate.before(weekAgo.getTime()))
                        holder.newTestLabel.setVisibility(View.GONE);
                    else
                        holder.newTestLabel.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.newTestLabel.setVisibility(View.GONE);
                }
            } else
                holder.newTestLabel.setVisibility(View.GONE);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The click handler captures the bound position, and pos keeps it for
                    // getResult.
                    pos = position;
                    // An unattempted test opens TestActivity, but only after the profile and
                    // access checks pass.
                    if (testList.get(position).getIsAttempted() == 0) {
                        //check call is running or not
                        if (call != null && call.isExecuted()) {
                            // Starting a test abandons any result request still running, and
                            // clearing the field lets a later result tap go through.
                            call.cancel(); //cancel old request
                            call = null;
                        }
                        //for checking profile is complete or not
                        if (mPrefs.getInt("profile_percentage", 0) == 100) {
                            // The access dialog blocks only when access is not allowed and
                            // Utils.isTestAttempted is true. Otherwise the test opens.
                            if (!Utils.isAccessAllowed(getActivity())) {
                                //check if test is attempted or not
                                if (Utils.isTestAttempted()) {
                                    Utils.showAlertDialogForAccess(getActivity(), getResources().getString(R.string.enable_access_title), getResources().getString(R.string.enable_access_msg));
                                    return;
                                }
                            }
                            Intent intent = new Intent(getActivity(), TestActivity.class);
                            intent.putExtra("test_id", testList.get(position).getTestHash());
                            intent.putExtra("test_name", testList.get(position).getTestName());
                            intent.putExtra("question", testList.get(position).getTotalQues());
                            intent.putExtra("time", testList.get(position).getTotalTime());
                            intent.putExtra("positive_mark", testList.get(position).getPositiveMarks());
                            intent.putExtra("negative_mark", testList.get(position).getNegativeMarks());
                            intent.putExtra("activity", "TestListFragment");
                            intent.putExtra("src", src);
                            intent.putExtra("type", examName);
                            intent.putExtra("subcategory", subcategory);
                            // Appending "" turns the exam id into a String extra.
                            intent.putExtra("exam_id", testList.get(position).getExamId() + "");
                            intent.putExtra("tag", testList.get(position).getTestTag());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        } else
                            Utils.showCompleteProfileAlertMessageDialog(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.complete_your_profile));
                    } else {
                        pos = position;
                        // For the "Scholarship" source a past result is never fetched, and the
                        // user only sees a toast.
                        if (src.equals("Scholarship")) {
                            Toast.makeText(getActivity(), "You have already taken this test", Toast.LENGTH_SHORT).show();
                        } else {
                            if (Utils.isNetworkAvailable(getActivity())) {
                                // A non-null call that has been executed means a result request is
                                // still outstanding, because both callbacks reset the field. The
                                // second tap is refused instead of stacking a new request.
                                if (call != null && call.isExecuted()) {
                                    Toast.makeText(getActivity(), "Please wait, Your request is processing", Toast.LENGTH_SHORT).show();
                                } else {
                                    getResult();
                                    Toast.makeText(getActivity(), "You have already taken this test", Toast.LENGTH_SHORT).show();
                                }
                            } else
                                Utils.showAlertDialog(getActivity(), getResources().getString(R.string.network), getResources().getString(R.string.no_network_Connection), false);
                        }
                    }
                }
            });
        }

        @NotNull
        @Override
        public TestRecyclerAdapter.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_list, parent, false);
            return new TestRecyclerAdapter.ViewHolder(view);
        }
    }

    /**
     * Requests the saved result for the test at pos and keeps the Call in the call field so the
     * click handler can see it. On success the question list goes through SharedData and not
     * through the intent, and ResultActivity opens with the totals from the response.
     */
    private void getResult() {
        Timber.d("getResult: %s", testList.get(pos).getTestHash());
        avi.setVisibility(View.VISIBLE);
        avi.show();
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);
        call = api.getResult(userId, userHash, testList.get(pos).getTestHash(), testList.get(pos).getTotalQues()
                , "");
        call.enqueue(new Callback<ResultRepo>() {
            @Override
            public void onResponse(Call<ResultRepo> call, Response<ResultRepo> response) {
                Timber.d("onResponse: ");
                // Clears the field first, so later taps are no longer blocked, whatever the
                // outcome.
                TestListFragment.this.call = null;
                if (response.isSuccessful()) {
                    ResultRepo resultRepo = response.body();
                    Timber.d("onResponse: Result : %.2f", resultRepo.getMarkObtain());
                    // Here the flag is compared as the String "1". A different flag shows an error
                    // toast and opens no screen.
                    if (resultRepo.getFlag().equals("1")) {
                        SharedData.setResultList(resultRepo.getQuestionList());
                        // The fragment may already be detached when the response arrives, so every
                        // UI step is guarded by getActivity.
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), ResultActivity.class);
                            // Uses pos as it is when the response arrives.
                            intent.putExtra("test_id", testList.get(pos).getTestHash());
                            intent.putExtra("tot_ques", testList.get(pos).getTotalQues() + "");
                            intent.putExtra("tot_time", testList.get(pos).getTotalTime() + "");
                            intent.putExtra("marks", resultRepo.getMarkObtain());
                            intent.putExtra("activity", "TestListFragment");
                            intent.putExtra("src", src);
                            intent.putExtra("tag", testList.get(pos).getTestTag());
                            intent.putExtra("tot_correct", resultRepo.getTotalCorrect());
                            intent.putExtra("tot_wrong", resultRepo.getTotalIncorrect());
                            startActivity(intent);
                        } else Timber.e("onResponse: Activity destroyed : ");
                    } else if (getActivity() != null)
                        Toast.makeText(getActivity(), "Error In getting Result", Toast.LENGTH_SHORT).show();
                    if (getActivity() != null && avi.isShown())
                        avi.hide();
                } else {
                    Timber.w("onResponse: getResult failed : %d, %s", response.code(), response.message());
                    if (getActivity() != null) {
                        avi.hide();
                        Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultRepo> call, Throwable t) {
                Timber.e("onFailure: getResult : %s", t.getMessage());
                t.printStackTrace();
                // Clears the field on failure as well, so the user can tap again.
                TestListFragment.this.call = null;
                if (getActivity() != null) {
                    avi.hide();
                    Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Saves fetched tests on a background thread, then re-queries and refreshes the list on the
     * main thread.
     */
    public class StoreTest extends AsyncTask<List<TestData>, Void, Void> {
        public StoreTest(Context context) {
        }

        @Override
        public Void doInBackground(List<TestData>... params) {
            Timber.d("StoreTest ==> doInBackground: ");
            DatabaseManager.getInstance().openDatabase();

            // The count is read once before the loop. When it is 0, the deletes are skipped
            // because no stored test could match.
            long count = DatabaseManager.getInstance().getTestCount();
            for (TestData testData : params[0]) {/*store active tests, drop inactive ones from db*/
                // A status of 1 replaces any stored row with the same hash by deleting and then
                // inserting. Any other status only deletes, so inactive tests drop out of the
                // list.
                if (testData.getTestStatus() == 1) {
                    if (count > 0)
                        DatabaseManager.getInstance().deleteTestDataByTestHash(testData.getTestHash());
                    DatabaseManager.getInstance().insertTestData(testData);
                } else {
                    if (count > 0)
                        DatabaseManager.getInstance().deleteTestDataByTestHash(testData.getTestHash());
                }
            }
            DatabaseManager.getInstance().closeDatabase();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The view is rebuilt only while the host activity is alive and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -7);
                String last = sdf.format(calendar.getTime());
                DatabaseManager.getInstance().openDatabase();
                // Rebuilds with the same queries as getTestListFromDB: the tag query for "99999".
                testList = examId.equals("99999") ? DatabaseManager.getInstance().getTestListByIdAndTag(examId, tag, last, "seq") : DatabaseManager.getInstance().getLastTestListByDate(examId, last, "seq");
                List<TestData> bookmarksList = examId.equals("99999") ? DatabaseManager.getInstance().getTestListByIdAndTag(examId, tag, last, "date") : DatabaseManager.getInstance().getLastTestListByDate(examId, last, "date");
                DatabaseManager.getInstance().closeDatabase();
                // Restores the same order as getTestListFromDB, with the "date" rows first.
                testList.addAll(0, bookmarksList);
                Timber.d("onPostExecute: test size : %d", testList.size());
                // An adapter made earlier already reads testList, so a data refresh is enough. An
                // empty result swaps the list for the no-record message.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (testList.size() == 0) {
                        noRecord.setVisibility(View.VISIBLE);
                        noRecord.setText(R.string.no_mock_test_available);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // setAdapter
                    adapter = new TestRecyclerAdapter();
                    // The divider decoration is added only on this path, when the adapter is
                    // created after a sync.
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
                    recyclerView.setItemAnimator(new SlideInRightAnimator());
                    recyclerView.setAdapter(new SlideInRightAnimationAdapter(adapter));
                    // Undoes the no-record state that getTestListFromDB set when the database was
                    // empty at start.
                    noRecord.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
