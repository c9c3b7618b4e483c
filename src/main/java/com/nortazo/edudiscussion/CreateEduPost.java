/*
 * Lets the user write a new discussion post or edit an existing one, sends it to the discussion
 * service and stores the server's copy in the local database. onCreate binds the views and fills
 * them from either a share intent or the extras of the launching screen. It then wires one click
 * listener that handles submit, cancel, category, image and video actions. Choosing an image runs
 * through a permission check, a camera or gallery intent, the cropper and a background compression
 * task, and each step stores its output in mImageCaptureUri or encodeString. createPost later
 * reads those fields together with tag, communityId and communityHashTag, which the category
 * dialog sets from the community list.
 */
package com.nortazo.edudiscussion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.R;
import com.nortazo.classes.AndroidEmoji;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Community;
import com.nortazo.model.Post;
import com.nortazo.model.RestApi;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * All draft state lives in fields that the click handlers, activity results and network callbacks
 * read and write on the UI thread. A value such as encodeString is therefore whatever the last
 * image step stored when submit is pressed.
 */
public class CreateEduPost extends Activity {

    public EditText title, description;
    public Button cancel, postButton;
    public TextView tvPostCategory, headerTitle;
    public ImageButton uploadImage, uploadVideo;
    public LinearLayout llVideo;
    public EditText etVideoUrl;
    public Dialog dialog;
    public ImageView postImage;
    public Call<Post> call;
    /**
     * tag is the category text that is shown and sent, and communityId and communityHashTag are
     * set with it from the same chosen Community. communityHashTag starts empty, and createPost
     * also turns a null value, which initData can store from a missing extra, into an empty
     * string.
     */
    public String tag, communityId, communityHashTag = "";
    public List<Community> communityList;
    public String postId;
    /**
     * postImageUrl and postVideoUrl default to empty so the share path can leave them untouched.
     * postTitle and postDescription hold the trimmed field text only after submit is pressed.
     */
    public String postTitle, postDescription, postImageUrl = "", postVideoUrl = "";
    public String activity;
    /**
     * Set by selectImage before a camera or gallery intent, by a shared image in initData, or by
     * the gallery result. Later steps hand it to the cropper or delete the file it points at.
     */
    public Uri mImageCaptureUri = null;
    /**
     * Base64 text of the current post image as produced by Utils.encodeToBase64, where empty means
     * no image is sent. Each image step overwrites it, so the latest crop or compression is what
     * createPost sends.
     */
    public String encodeString = "";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult's switch. They must
     * differ from each other, from the cropper's request code and from 1, which the same switch
     * also handles.
     */
    public static final int SELECT_FILE = 123, CROP_FROM_CAMERA = 124;
    public static final int REQUEST_CAMERA = 121;
    public AVLoadingIndicatorView avi;

