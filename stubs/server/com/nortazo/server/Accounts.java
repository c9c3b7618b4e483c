/*
 * Stand-in back end, accounts: sign-in PINs, user registration, institute sign-in (users with a
 * password), profiles, sync reset, enquiries, feedback, ads and lead institutes (see Server).
 */
package com.nortazo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Accounts {

    private static final Random RANDOM = new Random();
    private static final String[] PROFILE = {"fname", "lname", "email", "contactNo", "userQualification", "cityName",
            "stateName", "countryName", "role", "stream"};

    static void register(Server server) {
        server.on("verifyRegPin", form -> {
            // without a PIN a new one is mailed to the address (kept in pinMails); a PIN sent is
            // checked against the one mailed, and a wrong one answers flag 0
            JsonObject mail = server.find("pinMails", "email", form.get("email"));
            String pin = form.getOrDefault("pin", "");
            if (pin.isEmpty()) {
                if (mail == null) {
                    mail = new JsonObject();
                    mail.addProperty("email", form.get("email"));
                    server.list("pinMails").add(mail);
                }
                mail.addProperty("pin", String.format("%04d", RANDOM.nextInt(10000)));
            } else if (mail == null || !mail.get("pin").getAsString().equals(pin)) {
                return Server.flag(0);
            }
            return Server.flag(server.find("users", "email", form.get("email")) == null ? 1 : 2);
        });
        server.on("registerUser", form -> registerUser(server, form));
        server.on("login", form -> login(server, form));
        server.on("getUserDetails", form -> {
            JsonObject user = server.find("users", "userId", form.get("selectedUserId"));
            JsonObject answer = new JsonObject();
            answer.addProperty("flag", server.user(form) != null && user != null ? 1 : 0);
            if (user != null) {
                answer.add("fname", user.get("fname"));
                answer.add("lname", user.get("lname"));
                answer.add("city", user.get("cityName"));
                answer.add("orgName", user.get("orgName"));
                answer.add("jobTitle", user.get("jobTitle"));
                answer.add("userImage", user.get("userImageUrl"));
            }
            return answer;
        });
        server.on("resetUserSync", form -> {
            // the app then syncs from the start: the server keeps when each user did so
            JsonObject user = server.user(form);
            if (user != null) {
                user.addProperty("syncResetDate", Server.now());
            }
            return Server.flag(user != null);
        });
        server.on("studentEnquiry", form -> {
            // the contact form is open to visitors who have not signed in
            boolean complete = true;
            for (String field : new String[]{"name", "email", "mobileNo", "query"}) {
                complete &= form.containsKey(field) && !form.get(field).trim().isEmpty();
            }
            if (complete) {
                JsonObject enquiry = new JsonObject();
                enquiry.addProperty("enquiryId", server.next("enquiry"));
                for (String field : new String[]{"userId", "name", "email", "mobileNo", "query"}) {
                    enquiry.addProperty(field, form.get(field));
                }
                enquiry.addProperty("date", Server.now());
                server.list("studentEnquiries").add(enquiry);
            }
            return Server.flag(complete);
        });
        server.on("submitFeedback", form -> {
            JsonObject user = server.user(form);
            String text = form.getOrDefault("feedback", "").trim();
            if (user != null && !text.isEmpty()) {
                JsonObject feedback = new JsonObject();
                feedback.addProperty("feedbackId", server.next("feedback"));
                feedback.addProperty("userId", form.get("userId"));
                feedback.addProperty("feedback", text);
                feedback.addProperty("date", Server.now());
                server.list("feedback").add(feedback);
            }
            return Server.flag(user != null && !text.isEmpty());
        });
        server.on("getAppAds", form -> server.user(form) == null ? new JsonArray() : server.list("ads"));
        server.on("checkLeadInstitutes", form -> Server.flag(leadInstitutes(server, form).size() > 0));
        server.on("getLeadInstitutes", form -> leadInstitutes(server, form));
    }

    /** The lead institutes of the city asked for, for a signed-in user. */
    private static JsonArray leadInstitutes(Server server, Map<String, String> form) {
        JsonArray answer = new JsonArray();
        if (server.user(form) != null) {
            for (JsonElement e : server.list("leadInstitutes")) {
                if (e.getAsJsonObject().get("city").getAsString().equalsIgnoreCase(form.get("cityId"))) {
                    answer.add(e);
                }
            }
        }
        return answer;
    }

    /**
     * Institute sign-in: "1" with the user's profile when the password is the stored one, "2" when
     * no user with a password has that email (not a user of the institute), "0" for a wrong password.
     */
    private static JsonObject login(Server server, Map<String, String> form) {
        JsonObject user = server.find("users", "email", form.get("email"));
        JsonObject answer = new JsonObject();
        if (user == null || !user.has("password")) {
            answer.addProperty("flag", "2");
            return answer;
        }
        if (!user.get("password").getAsString().equals(form.get("password"))) {
            answer.addProperty("flag", "0");
            return answer;
        }
        answer.addProperty("flag", "1");
        String[][] keys = {{"user_id", "userId"}, {"user_hash", "userHash"}, {"user_first_name", "fname"},
                {"user_last_name", "lname"}, {"user_email", "email"}, {"user_contact_no", "contactNo"},
                {"user_address", "userAddress"}, {"zip_code", "zipcode"}, {"user_qual", "userQualification"},
                {"user_city_name", "cityName"}, {"user_state_name", "stateName"}, {"user_country_name", "countryName"},
                {"role", "role"}, {"stream", "stream"}, {"prev_exam_percentage", "prevExamPercentage"},
                {"org_name", "orgName"}, {"job_title", "jobTitle"}, {"user_image_path", "userImageUrl"}};
        for (String[] key : keys) {
            JsonElement value = user.get(key[1]);
            answer.addProperty(key[0], value == null || value.isJsonNull() ? "" : value.getAsString());
        }
        answer.addProperty("is_admin", Server.isAdmin(user));
        answer.add("percentage", user.get("percentage"));
        return answer;
    }

    private static JsonObject registerUser(Server server, Map<String, String> form) {
        JsonObject app = server.data.getAsJsonObject("app");
        JsonObject answer = new JsonObject();
        if (LocalDate.now().isAfter(LocalDate.parse(app.get("expiryDate").getAsString()))) {
            answer.addProperty("insertStatus", "2");
            answer.addProperty("message", app.get("expiryMessage").getAsString());
            return answer;
        }
        JsonObject user = server.find("users", "email", form.get("email"));
        String status = "0";
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", String.valueOf(server.next("user")));
            user.addProperty("userHash", UUID.randomUUID().toString().replace("-", ""));
            server.list("users").add(user);
            status = "1";
        }
        user.addProperty("fname", form.get("firstName"));
        user.addProperty("lname", form.get("lastName"));
        user.addProperty("email", form.get("email"));
        user.addProperty("contactNo", form.get("contactNo"));
        user.addProperty("userQualification", form.get("qualification"));
        user.addProperty("cityName", form.get("cityName"));
        user.addProperty("stateName", form.get("stateName"));
        user.addProperty("countryName", form.get("countryName"));
        user.addProperty("role", form.get("role"));
        user.addProperty("stream", form.get("stream"));
        user.addProperty("userImageUrl", form.get("userImage"));
        int filled = 0;
        for (String field : PROFILE) {
            if (!user.get(field).isJsonNull() && !user.get(field).getAsString().isEmpty()) {
                filled++;
            }
        }
        user.addProperty("percentage", filled * 100 / PROFILE.length);
        answer = user.deepCopy();
        answer.addProperty("insertStatus", status);
        answer.addProperty("message", status.equals("1") ? "Registered" : "Updated");
        return answer;
    }
}
