/*
 * Stand-in for the app's own back end, which can't be had: a small HTTP server (JDK's
 * com.sun.net.httpserver + Gson) that keeps its data in memory, seeded from a JSON data file
 * (stubs/data/sample.json). Every call of the app's RestApi is a form POST whose last path
 * segment names the endpoint; the endpoints (one class per area) answer JSON with the keys of
 * the app's models. Run: java com.nortazo.server.Server <port> <data file>
 */
package com.nortazo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Server {

    /** One endpoint: the request's form fields in, the answer (serialised by Gson) out. */
    public interface Endpoint {
        Object handle(Map<String, String> form);
    }

    private static final Gson GSON = new Gson();

    /** The store: every collection of the data file, and those the endpoints add. */
    public final JsonObject data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;

    private Server(int port, JsonObject data) throws IOException {
        this.data = data;
        Accounts.register(this);
        FullLengthTests.register(this);
        Sync.register(this);
        StudyZone.register(this);
        Career.register(this);
        Payments.register(this);
        Reading.register(this);
        Institutes.register(this);
        Exams.register(this);
        Discussion.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static Server start(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            return new Server(port, JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        Server server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stand-in server on " + server.url());
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The collection stored under key, made empty when the data file has none. */
    public JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** The first object of a collection whose fields equal the values (field, value, field, value...), or null. */
    public JsonObject find(String key, String... fieldsAndValues) {
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            boolean all = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                JsonElement field = o.get(fieldsAndValues[i]);
                all &= field != null && !field.isJsonNull() && field.getAsString().equals(fieldsAndValues[i + 1]);
            }
            if (all) {
                return o;
            }
        }
        return null;
    }

    /** The user whose id and hash the form carries, or null. */
    JsonObject user(Map<String, String> form) {
        JsonObject user = find("users", "userId", form.get("userId"));
        return user != null && user.get("userHash").getAsString().equals(form.get("userHash")) ? user : null;
    }

    static boolean isAdmin(JsonObject user) {
        return user.has("admin") && user.get("admin").getAsBoolean();
    }

    static JsonObject flag(int flag) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        return answer;
    }

    static JsonObject flag(boolean ok) {
        return flag(ok ? 1 : 0);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Stores an uploaded image (Base64) and serves it under its new name, which it returns; without
     * one, the name given as the current one.
     */
    String image(String kind, String base64, String current) {
        if (base64 == null || base64.isEmpty()) {
            return current;
        }
        String name = kind + "_" + next("image") + ".jpg";
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        on(name, form -> bytes);
        return name;
    }

    /** The next number of a named counter, kept in the store. */
    public synchronized int next(String counter) {
        JsonObject counters = data.has("counters") ? data.getAsJsonObject("counters") : new JsonObject();
        data.add("counters", counters);
        int n = counters.has(counter) ? counters.get(counter).getAsInt() + 1 : 1000;
        counters.addProperty(counter, n);
        return n;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Endpoint endpoint = endpoints.get(name);
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        int status = 200;
        String body = null;
        Object answer = null;
        if (endpoint == null) {
            status = 404;
            body = "{\"error\":\"no endpoint " + name + "\"}";
        } else {
            synchronized (this) {
                answer = endpoint.handle(form);
            }
        }
        // a stored file (an uploaded image) goes back as it is, any other answer as JSON
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                : (body != null ? body : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
