/*
 * Shows one discussion post and its comment thread in a single ListView. A MergeAdapter joins a
 * header view, built from the post's fields, with a CommentAdapter that reads the shared
 * commentList. The post comes from an intent Parcelable or the local database; for a job post, a
 * server call first checks the apply status and then loads from the database. Comments come
 * through Retrofit, and each user action (comment, upvote, report, delete, mute, share, answer,
 * apply) calls RestApi and then updates the public fields, the list and the stored counts.
 * onCreate must call initView before setListener and initData, because both use the views that
 * initView finds.
 */
package com.nortazo.edudiscussion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.R;
import com.nortazo.UserProfile;
import com.nortazo.classes.AdsUtils;
import com.nortazo.classes.AndroidEmoji;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Comment;
import com.nortazo.model.Flag;
import com.nortazo.model.Post;
import com.nortazo.model.RestApi;
import com.nortazo.util.FirebaseTracker;
import com.commonsware.cwac.merge.MergeAdapter;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Keeps all screen state in public fields that the listeners, Retrofit callbacks and inner
 * adapters read and write directly. A value set in one callback, such as pos or userActionType, is
 * what a later callback acts on.
 */
public class PostViewActivity extends Activity {
    /**
     * postId, postType, tag, src, target, communityId and communityHashTag come from intent extras
     * in initData. userId and userHash come from the "user" preferences and go with every request.
     * check is "check" when initData asks applyForJob only for the status, and "" when the apply
     * button asks applyForJob to apply.
     */
    public String postId, postType, tag, src, target, fname, lname, userId, userHash,
            communityId, check;
    /**
     * loadPost copies these from a Post. setHeaderViewData then replaces the literal "null"
     * strings in several of them with "". userResponse holds the letter A to D picked in a
     * question post, and attemptMsg holds the server's message for a job or question post.
     */
    public String postTitle, postDescription, postDate, postUserId, postUserImage,
            organization, jobTitle, city, communityHashTag, postVideoUrl, postImage, userActionType,
            comment, correctOption, attemptMsg, userResponse, commentId, muteStatus;
    /**
     * These are boxed Longs that the like, insert and delete handlers change in place with
     * expressions like upvoteCount = upvoteCount + 1. The header text and the database are then
     * set from the new value.
     */
    public Long commentCount, viewCount, upvoteCount;
    /**
     * isAlertMute comes from the saved mute_date and is changed by the mute list. isQuesAttempted
     * decides whether comments are shown for a question post. isAppliedForJob comes only from
     * applyForJob.
     */
    public boolean isUpvoted = false, state = true, isAlertMute = false,
            isImageAvailable = false, isGroupAdmin = false,
            isQuesAttempted = false, isQuesCorrect = false, isAppliedForJob = false;
    public EditText etComment;
    public TextView postHeaderText, txtUserName, txtDetail, txtDate, txtPostTitle, txtPostUrl,
            txtPostDesc, txtJobMsg, txtCount, txtLike, txtComment, txtCommentUser,
            txtMaybeAttending, txtAttending, txtNotAttending, txtReward, imageUploadText,
            txtOpt1, txtOpt2, txtOpt3, txtOpt4;
    public ImageButton commentSubmit, imageUpload, ibMuteAlert, ibShare;
    public ImageView imgItem, imgProfile, imgPlay, imgActionOverflow;
    public LinearLayout llLike, llComment, llEvent, llReward, llQuesPost;
    public RelativeLayout commentBox, rlMainItem, rlJobText;
    public Button btnApplyJob;
    public ListView lvComment;
    /**
     * commentList is the list that CommentAdapter reads. loadPost sets it to an empty list and
     * getComment replaces it with the server result, so code must never keep its own reference
     * across a fetch.
     */
    public ArrayList<HashMap<String, String>> alComment;
    public List<Comment> commentList;
    public CommentAdapter adapter;
    /**
     * Holds the header view at merged position 0, followed by the rows of adapter. loadPost
     * creates the pair once, and submitPostQuesAnswer replaces both with new instances.
     */
    public MergeAdapter mergeAdapter;
    public ImageLoader imgLoader;
    public SharedPreferences mPrefs;
    public DisplayImageOptions options;
    public ProgressWheel progressWheel;
	/*-----Dialog Data-------*/

