// Replacement for the app's backend (api.example, lessons.example, service.example, avatars.example and
// the IP-location service), which cannot be had here: a small HTTP server on this machine that serves
// lessons, their theory and packages, icons and avatars from the data files in stubs/data and keeps
// accounts and progress in memory. Each host is served below /<host>/, where the app's one server setting (heykorea.server)
// sends it.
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
import java.util.UUID;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    private final File data;
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Accounts by access token. */
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** The device id handed out to each user, by user id. */
    private final Map<Integer, String> devices = new ConcurrentHashMap<>();
    /** Lesson statuses (key id to stt) by user id. */
    private final Map<Integer, Map<String, Integer>> lessonStatuses = new ConcurrentHashMap<>();
    /** Level data (title to content) by user id, seeded from user_levels.json. */
    private final Map<Integer, Map<String, String>> levels = new ConcurrentHashMap<>();
    private static final Set<String> LEVEL_TITLES =
            Set.of("experience", "percent_correct", "login_daily", "process_daily", "achievement", "process_week");
    /** Question reports (the fields sent) by user id. */
    private final Map<Integer, List<Map<String, String>>> reports = new ConcurrentHashMap<>();
    /** The learning tips (their numbers) each user marked a favourite, by user id. */
    private final Map<Integer, Set<String>> favoriteTips = new ConcurrentHashMap<>();
    /** The practice exam results (the fields sent) by user id. */
    private final Map<Integer, List<Map<String, String>>> examResults = new ConcurrentHashMap<>();
    /** The paths whose next request gets a server error (a test's failure), once each. */
    private final Set<String> failOnce = ConcurrentHashMap.newKeySet();

    public BackendServer(File data) throws IOException {
        this.data = data;
        for (JsonElement account : readJson("accounts.json").getAsJsonArray()) {
            accounts.put(account.getAsJsonObject().get("token").getAsString(), account.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> user : readJson("user_levels.json").getAsJsonObject().entrySet()) {
            Map<String, String> held = levels.computeIfAbsent(Integer.parseInt(user.getKey()), id -> new ConcurrentHashMap<>());
            user.getValue().getAsJsonObject().entrySet().forEach(level -> held.put(level.getKey(), level.getValue().getAsString()));
        }
        // Unlike the real hosts, this listens only on the loopback interface, on a free port the
        // system picks when given 0, so the app reaches it only through the address url() reports
        // after construction.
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

    /** The level data the server holds for a user: title to content. */
    public Map<String, String> levelData(int userId) {
        return levels.getOrDefault(userId, Map.of());
    }

    /** The access token of the account with this e-mail, null when there is none. */
    public String tokenOf(String email) {
        JsonObject account = accountByEmail(email);
        return account == null ? null : account.get("token").getAsString();
    }

    /** A copy of the account with this e-mail (its profile fields and password), null when there is none. */
    public JsonObject accountOf(String email) {
        JsonObject account = accountByEmail(email);
        return account == null ? null : account.deepCopy();
    }

    /** The question reports the server holds from a user, oldest first. */
    public List<Map<String, String>> reports(int userId) {
        return reports.getOrDefault(userId, List.of());
    }

    /** The numbers of the tips a user marked a favourite. */
    public Set<String> favoriteTips(int userId) {
        return favoriteTips.getOrDefault(userId, Set.of());
    }

    /** Answers the next request for a path (such as /lessons.example/data/lesson_2.zip) with a server error. */
    public void failOnce(String path) {
        failOnce.add(path);
    }

    /** The practice exam results a user submitted, oldest first. */
    public List<Map<String, String>> examResults(int userId) {
        return examResults.getOrDefault(userId, List.of());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = form(exchange);
            // A path handed to failOnce fails here with a 500 exactly once, before any routing and
            // after the form body has been read, a failure the real hosts cannot be made to give;
            // removing the path lets the next request through.
            if (failOnce.remove(path)) throw new IllegalStateException("Failing " + path + " once");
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
                case "/api.example/resapi/get_id_device":
                    reply(exchange, idDevice(form.get("token")));
                    break;
                case "/api.example/resapi/user_level_data":
                    reply(exchange, userLevelData(form.get("token")));
                    break;
                case "/api.example/resapi/level_up":
                    reply(exchange, levelUp(form.get("title"), form.get("content"), form.get("token")));
                    break;
                case "/api.example/resapi/login":
                    reply(exchange, login(form));
                    break;
                case "/api.example/resapi/add_favorite_tip":
                    reply(exchange, favoriteTip(form.get("news_id"), form.get("token"), true));
                    break;
                case "/api.example/resapi/remove_favorite_tip":
                    reply(exchange, favoriteTip(form.get("news_id"), form.get("token"), false));
                    break;
                case "/api.example/resapi/register":
                    reply(exchange, register(form));
                    break;
                case "/api.example/resapi/update_profile":
                    reply(exchange, updateProfile(form));
                    break;
                case "/api.example/resapi/change_password":
                    reply(exchange, changePassword(form.get("token"), form.get("old_password"), form.get("new_password")));
                    break;
                case "/api.example/resapi/delete_account":
                    reply(exchange, deleteAccount(form.get("token")));
                    break;
                case "/lessons.example/resapi/send_report":
                    reply(exchange, report(form));
                    break;
                case "/api.example/resapi/practice_exams":
                    reply(exchange, practiceExams());
                    break;
                case "/api.example/resapi/practice_exam":
                    reply(exchange, practiceExam(form.get("id"), form.get("token")));
                    break;
                case "/api.example/resapi/submit_practice_result":
                    reply(exchange, submitPracticeResult(form));
                    break;
                case "/ip.example/json":
                    // The server listens only on loopback, so the address looked up is always a
                    // loopback one, not the device's public address the real location service
                    // sees; a country comes back only when ip_countries.json lists a network
                    // holding it, else the answer is an empty object.
                    reply(exchange, location(exchange.getRemoteAddress().getAddress()));
                    break;
                case "/service.example/assets/icon_all.zip":
                    send(exchange, 200, "application/zip", iconZip());
                    break;
                case "/lessons.example/resapi/lesson":
                    sendLessonFile(exchange, form.get("id"), "lesson");
                    break;
                case "/lessons.example/resapi/test_out":
                    reply(exchange, testOut(form.get("ids")));
                    break;
                case "/lessons.example/resapi/lesson_theory":
                    String kind = form.get("kind");
                    sendLessonFile(exchange, form.get("id"), "word".equals(kind) || "grammar".equals(kind) ? kind : null);
                    break;
                default:
                    File avatar = path.matches("/avatars\\.example/uploads/img/[A-Za-z0-9_]+\\.png")
                            ? new File(data, "avatars/" + path.substring(path.lastIndexOf('/') + 1)) : null;
                    if (avatar != null && avatar.isFile()) {
                        send(exchange, 200, "image/png", Files.readAllBytes(avatar.toPath()));
                        break;
                    }
                    File folder = path.matches("/lessons\\.example/data/lesson_[A-Za-z0-9]+\\.zip")
                            ? new File(data, path.substring(path.lastIndexOf('/') + 1, path.length() - 4)) : null;
                    if (folder != null && folder.isDirectory()) {
                        send(exchange, 200, "application/zip", lessonZip(folder));
                    } else {
                        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    }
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

    /** The lessons in the asked language; the English ones for a language the data holds no lessons in. */
    private JsonObject lessons(String language) throws IOException {
        JsonArray lessons = new JsonArray(), english = new JsonArray();
        for (JsonElement lesson : readJson("lessons.json").getAsJsonObject().getAsJsonArray("Lessons")) {
            String in = lesson.getAsJsonObject().get("language").getAsString();
            if (in.equals(language)) lessons.add(lesson);
            if (in.equals("en")) english.add(lesson);
        }
        JsonObject answer = new JsonObject();
        answer.add("Lessons", lessons.isEmpty() ? english : lessons);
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

    /** Registers a device for the token's user: the id handed out on the first call, the same one after. */
    private JsonObject idDevice(String token) {
        JsonObject account = token == null ? null : accounts.get(token);
        if (account == null) return message("Invalid token", 401);
        int id = account.get("id").getAsInt();
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("device", devices.computeIfAbsent(id, k -> UUID.randomUUID().toString()));
        JsonObject answer = new JsonObject();
        answer.add("User", user);
        return answer;
    }

    /** The level data of the token's user; none for a token the server does not know. */
    private JsonObject userLevelData(String token) {
        JsonObject account = token == null ? null : accounts.get(token);
        JsonArray list = new JsonArray();
        if (account != null) {
            for (Map.Entry<String, String> level : levelData(account.get("id").getAsInt()).entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("title", level.getKey());
                item.addProperty("content", level.getValue());
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("User", list);
        return answer;
    }

    /** Keeps one level value of the token's user. */
    private JsonObject levelUp(String title, String content, String token) {
        JsonObject account = token == null ? null : accounts.get(token);
        if (account == null) return message("Invalid token", 401);
        if (title == null || content == null || !LEVEL_TITLES.contains(title)) return message("Invalid level data", 400);
        levels.computeIfAbsent(account.get("id").getAsInt(), id -> new ConcurrentHashMap<>()).put(title, content);
        return message("Updated", 200);
    }

    /**
     * Logs in with e-mail and password. An e-mail login (type "email") needs an account; the guest
     * login and Google sign-in register an e-mail the server does not know.
     */
    private synchronized JsonObject login(Map<String, String> form) {
        String email = form.get("email"), password = form.get("password");
        JsonObject answer = new JsonObject();
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            answer.add("Err", error("Missing e-mail or password", 400));
            return answer;
        }
        JsonObject account = accountByEmail(email);
        if (account == null && "email".equals(form.get("type"))) {
            answer.add("Err", error("No account with this e-mail", 404));
            return answer;
        } else if (account == null) {
            account = newAccount(form);
        } else if (!account.get("password").getAsString().equals(password)) {
            answer.add("Err", error("Wrong e-mail or password", 401));
            return answer;
        }
        answer.add("User", user(account));
        return answer;
    }

    /** Registers an account; an e-mail the server already holds is refused. */
    private synchronized JsonObject register(Map<String, String> form) {
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"name", "email", "password"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                answer.add("Err", error("Missing " + field, 400));
                return answer;
            }
        }
        if (accountByEmail(form.get("email")) != null) {
            answer.add("Err", error("This e-mail is already registered", 409));
            return answer;
        }
        answer.add("User", user(newAccount(form)));
        return answer;
    }

    /** A new account from the e-mail, password, and the name and birthday when sent. */
    private JsonObject newAccount(Map<String, String> form) {
        String email = form.get("email");
        int id = accounts.values().stream().mapToInt(a -> a.get("id").getAsInt()).max().orElse(100) + 1;
        String handle = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("name", form.getOrDefault("name", handle));
        account.addProperty("email", email);
        account.addProperty("password", form.get("password"));
        account.addProperty("token", "token-" + handle + "-" + id);
        for (String field : new String[]{"day", "month", "year"}) {
            if (form.get(field) != null) account.addProperty(field + "_of_birth", Integer.parseInt(form.get(field)));
        }
        accounts.put(account.get("token").getAsString(), account);
        return account;
    }

    /** The profile of an account as the app reads it; the avatar is an address on this server. */
    private JsonObject user(JsonObject account) {
        JsonObject user = new JsonObject();
        for (String field : new String[]{"id", "email", "name", "country", "day_of_birth", "month_of_birth", "year_of_birth"}) {
            if (account.has(field)) user.add(field, account.get(field));
        }
        if (account.has("avatar")) user.addProperty("avatar", url() + "/avatars.example/uploads/img/" + account.get("avatar").getAsString());
        user.add("accessToken", account.get("token"));
        return user;
    }

    /** Changes the name, country and birthday of the token's user. */
    private synchronized JsonObject updateProfile(Map<String, String> form) {
        JsonObject account = form.get("token") == null ? null : accounts.get(form.get("token"));
        JsonObject answer = new JsonObject();
        if (account == null) {
            answer.add("Err", error("Invalid token", 401));
        } else if (form.get("name") == null || form.get("name").isBlank()) {
            answer.add("Err", error("Missing name", 400));
        } else {
            account.addProperty("name", form.get("name"));
            if (form.get("country") != null) account.addProperty("country", form.get("country"));
            for (String field : new String[]{"day", "month", "year"}) {
                if (form.get(field) != null) account.addProperty(field + "_of_birth", Integer.parseInt(form.get(field)));
            }
            answer.add("User", user(account));
        }
        return answer;
    }

    /** Changes the password of the token's user, when the old one is right. */
    private synchronized JsonObject changePassword(String token, String oldPassword, String newPassword) {
        JsonObject account = token == null ? null : accounts.get(token);
        if (account == null) return message("Invalid token", 401);
        if (!account.get("password").getAsString().equals(oldPassword)) return message("Wrong password", 403);
        if (newPassword == null || newPassword.isEmpty()) return message("Missing new password", 400);
        account.addProperty("password", newPassword);
        return message("Updated", 200);
    }

    /** Deletes the token's account with what the server holds of its user. */
    private synchronized JsonObject deleteAccount(String token) {
        JsonObject account = token == null ? null : accounts.remove(token);
        if (account == null) return message("Invalid token", 401);
        int id = account.get("id").getAsInt();
        devices.remove(id);
        lessonStatuses.remove(id);
        levels.remove(id);
        reports.remove(id);
        favoriteTips.remove(id);
        examResults.remove(id);
        return message("Deleted", 200);
    }

    private JsonObject accountByEmail(String email) {
        return accounts.values().stream().filter(a -> a.get("email").getAsString().equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private static JsonObject error(String text, int statusCode) {
        JsonObject error = new JsonObject();
        error.addProperty("statusCode", statusCode);
        error.addProperty("message", text);
        return error;
    }

    /** The practice exams of exams.json without their questions. */
    private JsonObject practiceExams() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement exam : readJson("exams.json").getAsJsonObject().getAsJsonArray("Questions")) {
            JsonObject summary = exam.getAsJsonObject().deepCopy();
            summary.remove("skills");
            list.add(summary);
        }
        JsonObject answer = new JsonObject();
        answer.add("Questions", list);
        return answer;
    }

    /** One practice exam with its questions, for a known user. */
    private JsonObject practiceExam(String id, String token) throws IOException {
        if (token == null || !accounts.containsKey(token)) return message("Invalid token", 401);
        for (JsonElement exam : readJson("exams.json").getAsJsonObject().getAsJsonArray("Questions")) {
            if (exam.getAsJsonObject().get("id").getAsString().equals(id)) {
                JsonObject answer = new JsonObject();
                answer.add("Questions", exam);
                return answer;
            }
        }
        return message("No such exam", 404);
    }

    /** Keeps a practice exam result of the token's user. */
    private JsonObject submitPracticeResult(Map<String, String> form) {
        JsonObject account = form.get("token") == null ? null : accounts.get(form.get("token"));
        if (account == null) return message("Invalid token", 401);
        examResults.computeIfAbsent(account.get("id").getAsInt(), id -> new CopyOnWriteArrayList<>()).add(Map.copyOf(form));
        return message("Saved", 200);
    }

    private JsonObject favoriteTip(String newsId, String token, boolean add) {
        JsonObject account = token == null ? null : accounts.get(token);
        if (account == null) return message("Invalid token", 401);
        if (newsId == null || !newsId.matches("[0-9]+")) return message("Invalid tip", 400);
        Set<String> held = favoriteTips.computeIfAbsent(account.get("id").getAsInt(), id -> ConcurrentHashMap.newKeySet());
        if (add) held.add(newsId);
        else held.remove(newsId);
        return message(add ? "Added" : "Removed", 200);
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

    /** A lesson's data file (lesson, word or grammar JSON) from its folder lesson_<id>. */
    private void sendLessonFile(HttpExchange exchange, String id, String name) throws IOException {
        File file = id == null || name == null || !id.matches("[A-Za-z0-9]+") ? null
                : new File(data, "lesson_" + id + "/" + name + ".json");
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()));
    }

    /**
     * A test-out over the lessons of an IdsObject: the questions of each lesson's first unit, and the
     * packages of those lessons for their media.
     */
    private JsonObject testOut(String ids) throws IOException {
        JsonArray contents = new JsonArray(), links = new JsonArray();
        String url = null;
        JsonObject sent = JsonParser.parseString(ids == null ? "{}" : ids).getAsJsonObject();
        for (JsonElement id : sent.has("ids") ? sent.getAsJsonArray("ids") : new JsonArray()) {
            String name = "lesson_" + id.getAsString() + "/lesson.json";
            if (!id.getAsString().matches("[A-Za-z0-9]+") || !new File(data, name).isFile()) continue;
            JsonObject lesson = readJson(name).getAsJsonObject().getAsJsonObject("Lessons");
            contents.addAll(lesson.getAsJsonArray("units").get(0).getAsJsonObject().getAsJsonArray("content"));
            links.add(lesson.get("link_data"));
            if (url == null) url = lesson.get("_url_").getAsString();
        }
        JsonObject tests = new JsonObject();
        tests.add("contents", contents);
        tests.add("link_data", links);
        tests.addProperty("_url_", url);
        JsonObject answer = new JsonObject();
        answer.add("Tests", tests);
        return answer;
    }

    /** A lesson package: a zip of the media folders (audios/, images/) of the lesson's folder. */
    private byte[] lessonZip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String media : new String[]{"audios", "images"}) {
                File[] files = new File(folder, media).listFiles();
                if (files == null) continue;
                Arrays.sort(files);
                for (File file : files) {
                    zip.putNextEntry(new ZipEntry(media + "/" + file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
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
