/*
 * Lets a user edit an existing discussion comment's text and image, send the change to the server
 * and hand the result back to the calling screen. Intent extras supply the comment id, its text
 * and its current image path. Submitting posts the trimmed text, any pending Base64 image and the
 * delete flag through one Retrofit call. Attaching an image runs through a chain of steps: the
 * storage permission check or request, a camera or library chooser, the cropper, and then a
 * background compression task. That task stores the encoded image in activity state, and the later
 * submit reads it from there.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.nortazo.classes.AndroidEmoji;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.RestApi;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

/**
 * Its fields are public and mutable, and they are shared by the click listener, the activity
 * result handler and the inner compression task, which together hold the editing state until
 * submit.
 */
public class EditComment extends Activity {

    public EditText etComment;
    public Button submit;
    public ImageButton imageUpload;
    /**
     * Serves two purposes: it is the result code set when the update succeeds, and it is the
     * request code for the storage permission request, which onRequestPermissionsResult checks
     * before reopening the image chooser.
     */
    public static final int COMMENT_UPDATED = 111;
    public String comment;
    public String commentId;
    /**
     * encodeString holds the Base64 form of a newly attached image. It starts empty, so a
     * text-only edit sends no image, and tapping delete empties it again.
     */
    public String commentImageUrl, encodeString = "";
    /**
     * Starts at 0 and becomes 1 when the user taps delete. Nothing in this class sets it back, so
     * a later attached image is sent together with flag 1.
     */
    public int deleteImageFlag = 0;
    public ImageView deleteImage, commentImage;
    public RelativeLayout commentImageLayout;
    public AVLoadingIndicatorView avi;
    /**
     * Holds the camera's output URI, or a placeholder that the picked image's URI replaces on
     * return. The result handler reads it back to start cropping.
     */
    public Uri mImageCaptureUri = null;

