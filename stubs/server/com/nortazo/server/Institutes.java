/*
 * Stand-in back end, institutes: the courses and cities of the institutes near by, the institutes
 * of a city and course, enquiries (stored) with mobile verification by OTP (the OTP is sent as an
 * SMS, kept in the store's "smsOutbox", and handed back to the app, which compares what is typed),
 * institute profiles, and the institute's notification and gallery posts (see Server).
 */
package com.nortazo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Institutes {

    private static final Random RANDOM = new Random();
    private static final String[] POST_FIELDS = {"communityId", "postTitle", "postDescription", "tag", "videoUrl",
            "communityHashTag", "reserve1", "postType", "jobTitle", "cityName", "userImage"};

    static void register(Server server) {
        server.on("getAppCourseCity", form -> courseCity(server, form.get("countryCode")));
        server.on("getInstituteDetails", form -> {
            JsonArray answer = new JsonArray();
            for (JsonElement e : server.list("nearByInstitutes")) {
                JsonObject institute = e.getAsJsonObject();
                if (institute.get("city").getAsString().equals(form.get("cityName"))
                        && has(institute.getAsJsonArray("courseIds"), form.get("courseId"))) {
                    answer.add(institute);
                }
            }
            return answer;
        });
        server.on("getEnquiryQuestion", form -> {
            JsonArray answer = new JsonArray();
            for (JsonElement e : server.list("enquiryQuestions")) {
                if (e.getAsJsonObject().get("courseId").getAsString().equals(form.get("courseId"))) {
                    answer.add(e);
                }
            }
            return answer;
        });
        server.on("getMobileVerification", form -> sendOtp(server, form.get("userId"), form.get("mobileNo")));
        server.on("getMobVerification", form -> sendOtp(server, form.get("userId"), form.get("mobileNo")));
        server.on("getResendOtp", form -> {
            // only an OTP sent to this number goes out again
            JsonObject otp = server.find("otps", "mobileNo", form.get("mobileNo"));
            boolean sent = otp != null && otp.get("otp").getAsString().equals(form.get("otp"));
            if (sent) {
                sms(server, form.get("mobileNo"), form.get("otp"));
            }
            return Server.flag(sent);
        });
        server.on("sendInstituteEnquiry", form -> enquiry(server, form, "instituteEnquiries",
                Arrays.asList(form.get("instituteIds").split(","))));
        server.on("coachingStudentEnquiry", form -> enquiry(server, form, "coachingEnquiries",
                Arrays.asList(form.get("instituteId"))));
        server.on("getInstPost", form -> {
            JsonArray posts = server.list("institutePosts");
            JsonArray answer = new JsonArray();
            // newest first
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject post = posts.get(i).getAsJsonObject();
                if (post.get("appId").getAsString().equals(form.get("instCode"))
                        && post.get("postType").getAsString().equals(form.get("postType"))) {
                    answer.add(post);
                }
            }
            return answer;
        });
        server.on("addInstitutePost", form -> addPost(server, form));
        server.on("deletePost", form -> {
            // the writer of a post or an admin may delete it, an institute's post or a discussion post
            JsonObject user = server.user(form);
            for (String key : new String[]{"institutePosts", "posts"}) {
                for (Iterator<JsonElement> it = server.list(key).iterator(); user != null && it.hasNext(); ) {
                    JsonObject post = it.next().getAsJsonObject();
                    if (post.get("postId").getAsString().equals(form.get("postId"))
                            && (post.get("userId").getAsString().equals(form.get("userId")) || Server.isAdmin(user))) {
                        it.remove();
                        return Server.flag(true);
                    }
                }
            }
            return Server.flag(false);
        });
    }

    /** The courses that institutes in the country teach, each with the cities of those institutes. */
    private static JsonObject courseCity(Server server, String country) {
        JsonArray courses = new JsonArray();
        for (JsonElement c : server.list("instituteCourses")) {
            JsonObject course = c.getAsJsonObject().deepCopy();
            JsonArray cities = new JsonArray();
            for (JsonElement e : server.list("nearByInstitutes")) {
                JsonObject institute = e.getAsJsonObject();
                JsonObject city = new JsonObject();
                city.add("city", institute.get("city"));
                city.add("state", institute.get("state"));
                city.add("country", institute.get("country"));
                if (institute.get("country").getAsString().equals(country)
                        && has(institute.getAsJsonArray("courseIds"), course.get("courseId").getAsString())
                        && !cities.contains(city)) {
                    cities.add(city);
                }
            }
            if (cities.size() > 0) {
                course.add("city", cities);
                courses.add(course);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", courses.size() > 0 ? 1 : 0);
        answer.add("courses", courses);
        return answer;
    }

    /** Makes a six-digit OTP for the number, sends it by SMS and hands it back. */
    private static JsonObject sendOtp(Server server, String userId, String mobileNo) {
        if (mobileNo == null || !mobileNo.matches("\\+?[0-9]{7,15}")) {
            return Server.flag(false);
        }
        String pin = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject otp = server.find("otps", "mobileNo", mobileNo);
        if (otp == null) {
            otp = new JsonObject();
            otp.addProperty("mobileNo", mobileNo);
            server.list("otps").add(otp);
        }
        otp.addProperty("userId", userId);
        otp.addProperty("otp", pin);
        sms(server, mobileNo, pin);
        JsonObject answer = Server.flag(true);
        answer.addProperty("pin", pin);
        return answer;
    }

    private static void sms(Server server, String mobileNo, String pin) {
        JsonObject sms = new JsonObject();
        sms.addProperty("mobileNo", mobileNo);
        sms.addProperty("message", "<#>" + pin + " is the one time password (OTP) for Nortazo App. Do not share it.");
        server.list("smsOutbox").add(sms);
    }

    /** Stores an enquiry of a known user to known institutes. */
    private static JsonObject enquiry(Server server, Map<String, String> form, String key, List<String> instituteIds) {
        if (server.user(form) == null) {
            return Server.flag(false);
        }
        for (String id : instituteIds) {
            if (server.find("nearByInstitutes", "instituteId", id) == null) {
                return Server.flag(false);
            }
        }
        JsonObject enquiry = new JsonObject();
        enquiry.addProperty("enquiryId", server.next("enquiry"));
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("userHash")) {
                enquiry.addProperty(field.getKey(), field.getValue());
            }
        }
        enquiry.addProperty("date", Server.now());
        server.list(key).add(enquiry);
        return Server.flag(true);
    }

    /** An admin's new notification or gallery post of the institute (appId), with its photo when sent. */
    private static JsonObject addPost(Server server, Map<String, String> form) {
        JsonObject user = server.user(form);
        if (user == null || !Server.isAdmin(user)) {
            return Server.flag(false);
        }
        JsonObject post = new JsonObject();
        int postId = server.next("post");
        post.addProperty("postId", postId);
        post.addProperty("appId", form.get("appId"));
        post.addProperty("userId", form.get("userId"));
        post.addProperty("fname", form.get("firstName"));
        post.addProperty("lname", form.get("lastName"));
        post.addProperty("userOrgName", form.get("organization"));
        for (String field : POST_FIELDS) {
            post.addProperty(field, form.get(field));
        }
        post.addProperty("postDate", Server.now());
        post.addProperty("isNotify", Integer.parseInt(form.get("notifyAll")));
        post.addProperty("status", "publish");
        post.addProperty("postImage", server.image("inst", form.get("postImage"), ""));
        server.list("institutePosts").add(post);
        JsonObject answer = post.deepCopy();
        answer.addProperty("flag", 1);
        return answer;
    }

    private static boolean has(JsonArray values, String value) {
        for (JsonElement e : values) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
