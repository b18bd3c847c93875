// Stand-in for the game backend's screen record processing endpoints (part of the local server
// stand-in): gsdk/video_record/* (key moments, upload signature, fragments, status, the user's
// video list, other players' videos, videos by alias id, share info, pictures, activity, editor
// resources, cloud record), the uploads
// (gsdk/highlight/upload/*, the uploader SDK's ttuploader/upload) and the security event report.
// It answers from what it was sent: uploads are kept as files under LocalServer.root() (served at
// files/<key>), the cut ranges lie inside the duration the client reports, and the "made" video
// of a fragment is the uploaded fragment itself. The editor licence (ve_token) is always refused.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the record backend from shared in-memory state: videoRecord merges query and form
 * parameters for answer, which is synchronized so the maps and VIDEOS change one request at a
 * time. cut files key-moment ranges with their events under a new alias. fragments and
 * pic_fragments turn stored uploads into video entries kept under a query id, which status then
 * reports, and the listings read VIDEOS back. Uploads are written into LocalServer.root(), where
 * fragments looks each vid up; one counter, SEQ, numbers aliases, queries, uploads and aids.
 */
public final class ScreenRecordProcessEndpoints {
    private static final String VR = "/gsdk/video_record/";
    private static final AtomicInteger SEQ = new AtomicInteger(1);
    /** Query id to its videos; a query answers "processing" on its first status request. */
    private static final Map<String, List<JSONObject>> QUERIES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> QUERY_POLLS = new ConcurrentHashMap<>();
    /** The user's videos on the server, newest last. */
    private static final List<JSONObject> VIDEOS = new ArrayList<>();
    /** Multipart uploads in progress: upload id to its parts. */
    private static final Map<String, Map<Integer, byte[]>> MULTIPART = new ConcurrentHashMap<>();
    /** A cut's ranges: alias id + "/" + range name to the event name of its key moment. */
    private static final Map<String, String> EVENTS = new ConcurrentHashMap<>();
    /** Cloud record tasks: alias id to its battle id. */
    private static final Map<String, String> CLOUD = new ConcurrentHashMap<>();
    /** Number of requests per path, for tests. */
    public static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();
    /** When set, the next this-many multipart part uploads fail with HTTP 500 (for retry tests). */
    public static final AtomicInteger FAIL_PARTS = new AtomicInteger();
    /** While set, every query's status answers "processing" (for tests that act during the poll). */
    public static final AtomicBoolean HOLD_QUERIES = new AtomicBoolean();
    /** While set, an alias id the server holds no video for answers "done" with an empty list. */
    public static final AtomicBoolean NONE_IS_EMPTY = new AtomicBoolean();

    private ScreenRecordProcessEndpoints() {
    }

    public static void register() {
        LocalServer.handle(VR, ScreenRecordProcessEndpoints::videoRecord);
        LocalServer.handle("/gsdk/highlight/upload/", ScreenRecordProcessEndpoints::selfUpload);
        LocalServer.handle("/ttuploader/upload", ScreenRecordProcessEndpoints::sdkUpload);
        LocalServer.handle("/gsdk/secure/event/upload", e -> LocalServer.sendJson(e, ok(new JSONObject())));
    }

    /** Forgets every upload, query and video (tests start clean). */
    public static synchronized void reset() {
        QUERIES.clear();
        QUERY_POLLS.clear();
        VIDEOS.clear();
        MULTIPART.clear();
        CLOUD.clear();
        EVENTS.clear();
        HITS.clear();
        FAIL_PARTS.set(0);
        HOLD_QUERIES.set(false);
    }

    private static String ok(Object data) {
        return "{\"code\":0,\"message\":\"success\",\"log_id\":\"local\",\"data\":" + data + "}";
    }

    private static String fail(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + ",\"log_id\":\"local\",\"data\":null}";
    }

