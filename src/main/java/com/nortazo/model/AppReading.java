/*
 * Mutable holder for one reading item. Its fields line up with the app_reading table in
 * DatabaseHelper, with hash standing for post_hash, plus a status field that has no column in that
 * table. Every value is stored and returned exactly as given, with no checks or conversion.
 */
package com.nortazo.model;

/**
 * A reading item (article, current affair, FAQ, word) with its category, link, content and local flags.
 */
public class AppReading {

    /**
     * Corresponds to the post_hash column of app_reading.
     */
    private String hash;
    private String title;
    private String addDate;
    private String url;
    private String category;
    private String subcategory;
    private String type;
    /**
     * Corresponds to the integer sequence_no column; it defaults to 0 when unset.
     */
    private int sequenceNo;
    /**
     * Stored as an integer flag in the is_notify column; it defaults to 0 when unset.
     */
    private int isNotify;
    private String content;
    /**
     * Integer bookmark column; it can be set here but is not read back through this class.
     */
    private int bookmark;
    /**
     * Has no app_reading column, so its value comes only from code that calls setStatus.
     */
    private String status;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public int getIsNotify() {
        return isNotify;
    }

    public void setIsNotify(int isNotify) {
        this.isNotify = isNotify;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
