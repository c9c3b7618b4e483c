/*
 * Stand-in back end, full-length tests: the exams that have them (fltExams), the sections of a test
 * (fltSections) and their questions (fltQuestions: options in key order "1".."5", answer = the right
 * key); a submitted attempt is scored from the stored answers and kept in results, one per user and
 * test (see Server). The tests themselves are synced with the other tests (syncTestList).
 */
package com.nortazo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class FullLengthTests {

    static void register(Server server) {
        server.on("getFltExamList", form -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("flag", 1);
            answer.add("testData", server.list("fltExams"));
            return answer;
        });
        server.on("getFltTestSections", form -> {
            JsonArray sections = new JsonArray();
            for (JsonElement e : server.list("fltSections")) {
                JsonObject section = e.getAsJsonObject();
                if (section.get("testId").getAsString().equals(form.get("testId"))) {
                    JsonObject s = new JsonObject();
                    s.add("sectionId", section.get("sectionId"));
                    s.add("sectionName", section.get("sectionName"));
                    sections.add(s);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("flag", sections.size() > 0 ? 1 : 0);
            answer.add("sectionData", sections);
            return answer;
        });
        server.on("getTestQuestionsForSection", form -> {
            JsonObject answer = new JsonObject();
            JsonArray questions = new JsonArray();
            for (JsonElement e : server.list("fltQuestions")) {
                JsonObject q = e.getAsJsonObject();
                if (q.get("testId").getAsString().equals(form.get("testId"))
                        && q.get("sectionId").getAsString().equals(form.get("sectionId"))) {
                    questions.add(question(q));
                }
            }
            if (server.user(form) == null) {
                answer.addProperty("flag", 5);
            } else if (Sync.result(server, form.get("userId"), form.get("testId")) != null) {
                answer.addProperty("flag", 2);
            } else {
                answer.addProperty("flag", questions.size() > 0 ? 1 : 0);
                answer.add("questionData", questions);
            }
            return answer;
        });
        server.on("submitFltResult", form -> submit(server, form));
    }

    /** A stored question as the app reads it: options with their keys and which one is right. */
    private static JsonObject question(JsonObject q) {
        JsonObject answer = new JsonObject();
        answer.add("quesId", q.get("quesId"));
        answer.add("quesDesc", q.get("quesDesc"));
        answer.add("quesExpl", q.get("quesExpl"));
        JsonArray options = new JsonArray();
        JsonArray texts = q.getAsJsonArray("options");
        for (int i = 0; i < texts.size(); i++) {
            JsonObject option = new JsonObject();
            option.add("optionDesc", texts.get(i));
            option.addProperty("ansKey", String.valueOf(i + 1));
            option.addProperty("isCorrect", q.get("answer").getAsString().equals(String.valueOf(i + 1)) ? "1" : "0");
            options.add(option);
        }
        answer.add("options", options);
        return answer;
    }

    /**
     * Scores the answers (quesId#time#response#key|...) from the stored right keys: an empty or "0"
     * response is not attempted; marks per the test's marking.
     */
    private static JsonObject submit(Server server, Map<String, String> form) {
        JsonObject answer = new JsonObject();
        if (server.user(form) == null) {
            answer.addProperty("flag", 5);
            return answer;
        }
        if (Sync.result(server, form.get("userId"), form.get("testId")) != null) {
            answer.addProperty("flag", 2);
            return answer;
        }
        JsonObject test = server.find("tests", "testHash", form.get("testId"));
        double positive = test != null ? test.get("positiveMarks").getAsDouble() : Double.parseDouble(form.get("positiveMark"));
        double negative = test != null ? test.get("negativeMarks").getAsDouble() : Double.parseDouble(form.get("negativeMark"));
        int correct = 0, incorrect = 0, total = 0;
        for (String attempt : form.get("attemptedOptions").split("\\|")) {
            String[] parts = attempt.split("#", -1);
            JsonObject q = server.find("fltQuestions", "quesId", parts[0]);
            if (q == null || !q.get("testId").getAsString().equals(form.get("testId"))) {
                continue;
            }
            total++;
            if (parts[2].isEmpty() || parts[2].equals("0")) {
                continue;
            }
            if (parts[2].equals(q.get("answer").getAsString())) {
                correct++;
            } else {
                incorrect++;
            }
        }
        double marks = positive * correct - negative * incorrect;
        JsonObject result = new JsonObject();
        result.addProperty("resultId", server.next("result"));
        result.addProperty("userId", form.get("userId"));
        result.addProperty("testHash", form.get("testId"));
        result.addProperty("testName", form.get("testName"));
        result.addProperty("correct", correct);
        result.addProperty("incorrect", incorrect);
        result.addProperty("unattempted", total - correct - incorrect);
        result.addProperty("markObtain", marks);
        result.addProperty("percentage", total == 0 || positive == 0 ? 0 : marks * 100 / (positive * total));
        result.addProperty("timeTaken", form.get("timeTaken"));
        result.addProperty("sectionData", form.get("sectionData"));
        server.list("results").add(result);
        answer.addProperty("flag", 1);
        return answer;
    }
}
