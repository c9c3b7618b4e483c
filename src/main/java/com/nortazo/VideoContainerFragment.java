/*
 * Shows a two-column grid of video groups handed in as a parcelable list, and opens a
 * VideoFragment for the group a user taps. newInstance stores the list under "video_list";
 * onCreateView reads it back and showVideo either attaches an animated adapter or shows a "No
 * videos available" message. A tap builds a new VideoFragment whose arguments hold that group's
 * content list under the same key and swaps it into frame_container on the back stack.
 * VideoShapeRecyclerAdapter binds the same data to the home_item_shape layout, but showVideo does
 * not use it.
 */
package com.nortazo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.Utils;
import com.nortazo.model.VideoData;
import com.nortazo.util.ShapeViewHolder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

import timber.log.Timber;

public class VideoContainerFragment extends Fragment {

    public List<VideoData> videoDataList;
    public VideoRecyclerAdapter adapter;
    public RecyclerView recyclerView;
    public TextView noRecord;
    public AVLoadingIndicatorView avi;

    public VideoContainerFragment() {
    }

    /**
     * Passing the list through arguments, not a field, lets the framework restore it when the
     * fragment is recreated; onCreateView reads it with the same "video_list" key.
     */
    public static VideoContainerFragment newInstance(ArrayList<VideoData> videoList){
        VideoContainerFragment videoFragment = new VideoContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("video_list", videoList);
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.study_zone_recycler_list, container, false);
        // The shared layout includes a search bar that this screen does not use, so it is hidden.
        final RelativeLayout includeSearch = (RelativeLayout) rootView.findViewById(R.id.include1);
        includeSearch.setVisibility(View.GONE);
        noRecord = (TextView) rootView.findViewById(R.id.norecord);
        avi = (AVLoadingIndicatorView) rootView.findViewById(com.nortazo.careermaker.R.id.avi);
        recyclerView = (RecyclerView) rootView.findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // A span count of 2 puts two cards on each row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        final View rlRecyclerView = rootView.findViewById(R.id.rlRecyclerView);
        Utils.setBackgroundColor(getActivity(), rlRecyclerView, R.color.white);

        // getArguments is null for a fragment built with the bare constructor and never given
        // arguments, so the fragment must be created through newInstance or this line throws.
        videoDataList = getArguments().getParcelableArrayList("video_list");
        showVideo();
        return rootView;
    }

    private void showVideo() {
        Timber.d("showVideo %d", videoDataList.size());
        // An empty list hides the grid and shows the message in its place, so neither an empty
        // grid nor a blank screen appears.
        if (videoDataList.size() > 0) {
            adapter = new VideoRecyclerAdapter(videoDataList, getActivity());
            // The wrapper animates items sliding in from the right as they are first bound, while
            // the item animator handles later inserts and removals.
            SlideInRightAnimationAdapter animationAdapter = new SlideInRightAnimationAdapter(adapter);
            recyclerView.setItemAnimator(new SlideInRightAnimator());
            recyclerView.setAdapter(animationAdapter);
        } else {
            noRecord.setVisibility(View.VISIBLE);
            noRecord.setText("No videos available");
            recyclerView.setVisibility(View.GONE);
        }
    }

    public class VideoRecyclerAdapter extends RecyclerView.Adapter<VideoRecyclerAdapter.ViewHolder> {
        /**
         * Holds the same list object passed to the constructor, so later changes to that list show
         * up once the adapter is notified.
         */
        public List<VideoData> videos;
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title1;
            public TextView title2;
            public CardView cardView;
            public ImageView icon;

            public ViewHolder(View v) {
                super(v);
                cardView = (CardView) v.findViewById(R.id.cv_list_item);
				title1 = (TextView) v.findViewById(com.nortazo.careermaker.R.id.tvTitle1);
                title2 = (TextView) v.findViewById(R.id.tvTitle2);
				icon = (ImageView) v.findViewById(com.nortazo.careermaker.R.id.iv_icon);
            }
        }
        public VideoRecyclerAdapter(List<VideoData> videoList, Context context) {
            videos = videoList;
        }

        @Override
        public int getItemCount() {
            // Returning the list size makes the grid show exactly one card per video group.
            return videos.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View vw = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exam_item_new, parent, false);
            ViewHolder vh = new ViewHolder(vw);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Card colours cycle through these eight ARGB values by position; for example position
            // 10 gives 10 % 8 = 2, the third colour "#FFFB6060".
            final String[] colors = {"#FF8063C5","#FF2B9ABB","#FFFB6060","#FF88CC45","#FFFFB937","#FF52BBDB", "#FF8A4B9E", "#FFF36A43"};
            holder.cardView.setCardBackgroundColor(Color.parseColor(colors[position % 8]));
            // All cards use the same video icon; only the colour and the title differ.
            holder.icon.setImageResource(R.drawable.ic_video_tuts);
            holder.title1.setText(videos.get(position).getName());

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new VideoFragment();
                    Bundle bundle = new Bundle();
                    // putParcelableArrayList needs an ArrayList, so getContent's result is cast;
                    // if it returns some other List type, the cast throws when the card is tapped.
                    bundle.putParcelableArrayList("video_list", (ArrayList<? extends Parcelable>) videos.get(position).getContent());
                    fragment.setArguments(bundle);
                    // addToBackStack lets Back return to this grid. setCustomAnimations is called
                    // before replace, as the FragmentManager applies animations only to operations
                    // added after that call.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_for_in,R.anim.slide_for_out)
                            .replace(R.id.frame_container, fragment).addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    /**
     * Second adapter over the same kind of data, using ShapeViewHolder and the home_item_shape
     * layout; its shape and colour come from Utils by position, not from the colour array above.
     */
    public class VideoShapeRecyclerAdapter extends RecyclerView.Adapter<ShapeViewHolder>{
        public List<VideoData> videos;
        public Context mContext;
        public VideoContainerFragment fragment;

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeViewHolder holder, final int position) {
            // Utils picks the card's shape and colour from the position and the stored context, so
            // cards vary along the list much as they do in the other adapter.
            Utils.setShapeAndColorOfElement(holder, position, mContext);
            holder.title1.setText(videos.get(position).getName());
            // This layout has a second title line that is not used for videos, so it is removed
            // from the card's layout.
            holder.title2.setVisibility(View.GONE);

            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new VideoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("video_list", (ArrayList<? extends Parcelable>) videos.get(position).getContent());
                    fragment.setArguments(bundle);
                    // Reaches the FragmentManager through the stored fragment field rather than
                    // the outer getActivity(), with the same animations and back-stack entry as
                    // the other adapter.
                    VideoShapeRecyclerAdapter.this.fragment.getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_for_in,R.anim.slide_for_out)
                            .replace(R.id.frame_container, fragment).addToBackStack(null)
                            .commit();
                }
            });
        }

        @NonNull
        @Override
        public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Views are inflated with attachToRoot false, because the RecyclerView attaches each
            // item view itself.
            View vw = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_item_shape, parent, false);
            ShapeViewHolder vh = new ShapeViewHolder(vw);
            return vh;
        }
    }
}
