package com.nortazo.model;

import java.util.List;

/**
 * The study zone's documents and video groups, with the server flag.
 */
public class StudyZoneRepo {

    private String flag;
    private List<StudyZoneData> pdfList;
    private List<VideoData> videoList;

    public String getFlag() {
        return flag;
    }

    public List<StudyZoneData> getPdfList() {
        return pdfList;
    }

    public List<VideoData> getVideoList() {
        return videoList;
    }
}
