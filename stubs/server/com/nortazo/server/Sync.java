/*
 * Stand-in back end, syncs: the app's configuration and the lists it keeps in its database (tests,
 * readings, career comments, posts), each sent from after the sync id the app already has (see Server).
 */
package com.nortazo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Sync {

    static void register(Server server) {
        server.on("checkVersion", form -> {
            JsonObject answer = server.data.getAsJsonObject("account").deepCopy();
            JsonObject user = server.find("users", "userId", form.get("userId"));
            for (String key : new String[]{"admin", "allowAccess", "accountStatus"}) {
                if (user != null && user.has(key)) {
                    answer.add(key, user.get(key));
                }
            }
            JsonObject app = server.data.getAsJsonObject("app");
            answer.add("appExpiryDate", app.get("expiryDate"));
            answer.add("appExpiryTitle", app.get("expiryTitle"));
            answer.add("appExpiryDescription", app.get("expiryMessage"));
            answer.add("exams", server.list("exams"));
            answer.add("homeElements", server.list("homeElements"));
            answer.add("menuElements", server.list("menuElements"));
            return answer;
        });
        server.on("syncTestList", form -> {
            JsonArray tests = new JsonArray();
            long max = newer(server.list("tests"), Long.parseLong(form.get("maxTestSyncId")),
                    test -> matches(test, "country", form.get("countryName")), tests);
            for (JsonElement e : tests) {
                JsonObject test = e.getAsJsonObject();
                JsonObject result = result(server, form.get("userId"), test.get("testHash").getAsString());
                test.addProperty("isAttempted", result == null ? 0 : 1);
                if (result != null) {
                    test.add("markObtain", result.get("markObtain"));
                    test.add("percentage", result.get("percentage"));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("flag", 1);
            answer.add("testData", tests);
            answer.addProperty("maxTestSyncId", max);
            return answer;
        });
        server.on("getAppReadingByCountry", form -> {
            JsonArray readings = new JsonArray();
            long max = newer(server.list("readings"), Long.parseLong(form.get("maxReadingSyncId")),
                    reading -> matches(reading, "language", form.get("language"))
                            && matches(reading, "country", form.get("countryName")), readings);
            JsonObject answer = new JsonObject();
            answer.add("appReadingList", readings);
            answer.addProperty("maxReadingSyncId", String.valueOf(max));
            return answer;
        });
        server.on("getCareerComments", form -> {
            long after = Long.parseLong(form.get("lastCommentId"));
            JsonArray comments = new JsonArray();
            for (JsonElement e : server.list("careerComments")) {
                JsonObject comment = e.getAsJsonObject();
                if (comment.get("postUserId").getAsString().equals(form.get("userId"))
                        && (comment.get("commentId").getAsLong() > after || comment.get("deleteStatus").getAsInt() == 1)) {
                    comments.add(comment);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("careerCommentList", comments);
            answer.add("careerInstituteList", server.list("careerInstitutes"));
            return answer;
        });
        server.on("syncPostList", form -> syncPostList(server, form));
    }

    private static JsonObject syncPostList(Server server, Map<String, String> form) {
        List<String> communities = Arrays.asList(form.get("communityIds").split(","));
        long after = Long.parseLong(form.get("maxPostSyncId"));
        JsonArray posts = new JsonArray();
        long max = after;
        for (JsonElement e : server.list("posts")) {
            JsonObject post = e.getAsJsonObject();
            long postId = post.get("postId").getAsLong();
            max = Math.max(max, postId);
            if (postId > after && communities.contains(post.get("communityId").getAsString())
                    && post.get("status").getAsString().equals("publish")) {
                post = post.deepCopy();
                post.addProperty("upvoteFlag", upvoted(server, form.get("userId"), postId) ? 1 : 0);
                posts.add(post);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userMaxPostSyncId", String.valueOf(max));
        answer.add("postList", posts);
        return answer;
    }

    /**
     * Copies into `into` the items after the app's sync id that the filter wants; answers the
     * largest sync id of all items (or the app's own when none is larger).
     */
    private static long newer(JsonArray items, long after, Predicate<JsonObject> wanted, JsonArray into) {
        long max = after;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            long syncId = item.get("syncId").getAsLong();
            max = Math.max(max, syncId);
            if (syncId > after && wanted.test(item)) {
                into.add(item.deepCopy());
            }
        }
        return max;
    }

    /** An item without the field is for everyone; one with it only for the value asked. */
    private static boolean matches(JsonObject item, String field, String value) {
        return !item.has(field) || item.get(field).getAsString().equalsIgnoreCase(value);
    }

    /** The user's stored result of a test, or null when the test was not taken. */
    static JsonObject result(Server server, String userId, String testHash) {
        return server.find("results", "userId", userId, "testHash", testHash);
    }

    static boolean upvoted(Server server, String userId, long postId) {
        return server.find("upvotes", "userId", userId, "postId", String.valueOf(postId)) != null;
    }
}