    private static Map<String, String> params(HttpExchange exchange, byte[] body) {
        Map<String, String> map = new LinkedHashMap<>();
        parse(map, exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(map, new String(body, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void parse(Map<String, String> map, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            map.put(k, v);
        }
    }

    private static String store(byte[] data, String ext) throws IOException {
        String key = "upload_" + SEQ.getAndIncrement() + ext;
        Files.write(new File(LocalServer.root(), key).toPath(), data);
        return key;
    }

    private static String fileUrl(String key) {
        return LocalServer.url() + "files/" + key;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void videoRecord(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(VR.length());
        HITS.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        Map<String, String> p = params(exchange, LocalServer.readBody(exchange));
        try {
            LocalServer.sendJson(exchange, answer(path, p));
        } catch (JSONException e) {
            LocalServer.sendJson(exchange, fail(-1001, "bad parameter: " + e.getMessage()));
        }
    }

    private static synchronized String answer(String path, Map<String, String> p) throws JSONException, IOException {
        if (path.equals("ve_token")) {
            return fail(-7000, "editor licence refused");
        }
        if (path.startsWith("cloud_") || path.equals("del_cloud_video") || path.equals("video_battle_status")) {
            if (p.getOrDefault("sdk_open_id", "").isEmpty()) {
                return fail(-1002, "login invalid");
            }
            return cloud(path, p);
        }
        switch (path) {
            case "cut":
            case "local/cut_info":
                return cut(p);
            case "upload_sign":
                // Fixed values: the upload host is this server's own host and port, and slices are
                // 256 KiB.
                return ok(new JSONObject().put("region", "local").put("host_name", hostName())
                        .put("slice_size", 256 * 1024).put("file_retry_count", 1).put("slice_retry_count", 2)
                        .put("socket_number", 1).put("upload_version", 2).put("token", "local-token"));
            case "fragments":
                return fragments(p);
            case "status":
            case "async/status":
                return status(p);
            case "pic_cut": {
                JSONArray names = new JSONArray(p.getOrDefault("pic_names", "[]"));
                JSONArray picked = new JSONArray();
                // At most three names are picked, so match_success is false only when pic_names is
                // empty.
                for (int i = 0; i < names.length() && i < 3; i++) {
                    picked.put(new JSONObject().put("pic_name", names.getString(i)));
                }
                return ok(new JSONObject().put("match_success", picked.length() > 0)
                        .put("alias_id", "alias_" + SEQ.getAndIncrement()).put("picked_list", picked));
            }
            case "pic_upload_sign":
                return ok(new JSONObject().put("region", "local").put("token", "local-token"));
            case "pic_fragments": {
                JSONObject pictures = new JSONObject(p.getOrDefault("pictures", "{}"));
                List<JSONObject> made = new ArrayList<>();
                for (java.util.Iterator<String> it = pictures.keys(); it.hasNext(); ) {
                    String name = it.next();
                    made.add(video(pictures.getString(name), p, "picture", name));
                }
                return query(made);
            }
            case "activity_fragments":
                return query(new ArrayList<>());
            case "list":
                return list(p);
            case "other_list":
                return otherList(p);
            case "alias_list": {
                String aliases = p.getOrDefault("alias_ids", "");
                JSONArray videos = new JSONArray();
                for (JSONObject v : VIDEOS) {
                    if (listed(aliases, v.optString("alias_id"))) {
                        videos.put(v);
                    }
                }
                return ok(new JSONObject().put("videos", videos));
            }
            case "del": {
                String ids = p.getOrDefault("alias_ids", p.getOrDefault("aids", ""));
                VIDEOS.removeIf(v -> listed(ids, v.optString("alias_id")) || listed(ids, v.optString("aid")));
                return ok(new JSONObject());
            }
            case "share_info":
                return ok(new JSONObject().put("info", "Watch my highlight " + p.getOrDefault("media_id", ""))
                        .put("share_id", "share_" + p.getOrDefault("media_id", "")));
            case "local/resource": {
                File zip = new File(LocalServer.root(), "ve_res.zip");
                if (!zip.isFile()) {
                    writeResourceZip(zip);
                }
                return ok(new JSONObject().put("timestamp", 1700).put("url", fileUrl(zip.getName())).put("size", zip.length()));
            }
            default:
                return fail(-1001, "unknown api " + path);
        }
    }

    /** Whether id is one of the comma-separated ids. */
    private static boolean listed(String ids, String id) {
        // Commas on both sides keep partial ids from matching: ids "3,11" becomes ",3,11,", which
        // holds ",11," but not ",1,".
        return ("," + ids + ",").contains("," + id + ",");
    }

    private static String hostName() {
        return LocalServer.url().replaceFirst("^http://", "").replaceAll("/+$", "");
    }

    /**
     * Ranges (start_tm/end_tm in seconds) around the key moments ("key_moments": [{"time": ms,
     * "event_name": optional}]) inside video_duration (ms).
     */
    private static String cut(Map<String, String> p) throws JSONException {
        long duration = Long.parseLong(p.getOrDefault("video_duration", "0"));
        JSONObject cp = new JSONObject(p.getOrDefault("cp_json", "{}"));
        JSONArray moments = cp.optJSONArray("key_moments");
        JSONArray ranges = new JSONArray();
        String alias = "alias_" + SEQ.getAndIncrement();
        for (int i = 0; moments != null && i < moments.length(); i++) {
            long t = moments.getJSONObject(i).optLong("time", -1);
            if (t < 0 || t > duration) {
                continue;
            }
            // A range spans one second either side of the moment, clipped to the video: time 5000
            // with video_duration 5500 gives start_tm 4.0 and end_tm 5.5.
            long start = Math.max(0, t - 1000);
            long end = Math.min(duration, t + 1000);
            if (end > start) {
                ranges.put(new JSONObject().put("start_tm", start / 1000.0).put("end_tm", end / 1000.0).put("name", "moment_" + i)
                        .put("alias_id", alias).put("highlight_name", "highlight_" + i));
                EVENTS.put(alias + "/moment_" + i, moments.getJSONObject(i).optString("event_name"));
            }
        }
        if (ranges.length() == 0) {
            return fail(-5000, "no highlight");
        }
        return ok(new JSONObject().put("alias_id", alias).put("build_info_list", ranges).put("patterns", ranges)
                .put("remote_list", ranges).put("template_info_list", new JSONArray()));
    }

    /**
     * A video made from an upload, for the player (role_id) and event of the request; its state is
     * 1 once saved to the server (save=1), else 0.
     */
    private static JSONObject video(String key, Map<String, String> p, String name, String event) throws JSONException {
        int n = SEQ.getAndIncrement();
        // vid drops the key's last extension, so upload_3.mp4 gives upload_3, and url and play_url
        // carry the file URL base64-encoded.
        JSONObject v = new JSONObject().put("aid", String.valueOf(n)).put("vid", key.replaceAll("\\.[^.]*$", ""))
                .put("alias_id", p.getOrDefault("alias_id", "")).put("video_name", name)
                .put("role_id", p.getOrDefault("role_id", "")).put("event_name", event)
                .put("state", "1".equals(p.get("save")) ? 1 : 0).put("extra", p.getOrDefault("extra_info", ""))
                .put("url", b64(fileUrl(key))).put("play_url", b64(fileUrl(key))).put("cover_url", "")
                .put("share_id", "share_" + n).put("md5", "").put("type", 0)
                .put("create_time", System.currentTimeMillis() / 1000);
        VIDEOS.add(v);
        return v;
    }

    private static String query(List<JSONObject> made) throws JSONException {
        String id = "query_" + SEQ.getAndIncrement();
        QUERIES.put(id, made);
        return ok(new JSONObject().put("query_id", id));
    }

    private static String fragments(Map<String, String> p) throws JSONException {
        JSONArray fragments = new JSONArray(p.getOrDefault("fragments", "[]"));
        List<JSONObject> made = new ArrayList<>();
        for (int i = 0; i < fragments.length(); i++) {
            JSONObject fragment = fragments.getJSONObject(i);
            String vid = fragment.optString("vid");
            if (!new File(LocalServer.root(), vid).isFile()) {
                return fail(-1001, "unknown fragment " + vid);
            }
            String name = fragment.optString("name");
            // The event comes from what cut stored for this alias_id and range name, so a fragment
            // named moment_0 of that alias gets its key moment's event; duration is end minus
            // start, rounded.
            made.add(video(vid, p, name, EVENTS.getOrDefault(p.getOrDefault("alias_id", "") + "/" + name, ""))
                    .put("duration", Math.round(fragment.optDouble("end", 0) - fragment.optDouble("start", 0))));
        }
        return query(made);
    }

    private static String status(Map<String, String> p) throws JSONException {
        String id = p.get("query_id");
        List<JSONObject> made;
        if (id != null && QUERIES.containsKey(id)) {
            made = QUERIES.get(id);
        } else {
            String alias = p.getOrDefault("alias_id", "");
            made = new ArrayList<>();
            for (JSONObject v : VIDEOS) {
                if (!alias.isEmpty() && alias.equals(v.optString("alias_id"))) {
                    made.add(v);
                }
            }
            // An alias with no videos answers status 2, unless NONE_IS_EMPTY is set, in which case
            // it answers done with an empty list.
            if (made.isEmpty() && !NONE_IS_EMPTY.get()) {
                return ok(new JSONObject().put("status", 2).put("progress", 0));
            }
            id = "alias:" + alias;
        }
        int polls = QUERY_POLLS.merge(id, 1, Integer::sum);
        // Polls are counted per id; only query ids answer processing on their first poll, while
        // alias lookups answer done at once.
        if ((polls == 1 || HOLD_QUERIES.get()) && id.startsWith("query_")) {
            return ok(new JSONObject().put("status", 0).put("progress", 0.5));
        }
        return ok(new JSONObject().put("status", 1).put("progress", 1).put("video_list", new JSONArray(made)));
    }

    private static String list(Map<String, String> p) throws JSONException {
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int size = Integer.parseInt(p.getOrDefault("page_size", "20"));
        JSONArray list = new JSONArray();
        int from = Math.max(0, (page - 1) * size);
        // Pages run newest first: with 5 videos, page 2 of size 2 starts at index 2 and takes
        // indices 2 and 1; pages is 3, so has_more is true.
        for (int i = VIDEOS.size() - 1 - from, n = 0; i >= 0 && n < size; i--, n++) {
            list.put(VIDEOS.get(i));
        }
        int pages = (VIDEOS.size() + size - 1) / Math.max(size, 1);
        return ok(new JSONObject().put("balance", 0).put("video_list", list).put("has_more", page < pages)
                .put("current_page", page).put("total_page_count", pages).put("total_video_count", VIDEOS.size()));
    }

    /**
     * Other players' videos, newest first: those of other_role_id, event_name (when given) and
     * state, a page of count from after offset_aid (when given) or from the page; page_token is the
     * page's last aid.
     */
    private static String otherList(Map<String, String> p) throws JSONException {
        int count = Math.max(1, Integer.parseInt(p.getOrDefault("count", "20")));
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        String role = p.getOrDefault("other_role_id", "");
        String event = p.getOrDefault("event_name", "");
        String state = p.getOrDefault("state", "0");
        String offset = p.getOrDefault("offset_aid", "");
        List<JSONObject> picked = new ArrayList<>();
        for (int i = VIDEOS.size() - 1; i >= 0; i--) {
            JSONObject v = VIDEOS.get(i);
            if (role.equals(v.optString("role_id")) && (event.isEmpty() || event.equals(v.optString("event_name")))
                    && state.equals(String.valueOf(v.optInt("state")))) {
                picked.add(v);
            }
        }
        int from = (page - 1) * count;
        for (int i = 0; !offset.isEmpty() && i < picked.size(); i++) {
            if (offset.equals(picked.get(i).optString("aid"))) {
                from = i + 1;
            }
        }
        List<JSONObject> videos = picked.subList(Math.min(from, picked.size()), Math.min(from + count, picked.size()));
        return ok(new JSONObject().put("videos", new JSONArray(videos)).put("has_more", from + count < picked.size())
                .put("page_token", videos.isEmpty() ? "" : videos.get(videos.size() - 1).optString("aid")));
    }

    private static String cloud(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "cloud_cut":
                return ok(new JSONObject().put("record_extra", "extra_" + p.getOrDefault("battle_id", ""))
                        .put("is_match", p.getOrDefault("battle_id", "").isEmpty() ? 0 : 1)
                        .put("video_name", "battle_" + p.getOrDefault("battle_id", "")));
            case "cloud_record": {
                String alias = "cloud_" + SEQ.getAndIncrement();
                CLOUD.put(alias, p.getOrDefault("battle_id", ""));
                return ok(new JSONObject().put("alias_id", alias).put("recommend_next_time", 1));
            }
            case "cloud_status": {
                JSONArray list = new JSONArray();
                for (String alias : p.getOrDefault("alias_ids", "").split(",")) {
                    if (!CLOUD.containsKey(alias)) {
                        continue;
                    }
                    list.put(new JSONObject().put("play_url", b64(fileUrl("cloud_" + alias + ".mp4")))
                            .put("aid", SEQ.getAndIncrement()).put("vid", "v_" + alias).put("cover_url", "")
                            .put("create_time", String.valueOf(System.currentTimeMillis() / 1000))
                            .put("battle_id", CLOUD.get(alias)).put("size", 0).put("duration", 0).put("md5", "")
                            .put("video_name", "battle_" + CLOUD.get(alias)).put("alias_id", alias).put("extra", "")
                            .put("status", 1).put("progress", 1));
                }
                return ok(new JSONObject().put("recommend_next_time", 1).put("video_list", list));
            }
            case "del_cloud_video":
                for (String alias : p.getOrDefault("alias_ids", "").split(",")) {
                    CLOUD.remove(alias);
                }
                return ok(new JSONObject());
            // Covers every other cloud path, video_battle_status among them: a battle id maps to 1
            // when some cloud record task holds it.
            default: {
                JSONObject map = new JSONObject();
                for (String battle : p.getOrDefault("battle_ids", "").split(",")) {
                    if (!battle.isEmpty()) {
                        map.put(battle, CLOUD.containsValue(battle) ? 1 : 0);
                    }
                }
                return ok(new JSONObject().put("status_map", map));
            }
        }
    }

    private static void writeResourceZip(File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("ve_res/config.json"));
            out.write("{\"version\":1}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }

    /** The uploader SDK's upload: the body is the file; answers its key. */
    private static void sdkUpload(HttpExchange exchange) throws IOException {
        HITS.computeIfAbsent("ttuploader", k -> new AtomicInteger()).incrementAndGet();
        byte[] body = LocalServer.readBody(exchange);
        String name = exchange.getRequestURI().getRawQuery();
        // The extension is taken from the name query parameter: name=clip.mp4 gives .mp4, and a
        // missing name or extension gives none.
        String ext = name != null && name.matches(".*name=[^&]*\\.[A-Za-z0-9]+(&.*)?") ? name.replaceAll(".*name=[^&]*(\\.[A-Za-z0-9]+)(&.*)?", "$1") : "";
        LocalServer.sendJson(exchange, new JSONObject(Map.of("key", store(body, ext))).toString());
    }

    /** The self uploader: straight (one multipart file) or multipart init/part/merge. */
    private static void selfUpload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/gsdk/highlight/upload/".length());
        HITS.computeIfAbsent("upload/" + path, k -> new AtomicInteger()).incrementAndGet();
        byte[] body = LocalServer.readBody(exchange);
        try {
            switch (path) {
                case "straight": {
                    Map<String, byte[]> parts = multipart(exchange, body);
                    LocalServer.sendJson(exchange, ok(new JSONObject().put("object_id", store(parts.get("file"), ".mp4"))));
                    return;
                }
                case "multipart/init": {
                    String upload = "up_" + SEQ.getAndIncrement();
                    MULTIPART.put(upload, new ConcurrentHashMap<>());
                    LocalServer.sendJson(exchange, ok(new JSONObject().put("object_id", "obj_" + upload + ".mp4").put("upload_id", upload)));
                    return;
                }
                case "multipart/part": {
                    if (FAIL_PARTS.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                        LocalServer.send(exchange, 500, "text/plain", "part lost".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    Map<String, byte[]> parts = multipart(exchange, body);
                    String upload = new String(parts.get("upload_id"), StandardCharsets.UTF_8);
                    int num = Integer.parseInt(new String(parts.get("part_num"), StandardCharsets.UTF_8));
                    Map<Integer, byte[]> got = MULTIPART.get(upload);
                    if (got == null) {
                        LocalServer.sendJson(exchange, fail(-1001, "unknown upload " + upload));
                        return;
                    }
                    got.put(num, parts.get("file"));
                    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                    crc.update(parts.get("file"));
                    LocalServer.sendJson(exchange, ok(new JSONObject().put("part_id", upload + "_" + num)
                            .put("crc32", crc.getValue()).put("e_tag", "etag_" + num)));
                    return;
                }
                case "multipart/merge": {
                    Map<String, String> p = params(exchange, body);
                    String upload = p.getOrDefault("upload_id", "");
                    Map<Integer, byte[]> got = MULTIPART.remove(upload);
                    JSONArray listed = new JSONArray(p.getOrDefault("parts", "[]"));
                    if (got == null || listed.length() != got.size()) {
                        LocalServer.sendJson(exchange, fail(-1001, "parts missing"));
                        return;
                    }
                    ByteArrayOutputStream whole = new ByteArrayOutputStream();
                    // Parts are joined by number from 1 up; a gap leaves a null part, whose write
                    // throws and is answered as a bad upload.
                    for (int i = 1; i <= got.size(); i++) {
                        whole.write(got.get(i));
                    }
                    // the merged file is kept under the object id init gave
                    String key = "obj_" + upload + ".mp4";
                    Files.write(new File(LocalServer.root(), key).toPath(), whole.toByteArray());
                    LocalServer.sendJson(exchange, ok(new JSONObject().put("object_id", key)));
                    return;
                }
                default:
                    LocalServer.sendJson(exchange, fail(-1001, "unknown upload api " + path));
            }
        } catch (JSONException | RuntimeException e) {
            LocalServer.sendJson(exchange, fail(-1001, "bad upload: " + e));
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        Map<String, byte[]> parts = new HashMap<>();
        // ISO-8859-1 maps each byte to one char and back, so binary file parts survive the string
        // search unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(boundary);
        while (pos >= 0) {
            int headerStart = pos + boundary.length();
            if (text.startsWith("--", headerStart)) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf("\r\n" + boundary, headerEnd);
            String headers = text.substring(headerStart, headerEnd);
            java.util.regex.Matcher nm = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            String name = nm.find() ? nm.group(1) : "";
            parts.put(name, text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            pos = next + 2;
        }
        return parts;
    }
}
