/*
 * Stand-in for the YouTube Android Player API's standalone player, which no registry serves:
 * playing a video hands it to whatever app views YouTube links (ACTION_VIEW on its watch url).
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }

    /** The viewer app reports no reason, so a non-OK return reads as an unknown error. */
    public static YouTubeInitializationResult getReturnedInitializationResult(Intent data) {
        return YouTubeInitializationResult.UNKNOWN_ERROR;
    }
}
