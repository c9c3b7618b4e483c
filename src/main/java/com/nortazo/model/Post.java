/*
 * Holds one discussion post that Android can pass between components as a Parcel. writeToParcel
 * flattens all 34 fields in a fixed sequence, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same sequence. Because of this the two lists must always change
 * together. All other members are plain getters and setters, and flag is the only field with a
 * getter but no setter.
 */
package com.nortazo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A discussion post with its author, content, counts, question data and local flags.
 */
public class Post implements Parcelable {

    /**
     * No method here assigns flag except the Parcel constructor, so a Post made with the public
     * constructor keeps 0.
     */
    private int flag;
    /**
     * postId is an Integer and may be null. Unboxing a null into an int throws a
     * NullPointerException, which is why it travels through writeValue and readValue rather than
     * writeInt.
     */
    private Integer postId;
    private String communityId;
    private String postTitle;
    private String postDescription;
    private String userId;
    private String fname;
    private String lname;
    private String userOrgName;
    private String jobTitle;
    private String cityName;
    private String userImage;
    private String postType;
    private String postDate;
    private String postImage;
    private String videoUrl;
    /**
     * The counts and upvoteFlag are primitive longs, so they default to 0 and can never be null.
     */
    private long commentCount;
    private long viewCount;
    private long upvoteCount;
    private long spamCount;
    private long upvoteFlag;
    private String tag;
    private String status;
    private String questionReward;
    private String correctResponse;
    private int isUserPost;
    private int isNotify;
    private String attemptMessage;
    /**
     * These int flags are stored and parceled only; this class attaches no meaning to their
     * values.
     */
    private int isQuesCorrect;
    private int quesAttemptFlag;
    private String appId;
    private String reserve1;
    private String communityHashTag;
    private int isRead;

    /**
     * Leaves every reference field null and every number 0. This is the public way to create a
     * Post, since the Parcel constructor is protected.
     */
    public Post() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel stores values
     * with no names. Swapping two reads of the same type silently moves values between fields. For
     * example, swapping the commentCount and viewCount reads turns a post with 5 comments and 90
     * views into one with 90 comments and 5 views. A read of the wrong type misaligns every read
     * after it.
     */
    protected Post(Parcel in) {
        flag = in.readInt();
        // readValue returns an Object, so the cast is needed. It gives back the Integer or the
        // null that writeValue stored.
        postId = (Integer) in.readValue(Integer.class.getClassLoader());
        communityId = in.readString();
        postTitle = in.readString();
        postDescription = in.readString();
        userId = in.readString();
        fname = in.readString();
        lname = in.readString();
        userOrgName = in.readString();
        jobTitle = in.readString();
        cityName = in.readString();
        userImage = in.readString();
        postType = in.readString();
        postDate = in.readString();
        postImage = in.readString();
        videoUrl = in.readString();
        // These five readLong calls must line up one for one with the five writeLong calls, in the
        // same order.
        commentCount = in.readLong();
        viewCount = in.readLong();
        upvoteCount = in.readLong();
        spamCount = in.readLong();
        upvoteFlag = in.readLong();
        tag = in.readString();
        status = in.readString();
        questionReward = in.readString();
        correctResponse = in.readString();
        isUserPost = in.readInt();
        isNotify = in.readInt();
        attemptMessage = in.readString();
        isQuesCorrect = in.readInt();
        quesAttemptFlag = in.readInt();
        appId = in.readString();
        reserve1 = in.readString();
        communityHashTag = in.readString();
        // isRead is the last value both read and written. Any new field must be added at the same
        // position in both methods.
        isRead = in.readInt();
    }