    /**
     * onClickListener for view at this activity
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnEduPostCancel:
                    showCancelDialog("Are you sure, you want to go back?");
                    break;

                case R.id.btneduPostSubmit:
                    // The values are read and trimmed into fields first, because the checks below
                    // and createPost both read the fields rather than the views.
                    postTitle = title.getText().toString().trim();
                    postDescription = description.getText().toString().trim();
                    tag = tvPostCategory.getText().toString().trim();

                    // The checks run in the order network, title, description, category, and only
                    // the first failing one is reported. Whitespace-only input counts as empty
                    // because of the trim above.
                    if (!Utils.isNetworkAvailable(CreateEduPost.this)) {
                        showAlertDialog("  Network", "No Network Connection");
                    } else if (postTitle.isEmpty()) {
                        Toast.makeText(CreateEduPost.this, "Please type your post title", Toast.LENGTH_SHORT).show();
                    } else if (postDescription.isEmpty()) {
                        Toast.makeText(CreateEduPost.this, "Please type your post message", Toast.LENGTH_SHORT).show();
                    } else if (tag.isEmpty()) {
                        Toast.makeText(CreateEduPost.this, "Please select category first", Toast.LENGTH_SHORT).show();
                    } else {
                        // Disabling the button blocks a second submission while the request is in
                        // flight. Every failure branch in createPost's callback turns it back on,
                        // while success leaves the screen.
                        postButton.setClickable(false);
                        createPost();
                        title.clearFocus();
                        description.clearFocus();
                        etVideoUrl.clearFocus();
                        // Each field's keyboard is hidden separately, since any of the three may
                        // hold focus.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(etVideoUrl.getWindowToken(), 0);
                    }
                    break;

                case R.id.tvPostCategory:
                    // Communities are loaded from the database on the first tap, or again while
                    // the loaded list is empty. After that the dialog reuses the cached list.
                    if (communityList != null && communityList.size() > 0) {
                        dialogList();
                    } else {
                        getMyCommunity();
                    }
                    break;


                case R.id.ibImageUpload:
                    // Picking an image needs the storage permission first. A missing permission is
                    // requested with code 111, and onRequestPermissionsResult then calls
                    // selectImage, so the pick continues without a second tap.
                    if (ContextCompat.checkSelfPermission(CreateEduPost.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(CreateEduPost.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user; the permission is requested again
                            // once the user accepts it.
                            new MaterialDialog.Builder(CreateEduPost.this)
                                    .title("Permission")
                                    .content("Please grant permission to read files from your device")
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            ActivityCompat.requestPermissions(CreateEduPost.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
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

                            // No explanation needed, we can request the permission.

                            ActivityCompat.requestPermissions(CreateEduPost.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                        }
                    } else {
                        Timber.d("select image: Permission already granted");
                        selectImage();
                    }

                    break;

                case R.id.ibVideoUpload:
                    videoUrlSelectionHelpPopup();
                    break;


            }
        }
    };

    /**
     * Attach the click listener to the buttons and the category view
     */
    private void setListener() {
        // Must run after initView has assigned these views, because a null view here would throw.
        postButton.setOnClickListener(buttonClickListener);
        cancel.setOnClickListener(buttonClickListener);
        tvPostCategory.setOnClickListener(buttonClickListener);
        uploadImage.setOnClickListener(buttonClickListener);
        uploadVideo.setOnClickListener(buttonClickListener);
    }

