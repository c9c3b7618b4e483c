/*
 * Holds one career comment as plain strings plus an int deletion status. Every field has a getter
 * and a setter except deleteStatus, which has only a getter. No value is checked, parsed or
 * derived from another.
 */
package com.nortazo.model;

/**
 * A career question or answer with its author, dates, type, key and tag.
 */
public class CareerComment {

    /**
     * The id, text, user ids, names and key fields are all kept as raw Strings. Any of them is
     * null until its setter runs, and the setters store null or empty text without complaint.
     */
    private String commentId;
    private String comment;
    private String postUserId;
    private String userId;
    private String fname;
    private String lname;
    private String userType;
    private String userImage;
    /**
     * Both dates are held as text, not parsed into date types, and nothing here keeps date and
     * serverdate consistent with each other. Callers must parse them and handle null or badly
     * formed values themselves.
     */
    private String date;
    private String serverdate;
    private String commentType;
    private String commentKey;
    private String commentTag;
    /**
     * An int deletion status that starts at 0. It has no setter, so no method of this class
     * changes it.
     */
    private int deleteStatus;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPostUserId() {
        return postUserId;
    }

    public void setPostUserId(String postUserId) {
        this.postUserId = postUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getServerdate() {
        return serverdate;
    }

    public void setServerdate(String serverdate) {
        this.serverdate = serverdate;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getCommentKey() {
        return commentKey;
    }

    public void setCommentKey(String commentKey) {
        this.commentKey = commentKey;
    }

    public String getCommentTag() {
        return commentTag;
    }

    public void setCommentTag(String commentTag) {
        this.commentTag = commentTag;
    }

    /**
     * Returns the stored int as it is; this class gives the number no meaning.
     */
    public int getDeleteStatus() {
        return deleteStatus;
    }
}
