// Stand-in for the platform's study server (ServerApi's backend): the /api/ protocol on the JDK's HTTP server, state in memory.
package studyserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StudyServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JsonObject course, parent;
    private final String demoUser;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JsonObject> chapters = new HashMap<>();
    private final Set<String> resources = new HashSet<>(), uploads = new HashSet<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    // learning time by userId + "/" + chapterId
    private final Map<String, Integer> learning = new HashMap<>(), plays = new HashMap<>(), requests = new LinkedHashMap<>();
    private final List<Map<String, String>> notes = new ArrayList<>(), comments = new ArrayList<>();
    private int nextId = 5001;

    private StudyServer() throws IOException {
        JsonObject data;
        try (Reader r = new InputStreamReader(StudyServer.class.getResourceAsStream("/studyserver/course.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("students").entrySet()) {
            sessions.put(e.getKey(), e.getValue().getAsString());
        }
        demoUser = sessions.values().iterator().next();
        course = data.getAsJsonObject("course");
        parent = data.getAsJsonObject("parent");
        for (JsonElement c : parent.getAsJsonArray("childs")) {
            JsonObject ch = c.getAsJsonObject(), res = ch.getAsJsonObject("resource");
            chapters.put(str(ch, "id"), ch);
            resources.add(str(res, "id"));
            makeFile(str(res, "url"), 64 * 1024);
            for (JsonElement a : ch.getAsJsonArray("accessorys")) {
                makeFile(str(a.getAsJsonObject(), "path"), Integer.parseInt(str(a.getAsJsonObject(), "size")));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::handle);
        http.setExecutor(pool);
    }

    /** Binds 127.0.0.1 on a free port, loads the course data and starts serving. */
    public static StudyServer start() {
        try {
            StudyServer s = new StudyServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Seconds the server has recorded for the student's chapter; null when never submitted. */
    public synchronized Integer learningTime(String userId, String chapterId) {
        return learning.get(userId + "/" + chapterId);
    }

    /** Stored notes: id, userId, courseId, chapterId, content, isShow, fileCodes. */
    public synchronized List<Map<String, String>> notes() {
        return new ArrayList<>(notes);
    }

    /** Stored comments: id, userId, courseId, chapterId, content, fileCodes. */
    public synchronized List<Map<String, String>> comments() {
        return new ArrayList<>(comments);
    }

    /** Requests so far by path under /api/ without the query (e.g. "playList", "files/ch201.mp4"). */
    public synchronized Map<String, Integer> requests() {
        return new LinkedHashMap<>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            synchronized (this) {
                requests.merge(name, 1, Integer::sum);
            }
            if (name.startsWith("files/")) {
                serveFile(ex, name.substring("files/".length()));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = new HashMap<>();
            form(p, ex.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form(p, new String(body, StandardCharsets.UTF_8));
            }
            Object out;
            synchronized (this) {
                try {
                    out = route(name, ex.getRequestHeaders().getFirst("sessionId"), p, body, type);
                } catch (RuntimeException e) {
                    out = fail("bad request: " + e);
                }
            }
            sendJson(ex, out == null ? 404 : 200, out == null ? fail("no such api: " + name) : out);
        } finally {
            ex.close();
        }
    }

    private Object route(String name, String session, Map<String, String> p, byte[] body, String type) {
        switch (name) {
            case "test":
                return ok(System.currentTimeMillis());
            case "login": {
                String s = UUID.randomUUID().toString();
                sessions.put(s, demoUser);
                return ok(obj("sessionId", s));
            }
            case "openId": {
                String code = p.get("code");
                if (code == null || code.isEmpty()) return fail("empty code");
                Map<String, Object> m = obj("code", 200);
                m.put("msg", "success");
                m.put("openid", "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
                return m;
            }
            case "student": case "playList": case "videoPlay": case "courseChapter": case "upload": case "notes": case "comments":
                break;
            default:
                return null;
        }
        String user = session == null ? null : sessions.get(session);
        if (user == null) return fail("not signed in: unknown sessionId");
        switch (name) {
            case "student":
                return ok(obj("student", obj("userId", user)));
            case "playList":
                return playList(user, p.get("parentId"));
            case "videoPlay": {
                String r = p.get("resourceId");
                if (!resources.contains(r)) return fail("unknown resourceId: " + r);
                return ok(obj("plays", plays.merge(r, 1, Integer::sum)));
            }
            case "courseChapter": {
                String c = p.get("chapterId");
                if (!chapters.containsKey(c)) return fail("unknown chapterId: " + c);
                return ok(obj("learningTime", learning.merge(user + "/" + c, Integer.parseInt(p.get("learningTime")), Integer::sum)));
            }
            case "upload":
                return upload(body, type);
            default:
                return post(name, user, p);
        }
    }

    private Object playList(String user, String parentId) {
        if (!str(parent, "id").equals(parentId)) return fail("unknown parentId: " + parentId);
        JsonObject all = parent.deepCopy();
        for (JsonElement c : all.getAsJsonArray("childs")) {
            JsonObject ch = c.getAsJsonObject(), res = ch.getAsJsonObject("resource");
            res.addProperty("url", baseUrl() + str(res, "url"));
            for (JsonElement a : ch.getAsJsonArray("accessorys")) {
                a.getAsJsonObject().addProperty("path", baseUrl() + str(a.getAsJsonObject(), "path"));
            }
            Integer t = learning.get(user + "/" + str(ch, "id"));
            JsonObject rec = new JsonObject();
            rec.addProperty("learningTime", t);
            rec.addProperty("status", t == null ? "0" : t >= Integer.parseInt(str(res, "duration")) ? "2" : "1");
            ch.add("learningRecord", rec);
            ch.add("course", course);
        }
        return ok(obj("allCourseChapter", all));
    }

    private Object upload(byte[] body, String type) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find() || !type.startsWith("multipart/form-data")) return fail("not a multipart upload");
        // ISO-8859-1 maps bytes to chars one to one, so the part's bytes survive the round trip
        String s = new String(body, StandardCharsets.ISO_8859_1), d = "--" + b.group(1);
        for (int i = s.indexOf(d); i >= 0; i = s.indexOf(d, i + d.length())) {
            int h = s.indexOf("\r\n", i) + 2, e = s.indexOf("\r\n\r\n", h), end = e < 0 ? -1 : s.indexOf("\r\n" + d, e + 4);
            if (h < 2 || end < 0) break;
            String head = s.substring(h, e);
            if (!Pattern.compile("(?is).*[; ]name=\"file\".*").matcher(head).matches()) continue;
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String id = String.valueOf(nextId++);
            String file = "u" + id + (fn.find() ? "-" + fn.group(1).replaceAll("[^\\w.-]", "_") : "");
            files.put(file, s.substring(e + 4, end).getBytes(StandardCharsets.ISO_8859_1));
            uploads.add(id);
            Map<String, Object> m = obj("id", id);
            m.put("path", baseUrl() + "files/" + file);
            return ok(Collections.singletonList(m));
        }
        return fail("no part named file");
    }

    /** notes and comments: stored with their student, course, chapter, content, isShow (notes) and fileCodes. */
    private Object post(String name, String user, Map<String, String> p) {
        String c = p.get("chapterId"), content = p.get("content"), codes = p.get("fileCodes");
        if (!chapters.containsKey(c)) return fail("unknown chapterId: " + c);
        if (content == null || content.trim().isEmpty()) return fail("content is empty");
        if (codes != null && !codes.isEmpty()) {
            for (String code : codes.split(",")) {
                if (!uploads.contains(code)) return fail("unknown fileCode: " + code);
            }
        }
        Map<String, String> n = new LinkedHashMap<>();
        n.put("id", String.valueOf(nextId++));
        n.put("userId", user);
        n.put("courseId", p.get("courseId"));
        n.put("chapterId", c);
        n.put("content", content);
        if (name.equals("notes")) n.put("isShow", p.get("isShow"));
        n.put("fileCodes", codes);
        (name.equals("notes") ? notes : comments).add(n);
        return ok(obj("id", n.get("id")));
    }

    /** 200 with the whole file, or 206 from N on with "Range: bytes=N-". */
    private void serveFile(HttpExchange ex, String file) throws IOException {
        byte[] f = files.get(file);
        if (f == null) {
            sendJson(ex, 404, fail("no such file: " + file));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, f, 0);
            return;
        }
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
        if (from >= f.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + f.length);
            send(ex, 416, f, f.length);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length - 1) + "/" + f.length);
        send(ex, 206, f, from);
    }

    private static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, GSON.toJson(json).getBytes(StandardCharsets.UTF_8), 0);
    }

    private static void send(HttpExchange ex, int code, byte[] b, int from) throws IOException {
        // -1 makes the JDK send "Content-Length: 0"; 0 would mean chunked
        ex.sendResponseHeaders(code, b.length == from ? -1 : b.length - from);
        ex.getResponseBody().write(b, from, b.length - from);
    }

    /** A deterministic body for a course file, derived from its name. */
    private void makeFile(String path, int size) {
        String file = path.substring("files/".length());
        byte[] b = new byte[size];
        int h = file.hashCode();
        for (int i = 0; i < size; i++) b[i] = (byte) (h + i * 31 + (i >>> 8) * 7);
        files.put(file, b);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("msg", "success");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 400);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> obj(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static void form(Map<String, String> p, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
