/*
 * Shows a scrolling feed of posts read from the local database for one fixed community id, using
 * the shared post-list layout with its header and floating button hidden. onCreateView inflates
 * the layout, initView looks up the views, and initData reads the posts once and attaches the
 * inner adapter only when the list is non-empty. The adapter holds no data of its own and indexes
 * the fragment's postList field on every bind and click, so that list must not change once the
 * adapter is set. Each row builds a byline from name, job title, organisation and city, and shows
 * either the post image or a YouTube thumbnail whose id comes from extractYoutubeId.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.AndroidEmoji;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.FullScreenImage;
import com.nortazo.edudiscussion.UniProfileActivity;
import com.nortazo.model.Post;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.net.MalformedURLException;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import timber.log.Timber;

public class ScholarshipFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Filled once in initData and never replaced; getItemCount and onBindViewHolder both read this
     * same list, so sizes and positions always agree.
     */
    private List<Post> postList;
    private ImageLoader imageLoader;
    /**
     * These options are passed only when loading the post image; profile pictures and YouTube
     * thumbnails use the loader's defaults.
     */
    private DisplayImageOptions options;
    private FloatingActionButton fab;
    private RelativeLayout headerLayout;
    private View rootView;
    private SharedPreferences mPrefs;
    private int pos = 0;

    /**
     * Asks the package manager for activities matching the intent with no flags and returns true
     * only when at least one matches; a null or empty result gives false. It needs the fragment to
     * be attached, since it goes through getActivity().
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfo == null || resolveInfo.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_post_list, null);
        // initView must come first, because initData attaches the adapter to recyclerView, which
        // stays null until initView looks it up.
        initView();
        initData();
        // The shared post-list layout also carries an exam header and a floating button, and this
        // screen uses neither, so both are removed from layout.
        headerLayout.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        return rootView;
    }

    private void initView() {
        headerLayout = rootView.findViewById(R.id.examHeader);
        recyclerView = rootView.findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fab = rootView.findViewById(R.id.fab);
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        // Post images are cached in memory and on disk, decoded as RGB_565 at exactly the target
        // size, and fade in over 300 ms. A placeholder shows while loading, and ic_empty shows for
        // an empty URI or a failed load.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.loading_image1).showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty).displayer(new FadeInBitmapDisplayer(300)).build();
        mPrefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Opening and closing bracket the single query, so the returned list is used after the
        // database is closed.
        DatabaseManager.getInstance().openDatabase();
        postList = DatabaseManager.getInstance().getPostsByCommunities("445");
        DatabaseManager.getInstance().closeDatabase();
        // With a null or empty list no adapter is set, and the recycler simply stays empty.
        if (postList != null) {
            if (postList.size() > 0) {
                PostRecyclerAdapter postRecyclerAdapter = new PostRecyclerAdapter();
                recyclerView.setItemAnimator(new SlideInUpAnimator());
                recyclerView.setAdapter(new SlideInBottomAnimationAdapter(postRecyclerAdapter));
            }
        }
    }

    /**
     * Binds each Post in the fragment's postList to a row_scholarship_post card and wires that
     * card's profile, about-us, media and URL taps.
     */
    private class PostRecyclerAdapter extends RecyclerView.Adapter<PostRecyclerAdapter.ViewHolder> {

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_scholarship_post, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            Timber.d("onBindViewHolder: Post : %s", postList.get(position).getPostId());
            String userFirstName = postList.get(position).getFname();
            String userLastName = postList.get(position).getLname();
            String userOrgName = postList.get(position).getUserOrgName();
            String userJobTitle = postList.get(position).getJobTitle();
            String userCity = postList.get(position).getCityName();
            String postTitle = postList.get(position).getPostTitle();
            String youtubeThumbnailUrl;
            String videoId = "";

            // These fields can hold null or the literal text "null"; both become empty strings so
            // neither ever appears in the name or the byline.
            if (userFirstName == null || userFirstName.equals("null")) {
                userFirstName = "";
            }
            if (userLastName == null || userLastName.equals("null")) {
                userLastName = "";
            }
            if (userOrgName == null || userOrgName.equals("null")) {
                userOrgName = "";
            }
            if (userJobTitle == null || userJobTitle.equals("null") || userJobTitle.length() <= 0) {
                userJobTitle = "";
            }

            // Builds the byline by prefixing the job title to the organisation when both are
            // present. For example, "Lecturer" with "Physics Dept" gives "Lecturer, Physics Dept".
            // With no organisation, the job title stands alone and may be empty.
            if (userOrgName != null && !userOrgName.equals("null") && userOrgName.length() > 0) {
                if (!userJobTitle.isEmpty()) {
                    userOrgName = userJobTitle + ", " + userOrgName;
                }
            } else {
                userOrgName = userJobTitle;
            }

            // The city is appended the same way: "Lecturer, Physics Dept" plus "Metro" gives
            // "Lecturer, Physics Dept, Metro". With no usable city, the line is just the job and
            // organisation text.
            if (userCity != null && !userCity.equals("null") && userCity.length() > 0) {
                if (!userOrgName.isEmpty()) {
                    userCity = userOrgName + ", " + userCity;
                }
            } else {
                userCity = userOrgName;
            }

            // Only visibility is decided here; the title text is still set below for every row.
            // Because holders are recycled, both visible and gone must be set explicitly.
            if (postTitle == null || postTitle.equals("") || postTitle.equals("null")) {
                holder.postTitle.setVisibility(View.GONE);
            } else {
                holder.postTitle.setVisibility(View.VISIBLE);
            }

            holder.userName.setText(userFirstName + " " + userLastName);
            holder.detail.setText(userCity);
            holder.date.setText(Utils.checkAndConvertDateString(postList.get(position).getPostDate(), "post"));
            holder.postTitle.setText(AndroidEmoji.ensure(postTitle, getActivity()));
            // The description is stored as HTML markup and rendered with its formatting.
            holder.postDesc.setText(Html.fromHtml(postList.get(position).getPostDescription()));
            // The default avatar is set first, so a recycled holder never keeps the previous row's
            // photo when this post has none or while the new one loads.
            holder.profileImage.setImageResource(R.drawable.user);

            if (postList.get(position).getUserImage() != null && !postList.get(position).getUserImage().equalsIgnoreCase("") && !postList.get(position).getUserImage().equals("null")) {
                imageLoader.displayImage(postList.get(position).getUserImage(), holder.profileImage);
            } else {
                Timber.d("user image not available");
            }

            Timber.d(postList.get(position).getPostImage());
            // The media block is shown with the post image when one exists and hidden otherwise.
            // The play icon is always hidden here and only turned back on by the video branch
            // below.
            if (postList.get(position).getPostImage() != null && !postList.get(position).getPostImage().equalsIgnoreCase("") && !postList.get(position).getPostImage().equalsIgnoreCase("null")) {
                holder.mainItemLayout.setVisibility(View.VISIBLE);
                holder.playImage.setVisibility(View.GONE);
                if (!postList.get(position).getPostImage().isEmpty()) {
                    imageLoader.displayImage(postList.get(position).getPostImage(), holder.itemImage, options);
                }
            } else {
                holder.mainItemLayout.setVisibility(View.GONE);
                holder.playImage.setVisibility(View.GONE);
            }

            // A video URL makes the media block visible even if the image branch hid it. The
            // thumbnail and play icon are used only when the post image is null or empty, so an
            // image takes precedence over a video.
            if (postList.get(position).getVideoUrl() != null && !postList.get(position).getVideoUrl().equalsIgnoreCase("") && !postList.get(position).getVideoUrl().equalsIgnoreCase("null")) {
                Timber.d("post url available :%s", postList.get(position).getVideoUrl());
                holder.mainItemLayout.setVisibility(View.VISIBLE);
                if (postList.get(position).getPostImage() == null || postList.get(position).getPostImage().isEmpty()) {
                    try {
                        // If extraction throws, videoId stays empty and the thumbnail URL is built
                        // with an empty id.
                        videoId = extractYoutubeId(postList.get(position).getVideoUrl());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // The extracted id is placed between the fixed vi/ path and /0.jpg to form the
                    // thumbnail address.
                    youtubeThumbnailUrl = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
                    imageLoader.displayImage(youtubeThumbnailUrl, holder.itemImage);
                    holder.playImage.setVisibility(View.VISIBLE);
                }
            }

            // Each listener captures the bind-time position, so a tap reads whichever post was at
            // that index when the row was bound.
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserProfile.class);
                    intent.putExtra("user_id", postList.get(position).getUserId());
                    intent.putExtra("tag", postList.get(position).getTag());
                    intent.putExtra("community_id", postList.get(position).getCommunityId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_for_in,
                            R.anim.slide_for_out);
                }
            });

            holder.aboutUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UniProfileActivity.class);
                    // The institution id travels in the post's reserve1 field, and src records
                    // that the profile was opened from this screen.
                    intent.putExtra("inst_id", postList.get(position).getReserve1());
                    intent.putExtra("src", "Scholarship");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_for_in,
                            R.anim.slide_for_out);
                }
            });

            // On a media tap, a post image opens full screen with the discussion storage base URL
            // prepended. Otherwise a video URL is reduced to its id and played through
            // Utils.playVideo. The final branch also opens the full-screen viewer.
            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (postList.get(position).getPostImage() != null && !postList.get(position).getPostImage().isEmpty() && !postList.get(position).getPostImage().equalsIgnoreCase("null")) {
                        intent = new Intent(getActivity(), FullScreenImage.class);
                        intent.putExtra("img", URL.S3_DISCUSSION_URL.getUrl() + postList.get(position).getPostImage());
                        startActivity(intent);
                    } else if (postList.get(position).getVideoUrl() != null && !postList.get(position).getVideoUrl().isEmpty() && !postList.get(position).getVideoUrl().equals("null")) {
                        String videoId = "";
                        try {
                            videoId = extractYoutubeId(postList.get(position).getVideoUrl());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        Utils.playVideo(getActivity(), videoId);
                    } else {
                        intent = new Intent(getActivity(), FullScreenImage.class);
                        intent.putExtra("img", URL.S3_DISCUSSION_URL.getUrl() + postList.get(position).getPostImage());
                        startActivity(intent);
                    }
                }
            });

            holder.postUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the text the URL view currently shows in whatever app handles
                    // ACTION_VIEW for that URI.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(holder.postUrl.getText().toString()));
                    getActivity().startActivity(browserIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return postList.size();
        }

        /**
         * Looks up the row's child views once per inflated row, so binding does no view lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView userName;
            public TextView detail;
            public TextView date;
            public TextView commentUser;
            public TextView postTitle;
            public TextView postDesc;
            public TextView postUrl;
            public ImageView profileImage;
            public ImageView itemImage;
            public ImageView playImage;
            public RelativeLayout mainItemLayout;
            public Button aboutUsButton;

            public ViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cv_list_item);
                userName = itemView.findViewById(R.id.txtUserName);
                detail = itemView.findViewById(R.id.txtDetail);
                date = itemView.findViewById(R.id.txtDate);
                postTitle = itemView.findViewById(R.id.txtPostTitle);
                postUrl = itemView.findViewById(R.id.txtPostUrl);
                postDesc = itemView.findViewById(R.id.txtPostDesc);
                commentUser = itemView.findViewById(R.id.txtCommentUser);
                profileImage = itemView.findViewById(R.id.imgProfile);
                itemImage = itemView.findViewById(R.id.imgItem);
                playImage = itemView.findViewById(R.id.imgPlay);
                mainItemLayout = itemView.findViewById(R.id.rlMainItem);
                aboutUsButton = itemView.findViewById(R.id.btnAboutUs);

            }
        }
    }

    /**
     * Handles two URL forms. First the URL is split on ".be/", which is a regex where the dot
     * matches any character, and everything after it is returned; a short link ending in abc123
     * returns "abc123". Otherwise the URL is split at "?" and "&" and each piece at "=", and a piece
     * whose key is v yields its value, so a query of v=abc123&t=30 returns "abc123". With neither
     * form it returns an empty string. The body itself never throws MalformedURLException.
     */
    public String extractYoutubeId(String url) throws MalformedURLException {
        Timber.d("extractYoutubeId :%s", url);
        String[] parts = url.split(".be/");
        if (parts.length > 1) {
            return parts[1];
        }

        String videoId = "";
        String[] params = url.split("[?&]");
        for (String param : params) {
            String[] keyValue = param.split("=");
            if (keyValue[0].equals("v")) {
                videoId = keyValue[1];
            }
        }
        return videoId;
    }
}
