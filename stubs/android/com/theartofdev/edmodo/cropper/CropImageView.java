/*
 * Stand-in for the Android Image Cropper library's CropImageView (com.theartofdev.edmodo.cropper),
 * which no registry serves: only the guideline modes and the crop result that the app uses.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    /**
     * The image file that the crop produced, or the error that stopped it.
     */
    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
