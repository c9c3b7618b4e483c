/*
 * Shows a scrolling list of reading items fetched page by page from a REST endpoint, for the
 * category, subcategory and type passed in the fragment arguments. onCreateView binds the views,
 * then initData reads the arguments, starts the first fetch through getContent and installs a
 * scroll listener that calls loadMoreContent for later pages. Both fetches append to the shared
 * appReadingList and advance the shared offset, and hasMoreData decides whether scrolling fetches
 * again. loadMoreContent relies on the adapter that getContent creates once its first page
 * arrives, and the adapter reads appReadingList directly.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.SharedData;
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

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class ContentListWsFragment extends Fragment {



    public View rootView;
    public LinearLayoutManager layoutManager;
    public List<AppReading> appReadingList;
    public ContentRecyclerAdapter adapter;
    public TextView noRecord;
    public ContentDataRepo contentDataRepo;
    public AVLoadingIndicatorView avi;
    /**
     * Holds the most recent request; each of getContent and loadMoreContent overwrites it with a
     * new call.
     */
    public Call<ContentDataRepo> call;
    public RecyclerView recyclerView;
    public SwipyRefreshLayout swipyRefreshLayout;
    /**
     * These defaults are replaced in initData by the argument values, which may be null if
     * newInstance was given null.
     */
    public String category = "";
    public String subcategory = "";
    public String src = "";
    public String type = "";
    /**
     * Falls back to category only when the arguments lack a "title" key.
     */
    public String title;
    /**
     * Offset sent to the server as the page start; it grows by 50 after each response that brings
     * items, e.g. 0, then 50, then 100.
     */
    public int offset = 0;
    /**
     * Turned on by responses that delivered rows and off by empty pages or a flag of "0"; the
     * scroll listener fetches nothing while it is false.
     */
    public boolean hasMoreData = false;


    public ContentListWsFragment() {
    }

    /**
     * Puts all five keys into the arguments bundle, even for null values, so the containsKey
     * checks in initData succeed for fragments built here.
     */
    public static ContentListWsFragment newInstance(String category, String subcategory, String type, String title, String src) {
        ContentListWsFragment fragment = new ContentListWsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("subcategory", subcategory);
        bundle.putString("type", type);
        bundle.putString("title", title);
        bundle.putString("src", src);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.content_list, container, false);
        // initView must come first: initData uses swipyRefreshLayout and recyclerView, which would
        // still be null otherwise.
        initView();
        initData();
        return rootView;
    }

    private void initData() {
        Timber.d("initData: ");
        appReadingList = new ArrayList<>();
        // The refresh layout is disabled so a pull gesture starts nothing; its indicator is only
        // switched on by loadMoreContent while a later page loads.
        swipyRefreshLayout.setRefreshing(false);

        swipyRefreshLayout.setEnabled(false);

        // Relies on arguments set through newInstance; a fragment made with the empty constructor
        // alone has none.
        category = getArguments().getString("category");
        subcategory = getArguments().getString("subcategory");
        type = getArguments().getString("type");
        if (getArguments().containsKey("title")) {
            title = getArguments().getString("title");

        } else {
            title = category;
        }
        if (getArguments().containsKey("src")) {
            src = getArguments().getString("src");

        } else {
            src = "";
        }
        Timber.d("initData: %s, %s, %s", category, title, src);
        appReadingList = new ArrayList<>();
        // Without a network the first fetch is skipped and a dialog is shown, so the list stays
        // empty and hasMoreData stays false.
        if (Utils.isNetworkAvailable(getActivity())) {

            getContent();

        } else {
            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.network), getResources().getString(R.string.no_network_Connection), false);
        }
        // The layout manager is attached after the request is enqueued; Retrofit delivers the
        // callback later on the main thread, so the manager is in place before getContent sets the
        // adapter.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Further pages are requested only when the network is up and the previous response turned
        // hasMoreData on.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            // page and totalItemsCount are not used; the request position comes from the offset
            // field.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Timber.d("onLoadMore: ");
                if (Utils.isNetworkAvailable(getActivity())) {
                    if (hasMoreData) {
                        loadMoreContent();
                    }
                }
            }
        });
    }


    private void initView() {
        noRecord = rootView.findViewById(R.id.norecord);
        avi = rootView.findViewById(com.nortazo.careermaker.R.id.avi);
        recyclerView = rootView.findViewById(com.nortazo.careermaker.R.id.recycler_view);
        swipyRefreshLayout = rootView.findViewById(R.id.swipy_refresh_layout);
    }

    /**
     * Fetches the next page at the current offset, shows the refresh indicator meanwhile, and
     * appends the rows to the list the adapter already shows.
     */
    private void loadMoreContent() {
        Timber.d("loadMoreContent: ");
        swipyRefreshLayout.setRefreshing(true);
        // Credentials come from the "user" preferences; missing keys are sent as empty strings.
        SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = preferences.getString("user_id", "");
        String userHash = preferences.getString("user_hash", "");
        // A new Retrofit instance and API proxy are built on every call.
        Retrofit retrofitRequest = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi restApi = retrofitRequest.create(RestApi.class);
        Timber.d("loadMoreContent: %s, %d", category, offset);
        // This request asks for the same subcategory and type as the first request.
        call = restApi.getListData(userId, userHash, category, subcategory,
                type, "", offset, "");

        call.enqueue(new Callback<ContentDataRepo>() {


            @Override
            public void onFailure(Call<ContentDataRepo> call, Throwable t) {
                // Clears the indicator in every failure case, but shows the toast only while the
                // fragment is still attached to an activity.
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                if (swipyRefreshLayout.isRefreshing()) {
                    swipyRefreshLayout.setRefreshing(false);
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(Call<ContentDataRepo> call, Response<ContentDataRepo> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful() && response.body() != null) {
                    Timber.d("onResponse: success list data loading");
                    contentDataRepo = response.body();
                    // Only a flag of "1" appends rows; a flag of "0" stops paging, and any other
                    // flag only clears the indicator.
                    if (contentDataRepo.getFlag().equals("1")) {
                        appReadingList.addAll(contentDataRepo.getAppReadingList());

                        if (appReadingList.size() > 0) {
                            // The match ignores case, so "vocab" also qualifies; the whole
                            // accumulated list, not just the new page, is passed to SharedData.
                            if (category.equalsIgnoreCase("VOCAB")) {
                                SharedData.setAppReadingList(appReadingList);
                            } else {
                                Timber.d("onResponse: object null ");
                            }
                        }
                        if (getActivity() != null) {
                            // The check is on the new page, so an empty page ends paging and
                            // the offset moves on by 50 only after rows arrived.
                            if (contentDataRepo.getAppReadingList().size() > 0) {
                                offset = offset + 50;
                                hasMoreData = true;
                                adapter.notifyDataSetChanged();
                            } else {
                                hasMoreData = false;
                                Toast.makeText(getActivity(), R.string.no_new_records, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else if (contentDataRepo.getFlag().equals("0")) {
                        // Turning paging off here means later scrolling fetches nothing more for
                        // this fragment instance.
                        hasMoreData = false;
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.no_new_records, Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (swipyRefreshLayout.isRefreshing()) {
                        swipyRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // Reached for a non-2xx status or an empty body; offset and hasMoreData stay
                    // as they were, so the next scroll may retry the same page.
                    Timber.w("onResponse: list data loading failed : %d, %s", response.code(), response.message());
                    if (swipyRefreshLayout.isRefreshing()) {
                        swipyRefreshLayout.setRefreshing(false);
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }



    /**
     * Loads the first page, shows the loading indicator meanwhile, and on success creates the
     * adapter that loadMoreContent later refreshes.
     */
    private void getContent() {
        Timber.d("getContent: ");
        avi.setVisibility(View.VISIBLE);
        avi.show();
        SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = preferences.getString("user_id", "");
        String userHash = preferences.getString("user_hash", "");
        Retrofit retrofitRequest = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi restApi = retrofitRequest.create(RestApi.class);
        Timber.d("getContent: " +category+"  " +offset);
        // Same parameters as loadMoreContent; on first entry the offset is 0.
        call = restApi.getListData(userId, userHash, category, subcategory, type, "", offset, "");
        call.enqueue(new Callback<ContentDataRepo>() {


            @Override
            public void onFailure(Call<ContentDataRepo> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                if (getActivity() != null) {
                    avi.hide();
                    Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(Call<ContentDataRepo> call, Response<ContentDataRepo> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful() && response.body() != null) {
                    Timber.d("onResponse: success list data loading");
                    contentDataRepo = response.body();
                    if (contentDataRepo.getFlag().equals("1")) {
                        appReadingList.addAll(contentDataRepo.getAppReadingList());
                        if (appReadingList.size() > 0) {
                            // The offset moves on by 50 whenever any rows arrived, even if fewer
                            // than 50.
                            offset = offset + 50;
                            // Paging turns on only for a full first page: 30 rows leave
                            // hasMoreData false, so scrolling never fetches again, while 50 rows
                            // set it true with offset now 50.
                            if (appReadingList.size() >= 50) {
                                Timber.d("onResponse: size :%d", appReadingList.size());
                                Timber.d("onResponse: hasMoreData :true");
                                hasMoreData = true;
                            }
                            if (getActivity() != null) {
                                // The adapter is wrapped for slide-in animation, but the field
                                // keeps the inner adapter, which is what loadMoreContent notifies.
                                adapter = new ContentRecyclerAdapter();
                                recyclerView.setItemAnimator(new FadeInLeftAnimator());
                                recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));

                            } else {
                                Timber.w("onResponse: Activity destroyed");
                            }

                        } else {
                            // An empty first page swaps the list for the no-record text.
                            hasMoreData = false;
                            noRecord.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    } else if (contentDataRepo.getFlag().equals("0")) {
                        // A flag of "0" shows the same empty view as a page with no rows.
                        noRecord.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    // Hidden here for both flag branches and for any other flag value, since this
                    // runs after them.
                    avi.hide();
                } else {
                    Timber.w("onResponse: list data loading failed : %d, %s", response.code(), response.message());
                    if (getActivity() != null) {
                        avi.hide();
                        Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }
    /**
     * Inner class so it reads the fragment's appReadingList, title and category directly;
     * appending to the list and notifying is enough to show new rows.
     */
    public class ContentRecyclerAdapter extends RecyclerView.Adapter<ContentRecyclerAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView dateView;
            public CardView cardView;

            public ViewHolder(View v) {
                super(v);
                titleView = v.findViewById(R.id.item_title);
                dateView = v.findViewById(R.id.item_date);
                cardView = v.findViewById(R.id.cv_list_item);
            }
        }

        /**
         * Private, so only the enclosing fragment creates it, in getContent.
         */
        private ContentRecyclerAdapter() {
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.listitem, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ContentRecyclerAdapter.ViewHolder holder, int position) {
            // Each row shows the item's title and add date taken from the list at this position.
            holder.titleView.setText(appReadingList.get(position).getTitle());
            holder.dateView.setText(appReadingList.get(position).getAddDate());

            // A new listener is set on every bind, replacing the one from the view holder's
            // previous row.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // Items whose url is null, empty or the literal text "null" open the
                        // Content screen by hash; any other url opens WebArticle with that url.
                        if (appReadingList.get(position).getUrl() == null
                                || appReadingList.get(position).getUrl().isEmpty()
                                || appReadingList.get(position).getUrl().equals("null")) {
                            Intent intent = new Intent(getActivity(), Content.class);
                            intent.putExtra("id", appReadingList.get(position).getHash());
                            intent.putExtra("info_title", title);
                            // The position and the list parameters let the Content screen locate
                            // the same item; src names this fragment as the caller.
                            intent.putExtra("position", position);
                            intent.putExtra("category", category);
                            intent.putExtra("subcategory", subcategory);
                            intent.putExtra("type", type);
                            intent.putExtra("src", "ContentListWsFragment");
                            startActivity(intent);
                            // Applies the slide transition to the activity switch just started.
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        } else {
                            Intent intent = new Intent(getActivity(), WebArticle.class);
                            intent.putExtra("url", appReadingList.get(position).getUrl());
                            intent.putExtra("info_title", title);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    } else {
                        // Opening any item requires a network; otherwise the same dialog as in
                        // initData is shown and nothing starts.
                        Utils.showAlertDialog(getActivity(), getResources().getString(R.string.network), getResources().getString(R.string.no_network_Connection), false);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so rows appended by either fetch appear after
            // notifyDataSetChanged.
            return appReadingList.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }


    }


}
