// Stand-in for the app's API server, which can't be had here: a small in-memory replacement on loopback (JDK HTTP server + Gson), built from the calls in Networking and the json/*Response classes.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Answers the app's calls under /v2/api/ from state kept in memory: users, tokens, habits,
 * schedules, logs, emotion logs, questions and answers, challenges joined, awards earned and what
 * was submitted. Fixed content comes from catalogue.json beside this file. Envelope:
 * {"success":true,"data":{...}} or {"success":false,"error":{"code":..,"desc":".."}}. A missing or
 * unknown AuthToken on a gated call gets HTTP 401 with code 401 (the app signs out); an expired
 * one gets HTTP 401 with code 503 (the app refreshes). One extra route, GET /stub/mailbox?email=,
 * shows the last sign-in link token "emailed" to that address; adding open=true acts as opening
 * the link in a browser, which confirms a pending email change. Six more stand for what happens
 * outside the app: GET /stub/expire?email= lets that user's auth tokens run out (as an hour
 * passing would), GET /stub/pushToken?email= shows the push token the server holds for that user,
 * GET /stub/publish?title=&desc= publishes a new feed post, timestamped now, and GET
 * /stub/oldToken?email= issues that user an auth token in the old format (no "."), as an older
 * server did, for the app's token upgrade; GET /stub/ask?habitID=&text= has a classmate (no user
 * of this app) ask a question on a habit; GET /stub/received?kind= shows what the server recorded of that kind
 * (feedback, reports, surveys, podcast events). GET /media/NAME.wav serves a generated tone, the podcasts'
 * audio, and GET /media/NAME.png a placeholder picture kept beside catalogue.json (the catalogue's
 * "/media/..." URLs are made absolute in the answers).
 */
public class StubApiServer {

