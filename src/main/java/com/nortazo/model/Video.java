/*
 * Holds a video's title, description and link, and can be flattened into an Android Parcel and
 * rebuilt from one. VideoData uses this CREATOR to read whole lists of these videos.
 */
package com.nortazo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video: title, description and link.
 */
public class Video implements Parcelable {

    private String title;
    private String desc;
    private String url;

    public Video() {
    }

    /**
     * Reads title, desc and url in the same order writeToParcel writes them. The Parcel has no
     * field names, so swapping either order silently mixes up the values.
     */
    protected Video(Parcel in) {
        title = in.readString();
        desc = in.readString();
        url = in.readString();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(url);
    }
}
