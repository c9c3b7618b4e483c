/*
 * Fetches a list of educational news videos from the home server for the stored user and shows
 * them as cards with YouTube thumbnails; tapping a card plays the video. onCreate binds the views,
 * logs an analytics event, reads the screen title from the local database, then starts the
 * asynchronous request. The Retrofit callback either installs an EduNewsAdapter, shows a no-news
 * message, or shows an error toast, and it hides the loading indicator on every path. The user id
 * and hash come from the "user" shared preferences. onActivityResult handles an unsuccessful
 * return from the standalone YouTube player.
 */
package com.nortazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.RestApi;
import com.nortazo.model.Video;
import com.nortazo.util.FirebaseTracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class EduNewsActivity extends AppCompatActivity {

    public TextView noRecord, title;
    public RecyclerView recyclerView;
    public AVLoadingIndicatorView avi;

    //utils functions here

    //Checks if the intent can be resolved
    private boolean canResolveIntent(Intent intent) {
        // Returns true only when at least one activity can handle the intent. A null or empty
        // query result counts as unresolvable.
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(
                intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    private void getEduNews() {
        Timber.d("getEduNews: ");
        avi.setVisibility(View.VISIBLE);
        avi.show();

        // Missing preferences fall back to empty strings, which are still sent with the request.
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        String user_id = prefs.getString("user_id", "");
        String user_hash = prefs.getString("user_hash", "");

        // enqueue runs the call asynchronously, and Retrofit on Android delivers onResponse and
        // onFailure on the main thread, so the callbacks can touch views directly.
        NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class).getEduNews(user_id, user_hash, "YOUR_API_KEY").enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                if (response.isSuccessful()) {
                    List<Video> list = response.body();
                    // A null body and an empty list both lead to the no-news state, which hides
                    // the list.
                    if (list != null && list.size() > 0) {
                        EduNewsAdapter adapter = new EduNewsAdapter(list);
                        // The layout manager, animator and adapter are only set once data arrives,
                        // so the list stays empty while loading.
                        recyclerView.setLayoutManager(new LinearLayoutManager(EduNewsActivity.this));
                        recyclerView.setItemAnimator(new FadeInUpAnimator());
                        recyclerView.setAdapter(adapter);

                    } else {
                        Timber.w("onResponse: no news available");
                        noRecord.setVisibility(View.VISIBLE);
                        noRecord.setText(R.string.no_news_available);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // A non-successful HTTP response only shows a toast. The list and the
                    // no-record view are left as they were.
                    Timber.w("onResponse: unsuccessful");
                    Toast.makeText(EduNewsActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
                // Hidden on every response path, and onFailure hides it too, so the indicator
                // never stays up after the call ends.
                avi.hide();
            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                avi.hide();
                Toast.makeText(EduNewsActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);
        noRecord = findViewById(R.id.norecord);
        title = findViewById(com.nortazo.careermaker.R.id.center_text2);
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
    }

    private void setAnalytics() {
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", prefs.getString("user_id", ""));
        FirebaseTracker.logEvent("edu_news", bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only non-OK results are inspected. The player's returned initialization result decides
        // whether the user gets a recovery dialog or only a toast.
        if (resultCode != RESULT_OK) {
            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(this, 0).show();
            } else {
                Toast.makeText(this, "Error in opening video", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);

        initView();
        setAnalytics();

        DatabaseManager.getInstance().openDatabase();
        // The title is looked up by a fixed home element key, with the database open only around
        // this read.
        title.setText(DatabaseManager.getInstance().getHomeElementName("444"));
        DatabaseManager.getInstance().closeDatabase();
        getEduNews();
    }

    //recycler view adapter
    public class EduNewsAdapter extends RecyclerView.Adapter<EduNewsAdapter.ViewHolder> {
        public List<Video> videos;

        public EduNewsAdapter(List<Video> videos) {
            this.videos = videos;
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            holder.titleView.setText(videos.get(position).getTitle());
            // Setting an empty string when there is no description clears text left over from a
            // recycled view.
            if (videos.get(position).getDesc()!=null && !videos.get(position).getDesc().isEmpty()){
                holder.descriptionView.setText(videos.get(position).getDesc());
            } else {
                holder.descriptionView.setText("");
            }

            try {
                // The thumbnail URL is built from the YouTube id extracted from the video URL. If
                // the extraction throws, a play icon is set as the background instead.
                String ytThumb = "https://img.youtube.com/vi/"+Utils.extractYoutubeId(EduNewsActivity.this,videos.get(position).getUrl())+"/0.jpg";
                ImageLoader.getInstance().displayImage(ytThumb, holder.thumbnailView);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.setBackground(EduNewsActivity.this,holder.thumbnailView, android.R.drawable.ic_media_play);
            }

            // The id is extracted again at tap time. A null or empty id shows "not supported", and
            // an exception shows "not available".
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String youtube_video_id= Utils.extractYoutubeId(EduNewsActivity.this,videos.get(position).getUrl());
                        if (youtube_video_id!=null && !youtube_video_id.isEmpty()){
                            Utils.playVideo(EduNewsActivity.this,youtube_video_id);
                        } else {
                            Toast.makeText(EduNewsActivity.this, "This video is not supported", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(EduNewsActivity.this, "This video is not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list is never null here, because the adapter is only created for a non-empty
            // response body.
            return videos.size();
        }

        //recyclerview viewholder class
        public class ViewHolder extends RecyclerView.ViewHolder {

            public CardView cardView;
            public TextView titleView, descriptionView;
            public ImageView shareView;
            public YouTubeThumbnailView thumbnailView;

            public ViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cv_pdf);
                titleView = itemView.findViewById(R.id.tvTitle);
                descriptionView = itemView.findViewById(R.id.tvDescription);
                thumbnailView = itemView.findViewById(R.id.ivVideoThumbnail);
                shareView = itemView.findViewById(R.id.tvShare);
            }
        }
    }
}