    public Dialog dialog;
    /**
     * Index into commentList of the comment being acted on. It is set by a row's more button or
     * upvote button, and then read by setCommentOptionList, deleteComment, upvoteComment and the
     * edit result. It only points at the right row while commentList has not been replaced or
     * shortened since it was set.
     */
    public int pos = 0;
    public ListView list = null;
    public ArrayAdapter<String> listAdapter = null;
    /**
     * One pattern, yyyy-MM-dd HH:mm:ss, is used for the saved mute date, for the dates of locally
     * created comments and for parsing comment dates in the adapter.
     */
    public SimpleDateFormat sdf = null;
    /**
     * mImageCaptureUri is the camera or gallery source that is handed to the cropper. imageUri is
     * the cropped result, which insertComment attaches to the local comment and then sets back to
     * null.
     */
    public Uri imageUri, mImageCaptureUri = null;
    /**
     * Base64 of the compressed comment image, or "" when there is none. ImageCompressionAsyncTask
     * fills it, and insertComment sends it and clears it right after building the request.
     */
    public String encodeString = "";
    /**
     * Built once in initData with the title "Applying" and reused by applyForJob, which changes
     * the title before showing it.
     */
    public MaterialDialog md;
    /**
     * Parsed from the post's question reward. Any value above 0.0 makes the reward row visible.
     */
    public double quesReward;
    /**
     * The last comment-list request, kept so onBackPressed can cancel it when leaving the screen.
     */
    public Call<List<Comment>> call = null;
    public View viewBottomLine;
    /**
     * Maps the four question option views to the answers A to D and submits each one right away.
     * The event views also get this listener, but their ids match no case, so clicks on them do
     * nothing.
     */
    public OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Timber.d("postHeaderOnClick :");
            switch (v.getId()) {
                case R.id.txtQuesOpt1:
                    userResponse = "A";
                    submitPostQuesAnswer();
                    break;

                case R.id.txtQuesOpt2:
                    userResponse = "B";
                    submitPostQuesAnswer();
                    break;

                case R.id.txtQuesOpt3:
                    userResponse = "C";
                    submitPostQuesAnswer();
                    break;

                case R.id.txtQuesOpt4:
                    userResponse = "D";
                    submitPostQuesAnswer();
                    break;
            }
        }
    };
    public OnClickListener actionClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.ibCommentSubmit:
                    // trim() means input made only of whitespace counts as empty and shows the
                    // toast instead of being posted.
                    comment = etComment.getText().toString().trim();
                    if (comment != null && !comment.isEmpty()) {
                        // Submit stays disabled while the request is in flight. insertComment's
                        // success, error and failure paths each make it clickable again.
                        commentSubmit.setClickable(false);
                        // escapeJava turns newlines, quotes and non-ASCII characters into escape
                        // sequences before sending. CommentAdapter and the header reverse this
                        // with unescapeJava before display.
                        insertComment(StringEscapeUtils.escapeJava(comment));
                        etComment.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    } else {
                        Toast.makeText(PostViewActivity.this, "Please Enter Text first", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Picking an image needs WRITE_EXTERNAL_STORAGE. When it is missing, the request
                // goes out with code 111, and onRequestPermissionsResult calls selectImage once it
                // is granted.
                case R.id.ibImageUpload:
                    if (ContextCompat.checkSelfPermission(PostViewActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // If the user has denied the permission before, an explanation dialog is
                        // shown first and the request is made only from its positive button.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(PostViewActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            new MaterialDialog.Builder(PostViewActivity.this)
                                    .title("Permission")
                                    .content("Please grant permission to read files from your device")
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            ActivityCompat.requestPermissions(PostViewActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    111);
                                        }
                                    })
                                    .negativeText(R.string.cancel)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            // We can directly ask for the permission, no rationale needed
                            ActivityCompat.requestPermissions(PostViewActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    111);
                        }
                    } else {
                        Timber.d("select image: Permission already granted");
                        selectImage();
                    }
                    break;

                case R.id.imgActionOverflow:
                    userActionType = "post";
                    showDialogList(userActionType);
                    break;

            }
        }
    };

    /**
     * Returns false so the touch still reaches the EditText, and focus and the keyboard work as
     * usual. The complete-profile alert appears on each press while profile_percentage is not
     * exactly 100, and a missing key counts as 0.
     */
    public OnTouchListener commentTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mPrefs.getInt("profile_percentage", 0) != 100) {
                    Utils.showCompleteProfileAlertMessageDialog(
                            PostViewActivity.this,
                            getResources().getString(R.string.alert),
                            getResources().getString(R.string.complete_your_profile));
                }
            }
            return false;
        }
    };

    /**
     * Returns true when at least one installed activity can handle the intent.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * Has two modes chosen by check. "check" only asks the server for this user's apply status and
     * then builds the screen through getPostFromDb. "" sends a real application and leaves the
     * screen as it is. Both modes send the same profile fields read from preferences. The progress
     * dialog is shown only when it is not already visible.
     */
    private void applyForJob() {
        Timber.d("applyForJob: ");
        if (check.isEmpty()) {
            if (md != null && !md.isShowing()) {
                md.setTitle("Applying");
                md.show();
            }
        } else {
            if (md != null && !md.isShowing()) {
                md.setTitle("Loading");
                md.show();
            }
        }
        RestApi mRestApi =
                NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);

        Timber.d("applyForJob: " + userId + " "+postId+" "+mPrefs.getString("user_first_name", "")+" "+mPrefs.getString("user_last_name", "")+" "+mPrefs.getString("user_contact_no", "")+" "+mPrefs.getString("user_email", "")+" "+mPrefs.getString("city_name", "")+" "+mPrefs.getString("user_qual", ""));
        Call<JsonObject> jCall = mRestApi
                .applyForJob(userId, userHash,
                        1115L,
                        postId,
                        mPrefs.getString("user_first_name", ""),
                        mPrefs.getString("user_last_name", ""),
                        mPrefs.getString("user_contact_no", ""),
                        mPrefs.getString("user_email", ""),
                        mPrefs.getString("city_name", ""),
                        mPrefs.getString("user_qual", ""),
                        check);

        jCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: ");
                // The dialog is dismissed before the response is examined, so an error toast never
                // appears under a spinner.
                if (md != null && md.isShowing()) {
                    md.dismiss();
                }
                if (response.isSuccessful()) {
                    Timber.d("onResponse: successful");
                    JsonObject jObj = response.body();
                    if (jObj != null) {
                        // Only a response with flag 1 changes the state. applyflag 1 means the
                        // user has applied, and the server's msg is kept as attemptMsg for the
                        // header to show.
                        if (jObj.get("flag").getAsInt() == 1) {
                            if (jObj.get("applyflag").getAsInt() == 1) {
                                attemptMsg = jObj.get("msg").getAsString();
                                isAppliedForJob = true;
                                Timber.d("already applied : %s", attemptMsg);
                            } else {
                                isAppliedForJob = false;
                                attemptMsg = jObj.get("msg").getAsString();
                                Timber.d("not applied : %s", attemptMsg);
                            }
                        }
                    }
                    // In status mode the post is rendered only after the status is known, because
                    // setHeaderViewData reads isAppliedForJob and attemptMsg. An unsuccessful
                    // response or a failure in this mode leaves the post unrendered.
                    if (check.equals("check")) {
                        getPostFromDb();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful  %d, %s", response.code(), response.message());
                    Toast.makeText(PostViewActivity.this, "Something went wrong, Please wait", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                if (md != null && md.isShowing()) {
                    md.dismiss();
                }
                Toast.makeText(PostViewActivity.this, "Something went wrong, Please wait", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the comments for postId with a last argument of 0, replaces commentList, and
     * refreshes the count in the header. The returned Call is kept in the call field so it can be
     * cancelled on back.
     */
    private void getComment() {
        Timber.d("getComment: ");
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();
        RestApi mRestApi =
                NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);

        call =
                mRestApi.getComments(userId, userHash,
                        1115L, postId, 0);

        call.enqueue(new Callback<List<Comment>>() {
            @Override
            public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    commentList = response.body();
                    Timber.d("onResponse: size :%d", commentList.size());
                    // The adapter the merge adapter holds reads commentList through the outer
                    // field, so notifying it shows the new data.
                    adapter.notifyDataSetChanged();
                    txtComment.setText(Utils.format(commentList.size()));
                    // When the screen was opened from a notification aimed at comments, the list
                    // is scrolled toward the end of the thread.
                    if (src.equals("gcm") && target.equals("comment")) {
                        lvComment.setSelection(commentList.size() - 1);
                    }
                    // The fetched size is written to the database as the post's comment count only
                    // when fewer than 100 comments came back. With 100 or more, the stored count
                    // is left as it was.
                    if (commentList.size() < 100) {
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().updateCommentCountForPost(postId,
                                commentList.size());
                        DatabaseManager.getInstance().closeDatabase();
                    }

                } else {
                    Timber.w("onResponse: unsuccessful %d, %s ", response.code(), response.message());
                }
                progressWheel.setVisibility(View.INVISIBLE);
                if (progressWheel.isSpinning()) {
                    progressWheel.stopSpinning();
                }
            }

            @Override
            public void onFailure(Call<List<Comment>> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                progressWheel.setVisibility(View.INVISIBLE);
                t.printStackTrace();
                if (progressWheel.isSpinning()) {
                    progressWheel.stopSpinning();
                }
            }
        });
    }

    /**
     * Writes the bitmap as a PNG to ImageDemo.png at the root of external storage, replacing any
     * earlier file. PNG is lossless, so the quality argument of 100 has no effect. An IOException
     * is caught, and the File is returned whether or not the write finished.
     */
    private File getImageFile(Bitmap bitmap) {
        Timber.d("getImageFile: ");
        File direct;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        direct = new File(Environment.getExternalStorageDirectory() + File.separator + "ImageDemo.png");
        try {
            direct.createNewFile();
            FileOutputStream fo = new FileOutputStream(direct);
            fo.write(bytes.toByteArray());
            fo.flush();
            fo.close();
        } catch (IOException e) {
            e.getMessage();
        }
        return direct;
    }

    /**
     * The database is opened only for this read and closed before rendering. loadPost handles a
     * null result with a "No post found" toast.
     */
    private void getPostFromDb() {
        DatabaseManager.getInstance().openDatabase();
        Post post = DatabaseManager.getInstance().getPostById(postId);
        DatabaseManager.getInstance().closeDatabase();
        loadPost(post);
    }

    /**
     * Reads the intent extras and preferences, builds the shared helpers, and then picks where the
     * post comes from. A Parcelable "post" extra comes first. Next, a job post id goes through
     * applyForJob("check"), and any other post id is read from the database. With no id, only a
     * toast is shown. This needs initView to have run, since it sets postHeaderText and
     * progressWheel.
     */
    private void initData() {
        postId = getIntent().getStringExtra("post_id");
        postType = getIntent().getStringExtra("post_type");
        tag = getIntent().getStringExtra("tag");
        communityId = getIntent().getStringExtra("community_id");
        communityHashTag = getIntent().getStringExtra("community_hash_tag");
        src = getIntent().getStringExtra("src");
        target = getIntent().getStringExtra("target");
        mPrefs = getSharedPreferences("user", MODE_PRIVATE);
        userId = mPrefs.getString("user_id", "0");
        userHash = mPrefs.getString("user_hash", "0");
        // Set to "" so that setHeaderViewData's equals check cannot fail before loadPost copies
        // the real owner id.
        postUserId = "";
        mergeAdapter = new MergeAdapter();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        alComment = new ArrayList<>();
        imgLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.loading_image1)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        md = new MaterialDialog.Builder(this)
                .title("Applying")
                .content(R.string.please_wait)
                .progress(true, 0)
                .build();

        dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.list);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;
        // mute_date is a single preference that applies to every post. isAlertMute is true only
        // while the saved time is still in the future. For example, a value three days ahead gives
        // true, and a past value or the unmute time saved earlier gives false. A parse error
        // leaves it false.
        String muteDate = mPrefs.getString("mute_date", "");
        if (!muteDate.isEmpty()) {
            try {
                Date d = sdf.parse(muteDate);
                Timber.d("mute date from prefs :%s", d.toString());
                isAlertMute = d.after(new Date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        postHeaderText.setText(tag);
        progressWheel.setVisibility(View.INVISIBLE);
        if (getIntent().hasExtra("post")) {
            Post post = getIntent().getParcelableExtra("post");
            loadPost(post);
        } else if (!(postId == null || postId.isEmpty())) {
            if (postType != null && postType.equals("job")) {
                check = "check";
                applyForJob();
            } else {
                getPostFromDb();
            }
        } else {
            Timber.d("loadPost: No post id available");
            Toast.makeText(this, "No post found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds only the views that belong to the activity layout. The header views live in the
     * inflated row and are looked up in setHeaderView.
     */
    private void initView() {
        etComment = (EditText) findViewById(R.id.etAddComment);
        commentSubmit = (ImageButton) findViewById(R.id.ibCommentSubmit);
        imageUpload = (ImageButton) findViewById(R.id.ibImageUpload);
        postHeaderText = (TextView) findViewById(R.id.tvCreatePostTitle);
        lvComment = (ListView) findViewById(R.id.lvComment);
        commentBox = (RelativeLayout) findViewById(R.id.rlAddComment);
        imageUploadText = (TextView) findViewById(R.id.tvImageUploadText);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    }

    /**
     * Copies the post into the fields, builds the merged list with the header first, and starts
     * the comment fetch and analytics. A null post, or one with no id, only shows a toast.
     */
    private void loadPost(Post pObj) {
        Timber.d("loadPost: ");
        if (pObj != null && pObj.getPostId() != null) {
            postTitle = pObj.getPostTitle();
            postDescription = pObj.getPostDescription();
            fname = pObj.getFname();
            lname = pObj.getLname();
            postUserId = pObj.getUserId();
            postUserImage = pObj.getUserImage();
            postDate = pObj.getPostDate();
            organization = pObj.getUserOrgName();
            jobTitle = pObj.getJobTitle();
            city = pObj.getCityName();
            postImage = pObj.getPostImage();
            postVideoUrl = pObj.getVideoUrl();
            commentCount = pObj.getCommentCount();
            viewCount = pObj.getViewCount();
            upvoteCount = pObj.getUpvoteCount();
            isUpvoted = pObj.getUpvoteFlag() == 1;
            postType = pObj.getPostType();
            // A reward that is null, empty or the literal "null" becomes 0.0. Otherwise it is
            // parsed, so "2.5" gives 2.5. Text that is not a number throws NumberFormatException
            // here.
            if (pObj.getQuestionReward() != null &&
                    !(pObj.getQuestionReward().equals("null") || pObj.getQuestionReward().isEmpty())) {
                quesReward = Double.parseDouble(pObj.getQuestionReward());
            } else {
                quesReward = 0.0;
            }
            isQuesAttempted = pObj.getQuesAttemptFlag() == 1;
            isQuesCorrect = pObj.getIsQuesCorrect() == 1;
            Timber.d("loadPost: is ques correct : %b", isQuesCorrect);
            correctOption = pObj.getCorrectResponse();
            // For job posts, attemptMsg keeps the message from applyForJob and does not take the
            // stored attempt message.
            if (postType != null && !postType.equals("job")) {
                attemptMsg = pObj.getAttemptMessage();
            }
            // Posts with status draft or reject cannot be commented on, so the input box is
            // hidden.
            if (pObj.getStatus() != null && (pObj.getStatus().equals("draft") || pObj.getStatus().equals("reject"))) {
                commentBox.setVisibility(View.GONE);
            } else {
                commentBox.setVisibility(View.VISIBLE);
            }
            // An empty list is in place before the adapter is attached, so getCount works before
            // getComment returns.
            commentList = new ArrayList<>();
            adapter = new CommentAdapter();
            // setHeaderView reads the fields set above, so it must come after them. It is added
            // before the adapter, so the header sits at merged position 0. The setHeaderViewData
            // call inside it runs before adapter is added, which is why the setActive decision is
            // made again just below.
            mergeAdapter.addView(setHeaderView());
            mergeAdapter.addAdapter(adapter);
            // A question post keeps its comments hidden until the user has answered. Every other
            // type shows them right away.
            if (postType != null && postType.equals("question")) {
                if (isQuesAttempted) {
                    mergeAdapter.setActive(adapter, true);
                } else {
                    mergeAdapter.setActive(adapter, false);
                }
            } else {
                mergeAdapter.setActive(adapter, true);
            }
            lvComment.setAdapter(mergeAdapter);
            getComment();
            setAnalytics();

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        int n = (new Random()).nextInt(3);
                        if (n == 0) {
                            AdsUtils.getAdsMessage(PostViewActivity.this);
                        }
                    }

                }
            }, 3000);
        } else {
            Timber.d("loadPost: No post found");
            Toast.makeText(this, "No post found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers camera, gallery or cancel, matching the tapped item by its text. The camera writes to
     * a new file in external storage named with the current time in milliseconds. That file is
     * shared through the FileProvider authority, and its URI is kept so result 121 can crop it.
     * The gallery uses request 123, and the picked URI replaces mImageCaptureUri in
     * onActivityResult.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Take Photo")) {

                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    File f = new File(android.os.Environment
                            .getExternalStorageDirectory(),
                            String.valueOf(System.currentTimeMillis()) + ".jpg");
                    mImageCaptureUri = FileProvider.getUriForFile(PostViewActivity.this,
                            "com.nortazo.careermaker.provider",
                            f);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mImageCaptureUri);

                    startActivityForResult(intent, 121);
                } else if (items[item].equals("Choose from Library")) {

                    File f = new File(android.os.Environment
                            .getExternalStorageDirectory(),
                            String.valueOf(System.currentTimeMillis()) + ".jpg");
                    mImageCaptureUri = Uri.fromFile(f);
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    i.setType("image/*");

                    startActivityForResult(
                            Intent.createChooser(i, "Select File"), 123);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Logs a view_post event with the user, group tag and post id.
     */
    private void setAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("group", tag);
        bundle.putString("post_id", postId);
        FirebaseTracker.logEvent("view_post", bundle);
    }

    /**
     * Fills the shared dialog with the menu for the comment at pos, choosing the own-comment or
     * other-comment string array by comparing the comment's user id with userId. The click handler
     * makes the same ownership check again and switches on the position, so the case numbers must
     * stay in step with the order of the items in each array.
     */
    private void setCommentOptionList() {
        Timber.d("setCommentOptionList");
        Timber.d("comment userId :%s", commentList.get(pos).getUserId());
        Timber.d("Prefs userId :%s", userId);
        String[] str;
        if (commentList.get(pos).getUserId().equals(userId)) {
            str = getResources().getStringArray(R.array.my_comment_option);
        } else {
            str = getResources().getStringArray(R.array.other_comment_option);
        }
        listAdapter = new ArrayAdapter<String>(PostViewActivity.this, R.layout.comment_item,
                str);
        list = (ListView) dialog.findViewById(R.id.lst);
        list.setAdapter(listAdapter);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        TextView tv = (TextView) dialog.findViewById(R.id.txtTitle);
        tv.setText(getResources().getString(R.string.comment_options));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> lv, View item, int position, long id) {
                dialog.dismiss();
                String itemValue = list.getItemAtPosition(position).toString();
                Timber.d("position : %d, %s", position, itemValue);
                if (commentList.get(pos).getUserId().equals(userId)) {
                    //User own post
                    switch (position) {
                        case 0:
                            Timber.d(itemValue);
                            Intent intent = new Intent(PostViewActivity.this, EditComment.class);
                            intent.putExtra("comment_id",
                                    commentList.get(pos).getCommentId());
                            intent.putExtra("comment",
                                    commentList.get(pos).getComment());
                            intent.putExtra("comment_img_url",
                                    commentList.get(pos).getCommentImage());
                            // Result 222 is handled in onActivityResult, which writes the edited
                            // text and image back into commentList at pos.
                            startActivityForResult(intent, 222);

                            break;

                        case 1:
                            deleteComment();
                            break;
                        case 2:
                            spamComment(commentList.get(pos).getCommentId(), "comment");
                            break;
                    }
                } else {
                    //User not own post
                    switch (position) {

                        case 0:
                            spamComment(commentList.get(pos).getCommentId(), "comment");
                            break;

                        case 1:
                            // The flag is compared as text, so an Integer 1 becomes "1". Otherwise
                            // the count string is raised locally before the server answers. For
                            // example, "4" becomes "5" and the flag is set to 1. A count that is
                            // not a number throws NumberFormatException.
                            String upvoteFlag = String.valueOf(commentList.get(
                                    pos).getCommentUpvoteFlag());
                            if (upvoteFlag.equals("1"))
                                Toast.makeText(
                                        PostViewActivity.this,
                                        "You already upvoted this comment",
                                        Toast.LENGTH_SHORT).show();
                            else {
                                upvoteComment();
                                commentId = commentList.get(pos).getCommentId();
                                int count = Integer.parseInt(commentList.get(pos).getCommentUpvoteCount());
                                commentList.get(pos).setCommentUpvoteCount("" + (count + 1));
                                commentList.get(pos).setCommentUpvoteFlag(1);
                                adapter.notifyDataSetChanged();
                                mergeAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Binds the post fields to the header views just found and attaches the header's click
     * handlers. It then shows the job or question section that fits postType. It runs inside
     * setHeaderView, so it runs again each time a new header is inflated.
     */
    private void setHeaderViewData() {
        Timber.d("setHeaderViewData");
        ibShare.setVisibility(View.VISIBLE);
        postHeaderText.setText(tag);
        // Only the post's owner sees the overflow menu. Its handler sets userActionType to "post",
        // which spamComment later uses to pick its messages.
        if (postUserId.equals(userId)) {
            imgActionOverflow.setVisibility(View.VISIBLE);
        } else {
            imgActionOverflow.setVisibility(View.GONE);
        }
        imgActionOverflow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userActionType = "post";
                showDialogList(userActionType);
            }
        });
        if (isAlertMute) {
            ibMuteAlert.setImageResource(R.drawable.ic_alert_mute);
        } else {
            ibMuteAlert.setImageResource(R.drawable.ic_alert);
        }

        if (postUserImage != null && !postUserImage.isEmpty()) {
            imgLoader.displayImage(postUserImage, imgProfile);
        }
        // Missing values can arrive as the literal string "null". These are turned into "" so that
        // the name and date are not shown as "null".
        if (fname == null || fname.equals("null")) {
            fname = "";
        }
        if (lname == null || lname.equals("null")) {
            lname = "";
        }
        if (postDate == null || postDate.equals("null")) {
            postDate = "";
        }
        if (organization == null || organization.equals("null")) {
            organization = "";
        }
        if (postTitle == null || postTitle.equals("null") || postTitle.equals("")) {
            postTitle = "";
        }

        // Joins the job title, organization and city that are present, with a comma and a space
        // between them. For example, "Tutor", "" and "City" give "Tutor, City", and only an
        // organization gives just that organization.
        String detail = "";
        if (jobTitle != null && !jobTitle.equals("null") && jobTitle.length() > 0) {
            detail = jobTitle;
        }
        if (organization != null && !organization.equals("null") && organization.length() > 0) {
            if (detail.isEmpty()) {
                detail = organization;
            } else {
                detail += ", " + organization;
            }
        }
        if (city != null && !city.equals("null") && city.length() > 0) {
            if (detail.isEmpty()) {
                detail = city;
            } else {
                detail += ", " + city;
            }
        }
        txtUserName.setText(fname + " " + lname);
        txtDetail.setText(detail);
        txtDate.setText(Utils.checkAndConvertDateString(postDate, "post"));
        txtPostTitle.setText(AndroidEmoji.ensure(
                StringEscapeUtils.unescapeJava(postTitle), this));

        txtCount.setText(Utils.format(viewCount));
        txtLike.setText(Utils.format(upvoteCount));
        txtComment.setText(Utils.format(commentCount));
        if (quesReward > 0.0) {
            llReward.setVisibility(View.VISIBLE);
            txtReward.setText(String.valueOf(quesReward));
        } else {
            llReward.setVisibility(View.GONE);
            txtReward.setText(String.valueOf(quesReward));
        }
        // Reverses the escapeJava applied when posting, then makes web URLs in the description
        // tappable.
        txtPostDesc.setText(AndroidEmoji.ensure(
                StringEscapeUtils.unescapeJava(postDescription), this));
        Linkify.addLinks(txtPostDesc, Linkify.WEB_URLS);
        if (postTitle.equals("")) {
            txtPostTitle.setVisibility(View.GONE);
        }
        // postImage is treated as a key under S3_DISCUSSION_URL here, in the click handler and in
        // the share code. isImageAvailable records whether an image was shown, which decides
        // whether a video thumbnail is drawn below.
        if (postImage != null && !postImage.isEmpty() &&
                !postImage.equalsIgnoreCase("null")) {
            rlMainItem.setVisibility(View.VISIBLE);
            imgLoader.displayImage(postImage, imgItem, options);
            imgLoader.displayImage(URL.S3_DISCUSSION_URL.getUrl() + postImage, imgItem, options);
            isImageAvailable = true;
        } else {
            isImageAvailable = false;
            rlMainItem.setVisibility(View.GONE);
        }

        if (postVideoUrl != null && !postVideoUrl.isEmpty() &&
                !postVideoUrl.equalsIgnoreCase("null")) {
            Timber.d("post url available :%s", postVideoUrl);
            rlMainItem.setVisibility(View.VISIBLE);
            // The YouTube thumbnail and play icon appear only when the post has no image. The id
            // comes from extractYoutubeId and is put into the img.youtube.com URL, even when the
            // id is empty.
            if (!isImageAvailable) {
                try {
                    String youtubeId = extractYoutubeId(postVideoUrl);
                    String strYoutubeThumbUrl = "https://img.youtube.com/vi/" + youtubeId + "/0.jpg";

                    ImageLoader.getInstance().displayImage(strYoutubeThumbUrl, imgItem, options);
                    imgPlay.setVisibility(View.VISIBLE);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        // A tap opens the full-screen image when there is an image, or plays the video when a
        // YouTube id can be found. If neither is available, FullScreenImage still opens, with the
        // bare storage URL plus postImage.
        imgItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postImage != null && !postImage.isEmpty() &&
                        !postImage.equalsIgnoreCase("null")) {
                    Intent intent = new Intent(PostViewActivity.this, FullScreenImage.class);
                    intent.putExtra("img", URL.S3_DISCUSSION_URL.getUrl() + postImage);
                    startActivity(intent);
                } else if (postVideoUrl != null && !postVideoUrl.isEmpty() && !postVideoUrl.equals("null")) {
                    String youtubeId = null;
                    try {
                        youtubeId = extractYoutubeId(postVideoUrl);
                        if (youtubeId != null && !youtubeId.isEmpty()) {
                            Utils.playVideo(PostViewActivity.this, youtubeId);
                        } else {
                            Toast.makeText(PostViewActivity.this, "This video is not supported", Toast.LENGTH_SHORT).show();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Toast.makeText(PostViewActivity.this, "This video is not available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(PostViewActivity.this, FullScreenImage.class);
                    intent.putExtra("img", URL.S3_DISCUSSION_URL.getUrl() + postImage);
                    startActivity(intent);
                }
            }
        });

        // Both branches open the same mute list and differ only in muteStatus, which is "1" to
        // mute and "0" when alerts are already muted.
        ibMuteAlert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAlertMute) {
                    muteStatus = "0";
                    showDialogList("mute");
                } else {
                    muteStatus = "1";
                    showDialogList("mute");
                }
            }
        });

        ibShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogList("share");
            }
        });
        txtOpt1.setOnClickListener(optionClickListener);
        txtOpt2.setOnClickListener(optionClickListener);
        txtOpt3.setOnClickListener(optionClickListener);
        txtOpt4.setOnClickListener(optionClickListener);
        txtAttending.setOnClickListener(optionClickListener);
        txtNotAttending.setOnClickListener(optionClickListener);
        txtMaybeAttending.setOnClickListener(optionClickListener);

        // Sends the application through applyForJob, with check set to "", and hides the button at
        // once. The message area appears one second later, whatever the server answers.
        btnApplyJob.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                check = "";
                applyForJob();

                btnApplyJob.setVisibility(View.GONE);
                rlJobText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlJobText.setVisibility(View.VISIBLE);
                    }
                }, 1000);

                ((MergeAdapter) lvComment.getAdapter()).notifyDataSetChanged();
            }
        });

        // isUpvoted is not set after a tap. Instead, llLike is made unclickable, which blocks a
        // second tap. The count goes up before the server replies, and upvotePost takes it back
        // down if the server reports an earlier upvote. For example, 7 shows 8, and a reply with
        // flag 0 shows 7 again.
        llLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUpvoted) {
                    Toast.makeText(
                            PostViewActivity.this,
                            "You already upvoted this post.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    upvotePost(txtLike);
                    txtLike.setText("" +
                            (upvoteCount = upvoteCount + 1));
                    llLike.setClickable(false);
                }
            }
        });
        imgProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostViewActivity.this, UserProfile.class);
                intent.putExtra("user_id", postUserId);
                intent.putExtra("tag", tag);
                intent.putExtra("community_id", communityId);
                intent.putExtra("isAdmin", isGroupAdmin);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        });
        // A job post shows the stored apply message when the user has already applied, and the
        // apply button otherwise.
        if (postType != null && postType.equals("job")) {
            viewBottomLine.setVisibility(View.VISIBLE);
            if (isAppliedForJob) {
                btnApplyJob.setVisibility(View.GONE);
                rlJobText.setVisibility(View.VISIBLE);
                Timber.d("setHeaderViewData: attempt msg : %s", attemptMsg);
                txtJobMsg.setText(attemptMsg);
            } else {
                btnApplyJob.setVisibility(View.VISIBLE);
            }
        }
        // An answered question hides the options, shows the attempt message unless it is the
        // literal "null" (with a tick or a cross for correct or wrong), and turns on the comment
        // rows. An unanswered question hides the comment box and the message and shows the four
        // options.
        if (postType != null && postType.equals("question")) {
            viewBottomLine.setVisibility(View.VISIBLE);
            if (isQuesAttempted) {
                Timber.d("quess already attempted hide question option and show comment");
                llQuesPost.setVisibility(View.GONE);
                viewBottomLine.setVisibility(View.GONE);
                Timber.d("setHeaderViewData: attemptmsg : %s", attemptMsg);
                if (!attemptMsg.equals("null")) {
                    rlJobText.setVisibility(View.VISIBLE);
                    txtJobMsg.setText(attemptMsg);
                    if (isQuesCorrect) {
                        txtJobMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right, 0, 0, 0);
                    } else {
                        txtJobMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
                    }
                }
                mergeAdapter.setActive(adapter, true);
                mergeAdapter.notifyDataSetChanged();
            } else {
                Timber.d("ques not attempted show question option and hide comment");
                commentBox.setVisibility(View.GONE);
                llQuesPost.setVisibility(View.VISIBLE);
                rlJobText.setVisibility(View.GONE);
                mergeAdapter.setActive(adapter, false);
                mergeAdapter.notifyDataSetChanged();
            }
        } else {
            llQuesPost.setVisibility(View.GONE);
        }
    }

    /**
     * Only the activity-level input views are wired here. The header views get their listeners in
     * setHeaderViewData.
     */
    private void setListener() {
        commentSubmit.setOnClickListener(actionClickListener);
        imageUpload.setOnClickListener(actionClickListener);
        etComment.setOnTouchListener(commentTouchListener);
    }

    /**
     * Fills the shared dialog with the mute choices. Positions 0, 1 and 2 mute for 1, 3 or 7 days
     * from now, and position 3 unmutes by saving the current time. For example, 3 days saves now
     * plus 3 × 86,400,000 = 259,200,000 ms. The time is formatted with sdf so that initData can
     * parse it on the next launch.
     */
    private void setMuteOptionList() {
        Timber.d("setMuteOptionList");
        String[] str = getResources().getStringArray(R.array.mute_option);
        listAdapter = new ArrayAdapter<String>(PostViewActivity.this, R.layout.comment_item,
                str);
        list = (ListView) dialog.findViewById(R.id.lst);
        list.setAdapter(listAdapter);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        TextView tv = (TextView) dialog.findViewById(R.id.txtTitle);
        tv.setText(getResources().getString(R.string.mute_alerts));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> lv, View item, int position, long id) {
                dialog.dismiss();
                String itemValue = list.getItemAtPosition(position).toString();
                Timber.d("position : %d, %s", position, itemValue);
                SharedPreferences.Editor editor = mPrefs.edit();
                Date muteUntil;
                switch (position) {
                    case 0:
                        //1 day
                        muteUntil = new Date(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
                        isAlertMute = true;
                        break;

                    case 1:
                        //3 days
                        muteUntil = new Date(System.currentTimeMillis() + 3 * AlarmManager.INTERVAL_DAY);
                        isAlertMute = true;
                        break;

                    case 2:
                        //7 days
                        muteUntil = new Date(System.currentTimeMillis() + 7 * AlarmManager.INTERVAL_DAY);
                        isAlertMute = true;
                        break;

                    case 3:
                        muteUntil = new Date();
                        isAlertMute = false;
                        break;

                    default:
                        muteUntil = new Date();
                        isAlertMute = false;
                        break;
                }
                //save date after which the mute will be false
                editor.putString("mute_date", sdf.format(muteUntil));
                editor.apply();
                if (isAlertMute) {
                    ibMuteAlert.setImageResource(R.drawable.ic_alert_mute);
                } else {
                    ibMuteAlert.setImageResource(R.drawable.ic_alert);
                }
            }
        });
    }

    /**
     * Fills the shared dialog with the post menu chosen by ownership. For the owner, position 0
     * opens CreateEduPost with the current post fields, 1 deletes and 2 reports. For anyone else,
     * position 0 reports. The case numbers must match the order of the items in each array.
     */
    private void setPostOptionList() {
        Timber.d("setPostOptionList");

        String[] str;
        if (postUserId.equals(userId)) {
            str = getResources().getStringArray(R.array.my_post_option);
        } else {
            str = getResources().getStringArray(R.array.other_post_option);
        }
        listAdapter = new ArrayAdapter<String>(PostViewActivity.this, R.layout.comment_item,
                str);
        list = (ListView) dialog.findViewById(R.id.lst);
        list.setAdapter(listAdapter);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        TextView tv = (TextView) dialog.findViewById(R.id.txtTitle);
        tv.setText(getResources().getString(R.string.post_options));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> lv, View item, int position, long id) {
                dialog.dismiss();
                String itemValue = list.getItemAtPosition(position).toString();
                Timber.d("position : %d, %s", position, itemValue);
                if (postUserId.equals(userId)) {
                    //User own post
                    switch (position) {

                        case 0:
                            Timber.d(itemValue);
                            Intent intent = new Intent(PostViewActivity.this, CreateEduPost.class);
                            intent.putExtra("post_id",
                                    postId);

                            intent.putExtra("post_title",
                                    postTitle);
                            intent.putExtra("post_desc",
                                    postDescription);
                            intent.putExtra("tag", tag);

                            intent.putExtra("community_id", communityId);

                            intent.putExtra("activity",
                                    "PostViewActivity");

                            intent.putExtra("post_image",
                                    postImage);
                            intent.putExtra("video_url",
                                    postVideoUrl);
                            intent.putExtra("community_hash_tag",
                                    communityHashTag);
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);
                            break;

                        case 1:
                            deletePost();

                            break;
                        case 2:
                            spamComment(postId, "post");
                            break;
                    }
                } else {
                    //User not own post
                    switch (position) {
                        case 0:
                            spamComment(postId, "post");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Uses ShareAdapter instead of an item click listener, because each row in ShareAdapter
     * handles its own tap.
     */
    private void setShareOptionList() {
        Timber.d("setShareOptionList");
        String[] str = getResources().getStringArray(R.array.share_option);
        TextView tv = (TextView) dialog.findViewById(R.id.txtTitle);
        tv.setText("Share Post");
        list = (ListView) dialog.findViewById(R.id.lst);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        ShareAdapter shareAdapter = new ShareAdapter(str);
        list.setAdapter(shareAdapter);
    }

    /**
     * Builds the list for the given mode only when the dialog is not already open, so repeated
     * taps do not rebuild it while it is visible. "share" falls through to the empty default. A
     * mode that matches no case still shows the dialog with the list it held last.
     */
    private void showDialogList(String mode) {
        Timber.d("showDialogList");
        ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.close);
        ibClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            switch (mode) {
                case "post":
                    setPostOptionList();

                    break;

                case "comment":
                    setCommentOptionList();

                    break;

                case "mute":
                    setMuteOptionList();

                    break;
                case "share":
                    setShareOptionList();

                default:
                    //Show nothing
                    break;
            }
            dialog.show();
        }
    }

    /**
     * Returns true when the package manager has application info for the package name, and false
     * when it throws NameNotFoundException.
     */
    public boolean isAppInstalled(Context context, String packagename) {
        try {
            PackageManager pm = PostViewActivity.this.getApplicationContext().getPackageManager();
            pm.getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;

        }
    }

    /**
     * Sends the chosen letter for this question post and shows a blocking progress dialog until a
     * response or failure arrives. Any successful HTTP response marks the question as attempted.
     * With flag 1, the code records whether the answer was correct, stores the message and the
     * result in the database, and rebuilds the list so the comments become visible.
     */
    private void submitPostQuesAnswer() {
        Timber.d("submitPostQuesAnswer: ");
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title("Submitting answer")
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);

        Call<JsonObject> jCall = api.submitPostQuesAnswer(userId, userHash, postId, userResponse);
        jCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: ques submission successfully");
                    isQuesAttempted = true;
                    JsonObject jObj = response.body();
                    if (jObj.get("flag").getAsInt() == 1) {

                        // A missing is_ques_correct counts as a wrong answer. For example, no
                        // field, or a value of 0, gives the cross icon.
                        if (jObj.get("is_ques_correct") != null && jObj.get("is_ques_correct").getAsInt() == 1) {
                            isQuesCorrect = true;
                            attemptMsg = jObj.get("attemptmsg").getAsString();
                        } else {
                            isQuesCorrect = false;
                            attemptMsg = jObj.get("attemptmsg").getAsString();
                        }

                        Timber.d("onResponse: attemptmsg : %s", attemptMsg);
                        rlJobText.setVisibility(View.VISIBLE);
                        txtJobMsg.setText(attemptMsg);
                        if (isQuesCorrect) {
                            txtJobMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right, 0, 0, 0);
                        } else {
                            txtJobMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
                        }

                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().updateQuestionTypePost(postId,
                                attemptMsg, jObj.get("is_ques_correct").getAsInt());
                        DatabaseManager.getInstance().closeDatabase();

                        llQuesPost.setVisibility(View.GONE);
                        viewBottomLine.setVisibility(View.GONE);
                        commentBox.setVisibility(View.VISIBLE);
                        Timber.d("onResponse: visible comment box");
                        // A new MergeAdapter and header are built, not updated, because
                        // setHeaderView re-inflates the header and now sees isQuesAttempted set to
                        // true. The new CommentAdapter reads the same commentList, so comments
                        // already fetched appear without another request.
                        adapter = new CommentAdapter();
                        mergeAdapter = new MergeAdapter();
                        mergeAdapter.addView(setHeaderView());
                        mergeAdapter.addAdapter(adapter);
                        lvComment.setAdapter(mergeAdapter);
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    Timber.w("onResponse: ques submission unsuccessful : %d, %s",
                            response.code(), response.message());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e("onFailure: question submission: %s ", t.getMessage());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public String extractYoutubeId(String url) throws MalformedURLException {
        Timber.d("extractYoutubeId : %s", url);
        String id = "";
        String[] shortLinkParts = url.split(".be/");
        if (shortLinkParts.length > 1) {
            return shortLinkParts[1].split("[?&]")[0];
        }
        String[] queryParts = url.split("[?&]");
        for (String part : queryParts) {
            String[] keyValue = part.split("=");
            // Only a '?' or '&'-separated piece that starts with "v=" counts.
            if (keyValue[0].equals("v")) {
                id = keyValue[1];
            }
        }
        return id;
    }

    /**
     * Request codes: 1 is the video player, 121 the camera, 123 the gallery,
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE the cropper result, 124 the camera crop and 222 the comment
     * edit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                if (resultCode != RESULT_OK) {
                    // The video player could not be started
                    YouTubeInitializationResult errorReason = YouTubeStandalonePlayer
                            .getReturnedInitializationResult(data);
                    if (errorReason.isUserRecoverableError()) {
                        errorReason.getErrorDialog(this, 0).show();
                    } else {
                        Toast.makeText(this, "Error in opening video", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            // The camera wrote to the URI made in selectImage, and that image goes straight to the
            // cropper. The crop result arrives under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            case 121:
                if (resultCode == RESULT_OK) {
                    CropImage.activity(mImageCaptureUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;

            case 123:
                if (resultCode == RESULT_OK) {
                    // The gallery URI replaces the file URI that selectImage set. If decoding it
                    // as a bitmap throws, the cropper is never started.
                    mImageCaptureUri = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                getContentResolver(),
                                mImageCaptureUri);
                        // Nothing is encoded yet: only the cropped image, once compressed, is
                        // sent.
                        CropImage.activity(mImageCaptureUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(this);
                    } catch (Exception e) {
                        Timber.e("onActivityResult: %s", e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // The cropped URI is kept for the local comment preview. Its file path is
                    // compressed in the background, and ImageCompressionAsyncTask then fills
                    // encodeString for the next insertComment.
                    imageUri = result.getUri();
                    String realPath = Utils.getRealPathFromURI(
                            PostViewActivity.this, resultUri.toString());
                    new ImageCompressionAsyncTask().execute(realPath);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Timber.e("onActivityResult: %s", error.getMessage());
                    error.printStackTrace();
                }
                break;

            case 124:
                if (resultCode == RESULT_OK) {

                    // Takes the small bitmap from the result extras, encodes it to Base64, and
                    // deletes the file behind mImageCaptureUri if it exists.
                    Timber.d("request code :CROP_FROM_CAMERA %d", requestCode);
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        encodeString = Utils.encodeToBase64(photo);
                    }
                    File f = new File(mImageCaptureUri.getPath());
                    if (f.exists()) {
                        f.delete();
                    }
                }
                break;

            case 222:
                // EditComment reports a saved edit with result code COMMENT_UPDATED. Any other
                // result leaves the row unchanged.
                if (resultCode == EditComment.COMMENT_UPDATED) {
                    Timber.d("comment updated refresh the adapter");
                    // Writes the edit back to the row at pos. A delete_image value of 1 clears the
                    // image, and otherwise the returned image URL is used.
                    commentList.get(pos).setComment(data.getStringExtra("comment"));
                    if (data.getIntExtra("delete_image", 0) == 1) {
                        commentList.get(pos).setCommentImage("");
                    } else {
                        commentList
                                .get(pos)
                                .setCommentImage(
                                        data.getStringExtra("comment_img_url"));
                    }
                    adapter.notifyDataSetChanged();
                    mergeAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Cancels the comment fetch if it was enqueued. When the screen came from a notification, the
     * post list is started first so there is a screen to return to. The activity then finishes
     * with the back transition.
     */
    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed");
        if (call != null) {
            if (call.isExecuted()) {
                call.cancel();
            }
        }
        if (src.equals("gcm")) {
            Intent intent = new Intent(this, PostListActivity.class);
            intent.putExtra("src", "gcm");
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * The window feature must be requested before setContentView. initView must run before
     * setListener and initData, because both use the views it finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edu_post);
        initView();
        setListener();
        initData();
    }

    /**
     * Only a first result that is granted, and confirmed again by a fresh permission check,
     * continues. Code 111 then reopens the image picker, and a denial does nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(PostViewActivity.this, permissions[0])
                    == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 111:
                        selectImage();
                        break;
                    default:
                        break;
                }
            } else {
                Timber.w("onRequestPermissionsResult: storage permission denied by user");
            }
        }
    }

    /**
     * Inflates a new header against lvComment without attaching it, so the list can size it, then
     * points every header field at the new views. Any header built earlier keeps its views, but
     * the fields no longer refer to them. setHeaderViewData then fills and wires the new views.
     */
    @SuppressLint("InflateParams")
    public View setHeaderView() {
        Timber.d("setHeaderView");

        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.row_edu_post, lvComment, false);
        txtUserName = (TextView) headerView.findViewById(R.id.txtUserName);
        txtDetail = (TextView) headerView.findViewById(R.id.txtDetail);
        txtDate = (TextView) headerView.findViewById(R.id.txtDate);
        txtPostTitle = (TextView) headerView.findViewById(R.id.txtPostTitle);
        txtPostUrl = (TextView) headerView.findViewById(R.id.txtPostUrl);
        txtPostDesc = (TextView) headerView.findViewById(R.id.txtPostDesc);
        txtCount = (TextView) headerView.findViewById(R.id.txtCount);
        txtLike = (TextView) headerView.findViewById(R.id.txtLike);
        txtComment = (TextView) headerView.findViewById(R.id.txtComment);
        txtCommentUser = (TextView) headerView
                .findViewById(R.id.txtCommentUser);
        txtReward = (TextView) headerView.findViewById(R.id.txtReward);
        txtAttending = (TextView) headerView.findViewById(R.id.txtAttending);
        txtNotAttending = (TextView) headerView
                .findViewById(R.id.txtNotAttending);
        txtMaybeAttending = (TextView) headerView
                .findViewById(R.id.txtMaybeAttending);
        llEvent = (LinearLayout) headerView.findViewById(R.id.llEventPost);
        imgProfile = (ImageView) headerView.findViewById(R.id.imgProfile);
        imgItem = (ImageView) headerView.findViewById(R.id.imgItem);
        imgPlay = (ImageView) headerView.findViewById(R.id.imgPlay);
        imgActionOverflow = (ImageView) headerView.findViewById(R.id.imgActionOverflow);
        ibMuteAlert = (ImageButton) headerView.findViewById(R.id.ibMuteAlert);
        ibShare = (ImageButton) headerView.findViewById(R.id.ibShare);
        rlMainItem = (RelativeLayout) headerView.findViewById(R.id.rlMainItem);
        llLike = (LinearLayout) headerView.findViewById(R.id.llLike);
        llComment = (LinearLayout) headerView.findViewById(R.id.llComment);
        rlJobText = (RelativeLayout) headerView.findViewById(R.id.rlJobText);
        llReward = (LinearLayout) headerView.findViewById(R.id.llReward);
        btnApplyJob = (Button) headerView.findViewById(R.id.btnApplyForJob);
        txtJobMsg = (TextView) headerView.findViewById(R.id.txtJobMsg);
        viewBottomLine = headerView.findViewById(R.id.viewEduPostSeparator);
        llQuesPost = (LinearLayout) headerView.findViewById(R.id.llQuesPost);
        txtOpt1 = (TextView) headerView.findViewById(R.id.txtQuesOpt1);
        txtOpt2 = (TextView) headerView.findViewById(R.id.txtQuesOpt2);
        txtOpt3 = (TextView) headerView.findViewById(R.id.txtQuesOpt3);
        txtOpt4 = (TextView) headerView.findViewById(R.id.txtQuesOpt4);

        setHeaderViewData();
        return headerView;
    }

    /**
     * Builds a non-cancelable alert whose only button, OK, closes the alert and then finishes the
     * activity.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                PostViewActivity.this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Deletes the comment at pos on the server. With flag 1 it lowers commentCount by one, stores
     * it in the database and removes that row. pos must still point at the same comment when the
     * response arrives.
     */
    public void deleteComment() {
        Timber.d("deleteComment");
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);
        Timber.d("deleteComment: %s, %s", userId, commentList.get(pos).getCommentId());
        Call<Flag> fCall = api.deleteComment(userId, userHash, commentList.get(pos).getCommentId());
        fCall.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success");
                    Flag flag = response.body();
                    if (flag.getFlag() == 1) {
                        Toast.makeText(PostViewActivity.this, "This comment has been deleted", Toast.LENGTH_SHORT).show();
                        txtComment.setText(Utils.format(commentCount = commentCount - 1));
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().updateCommentCountForPost(postId, commentCount);
                        DatabaseManager.getInstance().closeDatabase();

                        commentList.remove(pos);
                        adapter.notifyDataSetChanged();
                        mergeAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(PostViewActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful %d, %s", response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.w("onFailure: %s", t.getMessage());
            }
        });
    }

    /**
     * Deletes the post on the server. With flag 1 it removes the post from the database, using
     * postId parsed as an int, and returns to the post list with CLEAR_TOP so an existing list
     * screen is reused. Any other flag shows the error message.
     */
    public void deletePost() {
        Timber.d("deletePost");
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);
        Timber.d("deletePost: " + userId + " " + postId);
        Call<Flag> fCall = api.deletePost(userId, userHash, postId);
        fCall.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: successful");
                    if (response.body().getFlag() == 1) {
                        Toast.makeText(PostViewActivity.this, "This post has been deleted", Toast.LENGTH_SHORT).show();
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().deletePostById(Integer.parseInt(postId));
                        DatabaseManager.getInstance().closeDatabase();
                        Intent intent = new Intent(PostViewActivity.this, PostListActivity.class);
                        intent.putExtra("src", "PostViewActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    } else {
                        Toast.makeText(PostViewActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful %d, %s", response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
            }
        });
    }

    /**
     * Adds the comment locally before the server replies, with an empty id, the current time as
     * both dates, an upvote count of "0" and the picked image URI if there is one. The rows hide
     * the more button while the id is empty. The request carries encodeString, and the server's
     * comment_id and image URL are later written into the last row of commentList.
     */
    public void insertComment(final String comment) {
        Timber.d("insertComment");

        Comment cObj = new Comment();
        cObj.setUserId(mPrefs.getString("user_id",
                ""));
        cObj.setFname(mPrefs.getString("user_first_name",
                ""));
        cObj.setLname(mPrefs.getString("user_last_name",
                ""));
        cObj.setComment(comment);
        cObj.setDate(sdf.format(new Date()));
        cObj.setServerDate(sdf.format(new Date()));
        cObj.setUserImage(mPrefs.getString("user_image_path",
                ""));
        cObj.setCommentUpvoteCount("0");
        cObj.setCommentUpvoteFlag(0);
        cObj.setCommentId("");
        if (imageUri != null && !imageUri.toString().isEmpty()) {
            cObj.setCommentImage(imageUri.toString());
        }
        commentList.add(cObj);
        adapter.notifyDataSetChanged();
        mergeAdapter.notifyDataSetChanged();
        // The header takes merged position 0, so the adapter's count equals the merged position of
        // the last comment. For example, with 3 comments, position 3 is the new one.
        lvComment.setSelection(adapter.getCount());
        Timber.d("insertComment: %s", cObj.toString());
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);
        Call<JsonObject> jCall = api
                .addComment(userId,
                        userHash,
                        1115L,
                        mPrefs.getString(
                                "user_first_name",
                                ""),
                        mPrefs.getString(
                                "user_last_name",
                                ""),
                        mPrefs.getString(
                                "user_image_path",
                                ""),
                        mPrefs.getString("role",
                                ""),
                        postId,
                        comment,
                        encodeString);
        // The pending image is cleared as soon as the request is built, so the next comment starts
        // without one, whatever the outcome.
        encodeString = "";
        imageUri = null;
        jCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Timber.d("onResponse: ");
                    JsonObject jObj = response.body();
                    commentSubmit.setClickable(true);
                    etComment.setText("");
                    imageUploadText.setVisibility(View.GONE);
                    try {
                        String flag = jObj.get("flag").getAsString();
                        if (flag.equals("1")) {
                            commentList.get(
                                    commentList
                                            .size() - 1)
                                    .setCommentId(
                                            jObj.get(
                                                    "comment_id")
                                                    .getAsString());
                            commentList.get(
                                    commentList
                                            .size() - 1)
                                    .setCommentImage(
                                            jObj.get("comment_image_url")
                                                    .getAsString());

                            // The count is raised and stored only after the server confirms with
                            // flag "1". A missing field throws inside the try, is logged, and
                            // leaves the count unchanged.
                            txtComment.setText(Utils.format(commentCount = commentCount + 1));
                            DatabaseManager.getInstance().openDatabase();
                            DatabaseManager.getInstance().updateCommentCountForPost(postId, commentCount);
                            DatabaseManager.getInstance().closeDatabase();

                            adapter.notifyDataSetChanged();
                            mergeAdapter.notifyDataSetChanged();
                        } else {
                            Timber.e("Error in comment insertion :");
                        }
                    } catch (Exception e) {
                        Timber.w("onResponse: %s", e.getMessage());
                    }
                } else {
                    Timber.w("onResponse: unsuccessful : %d, %s", response.code(), response.message());
                    commentSubmit.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.w("onFailure: %s", t.getMessage());
                commentSubmit.setClickable(true);
            }
        });
    }

    /**
     * Reports a post or a comment by id. commentType goes to the server, but the messages are
     * chosen from userActionType, which the caller set before opening the menu. Flag 1 means
     * reported, 2 means already reported, and any other flag means the report failed.
     */
    public void spamComment(String id, String commentType) {
        Timber.d("spamComment : %s, %s", id, commentType);
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);
        Call<Flag> fCall = api.spamComment(
                userId,
                userHash,
                id,
                communityId,
                commentType);
        fCall.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Flag flag = response.body();
                    if (flag.getFlag() == 1) {
                        if (userActionType.equals("post")) {
                            Toast.makeText(PostViewActivity.this,
                                    "This post has been marked as Spam/Junk",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PostViewActivity.this,
                                    "This comment has been marked as Spam/Junk",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else if (flag.getFlag() == 2) {
                        if (userActionType.equals("post")) {
                            Toast.makeText(PostViewActivity.this,
                                    "You already reported this post.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PostViewActivity.this,
                                    "You already reported this comment.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PostViewActivity.this,
                                "Failed. Please try again.", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful : %d, %s", response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.d("onFailure: %s", t.getMessage());
            }
        });
    }

    /**
     * Upvotes the comment at pos, which both callers set first. Flag 0 means the user had already
     * upvoted it.
     */
    public void upvoteComment() {
        Timber.d("upvoteComment");
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);
        // The comment id is read from commentList at pos when the request is built, so pos must be
        // set before this call.
        Call<Flag> fCall = api.upvoteComment(userId, userHash, 1115L, commentList.get(pos).getCommentId());
        fCall.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                if (response.isSuccessful()) {
                    Flag flag = response.body();
                    Timber.d("onResponse: flag %d", flag.getFlag());
                    if (flag.getFlag() == 1) {
                        Toast.makeText(PostViewActivity.this, "This comment has been upvoted", Toast.LENGTH_LONG).show();
                    } else if (flag.getFlag() == 0) {
                        Toast.makeText(PostViewActivity.this,
                                "You already upvoted this comment", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PostViewActivity.this,
                                "Failed. Please try again.", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful :%d, %s", response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.d("onFailure: %s", t.getMessage());
            }
        });
    }

    /**
     * Sends the upvote after the click handler has already raised upvoteCount. Flag 1 stores that
     * raised count in the database. Flag 0 means an earlier upvote, so the count goes back down by
     * one and the label is updated.
     */
    public void upvotePost(final TextView txtLike) {
        Timber.d("upvotePost");
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);
        Timber.d("upvotePost: " + userId + " " + postId);
        Call<Flag> fCall = api.upvotePost(userId, userHash, 1115L, Integer.parseInt(postId));
        fCall.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                if (response.isSuccessful()) {
                    Flag flag = response.body();
                    Timber.d("onResponse: flag %d", flag.getFlag());
                    if (flag.getFlag() == 1) {
                        Toast.makeText(PostViewActivity.this, "This post has been upvoted", Toast.LENGTH_LONG).show();
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().updateUpvoteCount(postId, upvoteCount);
                        DatabaseManager.getInstance().closeDatabase();
                    } else if (flag.getFlag() == 0) {
                        txtLike.setText("" + (upvoteCount = upvoteCount - 1));
                        Toast.makeText(PostViewActivity.this,
                                "You already upvoted this post.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PostViewActivity.this,
                                "Failed. Please try again.", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful :%d, %s", response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                Timber.d("onFailure: %s", t.getMessage());
            }
        });
    }

    /**
     * Reads commentList through the outer field on every call, so replacing the list and calling
     * notifyDataSetChanged is enough to show new data. getItemId returns the position.
     */
    public class CommentAdapter extends BaseAdapter {
        public View view;

        private CommentAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new row is inflated on each call, and convertView is not reused. this.view keeps
            // whichever row was built last.
            view = this.view = getLayoutInflater().inflate(R.layout.edu_post_comment, parent, false);
            final TextView txtCommentUserName = (TextView) view
                    .findViewById(R.id.tvCommentUserName);
            final TextView txtCommentPost = (TextView) view.findViewById(R.id.tvComment);
            final TextView txtCommentDate = (TextView) view
                    .findViewById(R.id.tvCommentDate);
            final TextView txtCommentUpvote = (TextView) view.findViewById(R.id.tvCommentUpvote);
            final ImageButton ibMore = (ImageButton) view.findViewById(R.id.ibMore);
            final ImageButton ibCommentUpvote = (ImageButton) view
                    .findViewById(R.id.ibCommentUpvote);
            ImageView imgUser = (ImageView) view.findViewById(R.id.ivUserImage);
            ImageView imgComment = (ImageView) view.findViewById(R.id.ivCommentImage);
            String fname = commentList.get(position).getFname();
            String lname = commentList.get(position).getLname();
            if (fname == null || fname.equals("null")) {
                fname = "";
            }
            if (lname == null || lname.equals("null")) {
                lname = "";
            }
            txtCommentUserName.setText(fname + " " + lname);
            // Shows a time relative to the server date. If parsing fails, the raw date string is
            // shown, and any other exception, such as a null date, leaves the date blank.
            try {
                String str = Utils.convertDateIntoRelativeTimeString(sdf.parse(commentList.get(position).getDate()),
                        sdf.parse(commentList.get(position).getServerDate()));
                txtCommentDate.setText(str);

            } catch (ParseException e) {
                Timber.e("Exception in parsing date :%s", e.getMessage());
                txtCommentDate.setText(commentList.get(position).getDate());
            } catch (Exception e) {
                Timber.w("Exception in date : %s", e.getMessage());
                txtCommentDate.setText("");
            }
            txtCommentPost.setText(AndroidEmoji.ensure(
                    StringEscapeUtils.unescapeJava(
                            commentList.get(position).getComment()), PostViewActivity.this));

            Linkify.addLinks(txtCommentPost, Linkify.WEB_URLS);
            txtCommentUpvote.setText(commentList.get(position).getCommentUpvoteCount());
            if (commentList.get(position).getCommentUpvoteFlag() != null &&
                    commentList.get(position).getCommentUpvoteFlag() == 1) {
                ibCommentUpvote.setImageResource(R.drawable.upvote_icon_pink);
            } else {
                ibCommentUpvote.setImageResource(R.drawable.upvote_icon);
            }

            if (commentList.get(position).getUserImage() != null &&
                    !commentList.get(position).getUserImage().isEmpty()) {
                imgLoader.displayImage(commentList.get(position).getUserImage(), imgUser);
            } else {
                imgUser.setImageResource(R.drawable.user);
            }

            if (commentList.get(position).getCommentImage() != null &&
                    !commentList.get(position).getCommentImage().isEmpty()) {
                imgLoader.displayImage(
                        URL.S3_DISCUSSION_URL.getUrl() + commentList.get(position).getCommentImage(), imgComment, options);
                imgComment.setVisibility(View.VISIBLE);
            } else {
                imgComment.setVisibility(View.GONE);
            }

            // Checks the row's flag first, then sets pos so upvoteComment targets this row. The
            // icon, count and flag change before the server replies. For example, a count of "4"
            // becomes "5".
            ibCommentUpvote.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentList.get(position).getCommentUpvoteFlag() != null &&
                            commentList.get(position).getCommentUpvoteFlag() == 1) {
                        Toast.makeText(PostViewActivity.this, "You already upvoted this " +
                                "comment", Toast.LENGTH_SHORT).show();

                    } else {
                        pos = position;
                        upvoteComment();
                        commentId = commentList.get(position).getCommentId();
                        ibCommentUpvote.setImageResource(R.drawable.upvote_icon_pink);
                        long count = Integer.parseInt(commentList.get(position).getCommentUpvoteCount());
                        txtCommentUpvote.setText(String.valueOf(count + 1));
                        commentList.get(position).setCommentUpvoteFlag(1);
                        commentList.get(position).setCommentUpvoteCount(String.valueOf(count + 1));
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // A row with an empty id is a comment still being posted, so it gets no menu until
            // insertComment fills in the server id.
            if (commentList.get(position).getCommentId().equals("")) {
                ibMore.setVisibility(View.GONE);
            } else {
                ibMore.setVisibility(View.VISIBLE);
            }

            ibMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("more onClick");
                    pos = position;
                    userActionType = "comment";
                    showDialogList(userActionType);
                }
            });

            imgUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PostViewActivity.this, UserProfile.class);
                    Timber.d("user Id: %s", commentList.get(position).getUserId());
                    intent.putExtra("user_id", commentList.get(position).getUserId());
                    intent.putExtra("tag", tag);
                    intent.putExtra("community_id", communityId);
                    intent.putExtra("isAdmin", isGroupAdmin);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });

            imgComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PostViewActivity.this, FullScreenImage.class);
                    intent.putExtra("img", URL.S3_DISCUSSION_URL.getUrl() + commentList.get(position).getCommentImage());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
            return view;
        }
    }

    /**
     * Each of the first three rows handles its own tap. Row 0 shares to the messaging app package
     * named in the code, row 1 uses the Facebook SDK ShareDialog, and row 2 opens the system
     * chooser.
     */
    public class ShareAdapter extends BaseAdapter {
        public String[] shareOptions;

        public ShareAdapter(String... shareOptions) {
            this.shareOptions = shareOptions;
        }

        @Override
        public int getCount() {
            return shareOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return shareOptions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comment_item, parent, false);
            TextView txtShare = (TextView) view.findViewById(R.id.tvCommentItem);
            txtShare.setText(shareOptions[position]);


            switch (position) {
                case 0:
                    txtShare.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_share, 0, 0, 0);
                    break;
                case 1:
                    txtShare.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fb_share, 0, 0, 0);
                    break;
                case 2:
                    txtShare.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_other, 0, 0, 0);
                    break;
                default:
                    break;
            }
            txtShare.setCompoundDrawablePadding(10);

            txtShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    switch (position) {
                        case 0:
                            Timber.d("onClick:  whatsapp");
                            // The app is checked by its package name. The intent is then tied to
                            // that package, so the system chooser is skipped.
                            if (isAppInstalled(PostViewActivity.this, "com.whatsapp")) {
                                share.setPackage("com.whatsapp");
                                share.setType("text/plain");
                                share.putExtra(android.content.Intent.EXTRA_TEXT, postTitle + "  " + postDescription);

                                Timber.d("onClick:  text only");
                                if (postImage != null && !postImage.isEmpty()) {
                                    Timber.d("onClick:  image are available");
                                    // The image loads synchronously and is written to
                                    // ImageDemo.png before the intent is built, so the file exists
                                    // when the FileProvider URI is handed over.
                                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open
                                    // it.
                                    Bitmap bitmap = imgLoader.loadImageSync(URL.S3_DISCUSSION_URL.getUrl() + postImage, options);
                                    File imageFile = getImageFile(bitmap);
                                    share.setType("image/*");
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    share.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(PostViewActivity.this, "com.nortazo.careermaker.provider", imageFile));
                                } else if (postVideoUrl != null && !postVideoUrl.isEmpty()) {
                                    Timber.d("onClick:  video url is available :");
                                    share.setType("text/plain");
                                    share.putExtra(android.content.Intent.EXTRA_TEXT, postTitle + "  " + postDescription + "  " + postVideoUrl);
                                } else {
                                    Timber.d("onClick:  nothing :");
                                }
                                startActivityForResult(share, 3);
                            } else {
                                Toast.makeText(PostViewActivity.this, " App  is not installed", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            Timber.d("onClick:  fb click");
                            if (isAppInstalled(PostViewActivity.this, "com.facebook.katana")) {
                                {
                                    ShareDialog shareDialog = new ShareDialog(PostViewActivity.this);
                                    // Link content is used in both branches. The image or video
                                    // URL becomes the shared link, and title and description go
                                    // into the quote. Without either URL, only a toast is shown.
                                    if (postImage != null && !postImage.isEmpty()) {
                                        Timber.d("onClick:  if block  for image+text Sharing:");
                                        ShareLinkContent content = new ShareLinkContent.Builder()
                                                .setQuote(postTitle + postDescription)
                                                .setContentUrl(Uri.parse(URL.S3_DISCUSSION_URL.getUrl() + postImage))
                                                .build();
                                        shareDialog.show(content);

                                    } else if (postVideoUrl != null && !postVideoUrl.isEmpty()) {
                                        Timber.d("onClick:  in else if block: for text+video sharing");
                                        ShareLinkContent content = new ShareLinkContent.Builder()
                                                .setQuote(postTitle + postDescription)
                                                .setContentUrl(Uri.parse(postVideoUrl))
                                                .build();
                                        shareDialog.show(content);
                                    } else {
                                        Timber.d("onClick:  else  block : for  only text sharing");
                                        Toast.makeText(PostViewActivity.this, " Text content are not share on facebook :", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(PostViewActivity.this, "App Not Installed", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            Timber.d("onClick:  others click:");
                            share.setType("text/plain");
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            share.putExtra(Intent.EXTRA_SUBJECT, tag);
                            share.setType("text/html");
                            String html = "";
                            // Concatenation turns a null part into the text "null". For example, a
                            // null title and the description "Hi" give "<p>null<br>Hi</p>".
                            if (postTitle != null || postDescription != null) {
                                Timber.d("onClick:  check title not null ");
                                html = "<p>" + postTitle + "<br>" + postDescription + "</p>";
                                share.putExtra(Intent.EXTRA_TEXT, Utils.fromHtml(html));
                            }
                            if (postImage != null && !postImage.isEmpty()) {
                                Timber.d("onClick:  image are available");
                                Bitmap bitmap = imgLoader.loadImageSync(URL.S3_DISCUSSION_URL.getUrl() + postImage);
                                File imageFile = getImageFile(bitmap);
                                Timber.d("onClick:  file exists %b", imageFile.exists());
                                share.setType("image/*");
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                share.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(PostViewActivity.this, "com.nortazo.careermaker.provider", imageFile));

                            } else if (postVideoUrl != null && !postVideoUrl.isEmpty()) {
                                Timber.d("onClick:  video url is available :");
                                share.setType("text/plain");
                                share.putExtra(android.content.Intent.EXTRA_TEXT, postVideoUrl);
                            } else {
                                Timber.d("onClick:  nothing :");
                            }
                            startActivity(Intent.createChooser(share, "Share images..."));

                        default: // if others then nothing
                    }
                }
            });

            return view;
        }
    }

    /**
     * Compresses the cropped image off the UI thread. It then decodes the compressed file on the
     * UI thread, stores the Base64 in encodeString for the next insertComment, shows the image
     * hint and deletes the compressed file.
     */
    public class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        private ImageCompressionAsyncTask() {
        }

        @Override
        public String doInBackground(String... params) {
            // Only the first path is used. Utils.compressImage returns the path of the compressed
            // copy, which onPostExecute reads.
            return Utils.compressImage(params[0]);
        }

        @Override
        public void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            Timber.d("onPostExecute: %s", imagePath);
            File imgFile = new File(imagePath);
            BitmapFactory.Options BitmapOptions = new BitmapFactory.Options();
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), BitmapOptions);
            imageUploadText.setVisibility(View.VISIBLE);
            encodeString = Utils.encodeToBase64(myBitmap);
            if (imgFile.exists()) {
                imgFile.delete();
            }
        }
    }

}
