/*
 * Stand-in for the YouTube Android Player API's thumbnail view, which no registry serves: an
 * ImageView that the app fills with the video's thumbnail image.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
