/*
 * Stand-in back end, discussion board: groups, posts (new, edited, deleted, published, liked,
 * answered, applied for) and their comments (liked too); uploaded images are kept and served
 * back under s3/discussion/<name> (see Server).
 */
package com.nortazo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class Discussion {

    static void register(Server server) {
        server.on("syncGroupList", form -> {
            List<String> unchecked = Arrays.asList(form.get("communityIds").split(","));
            JsonArray groups = new JsonArray();
            for (JsonElement e : server.list("communities")) {
                JsonObject group = about(server, e.getAsJsonObject());
                group.addProperty("status", unchecked.contains(group.get("communityId").getAsString()) ? 0 : 1);
                groups.add(group);
            }
            return groups;
        });
        server.on("getCommunityAbout", form -> {
            JsonObject group = server.find("communities", "communityId", form.get("communityId"));
            JsonObject answer = group == null ? new JsonObject() : about(server, group);
            answer.addProperty("flag", group == null ? 0 : 1);
            return answer;
        });
        server.on("addPost", form -> addPost(server, form));
        server.on("publishPost", form -> {
            JsonObject post = server.find("posts", "postId", form.get("postId"));
            if (post != null) {
                post.addProperty("status", "publish");
            }
            return Server.flag(post == null ? 0 : 1);
        });
        server.on("upvotePost", form -> {
            JsonObject post = server.find("posts", "postId", form.get("postId"));
            if (post == null) {
                return Server.flag(2);
            }
            if (Sync.upvoted(server, form.get("userId"), post.get("postId").getAsLong())) {
                return Server.flag(0);
            }
            JsonObject upvote = new JsonObject();
            upvote.addProperty("userId", form.get("userId"));
            upvote.add("postId", post.get("postId"));
            server.list("upvotes").add(upvote);
            post.addProperty("upvoteCount", post.get("upvoteCount").getAsLong() + 1);
            return Server.flag(1);
        });
        server.on("submitPostQuesAnswer", form -> {
            JsonObject post = server.find("posts", "postId", form.get("postId"));
            if (post == null || !post.get("postType").getAsString().equals("question")) {
                return Server.flag(0);
            }
            JsonObject answer = server.find("answers", "userId", form.get("userId"), "postId", form.get("postId"));
            if (answer == null) {
                // only the first answer counts
                boolean correct = post.get("correctResponse").getAsString().equalsIgnoreCase(form.get("userResponse"));
                answer = Server.flag(1);
                answer.addProperty("userId", form.get("userId"));
                answer.addProperty("postId", form.get("postId"));
                answer.addProperty("userResponse", form.get("userResponse"));
                answer.addProperty("is_ques_correct", correct ? 1 : 0);
                answer.addProperty("attemptmsg", correct ? "Correct answer! You earned " + post.get("questionReward").getAsString() + " points"
                        : "Wrong answer. The right option is " + post.get("correctResponse").getAsString());
                server.list("answers").add(answer);
            }
            return answer;
        });
        server.on("applyForJob", form -> {
            JsonObject post = server.find("posts", "postId", form.get("postId"));
            if (post == null || !post.get("postType").getAsString().equals("job")) {
                return Server.flag(0);
            }
            JsonObject application = server.find("applications", "userId", form.get("userId"), "postId", form.get("postId"));
            // "check" only asks whether the user has applied; anything else applies
            if (application == null && !"check".equals(form.get("check"))) {
                application = new JsonObject();
                for (String field : new String[]{"userId", "postId", "firstName", "lastName", "contactNo", "email", "cityName", "qualification"}) {
                    application.addProperty(field, form.get(field));
                }
                application.addProperty("date", Server.now());
                server.list("applications").add(application);
            }
            JsonObject answer = Server.flag(1);
            answer.addProperty("applyflag", application == null ? 0 : 1);
            answer.addProperty("msg", application == null ? "" : "You applied for this job on " + application.get("date").getAsString());
            return answer;
        });
        server.on("getComments", form -> {
            JsonArray comments = new JsonArray();
            int offset = Integer.parseInt(form.get("offset"));
            for (JsonElement e : server.list("comments")) {
                JsonObject comment = e.getAsJsonObject();
                if (comment.get("postId").getAsString().equals(form.get("postId")) && offset-- <= 0 && comments.size() < 100) {
                    comment = comment.deepCopy();
                    comment.addProperty("serverDate", Server.now());
                    comment.addProperty("commentUpvoteFlag", server.find("commentUpvotes", "userId", form.get("userId"),
                            "commentId", comment.get("commentId").getAsString()) == null ? 0 : 1);
                    comments.add(comment);
                }
            }
            return comments;
        });
        server.on("upvoteComment", form -> {
            JsonObject comment = server.find("comments", "commentId", form.get("commentId"));
            if (comment == null) {
                return Server.flag(2);
            }
            if (server.find("commentUpvotes", "userId", form.get("userId"), "commentId", form.get("commentId")) != null) {
                return Server.flag(0);
            }
            JsonObject upvote = new JsonObject();
            upvote.addProperty("userId", form.get("userId"));
            upvote.addProperty("commentId", form.get("commentId"));
            server.list("commentUpvotes").add(upvote);
            comment.addProperty("commentUpvoteCount", String.valueOf(comment.get("commentUpvoteCount").getAsLong() + 1));
            return Server.flag(1);
        });
        server.on("addComment", form -> {
            JsonObject post = server.find("posts", "postId", form.get("postId"));
            if (post == null) {
                return Server.flag(0);
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", String.valueOf(server.next("comment")));
            comment.addProperty("postId", form.get("postId"));
            comment.addProperty("userId", form.get("userId"));
            comment.addProperty("fname", form.get("firstName"));
            comment.addProperty("lname", form.get("lastName"));
            comment.addProperty("userImage", form.get("userImage"));
            comment.addProperty("comment", form.get("comment"));
            comment.addProperty("commentImage", server.image("comment", form.get("commentImage"), ""));
            comment.addProperty("date", Server.now());
            comment.addProperty("commentUpvoteCount", "0");
            comment.addProperty("commentUpvoteFlag", 0);
            server.list("comments").add(comment);
            post.addProperty("commentCount", post.get("commentCount").getAsLong() + 1);
            JsonObject answer = Server.flag(1);
            answer.add("comment_id", comment.get("commentId"));
            answer.add("comment_image_url", comment.get("commentImage"));
            return answer;
        });
        server.on("updateComment", form -> {
            JsonObject comment = server.find("comments", "commentId", form.get("commentId"), "userId", form.get("userId"));
            if (comment == null) {
                return Server.flag(0);
            }
            comment.addProperty("comment", form.get("comment"));
            comment.addProperty("commentImage", form.get("deleteImage").equals("1") ? ""
                    : server.image("comment", form.get("commentImage"), comment.get("commentImage").getAsString()));
            JsonObject answer = Server.flag(1);
            answer.add("comment_image_url", comment.get("commentImage"));
            return answer;
        });
        server.on("deleteComment", form -> {
            JsonObject comment = server.find("comments", "commentId", form.get("commentId"), "userId", form.get("userId"));
            if (comment != null) {
                server.list("comments").remove(comment);
                JsonObject post = server.find("posts", "postId", comment.get("postId").getAsString());
                if (post != null) {
                    post.addProperty("commentCount", post.get("commentCount").getAsLong() - 1);
                }
            }
            return Server.flag(comment == null ? 0 : 1);
        });
        server.on("spamComment", form -> {
            boolean isPost = form.get("commentType").equals("post");
            JsonObject item = isPost ? server.find("posts", "postId", form.get("commentId"))
                    : server.find("comments", "commentId", form.get("commentId"));
            if (item == null) {
                return Server.flag(0);
            }
            if (server.find("spams", "userId", form.get("userId"), "id", form.get("commentId"), "commentType", form.get("commentType")) != null) {
                return Server.flag(2);
            }
            JsonObject spam = new JsonObject();
            spam.addProperty("userId", form.get("userId"));
            spam.addProperty("id", form.get("commentId"));
            spam.addProperty("commentType", form.get("commentType"));
            server.list("spams").add(spam);
            if (isPost) {
                item.addProperty("spamCount", item.get("spamCount").getAsLong() + 1);
            }
            return Server.flag(1);
        });
    }

    /** A new post (no post id, or "0"), or the user's own post edited. */
    private static JsonObject addPost(Server server, Map<String, String> form) {
        String postId = form.get("postId");
        boolean isNew = postId.isEmpty() || postId.equals("0");
        JsonObject post = isNew ? new JsonObject() : server.find("posts", "postId", postId, "userId", form.get("userId"));
        if (post == null) {
            return Server.flag(0);
        }
        if (isNew) {
            post.addProperty("postId", server.next("post"));
            post.addProperty("userId", form.get("userId"));
            post.addProperty("postType", "text");
            post.addProperty("postDate", Server.now());
            post.addProperty("commentCount", 0);
            post.addProperty("viewCount", 0);
            post.addProperty("upvoteCount", 0);
            post.addProperty("spamCount", 0);
            post.addProperty("status", "publish");
            post.addProperty("appId", form.get("appId"));
            post.addProperty("postImage", "");
            server.list("posts").add(post);
        }
        post.addProperty("fname", form.get("firstName"));
        post.addProperty("lname", form.get("lastName"));
        post.addProperty("userImage", form.get("userImage"));
        post.addProperty("jobTitle", form.get("jobTitle"));
        post.addProperty("userOrgName", form.get("organization"));
        post.addProperty("cityName", form.get("cityName"));
        post.addProperty("communityId", form.get("communityId"));
        post.addProperty("tag", form.get("tag"));
        post.addProperty("communityHashTag", form.get("communityHashTag"));
        post.addProperty("postTitle", form.get("postTitle"));
        post.addProperty("postDescription", form.get("postDescription"));
        post.addProperty("videoUrl", form.get("videoUrl"));
        post.addProperty("reserve1", form.get("reserve1"));
        // an edit sends the image again; none keeps the one stored
        post.addProperty("postImage", server.image("post", form.get("postImage"), post.get("postImage").getAsString()));
        JsonObject answer = post.deepCopy();
        answer.addProperty("flag", 1);
        answer.addProperty("isUserPost", 1);
        answer.addProperty("upvoteFlag", Sync.upvoted(server, form.get("userId"), post.get("postId").getAsLong()) ? 1 : 0);
        return answer;
    }

    /** A group with its live count of published posts. */
    private static JsonObject about(Server server, JsonObject group) {
        JsonObject answer = group.deepCopy();
        long count = 0;
        for (JsonElement e : server.list("posts")) {
            JsonObject post = e.getAsJsonObject();
            if (post.get("communityId").getAsString().equals(group.get("communityId").getAsString())
                    && post.get("status").getAsString().equals("publish")) {
                count++;
            }
        }
        answer.addProperty("countPost", count);
        return answer;
    }
}
