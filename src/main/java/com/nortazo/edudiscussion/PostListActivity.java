/*
 * Shows a scrolling feed of discussion posts read from the local database, filtered either by one
 * community passed in the launching intent or by the communities the user has checked. Posts from
 * community 474 are pulled out of the feed and re-inserted every tenth slot as sponsored cards.
 * onCreate runs initView, initData and setListener in that order. initData picks the data source
 * and, when online, starts Retrofit syncs whose callbacks rewrite the database, replace postList
 * and rebuild or refresh the adapter. syncGroups replaces the stored
 * communities and records the next due time in the "user" preferences. The inner adapter binds
 * each Post to a row, and its like handler drives upvotePost through the shared pos field.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.HomeActivity;
import com.nortazo.R;
import com.nortazo.UserProfile;
import com.nortazo.classes.AndroidEmoji;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Community;
import com.nortazo.model.Flag;
import com.nortazo.model.Post;
import com.nortazo.model.PostRepo;
import com.nortazo.model.RestApi;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

/**
 * Activity holding the feed state; the anonymous Retrofit callbacks and the inner adapter reach
 * this same instance's views and lists through its fields.
 */
public class PostListActivity extends Activity {

    public CoordinatorLayout coordinatorLayout;
    public ProgressWheel progressWheel;
    /**
     * Static, so one formatter is shared by every instance; both the write of group_sync_date in
     * syncGroups and its parse in checkAndCallBackgroundSync depend on this exact pattern, and
     * changing it would make stored dates fail to parse.
     */
    public static SimpleDateFormat sdf;
    public TextView noPostAvailable;
    public TextView title;
    public FloatingActionButton fab;
    public ImageButton createPost;
    public PostRecyclerAdapter adapter;
    /**
     * Defaults to empty so the equals checks in initData and onBackPressed have a value to compare
     * when the launching intent carries no "src" extra.
     */
    public String src = "";
    public LinearLayoutManager layoutManager;
    public SharedPreferences mPrefs;
    /**
     * The list the adapter renders. syncPosts replaces it wholesale, and
     * getItemCount reads it on every call, so replacing the reference and notifying the adapter is
     * enough to show new data.
     */
    public List<Post> postList;
    public List<Post> sponsoredPostList;
    public ImageLoader imageLoader;
    public DisplayImageOptions options;
    /**
     * Index into postList of the post being upvoted; the like click handler sets it before calling
     * upvotePost, which reads it both when building the request and again in the response
     * callback.
     */
    public int pos = 0;
    public RecyclerView recyclerView;
    public AVLoadingIndicatorView avi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        // Order matters: initData uses the views found by initView (recyclerView, title, avi,
        // progressWheel) and can already start network calls whose callbacks touch them.
        initView();
        initData();
        setListener();
    }

    //initialize all views
    private void initView() {
        // recycler_view and avi are looked up through the com.nortazo.careermaker R class,
        // while every other id here comes from com.nortazo.R.
        recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);
        noPostAvailable = findViewById(R.id.tvNoPostAvailable);
        title = findViewById(R.id.tvCenterText);
        fab = findViewById(R.id.fab);
        createPost = findViewById(R.id.ibCreatePost);
        progressWheel = findViewById(R.id.progress_wheel);
        coordinatorLayout = findViewById(R.id.coordinator);
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
    }

    //initialize data
    private void initData() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        imageLoader = ImageLoader.getInstance();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Post image options: images are cached in memory and on disk and decoded as RGB_565 (2
        // bytes per pixel instead of 4 for ARGB_8888), with placeholders for loading, empty URI
        // and failure, and a 300 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.loading_image1)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // The "user" preferences hold the session values (user_id, user_hash, user_email),
        // profile_percentage and the sync markers group_sync_date and user_max_post_sync_id used
        // below.
        mPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The default empty src is only overridden when the extra is present.
        if (getIntent().hasExtra("src")) {
            src = getIntent().getStringExtra("src");
        }
        title.setText("Posts");
        DatabaseManager.getInstance().openDatabase();
        // An empty post table marks the first launch; that branch skips local display and fetches
        // communities, then posts, from the server instead.
        long postCount = DatabaseManager.getInstance().getTotalPostCount();
        if (postCount > 0) {
            // Community view, entered when src names CommunitySelector or this screen and a
            // community_id is passed. It shows only that community's stored posts under the passed
            // tag as title and starts no network sync.
            if ((src.equals("CommunitySelector") || src.equals("PostListActivity")) && getIntent().hasExtra("community_id")) {
                String communityId = getIntent().getStringExtra("community_id");
                postList = DatabaseManager.getInstance().getPostsByCommunities(communityId);
                title.setText(getIntent().getStringExtra("tag"));
            } else {
                // Default feed: the stored posts of all checked communities are shown at once.
                // When online, syncPosts refreshes them with its spinner, and a background group
                // sync runs if its 12-hour window has passed.
                String checkedCommunityIds = DatabaseManager.getInstance().getCheckedCommunityIds();
                postList = DatabaseManager.getInstance().getPostsByCommunities(checkedCommunityIds);
                if (Utils.isNetworkAvailable(this)) {
                    syncPosts(this, true);
                    checkAndCallBackgroundSync();
                }
            }
            // Sponsored posts are read separately here and stripped from postList below, so that
            // updatePostListWithSponsoredPost can place them at fixed intervals rather than where
            // their dates would put them.
            sponsoredPostList = DatabaseManager.getInstance().getPostsByCommunities("474");
            DatabaseManager.getInstance().closeDatabase();
            List<Post> sponsoredList = new ArrayList<>();
            //remove Sponsored post from post list
            for (Post post : postList) {
                if (post.getCommunityId().equals("474")) {
                    sponsoredList.add(post);
                }
            }
            postList.removeAll(sponsoredList);
            if ((postList != null && postList.size() > 0)) {
                //call update post list
                updatePostListWithSponsoredPost();
                // The adapter is created only after interleaving, so its first layout already
                // includes the sponsored cards.
                adapter = new PostRecyclerAdapter();
                recyclerView.setItemAnimator(new SlideInUpAnimator());
                // The inner adapter is kept in the adapter field so syncPosts can later call
                // notifyDataSetChanged on it, while the RecyclerView holds the animating wrapper
                // around it.
                recyclerView.setAdapter(new SlideInBottomAnimationAdapter(adapter));
                noPostAvailable.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                //if post list is empty show this
                noPostAvailable.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            // Nothing stored yet: the list stays hidden and syncGroups runs with its loader, then
            // chains into syncPosts(context, false), which creates the adapter on success. Without
            // network only an alert is shown and the screen stays empty.
            DatabaseManager.getInstance().closeDatabase();
            recyclerView.setVisibility(View.GONE);
            if (Utils.isNetworkAvailable(this)) {
                syncGroups(this, true);
            } else {
                Utils.showAlertDialog(this, "Network", "No Network Available", false);
            }
        }
    }

    //check time and call background sync when current date is bigger than saved date
    private void checkAndCallBackgroundSync() {
        Timber.d("checkAndCallBackgroundSync: ");
        // The fallback is 30 minutes in the past (1000 * 60 * 30 = 1,800,000 ms), so when
        // group_sync_date was never stored the parsed date is before now and a group sync runs at
        // once.
        String dateTime = sdf.format(new Date(System.currentTimeMillis() - (1000 * 60 * 30)));
        // After a successful syncGroups the stored value is the sync time plus 12 hours; a sync at
        // 08:00 stores 20:00, so until then prefDate is in the future and no sync starts.
        dateTime = mPrefs.getString("group_sync_date", dateTime);
        Timber.d("group_sync_date : %s", dateTime);
        try {
            Date prefDate = sdf.parse(dateTime);
            if (prefDate.before(new Date())) {
                Timber.d("Calling group sync service: ");
                syncGroups(this, false);
            }
        } catch (ParseException e) {
            Timber.e("Exception in parsing date : %s", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception is only logged, and the background group sync is simply skipped
            // for this launch.
            Timber.e("Exception in storing date in prefs : %s", e.getMessage());
            e.printStackTrace();
        }
    }

    //    insert a sponsored post after every ten posts
    private void updatePostListWithSponsoredPost() {
        Timber.d("updatePostListWithSponsored: ");
        if (sponsoredPostList != null && sponsoredPostList.size() > 0) {

            for (Post post : sponsoredPostList) {
                Timber.d("updatePostListWithSponsoredPost: %S, %s ", post.getPostId(), post.getPostDate());
            }
            int count = 0;
            // The loop bound reads postList.size() on every pass, so it grows with each insertion.
            // With 25 posts and 3 sponsored, i = 10 puts one at index 10 (size 26) and i = 20 puts
            // one at index 20 (size 27). Then i = 30 exceeds 27, so the third is not placed.
            for (int i = 1; i <= postList.size(); i++) {
                if (i % 10 == 0) {
                    // count is capped by the number of sponsored posts, so no sponsored post is
                    // repeated and any further tenth slots keep regular posts.
                    if (count < sponsoredPostList.size()) {
                        postList.add(i, sponsoredPostList.get(count));
                        count++;
                    }
                }
            }
        }
    }

    //set all listener
    private void setListener() {
        // Both buttons share one listener that dispatches on the clicked view's id.
        fab.setOnClickListener(clickListener);
        createPost.setOnClickListener(clickListener);
    }

    //click listener for fab and create post button
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.fab) {
                startActivity(new Intent(PostListActivity.this, CommunitySelector.class));
            } else if (id == R.id.ibCreatePost) {
                // Creating a post requires profile_percentage to be exactly 100, with a missing
                // value counting as 0, and then Utils.isAccessAllowed; only when both pass is
                // CreateEduPost opened.
                if (mPrefs.getInt("profile_percentage", 0) != 100) {
                    //profile not complete, show message to complete profile
                    Utils.showCompleteProfileAlertMessageDialog(PostListActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.complete_your_profile));
                } else if (!Utils.isAccessAllowed(PostListActivity.this)) {
                    Utils.showAlertDialogForAccess(PostListActivity.this, getResources().getString(R.string.enable_access_title), getResources().getString(R.string.enable_access_msg));
                } else {
                    // All content extras are empty strings, is_group_admin is false, and activity
                    // names this screen as the caller.
                    Intent intent = new Intent(PostListActivity.this, CreateEduPost.class);
                    intent.putExtra("tag", "");
                    intent.putExtra("community_id", "");
                    intent.putExtra("post_id", "");
                    intent.putExtra("post_title", "");
                    intent.putExtra("post_desc", "");
                    intent.putExtra("activity", "PostListActivity");
                    intent.putExtra("is_group_admin", false);
                    intent.putExtra("post_image", "");
                    intent.putExtra("video_url", "");
                    intent.putExtra("community_hash_tag", "");
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // When opened with src "gcm", back starts HomeActivity with position 0 before finishing;
        // from any other source it only finishes with the back animation.
        if (src.equals("gcm")) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("position", 0);

            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    //sync groups for logged in user and fetch by api if data available , insert/replace those records to db
    public void syncGroups(final Context context, final boolean isLoaderToBeShown) {
        Timber.d("syncGroups: ");
        if (isLoaderToBeShown) {
            avi.setVisibility(View.VISIBLE);
            avi.show();
        }
        final SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String userHash = prefs.getString("user_hash", "");
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl());
        RestApi eduDiscussionApi = retrofit.create(RestApi.class);
        DatabaseManager.getInstance().openDatabase();
        // The request carries the ids of the unchecked communities, read synchronously before the
        // call is enqueued.
        String prefCommunityIds = DatabaseManager.getInstance().getUncheckedCommunityIds();
        DatabaseManager.getInstance().closeDatabase();
        //API call
        eduDiscussionApi.syncGroupList(userId, userHash, 1115L, prefCommunityIds).enqueue(new Callback<List<Community>>() {
            @Override
            public void onResponse(Call<List<Community>> call, Response<List<Community>> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    if (response.body().size() > 0) {
                        Timber.d("onResponse: size : %d", response.body().size());
                        //delete all groups and store new
                        DatabaseManager.getInstance().openDatabase();
                        // Full replacement: all stored communities are deleted and the response
                        // inserted, so a community absent from the response disappears locally. An
                        // empty response skips this step and keeps the old rows.
                        DatabaseManager.getInstance().deleteAllCommunities();
                        for (Community community : response.body()) {
                            DatabaseManager.getInstance().insertCommunity(community);
                        }

                        DatabaseManager.getInstance().closeDatabase();

                        // Records the next due time 12 hours ahead in sdf format;
                        // checkAndCallBackgroundSync compares against this value, so the next
                        // background group sync waits until then.
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.HOUR, 12);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("group_sync_date", sdf.format(cal.getTime()));
                        editor.apply();

                        // Only the foreground path chains into syncPosts. It passes false so
                        // syncPosts builds a new adapter instead of notifying an existing one,
                        // which does not exist yet on first launch.
                        if (isLoaderToBeShown) {

                            syncPosts(context, false);
                        }
                    } else {
                        Timber.d("onResponse: syncGroups : no record found");
                        if (isLoaderToBeShown) {
                            syncPosts(context, false);
                        }

                    }
                } else if (isLoaderToBeShown) {
                    syncPosts(context, false);
                }
            }

            @Override
            public void onFailure(Call<List<Community>> call, Throwable t) {
                Timber.e("onFailure: Error %s", t.getMessage());
                t.printStackTrace();
                // Even when the group request fails, the first-load path still goes on to fetch
                // posts.
                if (isLoaderToBeShown) {

                    syncPosts(context, false);
                }
            }
        });
    }

    //sync posts for logged in user and fetch by api and insert/replace those records to db
    public void syncPosts(final Context context, final boolean isLoaderToBeShown) {
        Timber.d("syncPosts: ");
        if (isLoaderToBeShown) {
            progressWheel.spin();
            progressWheel.setVisibility(View.VISIBLE);
        } else {
            progressWheel.setVisibility(View.GONE);
        }
        final SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String userHash = prefs.getString("user_hash", "");
        // "0" on the first sync; afterwards the user_max_post_sync_id stored from the previous
        // response is sent, together with the local post count and the checked community ids.
        String lastPostId = prefs.getString("user_max_post_sync_id", "0");
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl());
        RestApi eduDiscussionApi = retrofit.create(RestApi.class);
        DatabaseManager.getInstance().openDatabase();
        //get checked community ids
        String prefCommunityIds = DatabaseManager.getInstance().getCheckedCommunityIds();
        final long totalPostCount = DatabaseManager.getInstance().getTotalPostCount();
        DatabaseManager.getInstance().closeDatabase();
        Timber.d("syncPosts: prefCommunityIds :" + totalPostCount + "    " + lastPostId + "  " + prefCommunityIds);
        //api call
        eduDiscussionApi.syncPostList(userId, userHash, 1115L, prefCommunityIds, 0L, totalPostCount, lastPostId).enqueue(new Callback<PostRepo>() {
            @Override
            public void onResponse(Call<PostRepo> call, Response<PostRepo> response) {
                Timber.d("onResponse: syncPosts");
                if (response.isSuccessful()) {
                    PostRepo postRepo = response.body();
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saved before the list is examined, so even an empty result advances the
                    // stored sync id.
                    editor.putString("user_max_post_sync_id", postRepo.getUserMaxPostSyncId());
                    editor.apply();
                    List<Post> syncedPosts = postRepo.getPostList();
                    Timber.d("onResponse: size : %d", syncedPosts.size());
                    if (syncedPosts.size() > 0) {
                        DatabaseManager.getInstance().openDatabase();
                        // The deletes, inserts and the reload of both lists below run inside one
                        // database transaction.
                        DatabaseManager.getInstance().openDatabase().beginTransaction();
                        boolean isNewRecordInserted = false;

                        try {
                            // The max id is taken once before the loop, so each incoming post is
                            // compared with what was stored before this sync. With a stored max of
                            // 500, posts 501 and 502 are saved unread (isRead 0) and 498 is saved
                            // read (isRead 1).
                            long maxPostId = DatabaseManager.getInstance().getMaxPostId();
                            // Walks the response from its last element to its first. Each post is
                            // deleted by id and reinserted only when its status is "publish", so
                            // an edited post replaces its old row and a post with any other status
                            // is removed from the database.
                            for (int i = syncedPosts.size(); i > 0; i--) {
                                Post post = syncedPosts.get(i - 1);
                                if (post.getPostId().intValue() > maxPostId) {
                                    isNewRecordInserted = true;
                                    post.setIsRead(0);
                                } else {
                                    post.setIsRead(1);
                                }
                                DatabaseManager.getInstance().deletePostById(post.getPostId());
                                if (post.getStatus().equals("publish")) {
                                    DatabaseManager.getInstance().insertPost(post);
                                }
                            }

                            // The checked ids are re-read and both lists reloaded inside the
                            // transaction. This replaces postList and sponsoredPostList on this
                            // instance.
                            String prefCommunityIds = DatabaseManager.getInstance().getCheckedCommunityIds();
                            postList = DatabaseManager.getInstance().getPostsByCommunities(prefCommunityIds);
                            sponsoredPostList = DatabaseManager.getInstance().getPostsByCommunities("474");
                            // Reached only when every step above completed; endTransaction in
                            // finally runs either way, so an exception ends the transaction
                            // without it being marked successful.
                            DatabaseManager.getInstance().openDatabase().setTransactionSuccessful();
                        } finally {
                            DatabaseManager.getInstance().openDatabase().endTransaction();
                        }
                        DatabaseManager.getInstance().closeDatabase();
                        // Sponsored posts are stripped from the reloaded list the same way as in
                        // initData, collected first so the list is not modified while it is being
                        // iterated.
                        List<Post> sponsoredList = new ArrayList<>();
                        //remove sponsored post from post list
                        for (Post post : postList) {
                            if (post.getCommunityId().equals("474")) {
                                sponsoredList.add(post);
                            }
                        }
                        postList.removeAll(sponsoredList);
                        updatePostListWithSponsoredPost();

                        if (isLoaderToBeShown) {
                            // With the spinner running, new posts (or a feed that had no adapter
                            // yet) bring a yellow "New Posts updated" Snackbar and a fresh
                            // adapter. Otherwise the existing
                            // adapter is only notified, which works because getItemCount and
                            // onBindViewHolder read the replaced postList.
                            if (isNewRecordInserted || adapter == null) {
                                Snackbar snackbar = Snackbar.make(coordinatorLayout, "New Posts updated", Snackbar.LENGTH_SHORT);
                                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                tv.setTextColor(Color.YELLOW);
                                tv.setGravity(View.TEXT_ALIGNMENT_CENTER);
                                snackbar.show();
                                noPostAvailable.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter = new PostRecyclerAdapter();
                                recyclerView.setItemAnimator(new SlideInUpAnimator());
                                recyclerView.setAdapter(new SlideInBottomAnimationAdapter(adapter));
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            progressWheel.stopSpinning();
                            progressWheel.setVisibility(View.GONE);
                        } else {
                            noPostAvailable.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter = new PostRecyclerAdapter();
                            recyclerView.setItemAnimator(new SlideInUpAnimator());
                            recyclerView.setAdapter(new SlideInBottomAnimationAdapter(adapter));
                        }
                    } else {
                        Timber.d("onResponse: sync posts no record found");
                        if (isLoaderToBeShown) {

                            progressWheel.stopSpinning();
                            progressWheel.setVisibility(View.GONE);
                        }

                    }
                    // avi is visible only when syncGroups showed it on the first-load path; hiding
                    // it here ends that loader once the post sync has answered.
                    if (avi.isShown()) {
                        avi.hide();
                    }
                } else {
                    // A non-2xx response leaves the database and the list untouched; only the
                    // indicators are cleared, and the background path adds a Toast.
                    Timber.d("onResponse: unsuccessful sync posts : %d, %s", response.code(), response.message());
                    if (isLoaderToBeShown) {
                        progressWheel.stopSpinning();
                        progressWheel.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(PostListActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                    if (avi.isShown()) {
                        avi.hide();
                    }
                }
            }

            @Override
            public void onFailure(Call<PostRepo> call, Throwable t) {
                Timber.e("onFailure: syncPosts : %s", t.getMessage());
                t.printStackTrace();
                if (isLoaderToBeShown) {

                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                } else {
                    Toast.makeText(PostListActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }


                // Here avi is hidden without checking isShown first.
                avi.hide();
            }
        });
    }

    //check whether any activity can handle the intent
    private boolean canResolveIntent(Intent intent) {
        // Returns true when at least one installed activity matches the intent, queried with no
        // flags.
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    //get youTube id
    public String extractYoutubeId(String url) throws MalformedURLException {
        Timber.d("extractYoutubeId :%s", url);
        String id = "";
        String[] values = url.split(".be/");
        if (values.length > 1) {
            id = values[1].split("[?&]")[0];
        } else {
            values = url.split("[?&]");
            String[] keyValue;
            for (String value : values) {
                keyValue = value.split("=");
                if (keyValue[0].equals("v")) {
                    id = keyValue[1];
                }
            }
        }
        return id;
    }

    //check youtube activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult");
        // A result for request code 1 is read as coming from the YouTube standalone player. A
        // non-OK result is turned into a YouTubeInitializationResult: the library's recovery
        // dialog is shown when the error is user-recoverable, and a Toast otherwise.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                if (errorReason.isUserRecoverableError()) {
                    errorReason.getErrorDialog(this, 0).show();
                } else {
                    Toast.makeText(this, "Error in opening video", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //upvote post
    public void upvotePost() {
        Timber.d("upvotePost");
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl());
        RestApi eduDiscussionApi = retrofit.create(RestApi.class);
        Timber.d("upvotePost: %s, %d ", mPrefs.getString("user_id", ""), postList.get(pos).getPostId());
        final Post upvoted = postList.get(pos);
        eduDiscussionApi.upvotePost(mPrefs.getString("user_id", ""), mPrefs.getString("user_hash", ""), 1115L, postList.get(pos).getPostId())
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {
                        Timber.d("onFailure: %s", t.getMessage());
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {
                        Timber.d("onResponse: ");
                        if (response.isSuccessful()) {
                            Flag flag = response.body();
                            Timber.d("onResponse: flag %d", flag.getFlag());
                            if (flag.getFlag() == 1) {
                                Toast.makeText(PostListActivity.this, "This post has been upvoted", Toast.LENGTH_LONG).show();
                                DatabaseManager.getInstance().openDatabase();
                                // Writes the count held in memory for the post that was liked. The
                                // like handler already incremented it synchronously right after
                                // enqueuing, before this callback runs on the main thread, so a
                                // count of 7 becomes 8 on tap and 8 is stored here.
                                DatabaseManager.getInstance().updateUpvoteCount(String.valueOf(upvoted.getPostId()), upvoted.getUpvoteCount());
                                DatabaseManager.getInstance().closeDatabase();
                            } else if (flag.getFlag() == 0) {
                                Toast.makeText(PostListActivity.this, "You already upvoted this post.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PostListActivity.this, "Failed. Please try again.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Non-2xx: only logged; the incremented count and flag set by the like
                            // handler stay in memory.
                            Timber.w("onResponse: unsuccessful :" + response.code() + " " + response.message());
                        }

                    }
                });
    }

    /**
     * Reads postList from the enclosing activity rather than holding its own copy, so replacing
     * the activity's list changes what it shows after the next notify. Only the enclosing activity
     * creates it, since the constructor is private.
     */
    public class PostRecyclerAdapter extends RecyclerView.Adapter<PostRecyclerAdapter.ViewHolder> {
        private PostRecyclerAdapter() {

        }

        @Override
        public int getItemCount() {
            return postList.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        //        bind data to views , set listeners
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // Every row reads postList.get(position); the listeners below capture this bind-time
            // position and read the list again when tapped.
            String fname = postList.get(position).getFname();
            String lname = postList.get(position).getLname();
            Long commentCount = postList.get(position).getCommentCount();
            String userOrgName = postList.get(position).getUserOrgName();
            String jobTitle = postList.get(position).getJobTitle();
            String cityName = postList.get(position).getCityName();
            String postTitle = postList.get(position).getPostTitle();
            Long upvoteCount = postList.get(position).getUpvoteCount();
            Long viewCount = postList.get(position).getViewCount();
            // Values equal to the literal text "null" are treated like real nulls and become empty
            // before display.
            if (fname == null || fname.equals("null")) {
                fname = "";
            }
            if (lname == null || lname.equals("null")) {
                lname = "";
            }
            if (userOrgName == null || userOrgName.equals("null")) {
                userOrgName = "";
            }
            // Builds the subtitle from job title, organization and city, skipping empty parts and
            // joining with ", ". For example, job "Teacher", no organization and city "Pune" give
            // "Teacher, Pune".
            String dynamicText = "";
            if (jobTitle != null && !jobTitle.equals("null") && jobTitle.length() > 0) {
                dynamicText = jobTitle;
            }
            if (userOrgName != null && !userOrgName.equals("null") && userOrgName.length() > 0) {
                if (!dynamicText.isEmpty()) {
                    dynamicText = dynamicText + ", " + userOrgName;
                } else {
                    dynamicText = userOrgName;
                }
            }
            if (cityName != null && !cityName.equals("null") && cityName.length() > 0) {
                if (!dynamicText.isEmpty()) {
                    dynamicText = dynamicText + ", " + cityName;
                } else {
                    dynamicText = cityName;
                }

            }
            if (postTitle != null && !postTitle.equals("") && !postTitle.equals("null")) {
                holder.postTitle.setVisibility(View.VISIBLE);
            } else {
                holder.postTitle.setVisibility(View.GONE);
            }

            holder.date.setText(Utils.checkAndConvertDateString(postList.get(position).getPostDate(), "post"));
            holder.userName.setText(fname + " " + lname);
            holder.location.setText(dynamicText);
            // unescapeJava decodes Java-style escape sequences such as a backslash followed by n,
            // and AndroidEmoji.ensure then renders the text for display.
            holder.postTitle.setText(AndroidEmoji.ensure(StringEscapeUtils.unescapeJava(postTitle), PostListActivity.this));
            String formatedCount = Utils.format(viewCount);
            holder.viewCount.setText(formatedCount);
            formatedCount = Utils.format(upvoteCount);
            holder.likeCount.setText(formatedCount);
            formatedCount = Utils.format(commentCount);
            holder.commentCount.setText(formatedCount);
            // The description is treated as HTML: the Utils.fromHtml result is flattened to plain
            // text before unescaping.
            String text = Utils.fromHtml(postList.get(position).getPostDescription()).toString();
            holder.postDesc.setText(AndroidEmoji.ensure(StringEscapeUtils.unescapeJava(text), PostListActivity.this));
            // Reset to the default avatar first because recycled holders keep the previous row's
            // image until the loader replaces it.
            holder.profileImage.setImageResource(R.drawable.user);
            if (postList.get(position).getUserImage() != null && !postList.get(position).getUserImage().isEmpty() && !postList.get(position).getUserImage().equalsIgnoreCase("null")) {
                imageLoader.displayImage(postList.get(position).getUserImage(), holder.profileImage);
            } else {
                holder.profileImage.setImageResource(R.drawable.user);
            }
            // Sponsored rows (community 474) show the name and job title in postUrl and hide the
            // user details and comment footer. Every view toggled here is set in both branches so
            // recycled rows do not keep the other style.
            if (postList.get(position).getCommunityId().equals("474")) {
                holder.postUrl.setText(fname + " " + jobTitle);
                holder.postUrl.setVisibility(View.VISIBLE);
                holder.userDetailsLayout.setVisibility(View.GONE);
                holder.commentLayout.setVisibility(View.GONE);
            } else {
                holder.postUrl.setVisibility(View.GONE);
                holder.userDetailsLayout.setVisibility(View.VISIBLE);
                holder.commentLayout.setVisibility(View.VISIBLE);
            }
            //show image icon
            Timber.d("" + postList.get(position).getPostImage());
            // The post image takes priority: a non-empty value is loaded from the S3 discussion
            // base URL plus the stored path, with the play icon hidden.
            if (postList.get(position).getPostImage() == null || postList.get(position).getPostImage().equalsIgnoreCase("") || postList.get(position).getPostImage().equalsIgnoreCase("null")) {
                holder.mainItem.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
            } else {
                holder.mainItem.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.GONE);
                if (!postList.get(position).getPostImage().isEmpty()) {
                    imageLoader.displayImage(URL.S3_DISCUSSION_URL.getUrl() + postList.get(position).getPostImage(), holder.itemImage, options);
                }
            }
            //show play icon
            if (postList.get(position).getVideoUrl() != null && !postList.get(position).getVideoUrl().equalsIgnoreCase("") && !postList.get(position).getVideoUrl().equalsIgnoreCase("null")) {
                Timber.d("post url available : %s ", postList.get(position).getVideoUrl());
                holder.mainItem.setVisibility(View.VISIBLE);
                if (postList.get(position).getPostImage() == null || postList.get(position).getPostImage().isEmpty()) {
                    try {
                        final String youtubeID = extractYoutubeId(postList.get(position).getVideoUrl());
                        if (youtubeID != null && !youtubeID.isEmpty()) {
                            String imageUrl = "https://img.youtube.com/vi/" + youtubeID + "/0.jpg";
                            imageLoader.displayImage(imageUrl, holder.itemImage);
                            holder.playIcon.setVisibility(View.VISIBLE);
                        } else {
                            Timber.w("onBindViewHolder: wrong video url :");
                            holder.mainItem.setVisibility(View.GONE);
                        }
                    } catch (MalformedURLException e) {
                        Timber.e("Exception : %s", e.getMessage());
                        e.printStackTrace();
                        holder.mainItem.setVisibility(View.GONE);
                    }
                }

            }
            //set community hash tag
            if (postList.get(position).getCommunityHashTag() != null && !postList.get(position).getCommunityHashTag().isEmpty() && !postList.get(position).getCommunityHashTag().equalsIgnoreCase("null")) {
                holder.hashTag.setVisibility(View.VISIBLE);
                holder.hashTag.setText("#".concat(postList.get(position).getCommunityHashTag()));
            } else {
                holder.hashTag.setVisibility(View.GONE);
            }
            List<String> authors = Arrays.asList("editor1@mail.example", "editor2@mail.example", "editor3@mail.example",
                    "editor4@mail.example", "editor5@mail.example", "editor6@mail.example", "editor7@mail.example");
            // The publish button is shown to the authors only.
            holder.publishButton.setVisibility(authors.contains(mPrefs.getString("user_email", "")) ? View.VISIBLE : View.GONE);
            // publish post
            holder.publishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("onClick: publish post");
                    Intent intent = new Intent(PostListActivity.this, PublishPost.class);
                    intent.putExtra("post_id", String.valueOf(postList.get(position).getPostId()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
            //initiate upvote call
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("onClick: upvote Flag : %d ", postList.get(position).getUpvoteFlag());
                    if (postList.get(position).getUpvoteFlag() == 0) {
                        pos = position;
                        upvotePost();
                        long count = postList.get(pos).getUpvoteCount();
                        postList.get(pos).setUpvoteCount(++count);
                        postList.get(pos).setUpvoteFlag(1L);
                        // Notifies the inner adapter held in the adapter field, so the row redraws
                        // with the new count at once.
                        adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(PostListActivity.this, "You already upvoted this post", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            //open user profile activity
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PostListActivity.this, UserProfile.class);
                    intent.putExtra("user_id", postList.get(position).getUserId());
                    intent.putExtra("tag", postList.get(position).getTag());
                    intent.putExtra("community_id", postList.get(position).getCommunityId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
            //view detail of post
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (postList.get(position).getCommunityId().equals("474")) {
                        Timber.d("onClick: Hide view post for sponsored post");
                    } else {
                        if (!Utils.isAccessAllowed(PostListActivity.this)) {
                            Utils.showAlertDialogForAccess(PostListActivity.this, getResources().getString(R.string.enable_access_title), getResources().getString(R.string.enable_access_msg));
                        } else {
                            Intent intent = new Intent(PostListActivity.this, PostViewActivity.class);
                            intent.putExtra("post_id", String.valueOf(postList.get(position).getPostId()));
                            intent.putExtra("post_type", postList.get(position).getPostType());
                            intent.putExtra("tag", postList.get(position).getTag());
                            intent.putExtra("community_id", postList.get(position).getCommunityId());
                            intent.putExtra("community_hash_tag", postList.get(position).getCommunityHashTag());
                            intent.putExtra("src", "PostListActivity");
                            intent.putExtra("target", "");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    }
                }
            });
            //open full screen image or play video
            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (postList.get(position).getPostImage() != null && !postList.get(position).getPostImage().isEmpty() && !postList.get(position).getPostImage().equalsIgnoreCase("null")) {
                        Intent intent = new Intent(PostListActivity.this, FullScreenImage.class);
                        intent.putExtra("img", URL.S3_DISCUSSION_URL.getUrl() + postList.get(position).getPostImage());
                        startActivity(intent);
                    } else if (postList.get(position).getVideoUrl() != null && !postList.get(position).getVideoUrl().isEmpty() && !postList.get(position).getVideoUrl().equals("null")) {
                        try {
                            String id;
                            if ((id = extractYoutubeId(postList.get(position).getVideoUrl())) != null && !id.isEmpty()) {
                                Utils.playVideo(PostListActivity.this, id);
                            } else {
                                Toast.makeText(PostListActivity.this, "This video is not supported", Toast.LENGTH_SHORT).show();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            Toast.makeText(PostListActivity.this, "This video is not available.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(PostListActivity.this, FullScreenImage.class);
                        intent.putExtra("img", URL.S3_DISCUSSION_URL.getUrl() + postList.get(position).getPostImage());
                        startActivity(intent);
                    }
                }
            });

            //open post list related to group
            holder.hashTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("onClick: %s hash tag clicked ", postList.get(position).getCommunityHashTag());
                    if (title.getText().toString().equals(postList.get(position).getTag())) {
                        Timber.d("onClick: Already opened this group post ");
                    } else {
                        Intent intent = new Intent(PostListActivity.this, PostListActivity.class);
                        intent.putExtra("src", "PostListActivity");
                        intent.putExtra("community_id", postList.get(position).getCommunityId());
                        intent.putExtra("tag", postList.get(position).getTag());
                        startActivity(intent);
                    }
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated with attachToRoot false, because RecyclerView attaches them
            // itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_edu_post_list, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Holds the views of one inflated row, looked up once so binding does not search the view
         * tree again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView userName, location, date, postTitle, postDesc, viewCount, likeCount, commentCount, commentUser, hashTag, postUrl;
            public ImageView profileImage, itemImage, playIcon;
            public RelativeLayout mainItem;
            public LinearLayout likeLayout, commentLayout, userDetailsLayout, postFooter;
            public CardView cardView;
            public Button publishButton;

            public ViewHolder(View view) {
                super(view);
                cardView = view.findViewById(R.id.cv_list_item);
                userName = view.findViewById(R.id.txtUserName);
                location = view.findViewById(R.id.txtDetail);
                date = view.findViewById(R.id.txtDate);
                postTitle = view.findViewById(R.id.txtPostTitle);
                postUrl = view.findViewById(R.id.txtPostUrl);
                postDesc = view.findViewById(R.id.txtPostDesc);
                viewCount = view.findViewById(R.id.txtCount);
                likeCount = view.findViewById(R.id.txtLike);
                commentCount = view.findViewById(R.id.txtComment);
                commentUser = view.findViewById(R.id.txtCommentUser);
                profileImage = view.findViewById(R.id.imgProfile);
                itemImage = view.findViewById(R.id.imgItem);
                playIcon = view.findViewById(R.id.imgPlay);
                mainItem = view.findViewById(R.id.rlMainItem);
                likeLayout = view.findViewById(R.id.llLike);
                commentLayout = view.findViewById(R.id.llComment);
                userDetailsLayout = view.findViewById(R.id.lluserDetails);
                postFooter = view.findViewById(R.id.llPostFooter);
                hashTag = view.findViewById(R.id.tvHashTag);
                // The row layout's btnDelete view is reused as the publish button by relabeling
                // it.
                publishButton = view.findViewById(R.id.btnDelete);
                publishButton.setText("Publish");
            }
        }
    }
}