    /**
     * Android finds this public static final field by the name CREATOR to rebuild Posts, so
     * renaming it or making it non-static breaks unparceling.
     */
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which consumes this Post's values from the
            // Parcel in order.
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            // Returns an array of the given size with every slot null; it is used when whole
            // arrays of Posts are unparceled.
            return new Post[size];
        }
    };

    public int getFlag() {
        return flag;
    }

    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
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

    public String getUserOrgName() {
        return userOrgName;
    }

    public void setUserOrgName(String userOrgName) {
        this.userOrgName = userOrgName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public String getPostImage() {
        return postImage;
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public long getUpvoteCount() {
        return upvoteCount;
    }

    public void setUpvoteCount(long upvoteCount) {
        this.upvoteCount = upvoteCount;
    }

    public long getSpamCount() {
        return spamCount;
    }

    public void setSpamCount(long spamCount) {
        this.spamCount = spamCount;
    }

    /**
     * Returns the long upvote flag exactly as stored; nothing here limits it to particular values.
     */
    public long getUpvoteFlag() {
        return upvoteFlag;
    }

    public void setUpvoteFlag(long upvoteFlag) {
        this.upvoteFlag = upvoteFlag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQuestionReward() {
        return questionReward;
    }

    public void setQuestionReward(String questionReward) {
        this.questionReward = questionReward;
    }

    public String getCorrectResponse() {
        return correctResponse;
    }

    public void setCorrectResponse(String correctResponse) {
        this.correctResponse = correctResponse;
    }

    public int getIsUserPost() {
        return isUserPost;
    }

    public void setIsUserPost(int isUserPost) {
        this.isUserPost = isUserPost;
    }

    public int getIsNotify() {
        return isNotify;
    }

    public void setIsNotify(int isNotify) {
        this.isNotify = isNotify;
    }

    public String getAttemptMessage() {
        return attemptMessage;
    }

    public void setAttemptMessage(String attemptMessage) {
        this.attemptMessage = attemptMessage;
    }

    public int getIsQuesCorrect() {
        return isQuesCorrect;
    }

    public void setIsQuesCorrect(int isQuesCorrect) {
        this.isQuesCorrect = isQuesCorrect;
    }

    public int getQuesAttemptFlag() {
        return quesAttemptFlag;
    }

    public void setQuesAttemptFlag(int quesAttemptFlag) {
        this.quesAttemptFlag = quesAttemptFlag;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getCommunityHashTag() {
        return communityHashTag;
    }

    public void setCommunityHashTag(String communityHashTag) {
        this.communityHashTag = communityHashTag;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Returns 0, which marks that a Post carries no file descriptors, since every field is a
     * primitive, boxed number or String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, so every call writes the same 34 values regardless of the
     * flags passed in. Every write here needs a matching read in the Parcel constructor, at the
     * same position and of the same type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flag);
        // writeValue records the value's type along with it, so a null postId comes back as null
        // instead of failing as a primitive write would.
        dest.writeValue(postId);
        dest.writeString(communityId);
        dest.writeString(postTitle);
        dest.writeString(postDescription);
        dest.writeString(userId);
        dest.writeString(fname);
        dest.writeString(lname);
        dest.writeString(userOrgName);
        dest.writeString(jobTitle);
        dest.writeString(cityName);
        dest.writeString(userImage);
        dest.writeString(postType);
        dest.writeString(postDate);
        dest.writeString(postImage);
        dest.writeString(videoUrl);
        // The five writeLong calls must keep this order, commentCount first and upvoteFlag last,
        // to match the reads.
        dest.writeLong(commentCount);
        dest.writeLong(viewCount);
        dest.writeLong(upvoteCount);
        dest.writeLong(spamCount);
        dest.writeLong(upvoteFlag);
        dest.writeString(tag);
        dest.writeString(status);
        dest.writeString(questionReward);
        dest.writeString(correctResponse);
        dest.writeInt(isUserPost);
        dest.writeInt(isNotify);
        dest.writeString(attemptMessage);
        dest.writeInt(isQuesCorrect);
        dest.writeInt(quesAttemptFlag);
        dest.writeString(appId);
        dest.writeString(reserve1);
        dest.writeString(communityHashTag);
        dest.writeInt(isRead);
    }
}
