/*
 * Carries a study zone document's title, subtitle and path, and can be written into an Android
 * Parcel and rebuilt from one.
 */
package com.nortazo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A study zone document: title, subtitle and file path.
 */
public class StudyZoneData implements Parcelable {

    private String title;
    private String subTitle;
    private String url;

    public StudyZoneData() {
    }

    /**
     * Reads the three strings in exactly the order writeToParcel writes them: title, subtitle,
     * url. A Parcel carries no field names, so changing one order without the other silently mixes
     * up the values.
     */
    protected StudyZoneData(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        url = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<StudyZoneData> CREATOR = new Creator<StudyZoneData>() {
        @Override
        public StudyZoneData createFromParcel(Parcel in) {
            return new StudyZoneData(in);
        }

        @Override
        public StudyZoneData[] newArray(int size) {
            return new StudyZoneData[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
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
        dest.writeString(subTitle);
        dest.writeString(url);
    }
}
