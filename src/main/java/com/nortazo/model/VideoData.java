/*
 * Groups videos under a name and makes the whole group parcelable. The name is written first, then
 * the list of Video objects, each through its own writeToParcel.
 */
package com.nortazo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A named group of videos.
 */
public class VideoData implements Parcelable {

    private String name;
    private List<Video> content;

    public VideoData() {
    }

    protected VideoData(Parcel in) {
        name = in.readString();
        // createTypedArrayList with Video.CREATOR rebuilds the list that writeTypedList writes.
        // The two calls must stay paired and both come right after the name.
        content = in.createTypedArrayList(Video.CREATOR);
    }

    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    public String getName() {
        return name;
    }

    public List<Video> getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(content);
    }
}
