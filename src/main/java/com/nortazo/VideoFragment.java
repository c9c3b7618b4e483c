/*
 * Shows a scrollable list of videos passed in through the fragment arguments, with a thumbnail,
 * title and description per row. onCreateView reads the list and calls getVideo, which either
 * installs the nested adapter or shows a no-record message. For lists longer than 15 items it also
 * shows a search box whose text drives the adapter's filter. Tapping a row extracts a YouTube id,
 * logs an analytics event and hands the id to the shared player helper. Player failures come back
 * through onActivityResult.
 */
package com.nortazo;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.Utils;
import com.nortazo.model.Video;
import com.nortazo.util.FirebaseTracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

import timber.log.Timber;

public class VideoFragment extends Fragment {

    public static final int REQ_START_STANDALONE_PLAYER = 1;
    public static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    public VideoRecyclerAdapter adapter;
    public RecyclerView recyclerView;
    public List<Video> videoList;
    public SearchView searchView;
    public TextView noRecord;
    public AVLoadingIndicatorView avi;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }
    /**
     * Asks the package manager for activities matching the intent and returns true only when at
     * least one is found.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, whatever the request code, is read as a YouTube player start-up
        // failure: recoverable errors get the library's own dialog, everything else a toast.
        if (resultCode != Activity.RESULT_OK) {
            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(getActivity(), 0).show();
            } else {
                Toast.makeText(getActivity(), "Error in opening video", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.study_zone_recycler_list, container, false);
        // Hides the include1 section of the shared list layout.
        RelativeLayout include1 = (RelativeLayout) (view.findViewById(R.id.include1));
        include1.setVisibility(View.GONE);
        noRecord = view.findViewById(R.id.norecord);
        avi = (AVLoadingIndicatorView) view.findViewById(com.nortazo.careermaker.R.id.avi);

        searchView = view.findViewById(R.id.search);

        recyclerView = view.findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Utils.setBackgroundColor(getActivity(), view.findViewById(R.id.rlRecyclerView), R.color.post_bg);

        // The arguments must hold a parcelable list under "video_list"; getVideo reads its size
        // straight away without a null check.
        videoList = getArguments().getParcelableArrayList("video_list");
        // The spinner is shown and then hidden at once by getVideo, because the list is already in
        // memory and nothing is loaded in the background.
        avi.setVisibility(View.VISIBLE);
        avi.show();
        getVideo();
        return view;
    }

    private void getVideo() {
        Timber.d("getVideo: %d", videoList.size());
        avi.hide();
        // An empty list hides the recycler and shows the no-record text instead of an empty
        // screen.
        if (videoList.size() > 0) {
            adapter = new VideoRecyclerAdapter(videoList, getActivity());
            recyclerView.setItemAnimator(new SlideInRightAnimator());
            // The animation wrapper only adds the slide-in effect; filtering still goes through
            // the inner adapter kept in the adapter field.
            SlideInRightAnimationAdapter animationAdapter = new SlideInRightAnimationAdapter(adapter);
            recyclerView.setAdapter(animationAdapter);

            // Search appears only for more than 15 videos: 16 items show the box, while 15 or
            // fewer leave it in its layout state.
            if (videoList.size() > 15) {
                searchView.setVisibility(View.VISIBLE);
                searchView.setActivated(true);
                searchView.setQueryHint(getResources().getString(R.string.search_hint));
                // Expanding the view opens the query field without a tap, and clearFocus stops it
                // from taking focus right away.
                searchView.onActionViewExpanded();
                searchView.clearFocus();
                SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        // Every change of text refilters, so clearing the box brings back the full
                        // list.
                        adapter.getFilter().filter(s);
                        Timber.d("onQueryTextChange: ");
                        return false;
                    }
                });
            }
        } else {
            noRecord.setVisibility(View.VISIBLE);
            noRecord.setText("No videos available");
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the videos list to rows and offers a title filter that swaps which list the rows read
     * from.
     */
    public class VideoRecyclerAdapter extends RecyclerView.Adapter<VideoRecyclerAdapter.ViewHolder> implements Filterable {
        public List<Video> videos;
        public List<Video> allVideos;
        public Context mContext;
        public ValueFilter valueFilter;


        /**
         * Both fields start as the same list object; the filter later points videos at a new
         * filtered list while allVideos stays the source that every search runs against.
         */
        public VideoRecyclerAdapter(List<Video> v, Context context) {
            this.videos = v;
            this.mContext = context;
            this.allVideos = v;
        }


        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Timber.d("onCreateViewHolder: ");
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_video, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Timber.d("onBindViewHolder: " + videos.get(position).getTitle());
            holder.titleView.setText(videos.get(position).getTitle());
            holder.shareIcon.setImageResource(R.drawable.ic_info_circle);
            // An empty or missing description clears the text, so a recycled row does not keep a
            // previous video's description.
            if (videos.get(position).getDesc() != null && !videos.get(position).getDesc().isEmpty()) {
                holder.descriptionView.setText(videos.get(position).getDesc());

            } else {
                holder.descriptionView.setText("");
            }
            try {
                // The thumbnail address is built from the extracted YouTube id; when no id is
                // found or extraction throws, the row falls back to the system play icon.
                String url = Utils.extractYoutubeId(mContext, videos.get(position).getUrl());
                if (url != null && !url.isEmpty()) {
                    url = "https://img.youtube.com/vi/" + url + "/0.jpg";
                    ImageLoader.getInstance().displayImage(url,
                            holder.thumbnailView);
                } else {
                    Utils.setBackground(getActivity(), holder.thumbnailView, android.R.drawable.ic_media_play);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.setBackground(getActivity(), holder.thumbnailView, android.R.drawable.ic_media_play);
            }
            // The listener keeps the position given at bind time and reads from whatever list
            // videos points to when the tap happens.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String id = Utils.extractYoutubeId(mContext, videos.get(position).getUrl());
                        if (id != null && !id.isEmpty()) {
                            // The analytics event is logged before the player is started, and only
                            // when an id was found.
                            setAnalytics(mContext, videos.get(position).getTitle(), id);
                            Utils.playVideo(getActivity(), id);
                        } else {
                            Toast.makeText(mContext, "This video is not supported", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "This video is not available", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            Timber.d("getItemCount: %d", videos.size());
            return videos.size();
        }

        /**
         * Creates the filter on first use and returns the same instance afterwards.
         */
        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            public CardView cardView;
            public TextView titleView, descriptionView;
            public YouTubeThumbnailView thumbnailView;
            public AppCompatImageView shareIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cv_pdf);
                titleView = itemView.findViewById(R.id.tvTitle);
                descriptionView = itemView.findViewById(R.id.tvDescription);
                thumbnailView = itemView.findViewById(R.id.ivVideoThumbnail);
                shareIcon = itemView.findViewById(R.id.tvShare);
            }
        }

        public class ValueFilter extends Filter {
            private ValueFilter() {}

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                Timber.d("performFiltering: ");
                FilterResults results = new FilterResults();
                // Matching is a case-insensitive substring test on the title: the query "java"
                // keeps "Intro to JAVA" and drops "Python Basics".
                if (constraint != null && constraint.length() > 0) {
                    List<Video> filterList = new ArrayList<>();
                    for (int i = 0; i < allVideos.size(); i++) {
                        if ((allVideos.get(i).getTitle().toLowerCase())
                                .contains(constraint.toString().toLowerCase())) {

                            filterList.add(allVideos.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // A null or empty query returns the unfiltered source list itself, not a copy.
                    results.count = allVideos.size();
                    results.values = allVideos;
                }
                return results;

            }


            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after filtering and replaces the list the rows read
                // from; zero matches also show a toast before the refresh.
                videos = (List<Video>) results.values;
                if (videos.size() == 0) {
                    Toast.makeText(mContext, "No Match Found", Toast.LENGTH_SHORT).show();
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads user_id from the "user" preferences, using an empty string when it is absent, and logs
     * it with the title and id as an "sz_video" event.
     */
    private void setAnalytics(Context context, String title, String id) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Bundle params = new Bundle();
        params.putString("user_id", sharedPrefs.getString("user_id", ""));
        params.putString("title", title);
        params.putString("id", id);

        FirebaseTracker.logEvent("sz_video", params);

    }
}
