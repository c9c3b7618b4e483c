/*
 * Shows a scrollable list of reading items for one category, exam or type, read from the local
 * database and, for some current-affairs categories, extended from the server as the user scrolls.
 * newInstance packs the selectors into the fragment arguments, and onCreateView binds the views
 * before initData reads those arguments back and uses the "src" value to pick which loader fills
 * appReadingList. That list is the shared state: the loaders replace it, loadMoreContent appends
 * to it, and the inner adapter reads it by position to draw rows and to decide what a tap opens.
 * src is checked again when binding and clicking, so it shapes both loading and navigation.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.BackgroundSync;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.AppReading;
import com.nortazo.model.RestApi;
import com.nortazo.util.EndlessRecyclerViewScrollListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class ContentListFragment extends Fragment{

    /**
     * These views and selectors are filled in onCreateView and then read directly by the inner
     * adapter and by the network callback.
     */
    public View rootView;
    public RecyclerView recyclerView;
    public ContentRecyclerAdapter adapter;
    public TextView noRecord;
    public List<AppReading> appReadingList;
    public SwipyRefreshLayout swipyRefreshLayout;
    public String category = "", type, title, src = "", examId;
    public SharedPreferences mPrefs;
    public LinearLayoutManager layoutManager;

    /**
     * Stores all five selectors in the argument bundle under the keys initData reads back; examId
     * goes in under "exam_id".
     */
    public static ContentListFragment newInstance(String category, String type, String examId, String src, String title) {
        ContentListFragment fragment = new ContentListFragment();
        Timber.d("newInstance: category :%s, %s, %s, %s", category, type, examId, src);
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("type", type);
        args.putString("exam_id", examId);
        args.putString("title", title);
        args.putString("src", src);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        // The view is inflated without attaching it, because the fragment attaches the returned
        // view itself. initView must run before initData, since the loaders write to noRecord and
        // recyclerView.
        rootView = inflater.inflate(R.layout.content_list, container, false);

        initView();
        initData();

        return rootView;
    }

    private void initView(){
        noRecord = (TextView) rootView.findViewById(R.id.norecord);
        swipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_refresh_layout);

        // This id is resolved through the com.nortazo.careermaker R class, while the other ids use
        // this package's R.
        recyclerView = (RecyclerView) rootView.findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // The layout manager is kept in a field so that initData can hand it to the endless scroll
        // listener.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initData(){
        Timber.d("initData: ");
        // The "user" preferences supply the credentials and country sent by loadMoreContent, and
        // the profile and count values checked on item click.
        mPrefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The pull gesture is switched off, so the spinner only appears when loadMoreContent turns
        // it on in code.
        swipyRefreshLayout.setRefreshing(false);
        swipyRefreshLayout.setEnabled(false);

        examId = getArguments().getString("exam_id");
        category = getArguments().getString("category");
        type = getArguments().getString("type");

        // When there is no title argument, the title falls back to the category. It is later
        // passed as info_title to the screens opened from a row.
        if(getArguments().containsKey("title")) {
            title = getArguments().getString("title");
        }else title = category;

        if(getArguments().containsKey("src")) {
            src = getArguments().getString("src");
        }else src = "";
        Timber.d("initData: %s, %s, %s", category, type, src);
        // Items reached from a "gcm" source for career options start a background sync first; the
        // local list below is read as soon as that call returns.
        if(src.equals("gcm") && category.equals("career_options")){
            BackgroundSync.syncAppReading(getActivity());
        }
        // "ExamContainer" loads exam items by exam id and type, "KnowledgeContainer" loads current
        // affairs (flag 1), and the career and FE sources filter by category and type. Any other
        // value, including the empty default, loads by category alone (flag 0).
        switch (src){
            case "ExamContainer":
                getContentListForExam(examId, type);
                break;
            case "KnowledgeContainer":
                getContentList(category, 1);
                break;
            case "CareerOptionActivity":
            case "FEContainer":
                getContentList(category, type);
                break;
            default:
                getContentList(category, 0);
        }

        // Paging is attached only to knowledge lists whose category starts with "CA_". For
        // example, "CA_SPORTS" would page while "SPORTS" would not.
        if(src.equals("KnowledgeContainer") && category.startsWith("CA_")){
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    Timber.d("onLoadMore: ");
                    // A page is requested only while a network is available; scrolling offline
                    // does nothing.
                    if(Utils.isNetworkAvailable(getActivity())){
                        loadMoreContent();
                    }
                }
            });
        }

    }

    /**
     * Requests more current-affairs items for the category, sending the add date of the last item
     * in appReadingList as the paging value. It then appends the results to the list, stores them
     * in the database and refreshes the adapter. It expects a non-empty list and an existing
     * adapter, as set up earlier by the KnowledgeContainer path.
     */
    private void loadMoreContent(){
        Timber.d("loadMoreContent: ");
        // The spinner shows while the request is in flight; every branch of both callbacks below
        // turns it off again.
        swipyRefreshLayout.setRefreshing(true);

        String userId = mPrefs.getString("user_id","");
        String userHash = mPrefs.getString("user_hash","");

        // A new Retrofit instance and service are built from the base URL on every call.
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());

        RestApi restApi = retrofit.create(RestApi.class);

        Timber.d("loadMoreContent: %s, %s", category,appReadingList.get(appReadingList.size()-1).getAddDate());

        Call<JsonObject> newsCall = restApi.getCurrentAffairs(userId, userHash, category,
                appReadingList.get(appReadingList.size()-1).getAddDate(),"YOUR_MOB_KEY",
                mPrefs.getString("user_country_name",""));
        // enqueue runs the request asynchronously, and Retrofit on Android delivers the callbacks
        // on the main thread, so the adapter and spinner are updated directly.
        newsCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success list data loading");
                    JsonObject jsonObject = response.body();
                    // Only flag 1 counts as data. Any other flag still stops the spinner below but
                    // leaves the list unchanged.
                    if (jsonObject.get("flag").getAsInt() == 1) {

                        JsonArray array = jsonObject.getAsJsonArray("current_affairs");

                        // The database is opened once for the whole batch and closed after the
                        // loop.
                        DatabaseManager.getInstance().openDatabase();
                        // The array is walked from last to first, so the highest index is appended
                        // first. For example, a response of [A, B, C] adds C, B, A to the end of
                        // the list.
                        for(int i=array.size()-1; i>=0; i--) {

                            JsonObject object = array.get(i).getAsJsonObject();
                            if (object != null){

                                AppReading data = new AppReading();
                                // Each of these keys is read with get(...).getAs..., so it must be
                                // present and non-null; url is the only optional field.
                                data.setHash(object.get("mob_post_hash").getAsString());
                                data.setTitle(object.get("title").getAsString());
                                data.setContent(object.get("content").getAsString());
                                data.setAddDate(object.get("add_date").getAsString());
                                data.setCategory(object.get("category").getAsString());
                                data.setSubcategory(object.get("subcategory").getAsString());
                                data.setType(object.get("type").getAsString());
                                data.setSequenceNo(object.get("seq_no").getAsInt());
                                data.setStatus(object.get("status").getAsString());
                                data.setIsNotify(object.get("is_notify").getAsInt());

                                // A missing or JSON-null url becomes "". The click handler treats
                                // "" as no link and opens the in-app Content screen instead.
                                if(object.get("url") != null && !object.get("url").isJsonNull()){
                                    data.setUrl(object.get("url").getAsString());
                                }else {
                                    data.setUrl("");
                                }
                                appReadingList.add(data);

                                // Deleting by hash before inserting means a re-fetched item
                                // replaces its stored row instead of adding a second one.
                                DatabaseManager.getInstance().deleteAppReadingDataById(data.getHash());
                                DatabaseManager.getInstance().insertAppReadingData(data);
                            }else Timber.d("onResponse: object null ");

                        }
                        DatabaseManager.getInstance().closeDatabase();
                        // notifyDataSetChanged makes the list rebind every row, including the
                        // newly appended ones.
                        adapter.notifyDataSetChanged();
                    }
                    if (swipyRefreshLayout.isRefreshing())
                        swipyRefreshLayout.setRefreshing(false);
                } else {
                    // On a non-2xx response the code and message are logged, and the list is left
                    // as it was.
                    Timber.w("onResponse: list data loading failed : %d, %s", response.code(), response.message());
                    if (swipyRefreshLayout.isRefreshing())
                        swipyRefreshLayout.setRefreshing(false);
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                if (swipyRefreshLayout.isRefreshing()) swipyRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A flag of 0 reads general content by category, and any other value reads current affairs.
     * The result replaces appReadingList; if it has items, a new adapter wrapped in a slide-in
     * animation adapter is set, otherwise the empty message is shown.
     */
    private void getContentList(String category, int flag) {
        Timber.d("getContentList: %s", category);
        DatabaseManager.getInstance().openDatabase();
        if (flag == 0) {
            appReadingList = DatabaseManager.getInstance().getContentListByCategory(category);
        } else { //From current affair
            appReadingList = DatabaseManager.getInstance().getCurrentAffairsByCategory(category);
        }
        DatabaseManager.getInstance().closeDatabase();
        // In the empty case no adapter is created and the recycler view is hidden behind the "no
        // record" text.
        if (appReadingList.size() > 0) {
            adapter = new ContentRecyclerAdapter();
            recyclerView.setItemAnimator(new FadeInLeftAnimator());

            // set adapter with animation
            SlideInLeftAnimationAdapter animationAdapter = new SlideInLeftAnimationAdapter(adapter);
            recyclerView.setAdapter(animationAdapter);
        }else {
            noRecord.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same display flow as the flag variant, but the database filters by both category
     * and type.
     */
    private void getContentList(String category, String type) {
        Timber.d("getContentList: %s, %s", category, type);
        DatabaseManager.getInstance().openDatabase();

        appReadingList = DatabaseManager.getInstance().getContentListByCategory(category, type);

        DatabaseManager.getInstance().closeDatabase();
        if (appReadingList.size() > 0) {
            adapter = new ContentRecyclerAdapter();
            recyclerView.setItemAnimator(new FadeInLeftAnimator());

            // set adapter with animation
            SlideInLeftAnimationAdapter animationAdapter = new SlideInLeftAnimationAdapter(adapter);
            recyclerView.setAdapter(animationAdapter);
        }else {
            noRecord.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Queries the exam's items twice with the same cutoff, seven days before now and formatted as
     * "yyyy-MM-dd HH:mm:ss": once with "seq" and once with "date". The "date" result is then
     * placed ahead of the "seq" result.
     */
    private void getContentListForExam(String examID, String type) {
        Timber.d("getContentListForExam: " + examID + " " + type);
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE,-7);
        String dt = dtFormat.format(cal.getTime());

        DatabaseManager.getInstance().openDatabase();

        appReadingList = DatabaseManager.getInstance().getContentListForExamByDate(examID, type, dt, "seq");

        List<AppReading> recentList = DatabaseManager.getInstance().getContentListForExamByDate(examID, type, dt, "date");

        DatabaseManager.getInstance().closeDatabase();
        // addAll at index 0 prepends, so the "date" results appear above the "seq" results.
        appReadingList.addAll(0, recentList);

        if (appReadingList.size() > 0) {
            adapter = new ContentRecyclerAdapter();
            recyclerView.setItemAnimator(new FadeInLeftAnimator());

            // set adapter with animation
            SlideInLeftAnimationAdapter animationAdapter = new SlideInLeftAnimationAdapter(adapter);
            recyclerView.setAdapter(animationAdapter);
        }else {
            noRecord.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the fragment's appReadingList, src, category, type, title and examId directly, so it
     * always reflects the fragment's current values. The private constructor limits creation to
     * the fragment.
     */
    public class ContentRecyclerAdapter extends RecyclerView.Adapter<ContentRecyclerAdapter.ViewHolder> {

        private ContentRecyclerAdapter() {}

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public ContentRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_reading, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ContentRecyclerAdapter.ViewHolder holder, final int position) {
            // The "new" tag appears only in exam lists, when the add date parses and is not older
            // than seven days, the same window getContentListForExam uses. For example, an item
            // added 3 days ago shows the tag, one added 8 days ago does not, and a missing, empty
            // or unparsable date hides it.
            if(src.equals("ExamContainer")){
                holder.newTagView.setVisibility(View.VISIBLE);
                // Rows are recycled, so each branch sets the tag visibility explicitly; a reused
                // row would otherwise keep the previous item's tag.
                if(appReadingList.get(position).getAddDate() == null ||
                        appReadingList.get(position).getAddDate().isEmpty()) {
                    holder.newTagView.setVisibility(View.GONE);
                }else {
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE,-7);

                        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        Date date = dtFormat.parse(appReadingList.get(position).getAddDate());
                        if (date.before(cal.getTime())) {
                            holder.newTagView.setVisibility(View.GONE);
                        } else holder.newTagView.setVisibility(View.VISIBLE);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.newTagView.setVisibility(View.GONE);
                    }
                }
            }else holder.newTagView.setVisibility(View.GONE);

            holder.titleView.setText(appReadingList.get(position).getTitle());
            // The raw add date is formatted for display by Utils in its "appReading" mode.
            holder.dateView.setText(Utils.checkAndConvertDateString(appReadingList.get(position).getAddDate(), "appReading"));

            // A new listener is set on every bind and captures this bind's position, which is used
            // to look up the item when the row is tapped.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Knowledge items open the current-affair viewer directly, without the profile
                    // or access checks below.
                    if(src.equals("KnowledgeContainer")){
                        Intent intent = new Intent(getActivity(), CurrentAffairViewActivity.class);
                        intent.putExtra("hash", appReadingList.get(position).getHash());
                        intent.putExtra("category", category);
                        intent.putExtra("src", "ContentListFragment");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }else if (mPrefs.getInt("profile_percentage", 0) != 100) {
                        Utils.showCompleteProfileAlertMessageDialog(getActivity(),
                                getResources().getString(R.string.alert),
                                getResources().getString(R.string.complete_your_profile));

                    } else {
                        int count = 0;
                        // When access is not allowed, a positive stored reading count for exam or
                        // FE sources blocks opening and shows the access dialog. Other sources
                        // keep a count of 0 and pass; for example, FE with fe_app_reading_count 2
                        // is blocked, while a count of 0 goes on.
                        if (!Utils.isAccessAllowed(getActivity())) {
                            if (src.equals("ExamContainer")) {
                                count = mPrefs.getInt("exam_app_reading_count", 0);
                            } else if (src.equals("FEContainer")) {
                                count = mPrefs.getInt("fe_app_reading_count", 0);
                            }
                            if (count > 0) {
                                Utils.showAlertDialogForAccess(getActivity(), getResources().getString(R.string.enable_access_title),
                                        getResources().getString(R.string.enable_access_msg));
                                return;
                            }
                        }
                        // A non-empty url other than the literal text "null" opens in WebArticle,
                        // which needs a network. Otherwise the item opens in Content by its hash,
                        // and all the selectors are passed along so that screen has the same
                        // context.
                        if(appReadingList.get(position).getUrl() != null && !appReadingList.get(position).getUrl().isEmpty() &&
                                !appReadingList.get(position).getUrl().equals("null")) {
                            if(Utils.isNetworkAvailable(getActivity())) {
                                Intent intent = new Intent(getActivity(), WebArticle.class);
                                intent.putExtra("url", appReadingList.get(position).getUrl());
                                intent.putExtra("info_title", title);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            }else {
                                // When offline, an alert is shown and nothing is opened.
                                Utils.showAlertDialog(getActivity(), "Network", "No Network Connection", false);
                            }
                        }else {
                            Intent intent = new Intent(getActivity(), Content.class);
                            intent.putExtra("id", appReadingList.get(position).getHash());
                            intent.putExtra("info_title", title);
                            intent.putExtra("activity", "ContentListFragment");
                            intent.putExtra("exam_id", examId);
                            intent.putExtra("category", category);
                            intent.putExtra("type", type);
                            intent.putExtra("src", src);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count tracks appReadingList's size, so items appended by loadMoreContent appear
            // once notifyDataSetChanged runs.
            return appReadingList.size();
        }

        /**
         * Holds the row's views, looked up once when the row is inflated and reused on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView, dateView, newTagView;
            public CardView cardView;

            public ViewHolder(View v) {
                super(v);

                titleView = v.findViewById(R.id.item_title);
                dateView = v.findViewById(R.id.item_date);
                cardView = v.findViewById(R.id.cv_list_item);
                newTagView = v.findViewById(R.id.tv_new);
            }
        }
    }
}
