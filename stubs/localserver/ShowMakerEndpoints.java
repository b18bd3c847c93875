// Stand-in for the game backend's ShowMaker endpoints (part of the local server stand-in):
// GET service/settings/v3/ answers the SDK settings. The gsdk_screenrecord block is the file
// "settings_v3.json" under LocalServer.root() when present, else the defaults below.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ShowMakerEndpoints {
    static final String DEFAULT_SCREENRECORD_SETTINGS = "{\"use_gpm_domain\":true,\"remote_ffmpeg_timeout_s\":120}";

    private ShowMakerEndpoints() {
    }

    public static void register() {
        LocalServer.handle("/service/settings/v3/", ShowMakerEndpoints::settings);
    }

    private static void settings(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!"GET".equals(exchange.getRequestMethod()) || query == null || !query.contains("app_id=")) {
            LocalServer.send(exchange, 400, "application/json; charset=utf-8",
                    "{\"code\":-1,\"message\":\"app_id missing\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(LocalServer.root(), "settings_v3.json");
        String settings = file.isFile()
                ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                : DEFAULT_SCREENRECORD_SETTINGS;
        LocalServer.sendJson(exchange, "{\"code\":0,\"message\":\"success\",\"data\":{\"settings\":{\"gsdk_screenrecord\":"
                + settings + "}}}");
    }
}
