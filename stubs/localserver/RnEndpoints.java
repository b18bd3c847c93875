// Stand-in endpoints of the RN/bridge area on the local server: the uploader service
// (upload/image, upload/video in slices then complete) and the IP location lookup (location/ip).
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * image stores each body under a new random tos- key. video appends each slice to a file named
 * after upload_id, with everything but letters, digits and dashes stripped; a request carrying
 * complete answers that file's size instead of writing. Uploads need only an X-Top-Access-Key
 * header, whose value is never checked.
 */
public final class RnEndpoints {
    /** The location location/ip answers; tests may replace it. */
    public static volatile String locationJson = "{\"country\":\"Local\",\"countryCode\":\"LO\",\"city\":\"Loopback\","
            + "\"latitude\":0.0,\"longitude\":0.0}";

    private RnEndpoints() {
    }

    public static void register() {
        LocalServer.handle("/upload/image", RnEndpoints::image);
        LocalServer.handle("/upload/video", RnEndpoints::video);
        LocalServer.handle("/location/ip", exchange -> LocalServer.sendJson(exchange, locationJson));
    }

    private static File uploads() {
        File dir = new File(LocalServer.root(), "uploads");
        dir.mkdirs();
        return dir;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                map.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
            }
        }
        return map;
    }

    private static boolean authorized(HttpExchange exchange) throws IOException {
        if (exchange.getRequestHeaders().getFirst("X-Top-Access-Key") == null) {
            LocalServer.send(exchange, 403, "text/plain", new byte[0]);
            return false;
        }
        return true;
    }

    private static void image(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        String key = "tos-" + UUID.randomUUID();
        try (FileOutputStream out = new FileOutputStream(new File(uploads(), key))) {
            out.write(LocalServer.readBody(exchange));
        }
        LocalServer.sendJson(exchange, "{\"uri\":\"" + key + "\"}");
    }

    private static void video(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        Map<String, String> q = query(exchange);
        String id = q.getOrDefault("upload_id", "").replaceAll("[^A-Za-z0-9-]", "");
        File file = new File(uploads(), "video-" + id);
        byte[] body = LocalServer.readBody(exchange);
        if (q.containsKey("complete")) {
            LocalServer.sendJson(exchange, "{\"vid\":\"v-" + id + "\",\"tos_key\":\"" + file.getName()
                    + "\",\"cover_uri\":\"\",\"media_info\":\"{\\\"size\\\":" + file.length() + "}\"}");
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(body);
        }
        LocalServer.sendJson(exchange, "{}");
    }
}
