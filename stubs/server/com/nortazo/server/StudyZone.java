/*
 * Stand-in back end, study material: magazines (PDFs) and video groups of the study zone; an item
 * with a collegeId belongs to that college only, one without it to everyone; the education news
 * videos (see Server).
 */
package com.nortazo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class StudyZone {

    static void register(Server server) {
        server.on("getStudyZoneData", form -> {
            JsonObject answer = new JsonObject();
            JsonArray pdfs = forCollege(server.list("pdfs"), form.get("collegeId"));
            JsonArray videos = forCollege(server.list("videoGroups"), form.get("collegeId"));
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
            if (!e.getAsJsonObject().has("collegeId") || e.getAsJsonObject().get("collegeId").getAsString().equals(collegeId)) {
                answer.add(e);
            }
        }
        return answer;
    }
}
