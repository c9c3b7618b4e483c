/*
 * Shows a paged list of reading items for the category named in the launching intent, fetched from
 * a REST endpoint and shown in a RecyclerView. onCreate runs initView, which reads the intent
 * extras and sets the header, then initData, which starts the first request; an endless-scroll
 * listener then asks for later pages through setMoreData. Each request in getListData appends rows
 * to appReadingList, and the adapter holds that same list. The shared fields offset and
 * hasMoreData decide which page comes next and whether paging continues. Tapping a row opens
 * either a web view of its url or a content screen keyed by its hash.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.AppReading;
import com.nortazo.model.ContentDataRepo;
import com.nortazo.model.RestApi;
import com.nortazo.util.EndlessRecyclerViewScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ContentListActivity extends Activity {

    /**
     * Header title; its current text is also passed as "info_title" to whichever screen a row
     * opens, so changing a label here changes that extra too.
     */
    private TextView center_text2 = null;
    TextView noRecord;

    /**
     * Backing list for the adapter; created in initData and only appended to afterwards.
     */
    private List<AppReading> appReadingList;
    private RecyclerView recyclerView = null;
    SwipyRefreshLayout swipeRefreshRecycler;
    private LinearLayoutManager layoutManager;
    AVLoadingIndicatorView avi;

    /**
     * Cleared once a page returns fewer than 50 rows or a flag other than "1"; the scroll listener
     * checks it before loading more.
     */
    boolean hasMoreData = true;
    /**
     * Holds only the most recent request; each getListData call replaces it.
     */
    private Call<ContentDataRepo> call;

    /**
     * Both come from intent extras in initView; category is sent with every request and forwarded
     * when opening Content.
     */
    private String category = "";
    private String activity = "";
    /**
     * Start position sent with the next request; 0 means the first page has not been received yet.
     */
    private int offset = 0;
    private CustomRecyclerViewAdapter adapter = null;

    /**
     * Must run after setContentView, since every view lookup here depends on the inflated layout.
     */
    private void initView() {

        noRecord = findViewById(R.id.norecord);
        swipeRefreshRecycler = findViewById(R.id.swipy_refresh_layout);
        center_text2 = findViewById(com.nortazo.careermaker.R.id.center_text2);
        recyclerView = findViewById(R.id.recyclerView);
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        category = getIntent().getStringExtra("category");
        activity = getIntent().getStringExtra("activity");

        swipeRefreshRecycler.setRefreshing(false);
        swipeRefreshRecycler.setEnabled(false);

        // A category that matches no case leaves the header text and icon as the layout defines
        // them.
        switch (category)
        {
            case "vocab":
                center_text2.setText("Vocabulary");
                center_text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vocabulary_icon, 0, 0, 0);
                break;

            case "basic_eng":
                center_text2.setText("Basic English");
                center_text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.le_basic_icon, 0, 0, 0);
                break;

            case "intermediate_eng":
                center_text2.setText("Intermediate English");
                center_text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.le_intermediate_icon, 0, 0, 0);
                break;

            case "advance_eng":
                center_text2.setText("Advance English");
                center_text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.le_advance_icon, 0, 0, 0);
                break;

            case "others":
                center_text2.setText("Others");
                center_text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.le_others_icon, 0, 0, 0);
                break;

            case "english_tips":
                center_text2.setText("English Tips");
                center_text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.english_tips_icon, 0, 0, 0);
                break;

            // From here on the cases set only the text and no icon.
            case "FINANCIAL_AFFAIRS":
                center_text2.setText("Financial Affairs");
                break;


            case "GD_PI":
                center_text2.setText("GD & PI");
                break;

            case "COMMERCE_TERMINOLOGY":
                center_text2.setText("Commerce Terminologies");
                break;

            case "SCIENCE_TERMINOLOGY":
                center_text2.setText("Science Terminologies");
                break;

            case "COMPUTER_TERMINOLOGY":
                center_text2.setText("Computer Terminologies");
                break;

            case "BANKING_TERMINOLOGY":
                center_text2.setText("Banking Terminologies");
                break;

            case "FE_INDIA":
                center_text2.setText("University/Colleges");
                break;

            case "HINDUNEWS":
                center_text2.setText("News");
                break;

        }
    }

    /**
     * Builds the empty list before any response can arrive, because the callback appends to it.
     */
    private void initData() {

        appReadingList = new ArrayList<>();

        avi.setVisibility(View.VISIBLE);
        avi.show();

        if (Utils.isNetworkAvailable(ContentListActivity.this)) {

            getListData();

        } else {
            // Without a network no request is made; the spinner is hidden and the list stays
            // empty.
            Utils.showAlertDialog(ContentListActivity.this, getResources().getString(R.string.network), getResources().getString(R.string.no_network_Connection), false);
            avi.hide();
        }
    }

    @Override
    public void onBackPressed() {

        // When the launching intent marked the origin as "gcm", HomeActivity is started at
        // position 0 before this screen closes.
        if (activity.equals("gcm")) {
            Intent intent = new Intent(ContentListActivity.this, HomeActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout has to be set here, before initView looks up its views.
        setContentView(R.layout.exam_faq);

        Timber.d("onCreate");

        initView();
        initData();

        // Registered after the first request has started; each scroll to the end loads a page only
        // while the network is up and hasMoreData is still true.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Timber.d("onLoadMore: ");
                if (Utils.isNetworkAvailable(ContentListActivity.this) && hasMoreData) {
                    setMoreData();
                }
            }
        });
    }

    /**
     * Uses the swipe layout's refresh indicator as the progress sign for later pages, while the
     * full spinner is kept for the first page.
     */
    private void setMoreData() {

        // onLoadMore already checked the network, so the dialog here appears only if the
        // connection dropped between the two checks.
        if (Utils.isNetworkAvailable(ContentListActivity.this)) {

            swipeRefreshRecycler.setVisibility(View.VISIBLE);
            swipeRefreshRecycler.setRefreshing(true);
            getListData();

        } else {
            Utils.showAlertDialog(ContentListActivity.this, getResources().getString(R.string.network), getResources().getString(R.string.no_network_Connection), false);
        }
    }

    private void getListData() {

        Timber.d("getListData: " + category);

        swipeRefreshRecycler.setRefreshing(true);

        // The centre spinner is shown only for the first page.
        if (offset == 0) {
            avi.show();
        }
        // The user id and hash are read from the "user" preferences; if they are absent, empty
        // strings are sent.
        SharedPreferences appInstall = getSharedPreferences("user", MODE_PRIVATE);
        String user_id = appInstall.getString("user_id", "");
        String user_hash = appInstall.getString("user_hash", "");

        // The request carries the category, the fixed type "article" and the current offset; the
        // other arguments are sent empty.
        call = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class).getListData(user_id, user_hash, category, "", "article", "", offset, "");

        call.enqueue(new Callback<ContentDataRepo>() {
            @Override
            public void onResponse(Call<ContentDataRepo> call, Response<ContentDataRepo> response) {

                Timber.d("onResponse: ");
                // The body is checked before use, so a successful status with no body falls into
                // the same branch as a failed status.
                if (response.isSuccessful() && response.body() != null) {
                    Timber.d("onResponse: success");
                    ContentDataRepo contentDataRepo = response.body();

                    // Only flag "1" appends rows; any other flag is treated as the end of the
                    // list. A response without a body or with a non-successful HTTP status only
                    // stops the spinners, as a failure does.
                    if (contentDataRepo.getFlag().equals("1")) {

                        // New rows are appended before the adapter is created or notified, so both
                        // paths below see this page.
                        appReadingList.addAll(contentDataRepo.getAppReadingList());

                        if (appReadingList != null) {
                            // On the first page (offset still 0) the adapter is built around
                            // appReadingList itself. Later pages append to that same list and only
                            // notify, so the list must never be replaced by a new instance.
                            if (offset == 0) {

                                adapter = new CustomRecyclerViewAdapter(ContentListActivity.this, appReadingList);
                                recyclerView.setAdapter(adapter);

                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // offset is the start of the next request and always steps by 50,
                            // whatever the page size. For example, after two full pages it is 100,
                            // so the third call asks from offset 100.
                            offset += 50;
                            // More pages are expected only when this page was full (50 rows).
                            // A shorter page ends paging, so the scroll listener stops calling
                            // setMoreData.
                            if (contentDataRepo.getAppReadingList().size() >= 50)
                            {
                                hasMoreData = true;
                            }
                            else
                            {
                                hasMoreData = false;
                            }
                        }

                        // Clears the indicator set in getListData or setMoreData.
                        if (swipeRefreshRecycler.isRefreshing()) {
                            swipeRefreshRecycler.setRefreshing(false);
                        }
                        avi.hide();

                    } else {
                        // Any flag other than "1" stops further paging, even when rows were loaded
                        // before.
                        hasMoreData = false;
                        if (appReadingList.size() > 0) {
                            // This runs when the flag is not "1". With offset 0 and rows already
                            // present, the adapter is attached for the first time; otherwise the
                            // existing adapter is refreshed.
                            if (offset == 0) {

                                adapter = new CustomRecyclerViewAdapter(ContentListActivity.this, appReadingList);
                                recyclerView.setAdapter(adapter);

                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // The empty-state text is shown only when nothing at all has been
                            // loaded.
                            noRecord.setVisibility(View.VISIBLE);
                        }
                        if (swipeRefreshRecycler.isRefreshing()) {
                            swipeRefreshRecycler.setRefreshing(false);
                        }
                        avi.hide();
                        // The toast is shown on every non-"1" flag, including when paging simply
                        // reaches the end.
                        Toast.makeText(ContentListActivity.this, R.string.no_new_records, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful %d, %s", response.code(), response.message());
                    if (swipeRefreshRecycler.isRefreshing()) {
                        swipeRefreshRecycler.setRefreshing(false);
                    }
                    avi.hide();
                }
            }

            @Override
            public void onFailure(Call<ContentDataRepo> call, Throwable t) {

                Timber.e("onFailure: %s", t.getMessage());

                t.printStackTrace();
                if (swipeRefreshRecycler.isRefreshing()) {
                    swipeRefreshRecycler.setRefreshing(false);
                }
                avi.hide();
            }
        });
    }

    /**
     * Renders rows from the list it is given; because that is the activity's own appReadingList,
     * notifyDataSetChanged is enough after a page is appended.
     */
    public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<CustomRecyclerViewAdapter.ViewHolder> {

        private List<AppReading> items;

        /**
         * Stores the caller's list reference rather than a copy; the context argument is not kept.
         */
        private CustomRecyclerViewAdapter(Context context, List<AppReading> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CustomRecyclerViewAdapter.ViewHolder holder, final int position) {

            // The row shows the item's title and its date as returned by the server.
            holder.titleView.setText(items.get(position).getTitle());
            holder.dateView.setText(items.get(position).getAddDate());

            // A new listener is set on each bind, capturing that bind's position, so a recycled
            // view always opens the item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // An item whose url is non-empty and not the literal text "null" opens in
                    // WebArticle with that url; otherwise Content opens it by its hash.
                    if (items.get(position).getUrl() != null && !items.get(position).getUrl().isEmpty() && !items.get(position).getUrl().equals("null")) {

                        Intent intent = new Intent(ContentListActivity.this, WebArticle.class);
                        intent.putExtra("url", items.get(position).getUrl());
                        intent.putExtra("info_title", center_text2.getText().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    } else {
                        Intent intent = new Intent(ContentListActivity.this, Content.class);
                        // With no usable url, Content receives the hash plus the category and
                        // fixed type and origin values so it can load the article itself.
                        intent.putExtra("id", items.get(position).getHash()); //sending article hash
                        intent.putExtra("info_title", center_text2.getText().toString());
                        intent.putExtra("category", category); //sending category
                        intent.putExtra("subcategory", "");
                        intent.putExtra("type", "article");
                        intent.putExtra("activity", "ContentListActivity");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                }
            });

        }

        /**
         * Grows as pages are appended, since items is the activity's list.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Item ids are the row positions.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the title and date views of one inflated row so binding needs no repeated
         * lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView dateView;

            public ViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.item_title);
                dateView = itemView.findViewById(R.id.item_date);
            }
        }
    }
}
