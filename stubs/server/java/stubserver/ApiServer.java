/*
 * Stands in for the app's REST server, which can't be had: the ten POST endpoints of UserService and
 * TripService on loopback, doing the work in memory. Replies are {"status","message","data"}, status
 * "1" on success, "0" otherwise. Children per driver id come from the file named by the system
 * property stubserver.data (default stubs/server/children.json, relative to the working directory).
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.ApiServer
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves a loopback HTTP API whose state lives in in-memory maps shared by all requests: handle
 * sends /images/ paths to the stored profile picture and every other path to answer as a named
 * endpoint. answer is synchronized, as are the image, lastLocation and deviceToken readers, so
 * tests can read state while requests arrive. Requests depend on order: a driver must register
 * before login, userupdate or logout succeed, and its login must come before deviceToken reads a
 * token.
 */
public class ApiServer {

    /**
     * Finds the field name in a part's header, e.g. form-data; name="data" gives data as group 1.
     */
    private static final Pattern PART_NAME = Pattern.compile("; *name=\"([^\"]*)\"");

    static class User {
        String id, name, email, phone, profileImage;
        /**
         * Gson skips transient fields, so password and deviceToken never appear in the user sent
         * back by login or userupdate.
         */
        transient String password, deviceToken;
    }

    private final Gson gson = new Gson();
    private final JsonObject children;
    /**
     * Keyed by id in insertion order, which is the order byEmail scans.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String[]> locations = new HashMap<>();
    private final Map<String, String> trips = new HashMap<>();
    private final HttpServer server;

    private ApiServer(int port) throws IOException {
        String data = System.getProperty("stubserver.data", "stubs/server/children.json");
        // Read once here; a missing file or a top level that is not a JSON object makes start
        // throw.
        children = gson.fromJson(new String(Files.readAllBytes(Paths.get(data)), UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context at the root receives every path.
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String[] lastLocation(String driverId) {
        return locations.get(driverId);
    }

    /** The push token that the driver's last login sent. */
    public synchronized String deviceToken(String email) {
        return byEmail(email).deviceToken;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("ApiServer listening on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // For example /images/3.jpg becomes 3.jpg after the eight-character prefix, then 3, the
        // user id.
        if (path.startsWith("/images/")) {
            byte[] image = image(path.substring(8).replace(".jpg", ""));
            send(ex, image == null ? 404 : 200, "image/jpeg", image);
            return;
        }
        // The path without its leading slash names the endpoint, so /login gives login; an unknown
        // name gives null and a 404 with no body.
        JsonObject reply = answer(path.substring(1), ex, readAll(ex.getRequestBody()));
        send(ex, reply == null ? 404 : 200, "application/json; charset=UTF-8",
                reply == null ? null : gson.toJson(reply).getBytes(UTF_8));
    }

    private synchronized byte[] image(String userId) {
        return images.get(userId);
    }

    private synchronized JsonObject answer(String endpoint, HttpExchange ex, byte[] body) {
        // Only userupdate is read as multipart; for the other endpoints the whole body stands as
        // the data part.
        Map<String, byte[]> parts = endpoint.equals("userupdate")
                ? multipart(ex.getRequestHeaders().getFirst("Content-Type"), body)
                : Collections.singletonMap("data", body);
        // A missing or empty body gives an empty object, so every s lookup on it returns null.
        JsonObject d = data(parts.get("data"));
        User user;
        switch (endpoint) {
            case "registeruser":
                if (byEmail(s(d, "email")) != null) return reply("0", "Email is already registered", null);
                user = new User();
                // Users are never removed here, so size plus one gives ids 1, 2, 3 in turn without
                // repeats.
                user.id = String.valueOf(users.size() + 1);
                user.name = s(d, "name");
                user.email = s(d, "email");
                user.phone = s(d, "phone");
                user.password = s(d, "password");
                users.put(user.id, user);
                return reply("1", "Registered successfully", null);
            case "login":
                user = byEmail(s(d, "email"));
                if (user == null || !Objects.equals(user.password, s(d, "password")))
                    return reply("0", "Invalid email or password", null);
                // Each successful login replaces the stored token, so deviceToken reports only the
                // latest one.
                user.deviceToken = s(d, "deviceToken");
                return reply("1", "Login successful", gson.toJsonTree(user));
            case "forgotpassword":
                if (byEmail(s(d, "email")) == null) return reply("0", "Email is not registered", null);
                return reply("1", "Password reset instructions sent to your email", null);
            case "changepassword":
                user = byEmail(s(d, "email"));
                if (user == null) return reply("0", "Email is not registered", null);
                // The new password replaces the old one; the request is matched by email alone.
                user.password = s(d, "password");
                return reply("1", "Password changed successfully", null);
            case "logout":
                // Only checks that the id exists; no session state is kept or cleared.
                if (!users.containsKey(s(d, "userId"))) return reply("0", "User not found", null);
                return reply("1", "Logged out successfully", null);
            case "userupdate":
                user = users.get(s(d, "userId"));
                if (user == null) return reply("0", "User not found", null);
                // Fields absent from the request become null, since each is overwritten
                // unconditionally.
                user.name = s(d, "name");
                user.email = s(d, "email");
                user.phone = s(d, "phone");
                if (parts.containsKey("profile_image")) {
                    images.put(user.id, parts.get("profile_image"));
                    user.profileImage = "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/" + user.id + ".jpg";
                }
                return reply("1", "Profile updated successfully", gson.toJsonTree(user));
            case "childlistbydriver":
                JsonElement list = children.get(s(d, "userId"));
                // A driver with no entry still gets status 1, with an empty array.
                return reply("1", "Child list", list == null ? new JsonArray() : list);
            case "addlocation":
                // Each call overwrites the pair, which lastLocation returns as latitude then
                // longitude.
                locations.put(s(d, "driver_id"), new String[]{s(d, "latitude"), s(d, "longitude")});
                return reply("1", "Location updated", null);
            case "tripstartend":
                String status = s(d, "status");
                // Only 1 (start) and 2 (stop) are accepted; a missing status fails here too.
                if (!"1".equals(status) && !"2".equals(status)) return reply("0", "Invalid trip status", null);
                trips.put(s(d, "userId"), status);
                JsonObject started = new JsonObject();
                started.addProperty("status", status);
                return reply("1", status.equals("1") ? "Trip started" : "Trip stopped", started);
            case "tripstatus":
                JsonObject trip = new JsonObject();
                // Stored by userId but read by driverId; a driver with no stored trip reads as 2.
                trip.addProperty("tripStatus", trips.getOrDefault(s(d, "driverId"), "2"));
                return reply("1", "Trip status", trip);
            default:
                return null;
        }
    }

    private User byEmail(String email) {
        // A null email never matches; the scan is linear over all users.
        for (User user : users.values()) if (email != null && email.equals(user.email)) return user;
        return null;
    }

    private JsonObject data(byte[] body) {
        // Gson gives null for an empty body, which falls through to an empty object like a missing
        // data key.
        JsonObject request = body == null ? null : gson.fromJson(new String(body, UTF_8), JsonObject.class);
        return request != null && request.has("data") ? request.getAsJsonObject("data") : new JsonObject();
    }

    private static String s(JsonObject d, String key) {
        JsonElement value = d.get(key);
        // An absent key and JSON null both give null; a number comes back as its text, e.g. 1 as
        // "1".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject reply(String status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        // The data key is left out entirely when there is nothing to send.
        if (data != null) reply.add("data", data);
        return reply;
    }

    /** Parts of a multipart/form-data body by name; bytes are kept as sent (ISO-8859-1 maps them 1:1). */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, byte[]> parts = new HashMap<>();
        // The preamble before the first delimiter and the closing -- after the last have no
        // blank-line header block, so they yield no part.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
            // Content starts after the blank line and drops its last two characters, the CRLF
            // before the next delimiter.
            if (name.find()) parts.put(name.group(1), part.substring(headersEnd + 4, part.length() - 2).getBytes(ISO_8859_1));
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange that no body follows, as with a 404.
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }
}
