/*
 * Holds one community's id, tag, description, counts, status, hashtag and logo. flag and groupLogo
 * have only getters; every other field has both a getter and a setter.
 */
package com.nortazo.model;

/**
 * A discussion community (group) with its counts and whether the user follows it.
 */
public class Community {

    /**
     * No setter exists for flag, so no method of this class changes it from its starting value of
     * 0.
     */
    private int flag;
    private String communityId;
    private String tag;
    private String about;
    /**
     * The post and follower counts are primitive longs, so they read 0 rather than null when never
     * set.
     */
    private long countPost;
    private long countFollower;
    /**
     * The int status has no meaning defined here; it is stored and returned as it is.
     */
    private int status;
    private String communityHashTag;
    /**
     * Like flag, groupLogo has a getter but no setter, so it stays null unless filled in some
     * other way than this class's methods.
     */
    private String groupLogo;

    public int getFlag() {
        return flag;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public long getCountPost() {
        return countPost;
    }

    public void setCountPost(long countPost) {
        this.countPost = countPost;
    }

    public long getCountFollower() {
        return countFollower;
    }

    public void setCountFollower(long countFollower) {
        this.countFollower = countFollower;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCommunityHashTag() {
        return communityHashTag;
    }

    public void setCommunityHashTag(String communityHashTag) {
        this.communityHashTag = communityHashTag;
    }

    public String getGroupLogo() {
        return groupLogo;
    }
}
