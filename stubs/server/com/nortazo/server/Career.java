/*
 * Stand-in back end, career questions: a user's questions are stored in the conversation that
 * getCareerComments (Sync) serves back, and institute profiles are served by their hash (see Server).
 */
package com.nortazo.server;

import com.google.gson.JsonObject;

class Career {

    static void register(Server server) {
        server.on("addCareerComment", form -> {
            String tag = form.get("commentTag").isEmpty() ? "Career Lift" : form.get("commentTag");
            String now = Server.now();
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", String.valueOf(server.next("careerComment")));
            comment.addProperty("comment", form.get("comment"));
            comment.addProperty("postUserId", form.get("userId"));
            comment.addProperty("userId", form.get("userId"));
            comment.addProperty("fname", form.get("firstName"));
            comment.addProperty("lname", form.get("lastName"));
            comment.addProperty("userType", form.get("userType"));
            comment.addProperty("userImage", form.get("userImage"));
            comment.addProperty("date", now);
            comment.addProperty("serverdate", now);
            comment.addProperty("commentType", "text");
            comment.addProperty("commentKey", "");
            comment.addProperty("commentTag", tag);
            comment.addProperty("deleteStatus", 0);
            server.list("careerComments").add(comment);
            JsonObject answer = Server.flag(1);
            answer.add("career_comment_id", comment.get("commentId"));
            answer.addProperty("ce_tag", tag);
            return answer;
        });
        server.on("getCareerInstituteDetails", form -> {
            JsonObject institute = server.find("careerInstitutes", "instHash", form.get("instHash"));
            return institute == null ? new JsonObject() : institute;
        });
    }
}
