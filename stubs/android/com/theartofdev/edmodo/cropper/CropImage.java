/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which no
 * registry serves: CropImage.activity(uri).start(activity) opens CropImageActivity, which has no
 * crop window and hands back a copy of the picked image, uncropped, as the crop result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result of the crop activity; null when it was cancelled (no data).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR));
    }

    public static final class ActivityBuilder {

        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Guidelines are drawn over a crop window, which this stand-in does not have.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.setData(source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult extends CropImageView.CropResult {

        private ActivityResult(Uri uri, Exception error) {
            super(uri, error);
        }
    }
}
