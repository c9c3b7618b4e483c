package com.nortazo.model;

import java.util.List;

/**
 * A page of discussion posts and the sync id to ask from next time.
 */
public class PostRepo {

    private String userMaxPostSyncId;
    private List<Post> postList;

    public String getUserMaxPostSyncId() {
        return userMaxPostSyncId;
    }

    public List<Post> getPostList() {
        return postList;
    }
}