    static final String API = "/v2/api/";
    static final long AUTH_TOKEN_MILLIS = 60 * 60 * 1000L;
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] DAY_TIMES = {null, "morning", "afternoon", "evening", "anytime"};
    static final String[] DEFAULT_REMINDER = {null, "11:00", "15:00", "20:00", "15:00"};
    // user key -> catalogue list that names it, for the user's *Name fields
    static final String[][] USER_REFS = {{"campusID", "campuses", "campusName"}, {"courseID", "courses", "courseName"},
            {"departmentID", "departments", "departmentName"}, {"studentCategoryID", "studentCategories", "studentCategoryName"},
            {"degreeTypeID", "degreeTypes", "degreeTypeName"}, {"genderID", "genders", "genderName"}};

    interface Route {
        JsonElement handle(Req r);
    }

    static class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String desc) {
            super(desc);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: query, form and multipart values in p, a JSON body in json, the signed-in user. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        JsonObject json = new JsonObject();
        String token;
        JsonObject user;

        String s(String k) {
            JsonElement e = json.get(k);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return p.get(k);
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.isEmpty()) {
                throw new Fail(400, 400, "Missing " + k + ".");
            }
            return v;
        }

        int i(String k) {
            return (int) Double.parseDouble(need(k));
        }

        boolean has(String k) {
            String v = s(k);
            return v != null && !v.isEmpty();
        }

        boolean b(String k) {
            String v = need(k);
            return v.equals("true") || v.equals("1");
        }

        int uid() {
            return num(user, "id");
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject cat;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private HttpServer http;

    private int nextId = 1000;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, long[]> authTokens = new HashMap<>(); // token -> {userID, expiry millis}
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<String, String> preAuthTokens = new HashMap<>(); // pre-auth token -> email
    private final Map<String, String> emailTokens = new HashMap<>(); // emailed link token -> email
    private final Map<String, String> mailbox = new HashMap<>(); // email -> last link token sent
    private final Map<Integer, String> pendingEmails = new HashMap<>(); // user id -> changed email awaiting its link
    private final List<JsonObject> habits = new ArrayList<>();
    private final List<JsonObject> schedules = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final List<JsonObject> emotionLogs = new ArrayList<>();
    private final List<JsonObject> questions = new ArrayList<>();
    private final List<JsonObject> answers = new ArrayList<>();
    private final List<JsonObject> userAwards = new ArrayList<>();
    private final List<JsonObject> received = new ArrayList<>(); // feedback, reports, surveys, events
    private final Set<String> likes = new HashSet<>(); // "answerID/userID"
    private final Set<String> podcastsCompleted = new HashSet<>(); // "podcastID/userID"
    private final Map<Integer, Set<Integer>> challengeMembers = new HashMap<>();
    private final Map<Integer, JsonArray> notificationSettings = new HashMap<>();
    private final Map<Integer, String> pushTokens = new HashMap<>();

    StubApiServer(JsonObject cat) {
        this.cat = cat;
        for (JsonElement e : cat.getAsJsonArray("habits")) {
            JsonObject h = e.getAsJsonObject().deepCopy();
            h.addProperty("userID", 0);
            habits.add(h);
        }
        for (JsonElement e : cat.getAsJsonArray("users")) {
            addUser(e.getAsJsonObject().deepCopy());
        }
        routesAuth();
        routesUser();
        routesHabits();
        routesQuestions();
        routesContent();
    }

    // ---- start, stop, main ----

    public static StubApiServer start(int port) {
        try {
            StubApiServer s = new StubApiServer(loadCatalogue());
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.http.createContext(API, s::serve);
            s.http.createContext("/stub/mailbox", s::serveMailbox);
            s.http.createContext("/stub/", s::serveStub);
            s.http.createContext("/media/", s::serveMedia);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Stub API server could not start on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API;
    }

    public static void main(String[] args) {
        StubApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    /** catalogue.json from the class path (server/catalogue.json), else from stubs/server/ under the working folder. */
    static JsonObject loadCatalogue() throws IOException {
        InputStream in = StubApiServer.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            in = Files.newInputStream(new File("stubs/server/catalogue.json").toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject env = new JsonObject();
        try {
            String path = ex.getRequestURI().getPath().substring(API.length());
            Route route = routes.get(path);
            if (route == null) {
                throw new Fail(404, 404, "Unknown call " + path + ".");
            }
            Req r = parse(ex);
            synchronized (this) {
                r.user = signedIn(r.token, !open.contains(path));
                JsonElement data = route.handle(r);
                env.addProperty("success", true);
                env.add(path.equals("habitQuestion/deleteQuestion") ? "deleteData" : "data", data);
            }
        } catch (Fail f) {
            status = f.status;
            env = error(f.code, f.getMessage());
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException | ClassCastException
                | DateTimeException | JsonParseException e) {
            status = 400;
            env = error(400, "The request could not be read.");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            env = error(500, "Something went wrong on our side. Please try again.");
        }
        send(ex, status, gson.toJson(env).replace("\"/media/", "\"" + baseUrl().replace(API, "") + "/media/")); // served by this server
    }

    private synchronized void serveMailbox(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        String email = r.has("email") ? r.s("email").trim().toLowerCase() : "";
        String token = mailbox.get(email);
        if (token == null) {
            send(ex, 404, gson.toJson(obj("email", email, "token", null)));
            return;
        }
        if (r.has("open") && r.b("open")) {
            for (JsonObject u : users.values()) {
                if (email.equals(pendingEmails.get(num(u, "id")))) {
                    u.addProperty("email", email);
                    pendingEmails.remove(num(u, "id"));
                    u.addProperty("emailValidated", 1);
                    u.add("alert", null);
                }
            }
        }
        send(ex, 200, gson.toJson(obj("email", email, "token", token, "link", "renlemex://authentication?token=" + token)));
    }

    private synchronized void serveStub(HttpExchange ex) throws IOException {
        Req r = parse(ex);
        JsonObject u = r.has("email") ? userByEmail(r.s("email")) : null;
        String action = ex.getRequestURI().getPath().substring("/stub/".length());
        JsonObject out = new JsonObject();
        if (action.equals("expire") && u != null) {
            authTokens.values().stream().filter(t -> t[0] == num(u, "id")).forEach(t -> t[1] = System.currentTimeMillis() - 1);
        } else if (action.equals("pushToken") && u != null) {
            out.addProperty("token", pushTokens.get(num(u, "id")));
        } else if (action.equals("oldToken") && u != null) {
            out.addProperty("token", token("auth").replace(".", ""));
            authTokens.put(str(out, "token"), new long[]{num(u, "id"), System.currentTimeMillis() + AUTH_TOKEN_MILLIS});
        } else if (action.equals("ask")) {
            JsonObject classmate = obj("id", 0, "firstName", "Alex", "lastName", "Morgan", "organisationName", str(cat.getAsJsonObject("organisation"), "name"), "qaAdvisor", 0);
            out = author(obj("id", nextId++, "habitID", r.i("habitID"), "text", r.need("text"), "favourite", false, "createdAt", now(), "updatedAt", now()), classmate);
            questions.add(out);
        } else if (action.equals("received")) {
            out.add("received", gson.toJsonTree(where(received, o -> str(o, "kind").equals(r.s("kind")))));
        } else if (action.equals("publish")) {
            out = obj("id", nextId++, "itemType", "post", "title", r.need("title"), "desc", r.s("desc"), "sponsored", 0, "timestamp", System.currentTimeMillis() / 1000.0, "createdAt", now());
            cat.getAsJsonArray("feed").add(out);
        } else {
            send(ex, 404, gson.toJson(error(404, "Unknown stub action or email.")));
            return;
        }
        send(ex, 200, gson.toJson(out));
    }

    /** GET /media/NAME.wav: a generated audio file (a 3 s, 440 Hz mono 16-bit tone), for the podcasts' audioFileURL; GET /media/NAME.png: that placeholder picture beside catalogue.json. */
    private void serveMedia(HttpExchange ex) throws IOException {
        File picture = new File("stubs/server", new File(ex.getRequestURI().getPath()).getName());
        if (picture.getName().endsWith(".png") && picture.isFile()) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, picture.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(picture.toPath(), out);
            }
            return;
        }
        int rate = 8000;
        int samples = rate * 3;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith(".wav") ? 200 : 404, b.capacity());
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b.array());
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.token = ex.getRequestHeaders().getFirst("AuthToken");
        form(ex.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json") && buf.size() > 0) {
            r.json = JsonParser.parseString(buf.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } else if (type.startsWith("multipart/form-data")) {
            multipart(buf.toString(StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), r.p);
        } else {
            form(buf.toString(StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.merge(k, v, (a, b) -> a + "," + b);
        }
    }

    /** Text parts go in as values; a file part goes in as a data: URL of its bytes (Glide can show those). */
    private static void multipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int at = part.indexOf("name=\"");
            if (split < 0 || at < 0 || at > split) {
                continue;
            }
            String name = part.substring(at + 6, part.indexOf('"', at + 6));
            int file = part.indexOf("filename=\"");
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            int type = part.indexOf("Content-Type: ");
            into.put(name, file < 0 || file > split ? new String(content, StandardCharsets.UTF_8) : "data:"
                    + (type < 0 || type > split ? "image/jpeg" : part.substring(type + 14, part.indexOf("\r\n", type)).trim())
                    + ";base64," + Base64.getEncoder().encodeToString(content));
        }
    }

    private JsonObject signedIn(String token, boolean required) {
        long[] session = token == null ? null : authTokens.get(token);
        JsonObject user = session == null ? null : users.get((int) session[0]);
        if (user == null) {
            if (required) {
                throw new Fail(401, 401, "Your session has ended. Please sign in again.");
            }
            return null;
        }
        if (session[1] < System.currentTimeMillis()) {
            if (required) {
                throw new Fail(401, 503, "Your session has expired.");
            }
            return null;
        }
        return user;
    }

    private JsonObject error(int code, String desc) {
        return obj("success", false, "error", obj("code", code, "desc", desc));
    }

    // ---- small helpers ----

    private void on(String path, Route route) {
        routes.put(path, route);
    }

    private void onOpen(String path, Route route) {
        routes.put(path, route);
        open.add(path);
    }

    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<JsonObject> where(Collection<JsonObject> list, Predicate<JsonObject> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    static JsonObject first(Collection<JsonObject> list, String key, int value) {
        return list.stream().filter(o -> num(o, key) == value).findFirst().orElse(null);
    }

    static List<JsonObject> all(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    List<JsonObject> cat(String key) {
        return all(cat.getAsJsonArray(key));
    }

    JsonObject catItem(String key, int id) {
        JsonObject o = first(cat(key), "id", id);
        if (o == null) {
            throw new Fail(404, 404, "That item could not be found.");
        }
        return o;
    }

    List<JsonObject> mine(List<JsonObject> list, int uid) {
        return where(list, o -> num(o, "userID") == uid);
    }

    JsonObject mineById(List<JsonObject> list, Req r, String key, String what) {
        JsonObject o = first(list, "id", r.i(key));
        if (o == null || num(o, "userID") != r.uid()) {
            throw new Fail(404, 404, "That " + what + " could not be found.");
        }
        return o;
    }

    String token(String kind) {
        byte[] b = new byte[18];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(kind).append('.');
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(TIMESTAMP);
    }

    static LocalDate today(JsonObject user) {
        String tz = str(user, "tz");
        return LocalDate.now(tz == null ? ZoneOffset.UTC : ZoneOffset.of(tz));
    }

    /** Week-day id as the schedule screens count (DateUtil): Monday 1 to Sunday 7. */
    static int weekDayId(LocalDate d) {
        return d.getDayOfWeek().getValue();
    }

    // ---- users and sign-in ----

    JsonObject addUser(JsonObject u) {
        if (!u.has("id")) {
            u.addProperty("id", nextId++);
        }
        JsonObject org = cat.getAsJsonObject("organisation");
        if (str(u, "email") == null) {
            u.add("alert", obj("type", "provideEmail", "title", "Add your university email",
                    "message", "So we can send you sign-in links.", "color", "#f7a541"));
        } else {
            u.addProperty("email", str(u, "email").trim().toLowerCase());
        }
        u.addProperty("organisationID", num(org, "id"));
        u.addProperty("organisationName", str(org, "name"));
        for (String k : new String[]{"emailValidated", "onboardingCompleted", "shareHealth", "shareLifestyle", "shareAccommodation",
                "shareHabitCompletion", "shareRecruiters", "contactPermission", "qaAdvisor"}) {
            u.addProperty(k, num(u, k));
        }
        u.addProperty("canLogout", 1);
        u.addProperty("canChangeEmail", 1);
        JsonObject role = first(cat("roles"), "id", num(u, "roleID"));
        u.addProperty("qaDisabled", num(role, "qaDisabled"));
        names(u);
        users.put(num(u, "id"), u);
        JsonArray settings = cat.getAsJsonArray("notificationSettings").deepCopy();
        notificationSettings.put(num(u, "id"), settings);
        return u;
    }

    void names(JsonObject u) {
        for (String[] ref : USER_REFS) {
            JsonObject item = first(cat(ref[1]), "id", num(u, ref[0]));
            u.addProperty(ref[2], item == null ? null : str(item, "name"));
        }
    }

    JsonObject userByEmail(String email) {
        String e = email.trim().toLowerCase();
        return users.values().stream().filter(u -> e.equals(str(u, "email"))).findFirst().orElse(null);
    }

    JsonObject issueAuth(int uid) {
        String auth = token("auth");
        String refresh = token("refresh");
        authTokens.put(auth, new long[]{uid, System.currentTimeMillis() + AUTH_TOKEN_MILLIS});
        refreshTokens.put(refresh, uid);
        return obj("authToken", auth, "refreshToken", refresh);
    }

    /** "Emails" a sign-in link: the token lands in the mailbox for the stub route. */
    String sendLink(String email) {
        String t = token("link");
        emailTokens.put(t, email);
        mailbox.put(email, t);
        return t;
    }

    String preAuth(String email) {
        String t = token("preauth");
        preAuthTokens.put(t, email);
        sendLink(email);
        return t;
    }

    boolean consentNeeded(JsonObject u) {
        return num(cat.getAsJsonObject("config"), "requireConsent") == 1 && !u.has("consentGiven");
    }

    /** What the app stores at sign-in: the user, categories, habits, schedules, logs and services. */
    JsonObject signInData(JsonObject u) {
        int uid = num(u, "id");
        List<JsonObject> mySchedules = mine(schedules, uid);
        List<JsonObject> myLogs = mine(logs, uid);
        return obj("user", u, "wellbeingCategories", cat.get("wellbeingCategories"), "habits", visibleHabits(uid),
                "logHabits", habitsOf(myLogs), "scheduleHabits", habitsOf(mySchedules), "logs", myLogs,
                "schedule", mySchedules, "services", cat.get("services"));
    }

    JsonObject signIn(String email) {
        JsonObject u = userByEmail(email);
        if (u == null) {
            return obj("validated", false);
        }
        u.addProperty("emailValidated", 1);
        JsonObject data = signInData(u);
        int done = num(u, "onboardingCompleted");
        JsonObject config = cat.getAsJsonObject("config");
        data.add("config", obj("showTutorial", done == 1 ? 0 : num(config, "showTutorial"),
                "showWellbeingOnboarding", done == 1 ? 0 : num(config, "showWellbeingOnboarding")));
        data.add("auth", issueAuth(num(u, "id")));
        data.addProperty("validated", true);
        return data;
    }

    void routesAuth() {
        onOpen("auth/getPreAuthToken", r -> {
            JsonObject u = userByEmail(r.need("email"));
            if (u == null) {
                throw new Fail(404, 404, "We couldn't find an account for that email address. Check it, or create a new account.");
            }
            return obj("email", str(u, "email"), "preAuthToken", preAuth(str(u, "email")), "supportEmail",
                    str(cat.getAsJsonObject("config"), "supportEmail"));
        });
        onOpen("auth/verifyPreAuthTokens", r -> {
            String email = preAuthTokens.get(r.need("token"));
            if (email == null || !email.equals(emailTokens.get(r.need("emailToken")))) {
                return obj("validated", false);
            }
            preAuthTokens.remove(r.s("token"));
            emailTokens.remove(r.s("emailToken"));
            return signIn(email);
        });
        onOpen("auth/validatePreAuthToken", r -> {
            String email = emailTokens.remove(r.need("token"));
            return email == null ? obj("validated", false) : signIn(email);
        });
        onOpen("auth/replaceAuthToken", r -> {
            long[] session = r.token == null ? null : authTokens.remove(r.token);
            if (session == null || !users.containsKey((int) session[0])) {
                throw new Fail(401, 401, "Your session has ended. Please sign in again.");
            }
            return issueAuth((int) session[0]);
        });
        onOpen("auth/refreshAuthToken", r -> {
            String refresh = r.need("refreshToken");
            Integer uid = refreshTokens.get(refresh);
            if (uid == null || !users.containsKey(uid)) {
                throw new Fail(401, 401, "Your session has ended. Please sign in again.");
            }
            // The old token stays known (and expired, so it keeps answering 503) for calls still in flight.
            String auth = token("auth");
            authTokens.put(auth, new long[]{uid, System.currentTimeMillis() + AUTH_TOKEN_MILLIS});
            return obj("authToken", auth, "refreshToken", refresh);
        });
        onOpen("auth/signOut", r -> {
            if (r.has("refreshToken")) {
                refreshTokens.remove(r.s("refreshToken"));
            }
            if (r.token != null) {
                long[] session = authTokens.remove(r.token);
                if (session != null) {
                    pushTokens.remove((int) session[0]);
                }
            }
            return new JsonObject();
        });
        onOpen("user/resendRegistrationEmail", r -> {
            String email = preAuthTokens.remove(r.need("token"));
            if (email == null) {
                throw new Fail(400, 400, "This sign-in request has expired. Please start again.");
            }
            return obj("token", preAuth(email));
        });
        onOpen("user/resendVerificationEmail", r -> {
            if (r.user == null) {
                throw new Fail(401, 401, "Your session has ended. Please sign in again.");
            }
            sendLink(str(r.user, "email"));
            return obj("user", r.user);
        });
        onOpen("user/register", r -> {
            String email = r.i("roleID") == 4 && !r.has("email") ? null : r.need("email").trim().toLowerCase();
            if (email != null && !email.contains("@")) {
                throw new Fail(400, 400, "Please enter a valid email address.");
            }
            if (email != null && userByEmail(email) != null) {
                throw new Fail(409, 409, "An account with this email address already exists. Please sign in instead.");
            }
            JsonObject u = obj("email", email, "firstName", r.need("firstName"), "lastName", r.need("lastName"), "roleID", r.i("roleID"),
                    "emailValidated", r.has("skipValidation") && r.b("skipValidation") ? 1 : 0, "dob", r.s("dob"),
                    "courseStartYear", r.has("startYear") ? r.i("startYear") : 0, "createdAt", now());
            for (String k : new String[]{"genderID", "courseID", "campusID", "courseLength", "departmentID", "studentCategoryID", "degreeTypeID"}) {
                u.addProperty(k, r.has(k) ? r.i(k) : 0);
            }
            addUser(u);
            JsonObject data = signInData(u);
            data.add("config", cat.get("config"));
            data.addProperty("preAuthToken", email == null ? null : preAuth(email));
            data.addProperty("supportEmail", str(cat.getAsJsonObject("config"), "supportEmail"));
            if (num(u, "emailValidated") == 1) {
                data.add("auth", issueAuth(num(u, "id")));
            }
            return data;
        });
        onOpen("user/getRoleTypes", r -> obj("roles", cat.get("roles")));
        onOpen("user/getGenderTypes", r -> obj("genders", cat.get("genders")));
        onOpen("organisation/getCampuses", r -> obj("campuses", cat.get("campuses")));
        onOpen("organisation/getCourses", r -> obj("courses", cat.get("courses")));
        onOpen("organisation/getDepartments", r -> obj("departments", cat.get("departments")));
        onOpen("organisation/getDegreeTypes", r -> obj("types", cat.get("degreeTypes")));
        onOpen("organisation/getStudentCategories", r -> obj("categories", cat.get("studentCategories")));
    }

    // ---- user and profile ----

    void routesUser() {
        on("user/getMe", r -> obj("user", r.user));
        on("user/getAppConfig", r -> obj("config", cat.get("config")));
        on("user/updateUserTimeZone", r -> {
            String tz = r.need("tz");
            ZoneOffset.of(tz);
            r.user.addProperty("tz", tz);
            return obj("user", r.user);
        });
        on("user/update", r -> {
            String[][] keys = {{"firstName", "firstName"}, {"lastName", "lastName"}, {"dob", "dob"}, {"genderId", "genderID"},
                    {"campusID", "campusID"}, {"courseID", "courseID"}, {"startYear", "courseStartYear"}, {"courseLength", "courseLength"},
                    {"departmentId", "departmentID"}, {"studentCategoryID", "studentCategoryID"}, {"degreeTypeID", "degreeTypeID"}};
            for (String[] k : keys) {
                if (r.has(k[0])) {
                    r.user.add(k[1], k[1].endsWith("ID") || k[1].startsWith("course") ? gson.toJsonTree(r.i(k[0])) : gson.toJsonTree(r.s(k[0])));
                }
            }
            if (r.has("file")) {
                r.user.addProperty("profileImageURL", r.s("file"));
            }
            names(r.user);
            return obj("user", r.user);
        });
        onOpen("user/updateEmailAddress", r -> {
            if (r.user == null) {
                throw new Fail(401, 401, "Your session has ended. Please sign in again.");
            }
            String email = r.need("email").trim().toLowerCase();
            JsonObject other = userByEmail(email);
            if (other != null && other != r.user) {
                throw new Fail(409, 409, "That email address is already in use.");
            }
            pendingEmails.put(r.uid(), email);
            r.user.addProperty("email", email);
            r.user.addProperty("nextEmail", LocalDateTime.now(ZoneOffset.UTC).plusMinutes(2).format(TIMESTAMP));
            r.user.addProperty("emailValidated", 0);
            r.user.add("alert", obj("type", "verifyEmail", "title", "Confirm your new email address",
                    "message", "We've sent a link to " + email + ". Open it to finish changing your email.", "color", "#f7a541"));
            sendLink(email);
            return obj("user", r.user);
        });
        on("user/updateContactPermission", r -> set(r, "contactPermission", r.b("contactPermission") ? 1 : 0));
        on("user/updateHabitsPrivacy", r -> set(r, "shareHabitCompletion", r.b("shareHabitCompletion") ? 1 : 0));
        on("user/updateDeletionDate", r -> set(r, "deletionDate", r.need("deletionDate")));
        on("user/updateDataConsent", r -> {
            r.user.addProperty("shareRecruiters", r.b("recruiters") ? 1 : 0);
            r.user.addProperty("shareAccommodation", r.b("accommodation") ? 1 : 0);
            r.user.addProperty("shareLifestyle", r.b("lifestyle") ? 1 : 0);
            r.user.addProperty("shareHealth", r.b("health") ? 1 : 0);
            return set(r, "consentGiven", true);
        });
        on("user/completeOnboarding", r -> {
            r.user.addProperty("onboardingCompleted", 1);
            return obj("user", r.user, "showDataConsentScreen", consentNeeded(r.user));
        });
        on("user/getRecommendations", r -> {
            Set<JsonObject> picks = new LinkedHashSet<>();
            for (JsonObject c : cat("wellbeingCategories")) {
                habits.stream().filter(h -> num(h, "userID") == 0 && num(h, "categoryID") == num(c, "id")).findFirst().ifPresent(picks::add);
            }
            JsonArray exercise = r.json.getAsJsonArray("exercise");
            if (exercise != null && exercise.size() > 0) {
                picks.addAll(where(habits, h -> h.has("exercise")));
            }
            return obj("habits", new ArrayList<>(picks), "podcasts", cat("podcasts").subList(0, 2));
        });
        on("user/delete", r -> {
            int uid = r.uid();
            users.remove(uid);
            authTokens.values().removeIf(s -> s[0] == uid);
            refreshTokens.values().removeIf(id -> id == uid);
            for (List<JsonObject> list : List.of(schedules, logs, emotionLogs, userAwards)) {
                list.removeIf(o -> num(o, "userID") == uid);
            }
            challengeMembers.values().forEach(m -> m.remove(uid));
            return obj("userID", uid);
        });
        on("user/submitDeveloperFeedback", r -> record(r, "feedback", r.need("feedback")));
        on("user/getNotificationSettings", r -> obj("settings", notificationSettings.get(r.uid())));
        on("user/updateNotificationSetting", r -> {
            JsonObject setting = first(all(notificationSettings.get(r.uid())), "id", r.i("id"));
            if (setting == null) {
                throw new Fail(404, 404, "That setting could not be found.");
            }
            setting.addProperty("isOn", r.b("isOn") ? 1 : 0);
            return new JsonObject();
        });
        on("user/registerAndroidToken", r -> {
            pushTokens.put(r.uid(), r.need("token"));
            return obj("token", r.s("token"));
        });
    }

    JsonObject set(Req r, String key, Object value) {
        r.user.add(key, gson.toJsonTree(value));
        return obj("user", r.user);
    }

    JsonObject record(Req r, String kind, Object what) {
        received.add(obj("kind", kind, "userID", r.uid(), "body", what, "createdAt", now()));
        return new JsonObject();
    }

    // ---- habits, schedules, logs, stats, awards ----

    List<JsonObject> visibleHabits(int uid) {
        return where(habits, h -> num(h, "userID") == 0 || num(h, "userID") == uid);
    }

    List<JsonObject> habitsOf(List<JsonObject> withHabitIds) {
        Set<Integer> ids = withHabitIds.stream().map(o -> num(o, "habitID")).collect(Collectors.toSet());
        return where(habits, h -> ids.contains(num(h, "id")));
    }

    JsonObject habit(int uid, int id) {
        JsonObject h = first(visibleHabits(uid), "id", id);
        if (h == null) {
            throw new Fail(404, 404, "That habit could not be found.");
        }
        return h;
    }

    /** Adds the scheduled logs a schedule asks for on each of the days from 'from', skipping those already there. */
    List<JsonObject> fill(JsonObject s, LocalDate from, int days) {
        List<JsonObject> made = new ArrayList<>();
        int uid = num(s, "userID");
        int habitId = num(s, "habitID");
        for (int n = 0; n < days; n++) {
            String date = from.plusDays(n).toString();
            for (JsonObject day : all(s.getAsJsonArray("days"))) {
                int dayTime = num(day, "dayTimeID");
                if (num(day, "weekDayID") != weekDayId(from.plusDays(n)) || dayTime < 1 || dayTime > 4
                        || logs.stream().anyMatch(l -> num(l, "userID") == uid && num(l, "habitID") == habitId
                        && date.equals(str(l, "date")) && num(l, "scheduled") == 1 && num(l, "scheduledDayTime") == dayTime)) {
                    continue;
                }
                JsonObject log = obj("id", nextId++, "habitID", habitId, "userID", uid, "date", date, "units", 0, "scheduled", 1,
                        "scheduledDayTime", dayTime, "scheduleAfter", str(s, DAY_TIMES[dayTime] + "After"), "createdAt", now(), "updatedAt", now());
                logs.add(log);
                made.add(log);
            }
        }
        return made;
    }

    /** Removes a habit's scheduled logs not yet done, from 'from' on. */
    List<Integer> unfill(int uid, int habitId, LocalDate from) {
        List<JsonObject> gone = where(logs, l -> num(l, "userID") == uid && num(l, "habitID") == habitId && num(l, "scheduled") == 1
                && str(l, "completedAt") == null && str(l, "date").compareTo(from.toString()) >= 0);
        logs.removeAll(gone);
        return gone.stream().map(l -> num(l, "id")).collect(Collectors.toList());
    }

    JsonObject schedule(Req r, int habitId, JsonArray days, String startDate) {
        JsonObject s = mine(schedules, r.uid()).stream().filter(x -> num(x, "habitID") == habitId).findFirst().orElse(null);
        if (s == null) {
            s = obj("id", nextId++, "habitID", habitId, "userID", r.uid(), "createdAt", now());
            schedules.add(s);
        }
        for (int t = 1; t <= 4; t++) {
            for (String kind : new String[]{"After", "Reminder"}) {
                String key = DAY_TIMES[t] + kind;
                s.addProperty(key, r.has(key) ? r.s(key) : kind.equals("Reminder") ? DEFAULT_REMINDER[t] : null);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject d : all(days)) {
            out.add(obj("id", nextId++, "scheduleID", num(s, "id"), "weekDayID", num(d, "weekDayID"), "dayTimeID", num(d, "dayTimeID"),
                    "createdAt", now(), "updatedAt", now()));
        }
        s.add("days", out);
        s.addProperty("updatedAt", now());
        if (str(r.user, "habitStartDate") == null) {
            r.user.addProperty("habitStartDate", startDate);
        }
        return s;
    }

    JsonObject logChanges(List<JsonObject> inserted, Object deleted) {
        return obj("inserted", inserted, "modified", new JsonArray(), "deleted", deleted);
    }

    boolean done(JsonObject log) {
        return str(log, "completedAt") != null;
    }

    /** Days in a row, up to 'date' (or the day before, if nothing is done yet on 'date'), with a completed habit of the category (0 = any). */
    int streak(int uid, int categoryId, LocalDate date) {
        Set<String> days = new HashSet<>();
        for (JsonObject l : mine(logs, uid)) {
            JsonObject h = first(habits, "id", num(l, "habitID"));
            if (done(l) && (categoryId == 0 || num(h, "categoryID") == categoryId)) {
                days.add(str(l, "date"));
            }
        }
        LocalDate d = days.contains(date.toString()) ? date : date.minusDays(1);
        int n = 0;
        while (days.contains(d.toString())) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    List<JsonObject> newAwards(int uid, String date) {
        List<JsonObject> earned = new ArrayList<>();
        for (JsonObject a : cat("awards")) {
            boolean had = mine(userAwards, uid).stream().anyMatch(x -> num(x, "awardID") == num(a, "awardID"));
            if (!had && streak(uid, num(a, "categoryID"), LocalDate.parse(date)) >= num(a, "daysInRow")) {
                JsonObject award = a.deepCopy();
                award.addProperty("id", nextId++);
                award.addProperty("userID", uid);
                award.addProperty("date", date);
                award.addProperty("active", 1);
                award.addProperty("createdAt", now());
                award.addProperty("participantsCount", where(userAwards, x -> num(x, "awardID") == num(a, "awardID")).size() + 1);
                userAwards.add(award);
                earned.add(award);
            }
        }
        return earned;
    }

    JsonObject stats(Req r, String id, Predicate<JsonObject> habitTest) {
        int year = r.i("year");
        int month = r.i("month");
        String prefix = String.format("%04d-%02d-", year, month);
        List<JsonObject> monthLogs = where(mine(logs, r.uid()), l -> str(l, "date").startsWith(prefix) && habitTest.test(first(habits, "id", num(l, "habitID"))));
        JsonObject days = new JsonObject();
        int completed = 0;
        int daysDone = 0;
        int units = 0;
        for (int d = 1; d <= LocalDate.of(year, month, 1).lengthOfMonth(); d++) {
            String date = prefix + String.format("%02d", d);
            List<JsonObject> dayLogs = where(monthLogs, l -> date.equals(str(l, "date")));
            if (dayLogs.isEmpty()) {
                continue;
            }
            List<JsonObject> doneLogs = where(dayLogs, this::done);
            int dayUnits = doneLogs.stream().mapToInt(l -> num(l, "units")).sum();
            days.add(String.valueOf(d), obj("dayCompleted", doneLogs.size() == dayLogs.size(),
                    "categories", categoriesOf(doneLogs), "scheduledCategories", categoriesOf(where(dayLogs, l -> num(l, "scheduled") == 1)),
                    "logs", ids(dayLogs), "completedLogs", ids(doneLogs), "uncompletedLogs", ids(where(dayLogs, l -> !done(l))), "units", dayUnits));
            completed += doneLogs.size();
            daysDone += doneLogs.isEmpty() ? 0 : 1;
            units += dayUnits;
        }
        int rate = monthLogs.isEmpty() ? 0 : completed * 100 / monthLogs.size();
        return obj("stats", obj("id", id, "date", prefix + "01", "days", days,
                "headerStats", obj("title", "Habits completed", "value", String.valueOf(completed)),
                "primaryStats", List.of(obj("title", "Days with a habit done", "value", String.valueOf(daysDone)),
                        obj("title", "Completion rate", "value", rate + "%")),
                "secondaryStats", List.of(obj("title", "Habits planned", "value", String.valueOf(monthLogs.size()))),
                "unitStats", List.of(obj("title", "Units logged", "value", String.valueOf(units)))));
    }

    Set<Integer> categoriesOf(List<JsonObject> someLogs) {
        return someLogs.stream().map(l -> num(first(habits, "id", num(l, "habitID")), "categoryID")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    static List<Integer> ids(List<JsonObject> list) {
        return list.stream().map(o -> num(o, "id")).collect(Collectors.toList());
    }

    void routesHabits() {
        on("habit/getWellbeingCategories", r -> obj("wellbeingCategories", cat.get("wellbeingCategories")));
        on("habit/getWellbeingMenuItems", r -> obj("items", cat.get("menuItems")));
        on("habit/getHabits", r -> obj("habits", where(visibleHabits(r.uid()), h -> num(h, "categoryID") == r.i("categoryID"))));
        on("habit/getHabit", r -> obj("habit", habit(r.uid(), r.i("habitID"))));
        on("habit/createUserHabit", r -> {
            catItem("wellbeingCategories", r.i("categoryID"));
            JsonObject h = obj("id", nextId++, "userID", r.uid(), "categoryID", r.i("categoryID"), "name", r.need("name"), "desc", "",
                    "actionTitle", "Done it", "unitID", 0, "unitName", "time", "unitNamePlural", "times", "maxUnitValue", 1,
                    "miniHabitTarget", 1, "visible", true, "imageURL", r.s("file"), "createdAt", now(), "updatedAt", now());
            habits.add(h);
            return obj("habit", h);
        });
        on("habit/getPomodoroSuggestions", r -> {
            List<JsonObject> breakHabits = where(habits, h -> h.has("breakTime"));
            List<JsonObject> picks = new ArrayList<>();
            for (int n = 0; n < Math.min(r.i("breakLength") >= 10 ? 3 : 2, breakHabits.size()); n++) {
                picks.add(breakHabits.get((r.i("breakCount") + n) % breakHabits.size()));
            }
            return obj("habits", picks);
        });
        on("habit/getHabitLogs", r -> {
            List<JsonObject> dayLogs = where(mine(logs, r.uid()), l -> r.need("date").equals(str(l, "date")));
            return obj("habits", habitsOf(dayLogs), "habitLogs", dayLogs);
        });
        on("habit/appendScheduleLogs", r -> {
            List<JsonObject> inserted = new ArrayList<>();
            List<JsonObject> mySchedules = mine(schedules, r.uid());
            for (JsonObject s : mySchedules) {
                inserted.addAll(fill(s, today(r.user), 7));
            }
            return obj("habits", habitsOf(mySchedules), "logs", logChanges(inserted, new JsonArray()));
        });
        on("habit/createInitialSchedule", r -> {
            LocalDate start = LocalDate.parse(r.need("startDate"));
            List<JsonObject> inserted = new ArrayList<>();
            for (JsonObject pick : all(r.json.getAsJsonArray("habits"))) {
                habit(r.uid(), num(pick, "habitID"));
                JsonArray days = new JsonArray();
                for (int w = 1; w <= 7; w++) {
                    for (JsonElement t : pick.getAsJsonArray("dayTimes")) {
                        days.add(obj("weekDayID", w, "dayTimeID", t.getAsInt()));
                    }
                }
                inserted.addAll(fill(schedule(r, num(pick, "habitID"), days, start.toString()), start, 7));
            }
            r.user.addProperty("onboardingCompleted", 1);
            return obj("logChanges", logChanges(inserted, new JsonArray()), "logs", mine(logs, r.uid()), "scheduledHabits", mine(schedules, r.uid()),
                    "user", obj("onboardingCompleted", 1), "showDataConsentScreen", consentNeeded(r.user));
        });
        on("habit/getSchedule", r -> obj("schedule", mine(schedules, r.uid())));
        on("habit/getHabitSchedule", r -> obj("schedule", mine(schedules, r.uid()).stream()
                .filter(s -> num(s, "habitID") == r.i("habitID")).findFirst().orElse(null)));
        on("habit/updateHabitSchedule", r -> {
            int habitId = habit(r.uid(), r.i("habitID")).get("id").getAsInt();
            LocalDate from = LocalDate.parse(r.need("date"));
            JsonObject s = schedule(r, habitId, r.json.getAsJsonArray("schedule"), from.toString());
            List<Integer> deleted = unfill(r.uid(), habitId, from);
            return obj("habitSchedule", s, "habitScheduleID", num(s, "id"), "logs", logChanges(fill(s, from, 7), deleted));
        });
        on("habit/deleteHabitSchedule", r -> {
            JsonObject s = mineById(schedules, r, "habitScheduleID", "schedule");
            schedules.remove(s);
            List<Integer> deleted = unfill(r.uid(), num(s, "habitID"), today(r.user));
            return obj("habitSchedule", s, "habitScheduleID", num(s, "id"), "logs", logChanges(new ArrayList<>(), deleted));
        });
        on("habit/createUnscheduledLog", r -> {
            String date = LocalDate.parse(r.need("date")).toString();
            JsonObject log = obj("id", nextId++, "habitID", habit(r.uid(), r.i("habitID")).get("id"), "userID", r.uid(), "date", date,
                    "completedAt", now(), "units", r.has("units") ? r.i("units") : 0, "scheduled", 0, "scheduledDayTime", 5,
                    "createdAt", now(), "updatedAt", now());
            logs.add(log);
            return obj("habitLog", log, "userAwards", newAwards(r.uid(), date));
        });
        on("habit/updateScheduledLogCompletion", r -> {
            JsonObject log = mineById(logs, r, "habitLogID", "habit log");
            boolean completed = r.b("completed");
            log.add("completedAt", completed ? gson.toJsonTree(now()) : null);
            log.addProperty("units", r.has("units") ? r.i("units") : completed ? num(log, "units") : 0);
            log.addProperty("updatedAt", now());
            return obj("habitLog", log, "userAwards", completed ? newAwards(r.uid(), str(log, "date")) : new ArrayList<>());
        });
        on("habit/deleteUnscheduledLog", r -> {
            JsonObject log = mineById(logs, r, "habitLogID", "habit log");
            if (num(log, "scheduled") == 1) {
                throw new Fail(400, 400, "A scheduled habit can't be deleted; change the schedule instead.");
            }
            logs.remove(log);
            return obj("habitLogID", num(log, "id"));
        });
        on("habit/getTotalCompletionStats", r -> {
            int habitId = r.i("habitID");
            List<JsonObject> doneLogs = where(logs, l -> num(l, "habitID") == habitId && done(l));
            String today = today(r.user).toString();
            return obj("habitID", habitId, "today", where(doneLogs, l -> today.equals(str(l, "date")) && num(l, "userID") != r.uid()).size(),
                    "total", doneLogs.size(), "user", mine(doneLogs, r.uid()).size());
        });
        on("habit/getTotalDayCompletion", r -> {
            JsonObject h = habit(r.uid(), r.i("habitID"));
            List<JsonObject> completed = new ArrayList<>();
            for (JsonObject u : users.values()) {
                int count = where(mine(logs, num(u, "id")), l -> num(l, "habitID") == num(h, "id") && done(l) && r.need("date").equals(str(l, "date"))).size();
                if (count > 0 && (num(u, "shareHabitCompletion") == 1 || u == r.user)) {
                    completed.add(obj("userID", num(u, "id"), "name", str(u, "firstName") + " " + str(u, "lastName"), "profileImageURL", null,
                            "organisationName", str(u, "organisationName"), "totalCount", count, "habitName", str(h, "name")));
                }
            }
            return obj("habitId", num(h, "id"), "date", r.s("date"), "completed", completed);
        });
        on("stats/getWellbeingStats", r -> stats(r, String.format("%04d/%02d", r.i("year"), r.i("month")), h -> true));
        on("stats/getCategoryStats", r -> stats(r, String.format("%d/%04d/%02d", r.i("categoryID"), r.i("year"), r.i("month")),
                h -> num(h, "categoryID") == r.i("categoryID")));
        on("stats/getHabitStats", r -> {
            JsonObject out = stats(r, String.format("%d/%04d/%02d", r.i("habitID"), r.i("year"), r.i("month")), h -> num(h, "id") == r.i("habitID"));
            out.getAsJsonObject("stats").addProperty("habitID", r.i("habitID"));
            return out;
        });
        on("award/getUserAwards", r -> obj("awards", mine(userAwards, r.uid())));
        on("award/getUserAward", r -> obj("award", mineById(userAwards, r, "id", "award")));
        on("award/getCategoryCurrentStreak", r -> obj("categoryID", r.i("categoryID"),
                "streak", streak(r.uid(), r.i("categoryID"), LocalDate.parse(r.need("date")))));
    }

    // ---- habit questions and answers ----

    JsonObject author(JsonObject into, JsonObject u) {
        into.addProperty("userID", num(u, "id"));
        into.addProperty("name", str(u, "firstName") + " " + str(u, "lastName"));
        into.addProperty("organisationName", str(u, "organisationName"));
        into.addProperty("qaAdvisor", num(u, "qaAdvisor"));
        return into;
    }

    JsonObject question(int id) {
        JsonObject q = first(questions, "id", id);
        if (q == null) {
            throw new Fail(404, 404, "That question could not be found.");
        }
        JsonObject out = q.deepCopy();
        out.addProperty("totalAnswers", where(answers, a -> num(a, "questionID") == id).size());
        return out;
    }

    JsonObject answer(JsonObject a, int viewer) {
        JsonObject out = a.deepCopy();
        out.addProperty("userLiked", likes.contains(num(a, "id") + "/" + viewer) ? 1 : 0);
        out.addProperty("totalLikes", (int) likes.stream().filter(k -> k.startsWith(num(a, "id") + "/")).count());
        return out;
    }

    List<JsonObject> answersTo(int questionId, int viewer) {
        return where(answers, a -> num(a, "questionID") == questionId).stream().map(a -> answer(a, viewer)).collect(Collectors.toList());
    }

    JsonObject myQuestion(Req r) {
        JsonObject q = first(questions, "id", r.i("questionID"));
        if (q == null || num(q, "userID") != r.uid()) {
            throw new Fail(404, 404, "That question could not be found.");
        }
        return q;
    }

    void routesQuestions() {
        on("habitQuestion/getQuestions", r -> {
            List<JsonObject> list = where(questions, q -> num(q, "habitID") == r.i("habitID"));
            List<JsonObject> out = new ArrayList<>();
            for (int n = list.size() - 1; n >= 0; n--) {
                out.add(question(num(list.get(n), "id")));
            }
            return obj("habitID", r.i("habitID"), "questions", out);
        });
        on("habitQuestion/getQuestion", r -> obj("question", question(r.i("questionID"))));
        on("habitQuestion/getAnswers", r -> obj("question", question(r.i("questionID")), "answers", answersTo(r.i("questionID"), r.uid())));
        on("habitQuestion/submitQuestion", r -> {
            JsonObject q = author(obj("id", nextId++, "habitID", habit(r.uid(), r.i("habitID")).get("id"), "text", r.need("text"),
                    "favourite", false, "createdAt", now(), "updatedAt", now()), r.user);
            questions.add(q);
            return obj("question", question(num(q, "id")), "answers", new JsonArray());
        });
        on("habitQuestion/updateQuestion", r -> {
            JsonObject q = myQuestion(r);
            q.addProperty("text", r.need("text"));
            q.addProperty("updatedAt", now());
            return obj("question", question(num(q, "id")), "answers", answersTo(num(q, "id"), r.uid()));
        });
        on("habitQuestion/submitAnswer", r -> {
            int questionId = num(question(r.i("questionID")), "id");
            JsonObject a = author(obj("id", nextId++, "questionID", questionId, "text", r.need("text"), "createdAt", now(), "updatedAt", now()), r.user);
            answers.add(a);
            return obj("question", question(questionId), "answer", answer(a, r.uid()), "answers", answersTo(questionId, r.uid()));
        });
        on("habitQuestion/updateAnswerLike", r -> {
            JsonObject a = first(answers, "id", r.i("answerID"));
            if (a == null) {
                throw new Fail(404, 404, "That answer could not be found.");
            }
            String key = num(a, "id") + "/" + r.uid();
            if (r.b("liked")) {
                likes.add(key);
            } else {
                likes.remove(key);
            }
            return obj("answer", answer(a, r.uid()));
        });
        on("habitQuestion/reportQuestion", r -> {
            record(r, "reportQuestion", r.json);
            return obj("questionID", num(question(r.i("questionID")), "id"), "answerID", 0);
        });
        on("habitQuestion/reportAnswer", r -> {
            JsonObject a = first(answers, "id", r.i("answerID"));
            if (a == null) {
                throw new Fail(404, 404, "That answer could not be found.");
            }
            record(r, "reportAnswer", r.json);
            return obj("questionID", num(a, "questionID"), "answerID", num(a, "id"));
        });
        on("habitQuestion/deleteQuestion", r -> {
            JsonObject q = myQuestion(r);
            questions.remove(q);
            answers.removeIf(a -> num(a, "questionID") == num(q, "id"));
            return obj("questionId", num(q, "id"));
        });
    }

    // ---- feed, emotions, podcasts, surveys, challenges, services, offers ----

    JsonObject podcast(int id, int uid) {
        JsonObject p = catItem("podcasts", id).deepCopy();
        p.addProperty("completed", podcastsCompleted.contains(id + "/" + uid) ? 1 : 0);
        if (str(p, "audioFileURL") != null && str(p, "audioFileURL").startsWith("/")) { // served by this server
            p.addProperty("audioFileURL", baseUrl().replace(API, "") + str(p, "audioFileURL"));
        }
        return p;
    }

    JsonObject post(JsonObject p, JsonObject user) {
        JsonObject out = p.deepCopy();
        out.addProperty("favourited", false);
        if (str(p, "itemType").startsWith("wellbeing")) {
            String today = today(user).toString();
            out.add("logs", gson.toJsonTree(where(mine(logs, num(user, "id")), l -> today.equals(str(l, "date")))));
        }
        return out;
    }

    /** A challenge as this user sees it: members, contributions (units, or 1 per completion) and flags. */
    JsonObject challenge(JsonObject c, JsonObject user) {
        int uid = num(user, "id");
        Set<Integer> members = challengeMembers.getOrDefault(num(c, "id"), Set.of());
        String start = str(c, "startDate");
        String end = str(c, "endDate");
        List<JsonObject> counted = where(logs, l -> num(l, "habitID") == num(c, "habitID") && done(l) && members.contains(num(l, "userID"))
                && str(l, "date").compareTo(start) >= 0 && str(l, "date").compareTo(end) <= 0);
        List<JsonObject> minePart = mine(counted, uid);
        int total = counted.stream().mapToInt(l -> Math.max(1, num(l, "units"))).sum();
        String today = today(user).toString();
        JsonObject out = c.deepCopy();
        out.addProperty("usersCount", members.size());
        out.addProperty("isUser", members.contains(uid) ? 1 : 0);
        out.addProperty("totalContribution", total);
        out.addProperty("userContribution", minePart.stream().mapToInt(l -> Math.max(1, num(l, "units"))).sum());
        out.addProperty("userContributionCount", minePart.size());
        out.addProperty("completed", total >= num(c, "target") ? 1 : 0);
        out.addProperty("todayCompleted", counted.stream().filter(l -> today.equals(str(l, "date"))).map(l -> num(l, "userID")).distinct().count()); // people today
        out.addProperty("canJoin", !members.contains(uid) && today.compareTo(end) <= 0 ? 1 : 0);
        out.addProperty("canLeave", members.contains(uid) ? 1 : 0);
        return out;
    }

    void routesContent() {
        on("feed/getItems", r -> {
            Set<String> lastAdverts = new HashSet<>(List.of(String.valueOf(r.p.getOrDefault("lastAdverts[]", "")).split(",")));
            double before = r.has("before") ? Double.parseDouble(r.s("before")) : Double.MAX_VALUE;
            double after = r.has("after") ? Double.parseDouble(r.s("after")) : -Double.MAX_VALUE;
            List<JsonObject> posts = where(cat("feed"), p -> p.get("timestamp").getAsDouble() < before && p.get("timestamp").getAsDouble() > after
                    && !(num(p, "sponsored") != 0 && lastAdverts.contains(String.valueOf(num(p, "id")))));
            posts.sort((a, b) -> Double.compare(b.get("timestamp").getAsDouble(), a.get("timestamp").getAsDouble()));
            int size = 10;
            int from = r.has("before") ? 0 : Math.max(0, r.i("currentPage") - 1) * size;
            List<JsonObject> page = posts.subList(Math.min(from, posts.size()), Math.min(from + size, posts.size()));
            return obj("items", page.stream().map(p -> post(p, r.user)).collect(Collectors.toList()), "haveMore", from + size < posts.size());
        });
        on("feed/newItemsAvailable", r -> obj("available",
                cat("feed").stream().anyMatch(p -> num(p, "sponsored") == 0 && p.get("timestamp").getAsDouble() > Double.parseDouble(r.need("after")))));
        on("feed/getPost", r -> obj("post", post(catItem("feed", r.i("id")), r.user)));
        on("emotion/getEmotions", r -> obj("emotions", cat.get("emotions")));
        on("emotion/createEmotionLog", r -> {
            JsonObject e = catItem("emotions", r.i("emotionID"));
            JsonObject log = obj("id", nextId++, "emotionID", num(e, "id"), "userID", r.uid(), "note", r.s("note"), "name", str(e, "name"),
                    "imageURL", str(e, "imageURL"), "createdAt", now(), "updatedAt", now());
            emotionLogs.add(log);
            return obj("userEmotion", log);
        });
        on("emotion/getRecommendedPodcasts", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement id : catItem("emotions", r.i("emotionID")).getAsJsonArray("podcastIDs")) {
                out.add(podcast(id.getAsInt(), r.uid()));
            }
            return obj("podcasts", out);
        });
        on("emotion/getEmotionsHistory", r -> {
            String prefix = String.format("%04d-%02d-", r.i("year"), r.i("month"));
            return obj("history", where(mine(emotionLogs, r.uid()), l -> str(l, "createdAt").startsWith(prefix)), "month", r.i("month"), "year", r.i("year"));
        });
        on("podcast/getPodcast", r -> obj("podcast", podcast(r.i("podcastID"), r.uid())));
        on("podcast/logPodcastEvent", r -> {
            int id = num(podcast(r.i("podcastID"), r.uid()), "id");
            if (r.has("completed") && r.b("completed")) {
                podcastsCompleted.add(id + "/" + r.uid());
            }
            return record(r, "podcastEvent", r.json);
        });
        on("podcast/submitFeedback", r -> record(r, "podcastFeedback", r.json));
        on("podcast/verifyPodcastCompleted", r -> obj("podcastID", r.i("podcastID"), "completed", num(podcast(r.i("podcastID"), r.uid()), "completed")));
        on("podcast/submitNextStepResponse", r -> {
            record(r, "nextStep", r.json);
            return obj("nextStepID", r.i("nextStepID"));
        });
        on("survey/getSurvey", r -> obj("survey", catItem("surveys", r.i("surveyID"))));
        on("survey/submitResponse", r -> {
            record(r, "survey", r.json);
            return obj("surveyID", num(catItem("surveys", r.i("surveyID")), "id"));
        });
        on("challenge/getChallenges", r -> obj("challenges", cat("challenges").stream().map(c -> challenge(c, r.user)).collect(Collectors.toList())));
        on("challenge/getChallenge", r -> obj("challenge", challenge(catItem("challenges", r.i("challengeID")), r.user)));
        on("challenge/joinChallenge", r -> {
            JsonObject c = challenge(catItem("challenges", r.i("challengeID")), r.user);
            if (num(c, "canJoin") == 0 && num(c, "isUser") == 0) {
                throw new Fail(400, 400, "This challenge has finished.");
            }
            challengeMembers.computeIfAbsent(num(c, "id"), k -> new LinkedHashSet<>()).add(r.uid());
            return obj("challenge", challenge(catItem("challenges", num(c, "id")), r.user));
        });
        on("challenge/leaveChallenge", r -> {
            JsonObject c = catItem("challenges", r.i("challengeID"));
            challengeMembers.getOrDefault(num(c, "id"), new HashSet<>()).remove(r.uid());
            return obj("challenge", challenge(c, r.user));
        });
        on("challenge/getDailyCompletion", r -> {
            JsonObject c = catItem("challenges", r.i("challengeID"));
            JsonObject h = first(habits, "id", num(c, "habitID"));
            String today = today(r.user).toString();
            List<JsonObject> out = new ArrayList<>();
            for (int member : challengeMembers.getOrDefault(num(c, "id"), Set.of())) {
                JsonObject u = users.get(member);
                int units = where(mine(logs, member), l -> num(l, "habitID") == num(c, "habitID") && done(l) && today.equals(str(l, "date")))
                        .stream().mapToInt(l -> Math.max(1, num(l, "units"))).sum();
                if (u != null && units > 0) {
                    out.add(obj("name", str(u, "firstName") + " " + str(u, "lastName"), "profileImageURL", null, "organisationName",
                            str(u, "organisationName"), "habitName", str(h, "name"), "units", units, "unitsName", str(c, "unitName"),
                            "unitsNamePlural", str(c, "unitNamePlural")));
                }
            }
            return obj("users", out);
        });
        on("service/getAppServices", r -> {
            Integer parent = r.has("parentID") ? r.i("parentID") : null;
            List<JsonObject> list = where(cat("services"), s -> (!r.has("sectionTypeID") || num(s, "sectionTypeID") == r.i("sectionTypeID"))
                    && (parent == null ? num(s, "parentID") == 0 : num(s, "parentID") == parent));
            return obj("parent", parent == null ? null : catItem("services", parent), "services", list);
        });
        on("service/getService", r -> obj("service", catItem("services", r.i("serviceID"))));
        on("offer/getOffers", r -> obj("offers", cat.get("offers")));
    }
}
