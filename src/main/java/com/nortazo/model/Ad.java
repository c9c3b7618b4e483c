/*
 * Mutable holder for one ad. Its five string fields mirror the columns of the ad table in
 * DatabaseHelper. Each field starts as null and is only ever changed through its setter; there is
 * no validation.
 */
package com.nortazo.model;

/**
 * An ad of the app: title, detail text, link, image and video.
 */
public class Ad {

    /**
     * Corresponds to the ad_title column; the other fields follow the columns in the same order.
     */
    private String adTitle;
    private String adDetail;
    private String adUrl;
    private String adImage;
    private String adVideo;

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdDetail() {
        return adDetail;
    }

    public void setAdDetail(String adDetail) {
        this.adDetail = adDetail;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public String getAdVideo() {
        return adVideo;
    }

    public void setAdVideo(String adVideo) {
        this.adVideo = adVideo;
    }
}
