// Replacement for the app's backend (api.example, lessons.example, service.example and the IP-location
// service), which cannot be had here: a small HTTP server on this machine that serves lessons and
// icons from the data files in stubs/data and keeps accounts and progress in memory. Each host is
// served below /<host>/, where the app's one server setting (heykorea.server) sends it.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    private final File data;
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Accounts by access token. */
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** Lesson statuses (key id to stt) by user id. */
    private final Map<Integer, Map<String, Integer>> lessonStatuses = new ConcurrentHashMap<>();
    /** Question reports (the fields sent) by user id. */
    private final Map<Integer, List<Map<String, String>>> reports = new ConcurrentHashMap<>();

    public BackendServer(File data) throws IOException {
        this.data = data;
        for (JsonElement account : readJson("accounts.json").getAsJsonArray()) {
            accounts.put(account.getAsJsonObject().get("token").getAsString(), account.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port, with the data files of stubs/data. */
    public static BackendServer start() throws IOException {
        return new BackendServer(new File("stubs/data"));
    }

    /** The address to give the app's heykorea.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The lesson statuses the server holds for a user: key id to stt. */
    public Map<String, Integer> lessonStatuses(int userId) {
        return lessonStatuses.getOrDefault(userId, Map.of());
    }

    /** The question reports the server holds from a user, oldest first. */
    public List<Map<String, String>> reports(int userId) {
        return reports.getOrDefault(userId, List.of());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = form(exchange);
            switch (path) {
                case "/lessons.example/resapi/version_icons":
                    reply(exchange, versionIcons());
                    break;
                case "/lessons.example/resapi/lessons_homepage_simple":
                    reply(exchange, lessons(form.get("language")));
                    break;
                case "/lessons.example/resapi/timestamp":
                    reply(exchange, timestamp());
                    break;
                case "/lessons.example/resapi/update_status_lessons":
                    reply(exchange, updateLessonStatus(form.get("status"), form.get("token")));
                    break;
                case "/lessons.example/resapi/send_report":
                    reply(exchange, report(form));
                    break;
                case "/ip.example/json":
                    reply(exchange, location(exchange.getRemoteAddress().getAddress()));
                    break;
                case "/service.example/assets/icon_all.zip":
                    send(exchange, 200, "application/zip", iconZip());
                    break;
                default:
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject versionIcons() throws IOException {
        JsonObject version = new JsonObject();
        version.addProperty("version", readJson("lessons.json").getAsJsonObject().get("icon_version").getAsInt());
        JsonArray list = new JsonArray();
        list.add(version);
        JsonObject answer = new JsonObject();
        answer.add("Version", list);
        return answer;
    }

    /** The lessons in the asked language. */
    private JsonObject lessons(String language) throws IOException {
        JsonArray lessons = new JsonArray();
        for (JsonElement lesson : readJson("lessons.json").getAsJsonObject().getAsJsonArray("Lessons")) {
            if (lesson.getAsJsonObject().get("language").getAsString().equals(language)) lessons.add(lesson);
        }
        JsonObject answer = new JsonObject();
        answer.add("Lessons", lessons);
        return answer;
    }

    private JsonObject timestamp() {
        JsonObject version = new JsonObject();
        version.addProperty("time", System.currentTimeMillis() / 1000);
        JsonObject answer = new JsonObject();
        answer.add("Version", version);
        return answer;
    }

    /** Keeps the statuses of a LessonStatusUpdateObject for the token's user. */
    private JsonObject updateLessonStatus(String status, String token) {
        JsonObject account = token == null ? null : accounts.get(token);
        if (account == null || status == null) return message("Invalid token", 401);
        Map<String, Integer> held = lessonStatuses.computeIfAbsent(account.get("id").getAsInt(), id -> new ConcurrentHashMap<>());
        for (JsonElement item : JsonParser.parseString(status).getAsJsonObject().getAsJsonArray("status")) {
            held.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject().get("stt").getAsInt());
        }
        return message("Updated", 200);
    }

    /** Keeps a question report under its user id; a report without a lesson, question or text is refused. */
    private JsonObject report(Map<String, String> form) {
        JsonObject report = new JsonObject();
        boolean complete = form.get("lesson_id") != null && form.get("question_id") != null
                && form.get("description") != null && !form.get("description").isEmpty();
        if (complete) {
            reports.computeIfAbsent(Integer.parseInt(form.getOrDefault("user_id", "0")), id -> new CopyOnWriteArrayList<>())
                    .add(Map.copyOf(form));
        }
        report.addProperty("message", complete ? "Thank you" : "Incomplete report");
        report.addProperty("statusCode", complete ? 200 : 400);
        JsonObject answer = new JsonObject();
        answer.add("Report", report);
        return answer;
    }

    /** The country of the first network of ip_countries.json that holds the address. */
    private JsonObject location(InetAddress address) throws IOException {
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> network : readJson("ip_countries.json").getAsJsonObject().entrySet()) {
            String[] parts = network.getKey().split("/");
            byte[] net = InetAddress.getByName(parts[0]).getAddress(), ip = address.getAddress();
            int bits = Integer.parseInt(parts[1]);
            if (net.length != ip.length) continue;
            boolean inside = true;
            for (int i = 0; i < bits && inside; i++) {
                int mask = 0x80 >> (i % 8);
                inside = (net[i / 8] & mask) == (ip[i / 8] & mask);
            }
            if (inside) {
                answer.addProperty("countryCode", network.getValue().getAsString());
                break;
            }
        }
        return answer;
    }

    /** A zip of the icon files, made from the icons folder. */
    private byte[] iconZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] icons = new File(data, "icons").listFiles();
            Arrays.sort(icons);
            for (File icon : icons) {
                zip.putNextEntry(new ZipEntry(icon.getName()));
                zip.write(Files.readAllBytes(icon.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private JsonObject message(String text, int statusCode) {
        JsonObject user = new JsonObject();
        user.addProperty("message", text);
        user.addProperty("statusCode", statusCode);
        JsonObject answer = new JsonObject();
        answer.add("User", user);
        return answer;
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String source : new String[]{query, body}) {
            if (source == null || source.isEmpty()) continue;
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private void reply(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
