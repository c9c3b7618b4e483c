/*
 * Stand-in for the Android Image Cropper library's crop screen (com.theartofdev.edmodo.cropper),
 * which no registry serves: it copies the image it was given (intent data) to a file in the cache
 * folder and returns that file's uri as the crop result, or the error that stopped the copy.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        File output = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData());
             OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            result.setData(Uri.fromFile(output));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
