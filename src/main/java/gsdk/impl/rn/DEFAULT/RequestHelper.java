/*
 * Sends the RN side's HTTP requests with HttpURLConnection and rewrites query strings it builds so
 * a key the URL already has is not sent twice. request hands each call to a shared thread pool,
 * where send uses encode for the form string and sends it either in the query (GET) or as the
 * body, then packs status, body text and named headers into an SsResponse. The outcome goes back
 * to the listener through one static main-thread Handler. The pool and the Handler are shared by
 * every call.
 */
package gsdk.impl.rn.DEFAULT;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttgame.module.rn.api.IGumihoRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP requests the RN side makes, and query building for the URLs it opens. */
public class RequestHelper {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so the number of requests
     * running at once has no limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Posting through the main looper means listener callbacks run on the UI thread, in the order
     * they were posted.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Sends the request off the main thread and answers on it: an {@link SsResponse} with the body
     * text on a 2xx status, onFail with the status and body otherwise, onError when it cannot be
     * sent. GET sends params in the query; other methods send body, as JSON when contentType is 1,
     * else params form-encoded.
     */
    public static void request(String url, String method, Map<String, String> params, Map<String, String> header,
                               String body, int contentType, IGumihoRequestListener listener) {
        EXECUTOR.execute(() -> {
            try {
                // Only IOException becomes onError; any other exception from send ends on the pool
                // thread and the listener is never called.
                SsResponse<String> response = send(url, method, params, header, body, contentType);
                MAIN.post(() -> {
                    if (response.isSuccessful()) {
                        listener.onSuccess(response);
                    } else {
                        // The failure text is the status, a space, then the body, e.g. "404 not
                        // found".
                        listener.onFail(response.code() + " " + response.body());
                    }
                });
            } catch (IOException e) {
                MAIN.post(() -> listener.onError(e));
            }
        });
    }

    private static SsResponse<String> send(String url, String method, Map<String, String> params, Map<String, String> header,
                                           String body, int contentType) throws IOException {
        // A null or empty method counts as GET, and the match ignores case, so "get" works too.
        boolean get = TextUtils.isEmpty(method) || "GET".equalsIgnoreCase(method);
        // The form string is built for every method, because non-JSON bodies reuse it.
        String form = encode(params);
        String target = url;
        if (get && !form.isEmpty()) {
            target = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            // Upper-casing turns "post" into "POST"; a null method was already treated as GET, so
            // toUpperCase never sees null.
            connection.setRequestMethod(get ? "GET" : method.toUpperCase());
            // When either 15 s timeout expires, an IOException is thrown, which reaches the
            // listener as onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    // Caller headers go first, so for non-GET requests the Content-Type set below
                    // replaces any Content-Type the caller passed.
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (!get) {
                boolean json = contentType == 1;
                // In JSON mode only body is sent (null becomes an empty body) and params are
                // ignored; otherwise only the form-encoded params are sent and body is ignored.
                byte[] data = (json ? (body == null ? "" : body) : form).getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", json ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = connection.getResponseCode();
            // For status 400 and above the error stream is read, and it can be null when there is
            // no body, hence the check below.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(text);
                }
            }
            List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // The status line shows up in getHeaderFields under a null key; skipping it keeps
                // only named headers, with one Header for each value of a multi-valued header.
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        headers.add(new Header(entry.getKey(), value));
                    }
                }
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return new SsResponse<>(code, text.toString("UTF-8"), headers);
        } finally {
            // The connection is disconnected in finally, whether the request succeeded or threw.
            connection.disconnect();
        }
    }

    /**
     * A null map gives "", a null value gives "key=", and pairs follow the map's iteration order.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Drops the parameter key that the URL already carries from the query being built in sb, so
     * the value appended after it is the only one; returns the builder to go on with.
     */
    public static StringBuilder prepareQueryParam(Uri uri, StringBuilder sb, String key) {
        // When the URL does not carry the key, the same builder is returned untouched.
        if (uri.getQueryParameter(key) == null) {
            return sb;
        }
        String text = sb.toString();
        int query = text.indexOf('?');
        StringBuilder rebuilt = new StringBuilder(text.substring(0, query + 1));
        for (String part : text.substring(query + 1).split("&")) {
            // A part is dropped when it is the bare key or starts with "key=", so for key "k" the
            // part "kk=1" is kept; empty parts from "&&" are dropped as well.
            if (part.isEmpty() || part.equals(key) || part.startsWith(key + "=")) {
                continue;
            }
            rebuilt.append(part).append('&');
        }
        // The result ends with '&' or '?', so the caller can append "key=value" directly.
        if (rebuilt.charAt(rebuilt.length() - 1) != '&' && rebuilt.charAt(rebuilt.length() - 1) != '?') {
            rebuilt.append('&');
        }
        return rebuilt;
    }
}
