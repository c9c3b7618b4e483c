/*
 * Stand-in back end, study material: magazines (PDFs) and video groups of the study zone; an item
 * with a collegeId belongs to that college only, one without it to the study zone; the education
 * news videos (see Server).
 */
package com.nortazo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class StudyZone {

    static void register(Server server) {
        server.on("getStudyZoneData", form -> {
            JsonObject answer = new JsonObject();
            // a college of the store (a career institute) gets its own items, any other id the general ones
            String collegeId = server.find("careerInstitutes", "instHash", form.get("collegeId")) == null ? null : form.get("collegeId");
            JsonArray pdfs = forCollege(server.list("pdfs"), collegeId);
            JsonArray videos = forCollege(server.list("videoGroups"), collegeId);
            answer.addProperty("flag", pdfs.size() + videos.size() > 0 ? "1" : "0");
            answer.add("pdfList", pdfs);
            answer.add("videoList", videos);
            return answer;
        });
        server.on("getEduNews", form -> server.list("eduNews"));
    }

    private static JsonArray forCollege(JsonArray items, String collegeId) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : items) {
            JsonElement college = e.getAsJsonObject().get("collegeId");
            if (college == null ? collegeId == null : college.getAsString().equals(collegeId)) {
                answer.add(e);
            }
        }
        return answer;
    }
}
