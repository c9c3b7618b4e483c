/*
 * Holds one comment on a post as ten Strings and one nullable Integer. Each field has a getter and
 * a setter, with no validation or derived values.
 */
package com.nortazo.model;

/**
 * A comment on a discussion post with its author, dates, image and upvotes.
 */
public class Comment {

    private String commentId;
    private String userId;
    private String fname;
    private String lname;
    private String userImage;
    private String comment;
    private String commentImage;
    /**
     * date and serverDate are two independent strings; nothing here parses them or keeps them in
     * step.
     */
    private String date;
    private String serverDate;
    /**
     * The upvote count is text, so "7" stays a String. A caller that wants to add an upvote must
     * parse it, add 1 and store "8" back.
     */
    private String commentUpvoteCount;
    /**
     * This is an Integer, not an int, so it can be null. Unboxing it straight into an int throws a
     * NullPointerException, so callers should test for null first.
     */
    private Integer commentUpvoteFlag;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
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

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentImage() {
        return commentImage;
    }

    public void setCommentImage(String commentImage) {
        this.commentImage = commentImage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public String getCommentUpvoteCount() {
        return commentUpvoteCount;
    }

    public void setCommentUpvoteCount(String commentUpvoteCount) {
        this.commentUpvoteCount = commentUpvoteCount;
    }

    public Integer getCommentUpvoteFlag() {
        return commentUpvoteFlag;
    }

    /**
     * Accepts null, which restores the unset state the getter can return.
     */
    public void setCommentUpvoteFlag(Integer commentUpvoteFlag) {
        this.commentUpvoteFlag = commentUpvoteFlag;
    }
}
