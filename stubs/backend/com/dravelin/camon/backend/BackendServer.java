/*
 * A stand-in for the app's backend, for tests and local runs. All state (members, auth keys,
 * bookings, boards, avatars) is in memory, seeded from stubs/backend/backend-data.json, and every
 * answer is computed from that state, which the requests change.
 *
 * Api calls are POSTs of a form body with "jsonData" (a JSON object of string params) and, apart
 * from it, "authKey". Answers are {"resultCode", "resultMessage", "data"}, where 1 is success.
 */
package com.dravelin.camon.backend;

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
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final String DATA_FILE = "stubs/backend/backend-data.json";

    public static final int OK = 1;
    public static final int BAD_PARAM = -100;
    public static final int UNKNOWN_SERVICE = -101;
    public static final int UPDATE_AVAILABLE = -110;
    public static final int UPDATE_REQUIRED = -111;
    public static final int ALREADY_JOINED = -115;
    public static final int WRONG_LOGIN = -120;
    public static final int BAD_AUTH_KEY = -130;
    public static final int NO_FILE = -140;

    private static final List<String> OTHER_TYPES = Arrays.asList("7", "8", "9");

    private static class Member {
        int memberNo;
        String snsType;
        String snsId;
        String email;
        String password;
        String nickname;
        String snsToken;
        String snsExpired;
        String languageType = "cn";
        int gpsStatus = 1;
        String insDate = day(0);
        Double latitude;
        Double longitude;
        byte[] avatar;
        List<int[]> bookings = new ArrayList<>(); // {startDay, endDay, guides}, days relative to today
    }

    private final int port;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject services;
    private final List<Member> members = new ArrayList<>();
    private final Map<String, Member> authKeys = new HashMap<>();
    private final Map<String, Map<String, List<JsonObject>>> boards = new HashMap<>(); // locale -> kind
    private final Map<String, JsonObject> boardsByNo = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private HttpServer server;

    public BackendServer(int port) {
        this.port = port;
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read backend data file " + DATA_FILE, e);
        }
        services = data.getAsJsonObject("services");
        for (JsonElement el : data.getAsJsonArray("members")) {
            JsonObject m = el.getAsJsonObject();
            Member member = newMember(str(m, "snsType", "email"), str(m, "snsId", str(m, "email", null)));
            member.email = str(m, "email", null);
            member.password = str(m, "password", null);
            member.nickname = str(m, "nickname", null);
            member.languageType = str(m, "languageType", "cn");
            member.gpsStatus = num(m, "gpsStatus", 1);
            member.insDate = day(num(m, "insDay", 0));
            if (m.has("bookings")) {
                for (JsonElement b : m.getAsJsonArray("bookings")) {
                    JsonObject o = b.getAsJsonObject();
                    member.bookings.add(new int[] {num(o, "startDay", 0), num(o, "endDay", 0),
                            num(o, "guides", 0)});
                }
            }
        }
        int boardNo = 1;
        for (Map.Entry<String, JsonElement> locale : data.getAsJsonObject("boards").entrySet()) {
            Map<String, List<JsonObject>> kinds = new HashMap<>();
            for (Map.Entry<String, JsonElement> kind : locale.getValue().getAsJsonObject().entrySet()) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement el : kind.getValue().getAsJsonArray()) {
                    JsonObject b = el.getAsJsonObject();
                    boardNo = num(b, "boardNo", boardNo);
                    b.addProperty("boardNo", boardNo);
                    boardsByNo.put(String.valueOf(boardNo++), b);
                    list.add(b);
                }
                kinds.put(kind.getKey(), list);
            }
            boards.put(locale.getKey(), kinds);
        }
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static int num(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private Member newMember(String snsType, String snsId) {
        Member m = new Member();
        m.memberNo = members.size() + 1;
        m.snsType = snsType;
        m.snsId = snsId;
        members.add(m);
        return m;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot listen on port " + port, e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(null);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The decoded jsonData params (plus "authKey" if sent) of each request at that api path. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> m : requests.getOrDefault(path.replaceFirst("^/", ""), Collections.emptyList())) {
            copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        }
        return copy;
    }

    private void record(String path, Map<String, String> params) {
        requests.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
            byte[] body = readAll(ex.getRequestBody());
            boolean post = ex.getRequestMethod().equals("POST");
            Map<String, Object> answer = null;
            if (post && path.equals("api/member/avatar")) {
                answer = avatar(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (post) {
                answer = api(path, body);
            } else if (ex.getRequestMethod().equals("GET") && servePage(ex, path)) {
                return;
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=UTF-8", bytes("Not found"));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", bytes(gson.toJson(answer)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", bytes("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** GET /avatar/<memberNo> and /board/<boardNo>; false when there is no such page. */
    private synchronized boolean servePage(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 2) {
            return false;
        }
        if (parts[0].equals("avatar")) {
            for (Member m : members) {
                if (parts[1].equals(String.valueOf(m.memberNo)) && m.avatar != null) {
                    send(ex, 200, "image/png", m.avatar);
                    return true;
                }
            }
        } else if (parts[0].equals("board") && boardsByNo.containsKey(parts[1])) {
            JsonObject b = boardsByNo.get(parts[1]);
            send(ex, 200, "text/html; charset=UTF-8", bytes("<!DOCTYPE html><meta charset=\"utf-8\"><h1>"
                    + escape(str(b, "subject", "")) + "</h1><p>" + escape(str(b, "contents", "")) + "</p>"));
            return true;
        }
        return false;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", code);
        m.put("resultMessage", message);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return result(OK, "Success", data);
    }

    private static Map<String, Object> bad(String message) {
        return result(BAD_PARAM, message, null);
    }

    // ---- api ----

    private synchronized Map<String, Object> api(String path, byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
        Map<String, String> p = new LinkedHashMap<>();
        boolean badJson = false;
        try {
            JsonObject json = JsonParser.parseString(form.getOrDefault("jsonData", "{}")).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException e) {
            badJson = true;
        }
        if (form.containsKey("authKey")) {
            p.put("authKey", form.get("authKey"));
        }
        // The member calls answer null for an unknown auth key. With bad jsonData the params are
        // empty, so the call below changes nothing before the error is returned.
        Member m = p.get("authKey") == null ? null : authKeys.get(p.get("authKey"));
        Map<String, Object> answer;
        switch (path) {
            case "api/app/version": answer = version(p); break;
            case "api/member/join_email": answer = joinEmail(p); break;
            case "api/member/login_email": answer = loginEmail(p); break;
            case "api/member/login_sns": answer = loginSns(p); break;
            case "api/member/login_proc": answer = m == null ? null : loginProc(m); break;
            case "api/member/check_travel": answer = m == null ? null : checkTravel(m); break;
            case "api/member/update_gps": answer = m == null ? null : updateGps(m, p.get("gpsStatus")); break;
            case "api/member/update_language":
                answer = m == null ? null : updateLanguage(m, p.get("languageType"));
                break;
            case "api/member/update_location": answer = m == null ? null : updateLocation(m, p); break;
            case "api/board/app_main": answer = boardList(p, "app_main"); break;
            case "api/board/notice": answer = boardList(p, "notice"); break;
            case "api/board/event_popup": answer = boardList(p, "event"); break;
            case "api/board/other_info": answer = OTHER_TYPES.contains(p.get("type"))
                    ? boardList(p, p.get("type")) : bad("type must be 7, 8 or 9."); break;
            default: return null;
        }
        record(path, p);
        if (badJson) {
            return bad("jsonData is not a JSON object.");
        }
        return answer != null ? answer : result(BAD_AUTH_KEY, "Please log in again.", null);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String newAuthKey(Member m) {
        String key = String.format("%032x", new BigInteger(128, random));
        authKeys.put(key, m);
        return key;
    }

    /** Compares dotted versions numerically ("0.10.0" > "0.9.5"); a part's non-digit tail is ignored. */
    private static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d{0,18}).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private Map<String, Object> version(Map<String, String> p) {
        String serviceNo = p.get("serviceNo");
        if (serviceNo == null || !services.has(serviceNo)) {
            return result(UNKNOWN_SERVICE, "Unknown service.", null);
        }
        JsonObject service = services.getAsJsonObject(serviceNo);
        String version = p.get("version");
        if (version == null || !version.trim().matches("\\d.*")) {
            return bad("A version number is required.");
        }
        if (compareVersions(version, str(service, "minimum", "0")) < 0) {
            return result(UPDATE_REQUIRED, "Please update the app to continue.", null);
        }
        if (compareVersions(version, str(service, "latest", "0")) < 0) {
            return result(UPDATE_AVAILABLE, "A new version is available.", null);
        }
        return ok(null);
    }

    private Member emailMember(String id) {
        for (Member m : members) {
            if (m.email != null && m.email.equalsIgnoreCase(id.trim())) {
                return m;
            }
        }
        return null;
    }

    private Map<String, Object> joinEmail(Map<String, String> p) {
        String id = p.get("id");
        if (blank(id) || blank(p.get("password"))) {
            return bad("Email and password are required.");
        }
        if (emailMember(id) != null) {
            return result(ALREADY_JOINED, "This email is already joined.", null);
        }
        Member m = newMember("email", id.trim());
        m.email = id.trim();
        m.password = p.get("password");
        m.languageType = blank(p.get("languageType")) ? m.languageType : p.get("languageType");
        return ok(null);
    }

    private Map<String, Object> loginEmail(Map<String, String> p) {
        Member m = blank(p.get("id")) ? null : emailMember(p.get("id"));
        if (m == null || m.password == null || !m.password.equals(p.get("password"))) {
            return result(WRONG_LOGIN, "Wrong email or password.", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("authKey", newAuthKey(m));
        data.put("memberNo", m.memberNo);
        data.put("serviceNo", p.get("serviceNo"));
        return ok(data);
    }

    private Map<String, Object> loginSns(Map<String, String> p) {
        String type = p.get("snsType");
        String id = p.get("snsId");
        if (blank(type) || blank(id)) {
            return bad("snsType and snsId are required.");
        }
        Member found = null;
        for (Member m : members) {
            found = type.equals(m.snsType) && id.equals(m.snsId) ? m : found;
        }
        found = found != null ? found : newMember(type, id);
        found.nickname = blank(p.get("snsNickname")) ? found.nickname : p.get("snsNickname");
        found.snsToken = p.get("snsToken");
        found.snsExpired = p.get("snsExpired");
        return ok(Collections.singletonMap("authKey", newAuthKey(found)));
    }

    private static boolean inProgress(int[] b) {
        return b[0] <= 0 && b[1] >= 0;
    }

    private Map<String, Object> loginProc(Member m) {
        int travelCnt = 0;
        int[] now = null;
        int[] next = null;
        int[] last = null;
        for (int[] b : m.bookings) {
            travelCnt += b[1] >= 0 ? 1 : 0;
            if (inProgress(b)) {
                now = now == null ? b : now;
            } else if (b[0] > 0) {
                next = next == null || b[0] < next[0] ? b : next;
            } else {
                last = last == null || b[1] > last[1] ? b : last;
            }
        }
        int[] b = now != null ? now : next != null ? next : last;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("avatarPath", m.avatar == null ? null : base() + "/avatar/" + m.memberNo);
        data.put("insDate", m.insDate);
        data.put("snsNickname", m.nickname);
        data.put("startDate", b == null ? null : day(b[0]));
        data.put("travelCnt", travelCnt);
        data.put("email", m.email);
        data.put("endDate", b == null ? null : day(b[1]));
        data.put("snsId", m.snsId);
        data.put("languageType", m.languageType);
        data.put("gpsStatus", m.gpsStatus);
        data.put("latitude", m.latitude);
        data.put("longitude", m.longitude);
        return ok(data);
    }

    private Map<String, Object> checkTravel(Member m) {
        int count = 0;
        int guides = 0;
        for (int[] b : m.bookings) {
            if (inProgress(b)) {
                guides = count++ == 0 ? b[2] : guides;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("travelCnt", count);
        data.put("guideAvailable", guides);
        return ok(data);
    }

    private Map<String, Object> updateGps(Member m, String status) {
        if (!"1".equals(status) && !"2".equals(status)) {
            return bad("gpsStatus must be 1 or 2.");
        }
        m.gpsStatus = Integer.parseInt(status);
        return ok(null);
    }

    private Map<String, Object> updateLanguage(Member m, String type) {
        if (!"ko".equals(type) && !"cn".equals(type)) {
            return bad("languageType must be ko or cn.");
        }
        m.languageType = type;
        return ok(null);
    }

    private Map<String, Object> updateLocation(Member m, Map<String, String> p) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(p.get("latitude").trim());
            lon = Double.parseDouble(p.get("longitude").trim());
        } catch (RuntimeException e) {
            return bad("latitude and longitude must be numbers.");
        }
        if (!(Math.abs(lat) <= 90) || !(Math.abs(lon) <= 180)) {
            return bad("latitude or longitude is out of range.");
        }
        m.latitude = lat;
        m.longitude = lon;
        return ok(null);
    }

    /** Boards of a kind for the locale ("cn" when unknown); app_main and notice take a limit slice and fonts. */
    private Map<String, Object> boardList(Map<String, String> p, String kind) {
        Map<String, List<JsonObject>> kinds = boards.getOrDefault(p.get("locale"), boards.get("cn"));
        List<JsonObject> list = kinds == null ? null : kinds.get(kind);
        list = list == null ? Collections.<JsonObject>emptyList() : list;
        boolean paged = kind.equals("app_main") || kind.equals("notice");
        int start = 0;
        int end = list.size();
        if (paged) {
            try {
                start = blank(p.get("limitStart")) ? 0 : Integer.parseInt(p.get("limitStart").trim());
                end = blank(p.get("limitEnd")) ? end : Integer.parseInt(p.get("limitEnd").trim());
            } catch (NumberFormatException e) {
                return bad("limitStart and limitEnd must be numbers.");
            }
            start = Math.max(0, Math.min(start, list.size()));
            end = Math.max(start, Math.min(end, list.size()));
        }
        List<Object> data = new ArrayList<>();
        for (JsonObject b : list.subList(start, end)) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("boardNo", b.get("boardNo").getAsInt());
            e.put("subject", str(b, "subject", null));
            e.put("subjectFont", paged ? num(b, "subjectFont", 0) : null);
            e.put("contents", str(b, "contents", null));
            e.put("contentsFont", paged ? num(b, "contentsFont", 0) : null);
            e.put("filePath", base() + "/board/" + b.get("boardNo").getAsInt());
            e.put("imagePath", str(b, "imagePath", null));
            data.add(e);
        }
        return ok(data);
    }

    // ---- avatar upload (multipart/form-data with a file part "avatarFile" and a text part "authKey") ----

    private synchronized Map<String, Object> avatar(String contentType, byte[] body) {
        Matcher bm = Pattern.compile("(?i)^multipart/form-data;.*boundary=\"?([^\";]+)")
                .matcher(String.valueOf(contentType));
        boolean multipart = bm.find();
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        // ISO-8859-1 maps each byte to one char, so the parts can be cut as strings and turned back.
        String text = multipart ? new String(body, StandardCharsets.ISO_8859_1) : "";
        for (String part : text.split(Pattern.quote("--" + (multipart ? bm.group(1) : "")))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = part.substring(0, headEnd);
            byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if ("avatarFile".equals(name) && fileName != null) {
                file = content;
                fields.put(name, fileName);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        record("api/member/avatar", fields);
        Member m = fields.get("authKey") == null ? null : authKeys.get(fields.get("authKey"));
        if (!multipart) {
            return bad("Expected a multipart/form-data body.");
        } else if (m == null) {
            return result(BAD_AUTH_KEY, "Please log in again.", null);
        } else if (file == null || file.length == 0) {
            return result(NO_FILE, "No avatar file was sent.", null);
        }
        m.avatar = file;
        return result(OK, base() + "/avatar/" + m.memberNo, null);
    }

    private static String headerParam(String head, String key) {
        Matcher matcher = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }
}
