/*
 * Stand-in back end, mock tests: a test's questions (a "paid" test only for users with a purchase),
 * scoring of the submitted answers against the stored correct options with the test's marks, and
 * the stored result (see Server; results are kept in "results", which syncTestList reads).
 */
package com.nortazo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class Exams {

    static void register(Server server) {
        server.on("getTestQuestions", form -> {
            JsonObject test = server.find("tests", "testHash", form.get("testId"));
            JsonObject answer = new JsonObject();
            answer.addProperty("studentTestStatus", test == null || allowed(server, form.get("userId"), test));
            JsonArray questions = new JsonArray();
            for (JsonElement e : questions(server, form.get("testId"))) {
                JsonObject question = e.getAsJsonObject().deepCopy();
                // the answers stay on the server until the test is submitted
                question.remove("correctOption");
                question.remove("quesExplanation");
                questions.add(question);
            }
            if (Sync.result(server, form.get("userId"), form.get("testId")) != null) {
                answer.addProperty("flag", "already attempt");
            } else {
                answer.addProperty("flag", questions.size() > 0 ? "1" : "0");
                answer.add("questions", questions);
            }
            return answer;
        });
        server.on("submitTestResult", form -> submitTestResult(server, form));
        server.on("getResult", form -> {
            JsonObject result = Sync.result(server, form.get("userId"), form.get("testHash"));
            if (result == null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("flag", "0");
                return answer;
            }
            JsonObject answer = result.deepCopy();
            answer.addProperty("flag", "1");
            return answer;
        });
    }

    private static JsonObject submitTestResult(Server server, Map<String, String> form) {
        String userId = form.get("userId");
        JsonObject test = server.find("tests", "testHash", form.get("testHash"));
        JsonObject answer = new JsonObject();
        if (test == null || !allowed(server, userId, test)) {
            answer.addProperty("flag", "0");
            return answer;
        }
        if (Sync.result(server, userId, form.get("testHash")) != null) {
            answer.addProperty("flag", "already attempt");
            return answer;
        }
        // attemptedAnswers: "quesId#option|quesId#option", option 0 for a question left out
        Map<String, String> responses = new HashMap<>();
        for (String pair : form.get("attemptedAnswers").split("\\|")) {
            String[] parts = pair.split("#");
            if (parts.length == 2) {
                responses.put(parts[0], parts[1]);
            }
        }
        double positive = test.get("positiveMarks").getAsDouble();
        double negative = test.get("negativeMarks").getAsDouble();
        int correct = 0, incorrect = 0;
        JsonArray questionList = new JsonArray();
        for (JsonElement e : questions(server, form.get("testHash"))) {
            JsonObject question = e.getAsJsonObject().deepCopy();
            String response = responses.getOrDefault(question.get("quesId").getAsString(), "0");
            question.addProperty("userResponse", response);
            if (response.equals("0")) {
                question.addProperty("quesStatus", "not attempt");
            } else if (response.equals(question.get("correctOption").getAsString())) {
                question.addProperty("quesStatus", "correct");
                correct++;
            } else {
                question.addProperty("quesStatus", "incorrect");
                incorrect++;
            }
            questionList.add(question);
        }
        double marks = correct * positive - incorrect * negative;
        double maximum = questionList.size() * positive;
        JsonObject result = new JsonObject();
        result.addProperty("userId", userId);
        result.addProperty("testHash", form.get("testHash"));
        result.addProperty("markObtain", marks);
        result.addProperty("percentage", maximum == 0 ? 0 : Math.round(marks * 10000 / maximum) / 100.0);
        result.addProperty("totalCorrect", String.valueOf(correct));
        result.addProperty("totalIncorrect", String.valueOf(incorrect));
        result.add("questionList", questionList);
        server.list("results").add(result);
        answer = result.deepCopy();
        answer.addProperty("flag", "1");
        return answer;
    }

    /** A test is free unless marked "paid"; a paid one only for a user who bought it. */
    private static boolean allowed(Server server, String userId, JsonObject test) {
        if (!test.has("paid") || !test.get("paid").getAsBoolean()) {
            return true;
        }
        for (JsonElement e : server.list("purchases")) {
            JsonObject purchase = e.getAsJsonObject();
            if (purchase.get("userId").getAsString().equals(userId)
                    && purchase.get("testHash").getAsString().equals(test.get("testHash").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The stored questions of a test, in their order. */
    private static JsonArray questions(Server server, String testHash) {
        JsonArray questions = new JsonArray();
        for (JsonElement e : server.list("questions")) {
            if (e.getAsJsonObject().get("testId").getAsString().equals(testHash)) {
                questions.add(e);
            }
        }
        return questions;
    }
}
