/*
 * Shows the FAQ list for the category id passed in the "category" intent extra. The exam name for
 * that id is read from the local database to use as the screen title, and the FAQ items are then
 * fetched from the server with Retrofit, using the user id and hash stored in the "user"
 * preferences. The asynchronous response fills appReadingList, which the inner adapter reads
 * directly. initView must run before initData, because initData writes to centerText and
 * getFaqList uses avi and recyclerView.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.AppReading;
import com.nortazo.model.RestApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class FaqListActivity extends Activity {

    private TextView noRecord, centerText;
    private AVLoadingIndicatorView avi;
    private RecyclerView recyclerView;

    /**
     * Written only by the network callback and read by the adapter. The adapter is created only
     * after this list is non-null and non-empty, so its size() and get() calls never see null.
     */
    private List<AppReading> appReadingList;
    private ContentRecyclerAdapter adapter;
    /**
     * Sent as the info_title extra on both item click paths.
     */
    private String infoTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        this.setContentView(R.layout.recycler_list);
        initView();
        initData();
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first and overridePendingTransition then swaps the default exit
        // animation for the slide-back pair.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void initView()
    {
        noRecord = (TextView)findViewById(R.id.norecord);
        centerText = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);

        avi = (AVLoadingIndicatorView)findViewById(com.nortazo.careermaker.R.id.avi);
        recyclerView = (RecyclerView) findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // A vertical LinearLayoutManager is needed before any adapter is attached, or RecyclerView
        // lays out nothing.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData()
    {
        Timber.d("initData: ");
        Intent intent = getIntent();
        // The id may be null if the caller did not set the extra; it is passed unchanged to both
        // the title lookup and the server call.
        String id = intent.getStringExtra("category");
        // The database is opened and closed around this single lookup rather than held open for
        // the activity's lifetime.
        DatabaseManager.getInstance().openDatabase();
        String name = DatabaseManager.getInstance().getExamName(id);
        DatabaseManager.getInstance().closeDatabase();
        // A null or empty exam name falls back to the fixed app title.
        if (name != null && !name.isEmpty()) {
            centerText.setText(name);
        } else
            centerText.setText("Career Maker");
        infoTitle = centerText.getText().toString();
        getFaqList(id);
    }

    private void getFaqList(final String id) {
        Timber.d("getFaqList: ");
        // Missing keys default to empty strings, which are sent to the server as they are.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String userId = sharedPreferences.getString("user_id", "");
        String userHash = sharedPreferences.getString("user_hash", "");
        // The indicator is shown before the request starts and hidden in both onResponse and
        // onFailure, so it cannot stay visible after either outcome.
        avi.setVisibility(View.VISIBLE);
        avi.show();
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL.getUrl());
        RestApi restApi = retrofit.create(RestApi.class);
        Timber.d("getFaqList: %s, %s", userId, id);
        Call<List<AppReading>> call = restApi.getFaqs(userId, userHash, id);
        call.enqueue(new Callback<List<AppReading>>() {
            @Override
            public void onResponse(Call<List<AppReading>> call, Response<List<AppReading>> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success");
                    // A successful response can still carry a null body; that case falls through
                    // to the no-record state just as an empty list does.
                    appReadingList = response.body();
                    if (appReadingList != null && appReadingList.size() > 0) {
                        adapter = new ContentRecyclerAdapter();
                        recyclerView.setItemAnimator(new FadeInLeftAnimator());
                        // The real adapter is wrapped so rows slide in from the left when first
                        // bound, while FadeInLeftAnimator handles later item changes.
                        recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
                    }
                    else {
                        // The empty message replaces the list instead of appearing over an empty
                        // RecyclerView.
                        noRecord.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
                else {
                    // A non-2xx response leaves the list and the no-record view unchanged and only
                    // logs the code and shows a toast.
                    Timber.w("onResponse: unsuccessful : %d, %s", response.code(), response.message());
                    Toast.makeText(FaqListActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
                avi.hide();
            }

            @Override
            public void onFailure(Call<List<AppReading>> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                Toast.makeText(FaqListActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                avi.hide();
            }
        });
    }

    private class ContentRecyclerAdapter extends RecyclerView.Adapter<ContentRecyclerAdapter.ViewHolder> {

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.title.setText(appReadingList.get(position).getTitle());
            // The raw add date is reformatted by the shared utility, with "appReading" passed as
            // the format key.
            holder.date.setText(Utils.checkAndConvertDateString(appReadingList.get(position).getAddDate(), "appReading"));
            holder.card.setOnClickListener(new View.OnClickListener() {
                // A URL counts as present only when it is non-null, non-empty and not the literal
                // text "null", so a serialized null does not open a blank web page.
                @Override
                public void onClick(View view) {
                    // Items with a link open as a web article, the rest as local content by hash
                    if (appReadingList.get(position).getUrl() != null && !appReadingList.get(position).getUrl().isEmpty()
                            && !appReadingList.get(position).getUrl().equals("null"))
                    {
                        Intent intent = new Intent(FaqListActivity.this, WebArticle.class);
                        intent.putExtra("url", appReadingList.get(position).getUrl());
                        intent.putExtra("info_title", infoTitle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                    else {
                        Intent intent = new Intent(FaqListActivity.this, Content.class);
                        // Content receives the item's hash under "id" and this class's name under
                        // "src" so it can identify its caller.
                        intent.putExtra("id", appReadingList.get(position).getHash());
                        intent.putExtra("info_title", infoTitle);
                        intent.putExtra("src", "FaqListActivity");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Safe to call without a null check only because the adapter is attached after the
            // non-empty check in onResponse.
            return appReadingList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView title, date;
            CardView card;
            /**
             * Looks up the three views once per holder so that rebinding during scrolling does not
             * repeat findViewById.
             */
            ViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.item_title);
                date = (TextView) view.findViewById(R.id.item_date);
                card = (CardView) view.findViewById(R.id.cv_list_item);
            }

        }
    }

}