    /**
     * get and maps all the initial value to particular fields at activity => create_edu_post.xml
     */
    private void initView() {

        // Binds every view field by id. Later methods assume these are set, so onCreate calls this
        // first.
        Timber.d("initView");
        // get the references of the views
        title = (EditText) findViewById(R.id.etEduPostTitle);
        description = (EditText) findViewById(R.id.etEduPostDescription);
        cancel = (Button) findViewById(R.id.btnEduPostCancel);
        postButton = (Button) findViewById(R.id.btneduPostSubmit);
        tvPostCategory = (TextView) findViewById(R.id.tvPostCategory);
        headerTitle = (TextView) findViewById(R.id.tvCreatePostTitle);
        uploadImage = (ImageButton) findViewById(R.id.ibImageUpload);
        postImage = (ImageView) findViewById(R.id.ivPostImage);
        uploadVideo = (ImageButton) findViewById(R.id.ibVideoUpload);
        etVideoUrl = (EditText) findViewById(R.id.etVideoUrl);
        llVideo = (LinearLayout) findViewById(R.id.llVideoUrl);
        // The loading indicator's id comes from the com.nortazo.careermaker R class, unlike the
        // other ids, which come from com.nortazo.R.
        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);

    }

    /**
     * read the post data from a share intent or from the extras of the launching intent
     */
    private void initData() {

        // Two sources fill the draft. An ACTION_SEND share starts a new post, while any other
        // launch copies the post fields from named extras, which is how an existing post arrives
        // for editing.
        Intent shareRecd = getIntent();
        String recdAction = shareRecd.getAction();
        String recdType = shareRecd.getType();
        Timber.d("Received Type: %s, Received action : %s ", recdType, recdAction);
        if (recdAction != null && recdAction.equals(Intent.ACTION_SEND)) {
            // A text share supplies the title and puts the shared text in postVideoUrl, where the
            // link extraction below pulls out the first http address.
            if (recdType.startsWith("text/")) {
                postTitle = shareRecd.getStringExtra(Intent.EXTRA_TITLE);
                postVideoUrl = shareRecd.getStringExtra(Intent.EXTRA_TEXT);
            }
            // A shared image goes straight to the cropper. Its result returns through
            // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE and is then compressed and
            // encoded.
            if (recdType.startsWith("image/")) {
                Uri sharedImageUri = shareRecd.getParcelableExtra(Intent.EXTRA_STREAM);
                if (sharedImageUri!=null) {
                    mImageCaptureUri = sharedImageUri;
                    CropImage.activity(mImageCaptureUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
            }

            // Marking the origin as this screen makes the later checks choose the create path, and
            // postId "0" is the id createPost sends for this new post.
            activity = "CreateEduPost";
            postImageUrl = "";
            postId = "0";

        } else {
            postId = getIntent().getStringExtra("post_id");
            postTitle = getIntent().getStringExtra("post_title");
            postDescription = getIntent().getStringExtra("post_desc");
            tag = getIntent().getStringExtra("tag");
            communityId = getIntent().getStringExtra("community_id");
            activity = getIntent().getStringExtra("activity");
            // The stored image name is appended to the S3 discussion base URL. An empty post_image
            // extra therefore leaves exactly the base URL, which the check below treats as no
            // image.
            postImageUrl = URL.S3_DISCUSSION_URL.getUrl() + getIntent().getStringExtra("post_image");
            postVideoUrl = getIntent().getStringExtra("video_url");
            communityHashTag = getIntent().getStringExtra("community_hash_tag");
        }
        // createPost Java-escapes the text it sends, so it is unescaped here before
        // AndroidEmoji.ensure renders it. The two must stay paired, or escape sequences would show
        // as literal backslashes.
        title.setText(AndroidEmoji.ensure(StringEscapeUtils.unescapeJava(postTitle),this));
        description.setText(AndroidEmoji.ensure(StringEscapeUtils.unescapeJava(postDescription),this));
        tvPostCategory.setText(tag);

        // An image is shown only for a real URL: not empty, not the literal text null, and not the
        // bare base URL.
        if (postImageUrl != null && !postImageUrl.equalsIgnoreCase("")
                && !postImageUrl.equalsIgnoreCase("null")
                && !postImageUrl.equalsIgnoreCase(URL.S3_DISCUSSION_URL.getUrl())) {
            postImage.setVisibility(View.VISIBLE);
            //set image to post, once it has loaded off the UI thread
            ImageLoader.getInstance().loadImage(postImageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    postImage.setImageBitmap(bitmap);
                    encodeString = Utils.encodeToBase64(bitmap);
                }
            });
        }
        // Only an origin of PostViewActivity switches the labels to edit mode. The same value
        // later decides, in createPost's callback, whether the cached post is replaced or added.
        if (activity.equals("PostViewActivity")) {
            postButton.setText("Submit Post");
            headerTitle.setText("Edit Post");
        } else {
            postButton.setText("Create Post");
            headerTitle.setText("Create Post");
        }

        if (postVideoUrl != null && !postVideoUrl.isEmpty()) {
            if (postVideoUrl.startsWith("http")) {
                Timber.d("start with http :%s", postVideoUrl);
                etVideoUrl.setText(postVideoUrl);
                llVideo.setVisibility(View.VISIBLE);
            } else if (postVideoUrl.contains("http")) {
                // Only the text between the first and second occurrence of http is kept, so a
                // second link in the same text is dropped.
                String[] temp = postVideoUrl.split("http");
                postVideoUrl = "http" + temp[1].trim();
                Timber.d("contains http :%s", postVideoUrl);
                if (postVideoUrl.contains(" ")) {
                    Timber.d("contains space :%s", postVideoUrl);
                    temp = postVideoUrl.split("\\s+");
                    postVideoUrl = temp[0];
                }
                etVideoUrl.setText(postVideoUrl);
                llVideo.setVisibility(View.VISIBLE);
                Timber.d("postVideoUrl: %s", postVideoUrl);
            } else {
                llVideo.setVisibility(View.GONE);
                postVideoUrl = "";
            }
        }

        // The category dialog is created once here and reused by dialogList and setCategory. Both
        // look up its close button, list and title by id within R.layout.list.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.list);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;

    }

    /**
     * initiate the categories/drop-down dialog
     */
    public void dialogList() {
        // Fills and shows the shared category dialog. The close listener is reattached on each
        // call, which replaces the previous one.
        Timber.d("dialogList");
        ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A dialog that is already showing is not rebuilt under the user. When it is hidden,
        // setCategory reloads the adapter from communityList on every opening.
        if (!dialog.isShowing()) {
            setCategory();
            dialog.show();
        }

    }

    /**
     * Send the post to the server through an API call
     */
    public void createPost() {

        // Sends the draft fields as one addPost request and handles the reply asynchronously. The
        // loading indicator is shown here and hidden at the end of both callbacks.
        Timber.d("createPost: ");
        avi.setVisibility(View.VISIBLE);
        avi.show();

        RestApi edudiscuss = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);

        // communityHashTag is null when the launching intent lacked the extra, and an empty string
        // is sent in that case.
        if (communityHashTag == null) {
            communityHashTag = "";
        }

        // User identity and profile values come from the user preferences with empty-string
        // defaults, so a missing value is sent as empty rather than failing here.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // Title and description are Java-escaped, the reverse of initData's unescape, and
        // encodeString is empty when no image was chosen. The call is kept in a field so
        // onBackPressed can cancel it.
        call = edudiscuss.addPost(sharedPreferences.getString("user_id", ""),
                sharedPreferences.getString("user_hash", ""),
                1115L,
                postId,
                sharedPreferences.getString("user_first_name", ""),
                sharedPreferences.getString("user_last_name", ""),
                sharedPreferences.getString("user_image_path", ""),
                sharedPreferences.getString("role", ""),
                sharedPreferences.getString("job_title", ""),
                sharedPreferences.getString("organization", ""),
                sharedPreferences.getString("city_name", ""),
                communityId,
                StringEscapeUtils.escapeJava(postTitle),
                StringEscapeUtils.escapeJava(postDescription),
                tag,
                encodeString,
                etVideoUrl.getText().toString().trim(),
                communityHashTag,
                "",
                "0","0");
        call.enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                Timber.d("onResponse: ");
                // Success needs both an HTTP success status and flag 1 in the body. Any other flag
                // or status shows the error message and re-enables the post button.
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success");
                    Post post = response.body();
                    if (post.getFlag() == 1) {
                        // The returned post gets the local user image path and city before it is
                        // stored, so the cached row carries this user's values.
                        post.setUserImage(sharedPreferences.getString("user_image_path", ""));
                        post.setCityName(sharedPreferences.getString("city_name", ""));
                        // In edit mode the old row is deleted by post id and the server copy is
                        // inserted in its place. A new post is only inserted, and each open of the
                        // database is paired with a close.
                        if (activity.equals("PostViewActivity")) {

                            Toast.makeText(CreateEduPost.this, "Your post has been updated", Toast.LENGTH_SHORT).show();
                            DatabaseManager.getInstance().openDatabase();
                            DatabaseManager.getInstance().deletePostById(post.getPostId());
                            DatabaseManager.getInstance().insertPost(post);
                            DatabaseManager.getInstance().closeDatabase();

                        } else {

                            Toast.makeText(CreateEduPost.this, "Your post has been published", Toast.LENGTH_SHORT).show();
                            DatabaseManager.getInstance().openDatabase();
                            DatabaseManager.getInstance().insertPost(post);
                            DatabaseManager.getInstance().closeDatabase();

                        }
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing PostListActivity to the front
                        // and removes the screens above it. This screen then finishes with the
                        // back animation.
                        Intent intent = new Intent(CreateEduPost.this, PostListActivity.class);
                        intent.putExtra("src", "CreateEduPost");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    } else {
                        Toast.makeText(CreateEduPost.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                        postButton.setClickable(true);
                    }
                } else {
                    Timber.d("onResponse: unsuccessful %d, %s", response.code(), response.message());
                    Toast.makeText(CreateEduPost.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    postButton.setClickable(true);
                }
                // Placed after all branches so every reply hides the indicator.
                avi.hide();
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                // Network errors and a cancelled call land here. The button is re-enabled so the
                // user can try again.
                Timber.e("onFailure: %s", t.getMessage());
                postButton.setClickable(true);
                Toast.makeText(CreateEduPost.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                avi.hide();
            }
        });
    }

    /**
     * select categories for post
     */
    private void setCategory() {
        // Builds the tag list from communityList in the same order, so a clicked position i maps
        // straight back to communityList.get(i). Filtering one list without the other would break
        // that pairing.
        Timber.d("setCategory");
        final List<String> categories = new ArrayList<>();

        for (Community community : communityList) {
            categories.add(community.getTag());
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.listitems,
                categories);
        final ListView listView = (ListView) dialog.findViewById(R.id.lst);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Pre-checks the row equal to the current tag. In single-choice mode a later duplicate tag
        // replaces an earlier check, so the last match stays marked.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).equals(tag)) {
                listView.setItemChecked(i, true);
            }
        }
        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setText("Select category");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Choosing a row sets the category text, tag, communityId and communityHashTag
                // together from the same Community.
                dialog.dismiss();
                String val = listView.getItemAtPosition(position).toString();

                tvPostCategory.setText(val);
                tag = val;
                communityId = communityList.get(position).getCommunityId();
                communityHashTag = communityList.get(position).getCommunityHashTag();
                Timber.d("selected item: %s, community id: %s, Hash tag: %s", val, communityId, communityHashTag);
            }
        });//setOnItemClickListener
    }

    /**
     * Called after startActivityForResult() when we take some action. We get data-back in "data" var.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Routes each result by request code. The image cases form a chain: camera and gallery
        // results go to the cropper, the crop result goes to compression, and each stage
        // overwrites encodeString.
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult %d, %d", requestCode, resultCode);
        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // In the crop case, RESULT_OK gives the cropped file's URI, which is shown at once
                // and turned into a file path for ImageCompressionAsyncTask. That task later
                // replaces the preview and encodeString with the compressed image.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    postImage.setVisibility(View.VISIBLE);
                    postImage.setImageURI(resultUri);
                    String filePath = Utils.getRealPathFromURI(this, resultUri.toString());
                    new ImageCompressionAsyncTask().execute(filePath);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // The cropper's error result carries an exception. It is only logged, and the
                    // previous image and encodeString stay as they were.
                    Exception error = result.getError();
                    Timber.e("onActivityResult: %s", error.getMessage());
                    error.printStackTrace();
                }
                break;
            case SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    // The picked item's URI replaces the file URI prepared in selectImage. The
                    // full bitmap is encoded before cropping, so if the crop is cancelled, the
                    // uncropped image is still what gets sent.
                    mImageCaptureUri = data.getData();
                    try {
                        Bitmap bmp;
                        bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
                        encodeString = Utils.encodeToBase64(bmp);
                        CropImage.activity(mImageCaptureUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(this);
                    } catch (Exception e) {
                        // Any failure reading the bitmap is logged and skips the cropper.
                        Timber.e("onActivityResult: %s", e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;
            case CROP_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    Timber.d("request code :CROP_FROM_CAMERA %s", requestCode);
                    // This case reads a bitmap from the result's data extra, shows it and encodes
                    // it. It then deletes the file behind mImageCaptureUri if that file exists.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        encodeString = Utils.encodeToBase64(photo);
                        postImage.setVisibility(View.VISIBLE);
                        postImage.setImageBitmap(photo);
                    }

                    //delete file from the SD Card.
                    File f = new File(mImageCaptureUri.getPath());
                    if (f.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        f.delete();
                    }
                }
                break;

            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {

                    // The camera wrote the photo to mImageCaptureUri through EXTRA_OUTPUT, so the
                    // stored URI, not the result intent, is passed to the cropper.
                    CropImage.activity(mImageCaptureUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;
            case 1:
                // result of the YouTube standalone player
                if (resultCode != RESULT_OK) {
                    // A non-OK result from the standalone player carries an initialization result.
                    // A user-recoverable reason shows the player's own error dialog, and any other
                    // reason shows a toast.
                    YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                    if (errorReason.isUserRecoverableError()) {
                        errorReason.getErrorDialog(this, 0).show();
                    } else {
                        Toast.makeText(this, "Error in opening video", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Cancels the submit request only once it has been enqueued. It then leaves without the
        // confirmation dialog that the cancel button shows.
        if (call != null){
            if (call.isExecuted()){
                call.cancel();
            }
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_edu_post);
        Timber.d("onCreate");
        // Order matters here: views are bound before initData writes into them, and listeners are
        // attached after the screen and the category dialog are set up.
        initView();
        initData();
        setListener();
    }

    private void getMyCommunity() {
        // Loads the checked communities from the database, removes the hidden ones and opens the
        // category dialog. An empty database result only shows a toast.
        Timber.d("getMyCommunity: ");
        DatabaseManager.getInstance().openDatabase();
        communityList = DatabaseManager.getInstance().getCheckedCommunities();
        DatabaseManager.getInstance().closeDatabase();
        boolean isAdmin = getSharedPreferences("user", MODE_PRIVATE).getBoolean("is_admin", false);

        if (communityList.size() > 0) {
            List<Community> filterList = new ArrayList<>();
            // Communities whose ids are in defaultCommId are removed from the choices. The first
            // two ids are removed for everyone, and the added ones only for users without the
            // is_admin flag.
            String[] defaultCommunityId = {"435", "474"};
            List<String> defaultCommId = new ArrayList<>(Arrays.asList(defaultCommunityId));
            List<String> restrictedCommunityList = Arrays.asList("455", "495", "496", "497");
            if (!isAdmin){
                defaultCommId.addAll(restrictedCommunityList); // restricted communities are hidden for non-admins
            }
            else {
                Timber.d("getMyCommunity: admin");
            }
            for (Community community : communityList) {
                Timber.d("getMyCommunity: "+community.getCommunityId()+"  "+community.getTag());
                if (defaultCommId.contains(community.getCommunityId())) {
                    filterList.add(community);
                }
            }
            // The removal edits communityList itself, which is the list setCategory reads. If
            // every entry is removed, the dialog opens empty, and the next tap reloads from the
            // database because the size is zero.
            if (filterList.size()>0){
                communityList.removeAll(filterList);
            }
            dialogList();
        } else {
            Timber.d("No records found");
            Toast.makeText(this, "You haven't joined any group.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * select image for constructing post
     */
    private void selectImage() {

        // Matching is done on the item text, so the labels in items and the comparisons below must
        // change together.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(CreateEduPost.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo file is named after the current time in milliseconds under
                    // external storage. FileProvider wraps it as a content URI under the given
                    // authority so the camera app can write to it.
                    File photo = new File(Environment.getExternalStorageDirectory(),
                            String.valueOf(System.currentTimeMillis())+".jpg");
                    mImageCaptureUri =FileProvider.getUriForFile(CreateEduPost.this,
                            "com.nortazo.careermaker.provider", photo);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    startActivityForResult(intent, REQUEST_CAMERA);

                } else if (items[item].equals("Choose from Library")) {

                    // This file URI is overwritten by the picked image's URI when the SELECT_FILE
                    // result returns.
                    File photo = new File(Environment.getExternalStorageDirectory(),
                            String.valueOf(System.currentTimeMillis()) + ".jpg");
                    mImageCaptureUri = Uri.fromFile(photo);

                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 111 continues, by calling selectImage. An empty grant array or a
        // denial ends the flow without any message to the user.
        if (grantResults.length > 0 // empty when the request was cancelled
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // User granted permission

            // Check if the only required permission has been granted
            if (ContextCompat.checkSelfPermission(this, permissions[0])
                    == PackageManager.PERMISSION_GRANTED) {

                switch (requestCode) {

                    case 111:
                        selectImage();
                        break;
                }
            } else {
                Timber.w("onRequestPermissionsResult: storage permission denied by user");
            }
        }

    }


    /**
     * show alert dialog with title and message
     *
     * @param title   string (title)
     * @param message string (message)
     */
    public void showAlertDialog(String title, String message) {
        // The dialog cannot be cancelled with back or an outside touch, so the Ok button is the
        // only way to close it.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(title);
        adb.setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog ad = adb.create();
        ad.show();
    }


    /**
     * show a confirmation dialog before leaving this screen
     */
    public void showCancelDialog(String msg) {
        // Builds a fresh confirmation dialog on every call. Done finishes the screen with the back
        // animation but, unlike onBackPressed, does not cancel a submit call.
        Timber.d("showCancelDialog => ");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exit_xml);
        Button cancel = (Button) dialog.findViewById(R.id.btnexitcancel);
        Button done = (Button) dialog.findViewById(R.id.btnexitDone);
        ((TextView) dialog.findViewById(R.id.txtexit)).setText(msg);
        ((TextView) dialog.findViewById(R.id.tvExitTitle)).setText("Career Maker");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

            }
        });
        dialog.show();

    }

    /**
     * popup explaining how to select a video url
     */
    public void videoUrlSelectionHelpPopup() {
        // Creates a new help dialog on each call, closed by an outside touch or its close button.
        // The button is looked up after show, once the content view is in place.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.video_url_selection_help_popup);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;
        dialog.show();
        ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Compresses a cropped image off the UI thread, then shows and encodes the result on the UI
     * thread. As an inner class it reaches the activity's preview and encodeString directly.
     */
    public class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The private constructor still lets the enclosing activity create tasks, as
         * onActivityResult does.
         */
        private ImageCompressionAsyncTask() {
        }

        @Override
        public String doInBackground(String... strings) {
            // Takes the single file path passed to execute and returns the path of the compressed
            // file from Utils.compressImage.
            return Utils.compressImage(strings[0]);
        }

        @Override
        public void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);

            Timber.d("onPostExecute: %s", imagePath);

            File imgFile = new File(imagePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The compressed file is decoded, shown, encoded into encodeString and then deleted,
            // so it exists only until its bytes are in memory.
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            postImage.setImageBitmap(bitmap);
            encodeString = Utils.encodeToBase64(bitmap);
            if (imgFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                imgFile.delete();
            }
        }
    }

}
