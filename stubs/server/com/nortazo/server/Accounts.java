/*
 * Stand-in back end, accounts: sign-in PINs and user registration (see Server).
 */
package com.nortazo.server;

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
            // the PIN goes back to the app, which compares what the user types with it
            JsonObject answer = new JsonObject();
            answer.addProperty("flag", server.find("users", "email", form.get("email")) == null ? 1 : 2);
            answer.addProperty("pin", String.format("%04d", RANDOM.nextInt(10000)));
            return answer;
        });
        server.on("registerUser", form -> registerUser(server, form));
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
