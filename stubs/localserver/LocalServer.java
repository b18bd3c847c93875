// Stand-in for the game's backend servers (gsdk APIs, settings, uploads, file downloads):
// one small JDK HTTP server on 127.0.0.1. Tests and the README's run start it; the code
// reaches it through the system property "dragonlite.server.url" (ends with '/').
// Files put under root() are served at <url>files/<name>; areas add their endpoints with handle().
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * start creates the server once, serves root() under /files/ and then has each endpoint class
 * register its paths through handle, which replaces any earlier handler of the same path.
 */
public final class LocalServer {
    public static final String URL_PROPERTY = "dragonlite.server.url";
    private static HttpServer server;
    private static File root;

    private LocalServer() {
    }

    /** Starts the server once (port from "dragonlite.server.port", else any free one) and returns its URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            int port = Integer.getInteger("dragonlite.server.port", 0);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            root = Files.createTempDirectory("localserver").toFile();
            server.createContext("/files/", LocalServer::serveFile);
            server.start();
            ShowMakerEndpoints.register();
            RnEndpoints.register();
            ScreenRecordProcessEndpoints.register();
            System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        return url();
    }

    public static String url() {
        return System.getProperty(URL_PROPERTY);
    }

    /** The folder whose files are served under files/. */
    public static File root() {
        return root;
    }

    public static synchronized void handle(String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notThereYet) {
            // first handler for this path
        }
        server.createContext(path, handler);
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(root, name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the range's start is read, and the answer always runs to the last byte:
            // "bytes=100-" on a 300-byte file gives 206 with bytes 100-299.
            start = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
        }
        byte[] body = java.util.Arrays.copyOfRange(data, start, data.length);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
