/*
 * Lets a user write a post with a title, a description and an optional cropped image, and submits
 * it to the edu-discussion backend. onCreate binds the views, reads the intent extras and wires
 * one shared click listener. The image button checks storage permission and opens selectImage. The
 * camera or gallery result goes to the cropper, and the crop result goes to
 * ImageCompressionAsyncTask, which leaves a Base64 string in encodedImage. The submit button calls
 * createPost, which sends that string with the text and the user's stored profile fields. On
 * success it caches the returned post in the local database and moves to the profile or
 * notification screen, chosen by postType.
 */
package com.nortazo.edudiscussion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.InstituteNotification;
import com.nortazo.InstituteProfileActivity;
import com.nortazo.R;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Post;
import com.nortazo.model.RestApi;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CreateAppPost extends Activity {

    /**
     * Set by selectImage before the camera or picker is launched, and replaced in the gallery
     * branch of onActivityResult by the Uri the picker returns. It is then handed to the cropper
     * as the source image.
     */
    public Uri imageUri = null;
    /**
     * Stays empty until a finished crop has been compressed and encoded. createPost sends whatever
     * it holds, so a post without an image goes out with an empty image field.
     */
    public String encodedImage = "";
    public EditText title;
    public EditText description;
    public Button cancel;
    public Button postButton;
    public String postTitle;
    public String postDescription;
    public ImageButton imageUploadButton;
    /**
     * Filled from the "post_type" extra. "notification" changes the hints and heading in initData,
     * and "gallery" sends the user to the profile screen after a successful post; any other value
     * leads to the notification screen.
     */
    public String postType = "";
    public String src = "";
    public ImageView postImage;
    public CheckBox notifyAll;
    public TextView centerTitle;
    public AVLoadingIndicatorView avi;
    /**
     * One listener serves the cancel, submit and image buttons and dispatches on the clicked
     * view's id, so a new button needs both a case here and a registration in setListener.
     */
    public OnClickListener onClickListener = new OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnEduPostCancel:
                    showCancelDialog("Are you sure, you want to go back?");
                    break;

                case R.id.btneduPostSubmit:
                    // Connectivity is checked before the title, and only the title is required. A
                    // description of spaces alone is sent as an empty string after trimming.
                    if (!Utils.isNetworkAvailable(CreateAppPost.this)) {
                        Utils.showAlertDialog(CreateAppPost.this, "Network", "No Network Connection", false);
                    } else if (title.getText().toString().trim().equals("")) {
                        Toast.makeText(CreateAppPost.this, "Please type your post title", Toast.LENGTH_SHORT).show();
                    } else {
                        // The button is made unclickable before the request starts so a second tap
                        // cannot send a duplicate post. Every failure path in createPost's
                        // callbacks makes it clickable again.
                        postButton.setClickable(false);
                        createPost();
                        title.clearFocus();
                        description.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
                    }

                    break;

                case R.id.ibImageUpload:
                    // The chooser opens only once storage permission is held. Otherwise the
                    // permission is requested with code 111, which onRequestPermissionsResult maps
                    // back to selectImage.
                    if (ContextCompat.checkSelfPermission(CreateAppPost.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // This is true when the user has already refused once. The dialog explains
                        // the need and requests again on OK, while its negative button only closes
                        // it.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                CreateAppPost.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            new MaterialDialog.Builder(CreateAppPost.this)
                                    .title("Permission")
                                    .content("Please grant permission to read files from your device")
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            ActivityCompat.requestPermissions(CreateAppPost.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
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
                            ActivityCompat.requestPermissions(CreateAppPost.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    111);
                        }

                    } else {
                        Timber.d("select image: Permission already granted");
                        selectImage();
                    }
                    break;

            }
        }

    };
    /**
     * Resolves a content Uri to a file path for compression. If no cursor comes back, as with a
     * plain file Uri, the Uri's own path is returned. The first row's DATA column is read without
     * checking that a row or the column exists, and the cursor is closed.
     */
    private String getRealPathFromURI(String contentUri) {
        Uri uri = Uri.parse(contentUri);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }


    /**
     * The caller must put a "post_type" extra in the intent, because the comparison below calls
     * equals on the value read here.
     */
    private void initData() {
        postType = getIntent().getStringExtra("post_type");
        src = getIntent().getStringExtra("src");
        Timber.d("initData:  value is :%s", postType);
        // Only "notification" swaps the hints and the heading. Every other type keeps the defaults
        // from the create_gallery layout.
        if (postType.equals("notification")) {
            title.setHint(R.string.title);
            description.setHint(R.string.description);
            centerTitle.setText(R.string.create_notification);
        }
    }

    private void initView() {
        Timber.d("initView");
        centerTitle = (TextView) findViewById(R.id.tvCreatePostTitle);
        title = (EditText) findViewById(R.id.etEduPostTitle);
        description = (EditText) findViewById(R.id.etEduPostDescription);
        cancel = (Button) findViewById(R.id.btnEduPostCancel);
        postButton = (Button) findViewById(R.id.btneduPostSubmit);
        imageUploadButton = (ImageButton) findViewById(R.id.ibImageUpload);
        postImage = (ImageView) findViewById(R.id.ivPostImage);
        notifyAll = (CheckBox) findViewById(R.id.cbNotifyAll);
    }

    /**
     * Offers camera, library or cancel. The click handler matches the chosen label against the
     * same literal strings, so a label edited in one place must be edited in the other.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateAppPost.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file name is the current time in milliseconds plus ".jpg" in the
                    // external storage root, for example 1234567890123.jpg. It is wrapped through
                    // the FileProvider authority so the camera app can write the full-size photo
                    // to it. The result comes back with request code 121.
                    File f = new File(Environment.getExternalStorageDirectory(),
                            System.currentTimeMillis() + ".jpg");
                    imageUri = FileProvider.getUriForFile(CreateAppPost.this, "com.nortazo.careermaker.provider", f);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 121);
                } else if (items[item].equals("Choose from Library")) {
                    // A file Uri is stored here as well, but onActivityResult replaces it with the
                    // Uri the picker returns under request code 123.
                    File f = new File(Environment.getExternalStorageDirectory(),
                            System.currentTimeMillis() + ".jpg");
                    imageUri = Uri.fromFile(f);
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent,
                            "Select File"), 123);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }

        });

        builder.show();
    }

    /**
     * Besides the three button listeners, this looks up the loading indicator. createPost shows
     * and hides avi, so this must run before any submit.
     */
    private void setListener() {
        postButton.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        imageUploadButton.setOnClickListener(onClickListener);
        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);
    }


    /**
     * Reads the trimmed text and turns the notify-all checkbox and the stored "is_admin"
     * preference into "1" or "0" strings. It then sends everything in one asynchronous Retrofit
     * call.
     */
    public void createPost() {
        Timber.d("createPost: ");
        postTitle = title.getText().toString().trim();
        postDescription = description.getText().toString().trim();
        String notifyAllFlag = "0";
        if (notifyAll.isChecked()) {
            notifyAllFlag = "1";
        }
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String isAdminFlag = "0";
        if (preferences.getBoolean("is_admin", false)) {
            isAdminFlag = "1";
        }
        avi.setVisibility(View.VISIBLE);
        avi.show();
        Timber.d("createPost: %s, %s", isAdminFlag, notifyAllFlag);
        // A Retrofit service is built for each call. The identity and profile fields come from the
        // "user" preferences and default to empty strings, and the app id is the fixed 1115. The
        // title and description go through escapeJava, so a line break in the description travels
        // as the two characters backslash and n, and a double quote gains a leading backslash.
        Call<Post> call = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl())
                .create(RestApi.class)
                .addInstitutePost(preferences.getString("user_id", ""),
                preferences.getString("user_hash", ""), 1115L, "0",
                preferences.getString("user_first_name", ""), preferences.getString("user_last_name", ""), preferences.getString("user_image_path", ""),
                preferences.getString("role", ""), preferences.getString("job_title", ""), preferences.getString("organization", ""),
                preferences.getString("city_name", ""), "0", StringEscapeUtils.escapeJava(postTitle),
                StringEscapeUtils.escapeJava(postDescription), "", encodedImage, "", "", "", postType, notifyAllFlag, isAdminFlag);
        Timber.d("createPost: %s, %s, %s", postTitle, postDescription, postType);
        // enqueue returns at once. Retrofit on Android delivers these callbacks on the main
        // thread, so they can update views, show toasts and start activities directly.
        call.enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                Timber.d("onResponse: ");
                // An HTTP success is not enough: the body's flag must be 1 before the post is
                // treated as created. Any other flag shows an error and re-enables the button.
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success");
                    Post filledPost = response.body();
                    Timber.d("onResponse:  all data %s", filledPost.toString());
                    if (filledPost.getFlag() == 1) {
                        // The returned post is stamped with the same app id the request used
                        // before it is inserted. The database is opened, written and closed around
                        // the single insert.
                        filledPost.setAppId(String.valueOf(1115L));
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().insertPost(filledPost);
                        DatabaseManager.getInstance().closeDatabase();
                        // CLEAR_TOP brings an existing instance of the target screen forward and
                        // drops the screens above it. The "src" extra tells that screen it was
                        // opened from here.
                        if (postType.equals("gallery")) {
                            Intent gotoProfileActivity = new Intent(CreateAppPost.this, InstituteProfileActivity.class);
                            gotoProfileActivity.putExtra("src", "CreateAppPost");
                            gotoProfileActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(gotoProfileActivity);
                        } else {
                            Intent gotoNotificationActivity = new Intent(CreateAppPost.this, InstituteNotification.class);
                            gotoNotificationActivity.putExtra("src", "CreateAppPost");
                            gotoNotificationActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(gotoNotificationActivity);
                        }
                        finish();
                        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    } else {
                        postButton.setClickable(true);
                        Toast.makeText(CreateAppPost.this, "Something went wrong... Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Timber.d("onResponse: unsuccessful %d, %s", response.code(), response.message());
                    Toast.makeText(CreateAppPost.this, "Something went wrong... Please try again", Toast.LENGTH_SHORT).show();
                    postButton.setClickable(true);
                }
                // Runs after both branches. On success the activity has already been finished by
                // this point, and on failure it stops the spinner so the user can retry.
                avi.hide();
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                Timber.w("onFailure: %s", t.getMessage());
                avi.hide();
                postButton.setClickable(true);
                Toast.makeText(CreateAppPost.this, "Something went wrong... Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The three request codes form a chain. The camera (121) and gallery (123) results both start
     * the cropper, and the cropper reports back here with its own request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult");
        switch (requestCode) {
            // photo taken with the camera
            case 121:
                // The camera writes to imageUri, which selectImage set before launching, so that
                // field must not change between launch and result.
                if (resultCode == RESULT_OK) {
                    Timber.d("request code :REQUEST_CAMERA %s", requestCode);
                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(CreateAppPost.this);
                }
                break;

            // image picked from the gallery
            case 123:
                if (resultCode == RESULT_OK) {
                    imageUri = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        // Nothing is encoded before cropping: a finished crop sets encodedImage
                        // in ImageCompressionAsyncTask.
                        CropImage.activity(imageUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(CreateAppPost.this);
                    } catch (Exception ex) {
                        Timber.e("onActivityResult: %s", ex.getMessage());
                        ex.printStackTrace();
                        Toast.makeText(CreateAppPost.this, "Something went wrong... Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // The cropped image is shown straight from its Uri. Its path is then resolved and
            // compressed off the main thread, and encodedImage changes only when that task
            // finishes, so a submit made earlier still sends the previous value or an empty
            // string.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImageView.CropResult activityResult = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = activityResult.getUri();
                    postImage.setVisibility(View.VISIBLE);
                    postImage.setImageURI(resultUri);
                    final String fileUrl = getRealPathFromURI(resultUri.toString());
                    new ImageCompressionAsyncTask().execute(fileUrl);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = activityResult.getError();
                    Timber.e("onActivityResult: %s", error.getMessage());
                    error.printStackTrace();
                }

        }

    }

    /**
     * Back closes the screen without the confirmation dialog that the cancel button shows, using
     * the same slide-back animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the entering animation for this screen. The window title is removed before
        // setContentView, because requestWindowFeature must be called before content is added.
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_gallery);
        Timber.d("onCreate");

        // The order matters. initData sets hints on views that initView looks up, and setListener
        // attaches listeners to those same views.
        initView();
        initData();
        setListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted. The permission is then
        // checked again against the system state before acting.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (ContextCompat.checkSelfPermission(CreateAppPost.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {

                switch (requestCode) {

                    // storage permission requested for image upload
                    case 111:
                        selectImage();
                        break;
                }

            } else {
                // Permission Denied
                Timber.w("onRequestPermissionsResult: storage permission denied by user");
            }
        }
    }

    /**
     * Shows a confirmation built from the exit_xml layout that a touch outside cannot dismiss.
     * Cancel only closes the dialog, while Done also finishes the activity with the slide-back
     * animation.
     */
    public void showCancelDialog(String text) {
        Timber.d("showCancelDialog => ");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exit_xml);
        Button cancel = (Button) dialog.findViewById(R.id.btnexitcancel);
        Button doneButton = (Button) dialog.findViewById(R.id.btnexitDone);
        TextView txt = (TextView) dialog.findViewById(R.id.txtexit);
        txt.setText(text);
        TextView tvExitTitle = (TextView) dialog.findViewById(R.id.tvExitTitle);
        tvExitTitle.setText("Career Maker");
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        doneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }

        });

        dialog.show();
    }

    /**
     * Compresses the cropped image on a worker thread and then, on the main thread, shows the
     * compressed bitmap and stores its Base64 form in encodedImage.
     */
    public class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            // Utils.compressImage receives the path from getRealPathFromURI and returns the path
            // of the compressed file that onPostExecute reads.
            return Utils.compressImage(params[0]);
        }

        @Override
        public void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            Timber.d("onPostExecute: %s", imagePath);
            // The compressed file is decoded, displayed and encoded, then deleted. After that,
            // encodedImage holds the only copy of the compressed image.
            File imgFile = new File(imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            postImage.setImageBitmap(bm);
            encodedImage = Utils.encodeToBase64(bm);
            if (imgFile.exists()) {
                imgFile.delete();
            }
        }
    }
}
