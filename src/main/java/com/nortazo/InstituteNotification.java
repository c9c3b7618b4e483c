/*
 * Shows notification posts fetched from a discussion server for one fixed institute code, and lets
 * admin users create or delete them. onCreate binds views, then initData sets the title from the
 * local database, builds image options and, when a network is available, starts the asynchronous
 * fetch. The fetch callback stores the posts in postList, which the inner adapter reads for every
 * row. The is_admin preference is copied into isAdmin before the request and decides whether the
 * fab and the row delete controls appear. Deletion goes through the static deletePost, whose
 * callback removes the row only after the server confirms.
 */
package com.nortazo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.AndroidEmoji;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.CreateAppPost;
import com.nortazo.edudiscussion.FullScreenImage;
import com.nortazo.model.Flag;
import com.nortazo.model.Post;
import com.nortazo.model.RestApi;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class InstituteNotification extends AppCompatActivity {

    public ImageLoader imageLoader;
    /**
     * Null until the first successful fetch. The adapter reads this list directly for its count
     * and rows, and the delete callback removes entries from it.
     */
    public List<Post> postList;
    public DisplayImageOptions options;
    public InstNotificationRecyclerAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Boxed and null until loadInstNotification runs. ViewHolder unboxes it, which works only
     * because the adapter is created inside the fetch callback, after this field is set.
     */
    public Boolean isAdmin;
    public TextView noRecord, title;
    public AVLoadingIndicatorView avi;
    public FloatingActionButton createNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_notification);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initView must run first, because initData writes into title and loadInstNotification
        // toggles createNotification and avi.
        initView();
        initData();

        // click events
        createNotification.setOnClickListener(onFabClickListener);
    }

    /**
     * Only the view with id fab is handled. Creating a post requires profile_percentage to be
     * exactly 100; a missing value defaults to 0, so a value of 99 or no saved value shows the
     * complete-profile alert instead.
     */
    public View.OnClickListener onFabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fab) {

                SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                int profile_percentage = preferences.getInt("profile_percentage", 0);
                if (profile_percentage != 100) {
                    Utils.showCompleteProfileAlertMessageDialog(InstituteNotification.this, getResources().getString(R.string.alert), getResources().getString(R.string.complete_your_profile));

                } else {
                    Intent in = new Intent(InstituteNotification.this, CreateAppPost.class);
                    // The create screen receives the post type "notification" and this screen's
                    // name as the source.
                    in.putExtra("post_type", "notification");
                    in.putExtra("src", "InstituteNotification");
                    startActivity(in);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                }
            }
        }
    };

    private void initData() {
        Timber.d("initData:  ");
        imageLoader = ImageLoader.getInstance();
        // The single title lookup is bracketed by openDatabase and closeDatabase on the shared
        // manager instance.
        DatabaseManager.getInstance().openDatabase();
        title.setText(DatabaseManager.getInstance().getHomeElementName("370"));
        DatabaseManager.getInstance().closeDatabase();
        // These options are used only for post images; profile images load with the loader's
        // defaults. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, images are scaled
        // exactly to the view, and each one fades in over 300 ms.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.loading_image1)
                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // Without a network nothing is fetched. The list stays empty, isAdmin stays null, and the
        // fab keeps its layout visibility.
        if (Utils.isNetworkAvailable(this)) {
            loadInstNotification();
        } else {
            Utils.showAlertDialog(this, "Network", "No Network Connection", false);
        }
    }

    private void initView() {
        Timber.d("initView: ");
        // The recycler view, title and loading indicator ids are resolved from the
        // com.nortazo.careermaker R class; the other views use this package's R.
        recyclerView = (RecyclerView) findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noRecord = (TextView) findViewById(R.id.norecord);
        title = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        createNotification = (FloatingActionButton) findViewById(R.id.fab);
        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);
    }

    //[CALL-2] LOAD INST NOTIFICATION
    private void loadInstNotification() {
        Timber.d("loadInstNotification: ");
        // The credentials come from the "user" preferences, and an empty string is sent for any
        // value that was never saved.
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String user_id = preferences.getString("user_id", "");
        String user_hash = preferences.getString("user_hash", "");

        isAdmin = preferences.getBoolean("is_admin", false);

        Timber.d("loadInstNotification:  is Admin  %b", isAdmin);

        // The fab is shown only to admins, matching the delete controls shown on each row.
        if (isAdmin) {
            createNotification.setVisibility(View.VISIBLE);
        } else {
            createNotification.setVisibility(View.GONE);
        }

        // show loader
        avi.setVisibility(View.VISIBLE);
        avi.show();

        // A new Retrofit client is built for every load.
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);

        // The institute code is a constant, so every user requests the same institute's
        // notifications.
        Long inst_code = 1115L;

        Timber.d("loadInstNotification : %d, %s", inst_code, user_id);
        Call<List<Post>> call = restApi.getInstPost(inst_code, user_id, user_hash, "notification");
        // Retrofit on Android delivers these callbacks on the main thread, so the views below are
        // touched directly.
        call.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {

                Timber.d("onResponse:  ");
                if (response.isSuccessful()) {
                    postList = response.body();

                    Timber.d("onResponse:  All Json Data : %s", response.body());

                    // A null body and an empty list are handled alike: the no-record text replaces
                    // the list. The adapter is created only when there is at least one post. The
                    // slide-in wrapper animates rows as they first appear, and the item animator
                    // handles changes.
                    if (postList != null && postList.size() > 0) {
                        adapter = new InstNotificationRecyclerAdapter();
                        recyclerView.setItemAnimator(new FadeInLeftAnimator());
                        recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
                    } else {
                        noRecord.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // For an HTTP error status the list is left untouched and only a toast is
                    // shown.
                    Timber.w("onResponse: unsuccessful response : %d, %s", response.code(), response.message());
                    avi.hide();
                    Toast.makeText(InstituteNotification.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
                // Hides the loader for both the populated and the empty result.
                avi.hide();
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {

                // Reached when the request itself fails, for example with no connection or an
                // unreadable body, rather than on an HTTP error status.
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                avi.hide();
                Toast.makeText(InstituteNotification.this, R.string.error_msg, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Holds no data of its own and always reflects the activity's current postList. Its private
     * constructor means only the enclosing activity builds it.
     */
    public class InstNotificationRecyclerAdapter extends RecyclerView.Adapter<InstNotificationRecyclerAdapter.ViewHolder> {

        private InstNotificationRecyclerAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_edu_post_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Each text field is normalised so that a null and the literal string "null" both
            // become empty before the lines are assembled.
            final Post post = postList.get(position);
            String firstname = post.getFname();
            String lastname = post.getLname();
            String orgName = post.getUserOrgName();
            String cityName = post.getCityName();
            String postTitle = post.getPostTitle();

            String jobTitle = "";

            if (post.getJobTitle() != null && !post.getJobTitle().isEmpty()) {
                jobTitle = post.getJobTitle();
            }
            if (firstname == null || firstname.equals("null")) {
                firstname = "";
            }
            if (lastname == null || lastname.equals("null")) {
                lastname = "";
            }
            if (orgName == null || orgName.equals("null")) {
                orgName = "";
            }
            if (jobTitle == null || jobTitle.equals("null") || jobTitle.length() <= 0) {
                jobTitle = "";
            }

            // Joins job title and organisation. For job "Teacher" and organisation "City School"
            // this gives "Teacher, City School"; with no organisation it gives just "Teacher", and
            // with no job title just the organisation.
            if (orgName == null || orgName.equals("null") || orgName.isEmpty()) {
                orgName = jobTitle;
            } else {
                if (!jobTitle.isEmpty()) {
                    orgName = jobTitle + ", " + orgName;
                }
            }

            // Appends the city to the joined text, so the example becomes "Teacher, City School,
            // Springfield". With no city it stays "Teacher, City School"; with nothing but a city
            // it is "Springfield". The result is the row's detail line.
            if (cityName == null || cityName.equals("null") || cityName.length() <= 0) {
                cityName = orgName;

            } else {
                if (!orgName.isEmpty()) {
                    cityName = orgName + ", " + cityName;
                }
            }

            // The title view is hidden for an empty or "null" title, but its text is still set
            // below.
            if (postTitle == null || postTitle.isEmpty() || postTitle.equals("null")) {
                holder.postTitle.setVisibility(View.GONE);
            } else {
                holder.postTitle.setVisibility(View.VISIBLE);
            }
            // A missing last name leaves a trailing space, for example "Ann ".
            holder.userName.setText(String.format("%s %s", firstname, lastname));
            holder.date.setText(Utils.checkAndConvertDateString(postList.get(position).getPostDate(), "post"));
            // unescapeJava turns escape sequences sent by the server, such as a backslash followed
            // by n, into real characters before the emoji processing.
            holder.postTitle.setText(AndroidEmoji.ensure(StringEscapeUtils.unescapeJava(postTitle), InstituteNotification.this));
            holder.postDesc.setText(AndroidEmoji.ensure(StringEscapeUtils.unescapeJava(postList.get(position).getPostDescription()), InstituteNotification.this));
            // Runs after setText, so the web addresses in the final description text become
            // clickable.
            Linkify.addLinks(holder.postDesc, Linkify.WEB_URLS);
            holder.detail.setText(cityName);

            // set user image
            if (post.getUserImage() != null && !post.getUserImage().isEmpty() && !post.getUserImage().equalsIgnoreCase("null")) {
                imageLoader.displayImage(postList.get(position).getUserImage(), holder.profileImage);
            } else {
                holder.profileImage.setImageResource(R.drawable.user);
            }

            // set post image
            Timber.d("Post Image URL : %s", postList.get(position).getPostImage());
            // The stored image value is a path relative to the discussion storage base URL, which
            // is prepended both here and in the full-screen intent.
            if (post.getPostImage() != null && !post.getPostImage().equalsIgnoreCase("") && !post.getPostImage().equalsIgnoreCase("null")) {
                holder.mainItem.setVisibility(View.VISIBLE);
                if (!postList.get(position).getPostImage().isEmpty()) {
                    imageLoader.displayImage(URL.S3_DISCUSSION_URL.getUrl() + postList.get(position).getPostImage(), holder.itemImage, options);
                }
            } else {
                holder.mainItem.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind, so a recycled holder always refers to its
            // current post.
            holder.mainItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(InstituteNotification.this, FullScreenImage.class);
                    in.putExtra("img", URL.S3_DISCUSSION_URL.getUrl() + post.getPostImage());
                    startActivity(in);
                }
            });

            // The listener captures the Post object rather than its position, and that same object
            // is later removed from postList.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelDialog("Are you sure, you want to delete?", post);
                }
            });

        }

        /**
         * Every row hides the like, comment, count and hashtag views and shows the full
         * description without ellipsis. Non-admins also lose the delete button and the whole
         * footer.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public CardView cardView;
            public TextView userName, date, detail, hashTag, postUrl, postTitle, postDesc, count;
            public ImageView profileImage, itemImage, playImage;
            public RelativeLayout mainItem;
            public LinearLayout postFooter, likeLayout, commentLayout;

            public Button deleteButton;

            public ViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_list_item);
                profileImage = (ImageView) view.findViewById(R.id.imgProfile);
                userName = (TextView) view.findViewById(R.id.txtUserName);
                detail = (TextView) view.findViewById(R.id.txtDetail);
                date = (TextView) view.findViewById(R.id.txtDate);
                hashTag = (TextView) view.findViewById(R.id.tvHashTag);
                postUrl = (TextView) view.findViewById(R.id.txtPostUrl);
                postTitle = (TextView) view.findViewById(R.id.txtPostTitle);
                postDesc = (TextView) view.findViewById(R.id.txtPostDesc);
                itemImage = (ImageView) view.findViewById(R.id.imgItem);
                playImage = (ImageView) view.findViewById(R.id.imgPlay);
                mainItem = (RelativeLayout) view.findViewById(R.id.rlMainItem);
                deleteButton = (Button) view.findViewById(R.id.btnDelete);
                postFooter = (LinearLayout) view.findViewById(R.id.llPostFooter);
                likeLayout = (LinearLayout) view.findViewById(R.id.llLike);
                commentLayout = (LinearLayout) view.findViewById(R.id.llComment);
                count = (TextView) view.findViewById(R.id.txtCount);

                likeLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                count.setVisibility(View.GONE);

                hashTag.setVisibility(View.GONE);
                postDesc.setEllipsize(null);
                postDesc.setMaxLines(Integer.MAX_VALUE);

                if (isAdmin) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    postFooter.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // postList is non-null here, because the adapter exists only after a non-empty list
            // arrived.
            return postList.size();
        }

        /**
         * Builds a modal confirmation dialog without a title bar that cannot be dismissed by
         * touching outside it. Cancel only closes it; confirm starts the delete request.
         */
        private void showCancelDialog(String cancelMsg, final Post post) {
            Timber.d("showDeleteDialog");

            final Dialog myDialog = new Dialog(InstituteNotification.this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.setContentView(R.layout.exit_xml);
            final Button cancelButton = (Button) myDialog.findViewById(R.id.btnexitcancel);
            final Button deleteButton = (Button) myDialog.findViewById(R.id.btnexitDone);
            final TextView exitMsg = (TextView) myDialog.findViewById(R.id.txtexit);
            final TextView exitTitle = (TextView) myDialog.findViewById(R.id.tvExitTitle);
            exitMsg.setText(cancelMsg);
            exitTitle.setText("Career Maker");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The application context is passed so the toast in the callback does not
                    // depend on this activity still being alive. The row is removed only once the
                    // server reports the post deleted; a failed delete is only logged.
                    deletePost(post.getPostId(), getApplicationContext(), new Runnable() {
                        @Override
                        public void run() {
                            // Runs only after the server confirms. notifyDataSetChanged redraws
                            // every row, and removing the last post switches the screen to the
                            // no-record view.
                            postList.remove(post);
                            notifyDataSetChanged();
                            if (postList.isEmpty()) {
                                noRecord.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    });
                    // The dialog closes at once without waiting for the server, so the row
                    // disappears later or not at all.
                    myDialog.dismiss();
                }
            });
            myDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }


    //[CALL_3] DELETE POST
    public static void deletePost(final int postId, final Context context, final Runnable onDeleted) {
        Timber.d("deletePost");
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String user_id = preferences.getString("user_id", "");
        String user_hash = preferences.getString("user_hash", "");

        Timber.d("deletePost: " + user_id + " " + postId);

        Call<Flag> call = restApi.deletePost(user_id, user_hash, String.valueOf(postId));
        call.enqueue(new Callback<Flag>() {

            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {

                Timber.d("onResponse: ");

                if (response.isSuccessful()) {
                    Timber.d("onResponse: successful");
                    Flag flag = response.body();
                    // A flag of 1 means the post was deleted; any other value is logged and the
                    // list is left unchanged.
                    if (flag.getFlag() == 1) {
                        Toast.makeText(context, "This post has been deleted", Toast.LENGTH_SHORT).show();
                        onDeleted.run();
                    } else {
                        Timber.w("onResponse: Something went wrong : ");
                    }
                } else {
                    Timber.d("onResponse: unsuccessful %d, %s", response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.w("onFailure: %s", t.getMessage());
            }
        });
    }


}