    /**
     * One listener serves all three buttons and picks the action from the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    // updateComment reads the comment field, not the view, so the field must be
                    // set here first; for example, input "  hi  " is sent as "hi".
                    comment = etComment.getText().toString().trim();
                    if (comment.isEmpty()) {
                        Toast.makeText(EditComment.this, "Please Enter Text first", Toast.LENGTH_SHORT).show();
                    } else {
                        // updateComment only enqueues the request, so hiding the keyboard happens
                        // at once while the call is still in flight.
                        updateComment();
                        etComment.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    }
                    break;
                case R.id.ibImageUpload:
                    int permissionCheck = ContextCompat.checkSelfPermission(EditComment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // Returns true after an earlier denial, so an explanation dialog comes
                        // first; its OK button makes the same request as the other branch.
                        if (ActivityCompat.shouldShowRequestPermissionRationale
                                (EditComment.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            new MaterialDialog.Builder(EditComment.this).title("Permission")
                                    .content("Please grant permission to read files from your device")
                                    .positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ActivityCompat.requestPermissions(EditComment.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            COMMENT_UPDATED);
                                }
                            }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else {
                            // Covers a first request or a permanent denial: the system prompt, if
                            // it is shown, reports back through onRequestPermissionsResult, which
                            // opens the chooser on a grant.
                            ActivityCompat.requestPermissions(EditComment.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    COMMENT_UPDATED);
                        }
                    } else {
                        Timber.d( "select image: Permission already granted");
                        selectImage();
                    }
                    break;
                case R.id.iv_delete_comment_image:
                    // Removal only changes local state; the server image is deleted only if submit
                    // later sends flag 1.
                    deleteImageFlag = 1;
                    commentImageLayout.setVisibility(View.GONE);
                    encodeString = "";
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_comment);
        initView();
        setListener();
    }

    private void initView() {
        commentId = getIntent().getStringExtra("comment_id");
        comment = getIntent().getStringExtra("comment");
        commentImageUrl = getIntent().getStringExtra("comment_img_url");
        submit = (Button) findViewById(R.id.btnSubmit);
        etComment = (EditText) findViewById(R.id.etEditComment);
        imageUpload = (ImageButton) findViewById(R.id.ibImageUpload);
        deleteImage = (ImageView) findViewById(R.id.iv_delete_comment_image);
        commentImage = (ImageView) findViewById(R.id.iv_comment_image);
        commentImageLayout = (RelativeLayout) findViewById(R.id.rl_comment_image);
        // This indicator id comes from a different R class than the other views in this layout.
        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);
        // The text arrives Java-escaped, the same form updateComment sends, so it is unescaped for
        // display; for example, a stored backslash-n shows as a real line break.
        etComment.setText(AndroidEmoji.ensure(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(comment), this));
        // The image block is shown only when a non-empty relative path was passed; the path is
        // appended to the S3 discussion base URL.
        if (commentImageUrl != null && !commentImageUrl.isEmpty()) {
            commentImageLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(URL.S3_DISCUSSION_URL.getUrl() + commentImageUrl, commentImage);
        } else {
            commentImageLayout.setVisibility(View.GONE);
        }
        etComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops a scrolling parent from taking the gesture, so a long comment scrolls
                // inside the field itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // A scroll event gives interception back to the parent and consumes the event.
                    case MotionEvent.ACTION_SCROLL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_BUTTON_PRESS:
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT);
                        break;
                }
                // Returning false lets the EditText still handle every touch itself, such as focus
                // and cursor placement.
                return false;
            }
        });
    }

    private void selectImage() {
        // Choices are matched below by label text, so a renamed item must be renamed in the
        // comparisons too.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        // These values must match the literal cases 121 and 123 in onActivityResult.
        final int CAMERA_IMAGE = 121;
        final int SELECT_FILE = 123;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file is named after the current time in milliseconds, which gives each
                    // capture its own name in the external storage root.
                    File f = new File(android.os.Environment
                            .getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // Must match a FileProvider authority declared in the manifest. getUriForFile
                    // throws IllegalArgumentException when the file lies outside that provider's
                    // configured paths.
                    String authority = "com.nortazo.careermaker.provider";
                    mImageCaptureUri = FileProvider.getUriForFile(EditComment.this, authority, f);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mImageCaptureUri);
                    startActivityForResult(intent, CAMERA_IMAGE);
                } else if (items[item].equals("Choose from Library")) {
                    File f = new File(android.os.Environment
                            .getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // Only a placeholder: the library result replaces it with the URI of the
                    // picked image.
                    mImageCaptureUri = Uri.fromFile(f);
                    Intent intent = new Intent(
                            Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void setListener() {
        submit.setOnClickListener(clickListener);
        imageUpload.setOnClickListener(clickListener);
        deleteImage.setOnClickListener(clickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and library results both lead to the cropper, and a successful crop leads to
        // compression.
        switch (requestCode) {
            case 121:  //user has used their camera
                if (resultCode == RESULT_OK) {
                    // The camera wrote to the EXTRA_OUTPUT URI, so the stored field is cropped
                    // here and the returned intent is not read.
                    CropImage.activity(mImageCaptureUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;
            case 123: // user has used library to select pic
                if (resultCode == RESULT_OK) {
                    // On this path the content URI of the picked image replaces the earlier
                    // placeholder file URI.
                    mImageCaptureUri = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
                        // Nothing is encoded yet: only the cropped image, once compressed, is
                        // sent on submit.
                        CropImage.activity(mImageCaptureUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(this);
                    } catch (Exception e) {
                        Timber.e("onActivityResult: %s", e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(EditComment.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Both the camera branch and the library branch end here, so the image that gets
            // uploaded always comes from the compression task.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: // result of the crop activity
                // The crop result is read before resultCode is checked, so both the success branch
                // and the error branch can use it.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    // The compression task takes a filesystem path, so the cropped URI is turned
                    // into a path first.
                    String imagePath = Utils.getRealPathFromURI(this, result.getUri().toString());
                    // Compression runs off the main thread; onPostExecute then updates the preview
                    // and encodeString on the UI thread.
                    new ImageCompressionAsyncTask().execute(imagePath);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    // A crop error is only logged; the user sees no message, and any earlier image
                    // stays pending.
                    Timber.e("onActivityResult: %s", error.getMessage());
                    error.printStackTrace();
                }
                break;
            case 124: // crop from camera
                if (resultCode == RESULT_OK) {
                    Timber.d("request code :CROP_FROM_CAMERA %s", requestCode);
                    Bundle extras = data.getExtras();
                    if (extras != null) {

                        Bitmap photo = extras.getParcelable("data");

                        encodeString = Utils.encodeToBase64(photo);

                    }
                    File f = new File(mImageCaptureUri.getPath());
                    if (f.exists())
                        f.delete();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed");
        // Back never finishes the screen directly; only the dialog's confirm button discards the
        // edit.
        showCancelDialog("Are you sure, you want to discard your changes to this comment?");
    }

    public void showCancelDialog(String message) {
        Timber.d("showCancelDialog => ");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stops the dialog from closing on an outside tap, so discarding takes an explicit choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exit_xml);

        Button no = (Button) dialog.findViewById(R.id.btnexitcancel);
        Button yes = (Button) dialog.findViewById(R.id.btnexitDone);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.txtexit);
        tvMessage.setText(message);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // overridePendingTransition must follow finish right away for the slide-back
                // animation to apply.
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
        dialog.show();
    }

    public void updateComment() {
        Timber.d("updateComment");
        avi.setVisibility(View.VISIBLE);
        avi.show();
        // A new Retrofit client is built for every submit, pointed at the discussion base URL.
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl());
        RestApi service = retrofit.create(RestApi.class);
        // Credentials come from the "user" preferences; missing keys are sent as empty strings.
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("user_id", "");
        String userHash = sharedPreferences.getString("user_hash", "");
        Timber.d("updateComment: " + sharedPreferences.getString("user_id", "") + " " + commentId + "  " + comment);
        Call<JsonObject> call = service.updateComment(userId, userHash, commentId,
                org.apache.commons.lang3.StringEscapeUtils.escapeJava(comment), encodeString, deleteImageFlag);
        // The callbacks run on the main thread, so they can hide the indicator, show toasts and
        // finish the activity directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success");
                    JsonObject jsonObject = response.body();
                    avi.hide();
                    // The server signals success with flag 1. Any other value shows a generic
                    // error and keeps the screen open, so the user can submit again.
                    if (jsonObject.get("flag").getAsInt() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("comment", comment);
                        intent.putExtra("delete_image", deleteImageFlag);
                        // The caller receives the unescaped text, the delete flag and the image
                        // URL the server returns, under the COMMENT_UPDATED result code.
                        intent.putExtra("comment_img_url", jsonObject.get("comment_image_url").getAsString());
                        setResult(COMMENT_UPDATED, intent);
                        finish();
                        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    } else
                        Toast.makeText(EditComment.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                } else {
                    avi.hide();
                    Timber.w("onResponse: unsuccessful "+response.code()+" "+response.message());
                    Toast.makeText(EditComment.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                avi.hide();
                Timber.e("onFailure: %s",t.getMessage());
                Toast.makeText(EditComment.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is checked, since exactly one is ever requested.
        // This re-reads the live permission state instead of trusting grantResults. An interrupted
        // request delivers no permission and counts as denied.
        int permissionCheck = permissions.length == 0 ? PackageManager.PERMISSION_DENIED
                : ContextCompat.checkSelfPermission(EditComment.this, permissions[0]);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // The request code is checked only after a grant, so a denial for any code just logs.
            if (requestCode == COMMENT_UPDATED) {
                selectImage();
            }
        } else {
            Timber.w("onRequestPermissionsResult: storage permission denied by user");
        }
    }

    /**
     * As an inner class it writes the enclosing activity's preview views and encodeString
     * directly.
     */
    public class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            // params[0] is the path of the cropped file; the returned path is decoded in
            // onPostExecute as the compressed image.
            return Utils.compressImage(params[0]);
        }

        @Override
        public void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            Timber.d("onPostExecute: %s", imagePath);
            File imageFile = new File(imagePath);
            // The bitmap is decoded once and used both for the preview and for the Base64 upload
            // string.
            Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), new BitmapFactory.Options());
            commentImage.setImageBitmap(bm);
            commentImageLayout.setVisibility(View.VISIBLE);
            encodeString = Utils.encodeToBase64(bm);
            // Once encoded, the compressed file is deleted; the string in memory is what submit
            // sends.
            if (imageFile.exists())
                imageFile.delete();
        }
    }
}
