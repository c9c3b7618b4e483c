/*
 * Reads one random ad from the database, closing the database again before any dialog work, and
 * shows it in a dialog on the given activity. Glide fills an optional picture, and an OK button is
 * added only when the ad has a link or a video.
 */
package com.nortazo.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortazo.R;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Ad;

import timber.log.Timber;

/**
 * Shows one random stored ad (BackgroundSync.getAdsDetails stores them) in a dialog; its button
 * opens the ad's url or plays its video.
 */
public class AdsUtils {

    public static void getAdsMessage(final Activity activity) {
        DatabaseManager.getInstance().openDatabase();
        final Ad ad = DatabaseManager.getInstance().getRandomAd();
        DatabaseManager.getInstance().closeDatabase();
        // Nothing is shown when no ad is stored or the activity is already finishing.
        if (ad == null || activity.isFinishing()) {
            Timber.d("getAdsMessage: no ad to show");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(ad.getAdTitle())
                .setMessage(ad.getAdDetail())
                .setNegativeButton(R.string.cancel, null);
        // A missing or empty image leaves a text-only dialog; Glide loads the picture in the
        // background.
        if (ad.getAdImage() != null && !ad.getAdImage().isEmpty()) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            Glide.with(activity).load(ad.getAdImage()).into(image);
            builder.setView(image);
        }
        // These flags are final so the click listener can read them; with neither set, only Cancel
        // is offered.
        final boolean hasUrl = ad.getAdUrl() != null && !ad.getAdUrl().isEmpty();
        final boolean hasVideo = ad.getAdVideo() != null && !ad.getAdVideo().isEmpty();
        if (hasUrl || hasVideo) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The url wins when both are set. A video url without a recognisable id gives
                    // "", and playVideo then shows a toast instead.
                    if (hasUrl) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getAdUrl())));
                    } else {
                        Utils.playVideo(activity, Utils.extractYoutubeId(activity, ad.getAdVideo()));
                    }
                }
            });
        }
        builder.show();
    }
}
