// Stand-in for ttnet's retrofit2 (com.bytedance.retrofit2), the HTTP client library the SDK is built on.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Turns an annotated interface into HTTP calls over HttpURLConnection: each method returns a
 * Call whose execute() sends the request. Bodies convert to String, TypedInput (streamed) or,
 * for any other type, from JSON with Gson.
 */
public final class Retrofit {
    private final String baseUrl;
    private final Gson gson = new Gson();

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    HttpCall<Object> call = new HttpCall<>(method, args == null ? new Object[0] : args);
                    Class<?> raw = method.getReturnType();
                    // Retrofit needs an RxJava call adapter factory before it can return these
                    // types, and it reports a non-2xx response as HttpException. This stub builds
                    // any Observable or Single itself, and such a response fails with a plain
                    // IOException.
                    if (raw == io.reactivex.Observable.class) {
                        return io.reactivex.Observable.fromCallable(() -> bodyOrThrow(call));
                    }
                    if (raw == io.reactivex.Single.class) {
                        return io.reactivex.Single.fromCallable(() -> bodyOrThrow(call));
                    }
                    return call;
                });
    }

    /** The Rx form of a call: its body, or an IOException for an unsuccessful response. */
    private static Object bodyOrThrow(Call<Object> call) throws Exception {
        SsResponse<Object> response = call.execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.raw().getStatus() + " " + response.raw().getUrl());
        }
        return response.body();
    }

    /**
     * Plain HTTP to the local server stand-in (system property "dragonlite.server.url") for URLs
     * the code builds with a fixed https scheme.
     */
    private static String toLocalServer(String url) {
        String server = System.getProperty("dragonlite.server.url");
        if (server != null && url.startsWith("https://") && server.startsWith("http://")) {
            String authority = server.substring("http://".length()).replaceAll("/.*$", "");
            if (url.startsWith("https://" + authority + "/") || url.equals("https://" + authority)) {
                return "http://" + url.substring("https://".length());
            }
        }
        return url;
    }

    private final class HttpCall<T> implements Call<T> {
        private final Method method;
        private final Object[] args;

        HttpCall(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        @Override
        @SuppressWarnings("unchecked")
        public SsResponse<T> execute() throws Exception {
            GET get = method.getAnnotation(GET.class);
            POST post = method.getAnnotation(POST.class);
            String url = get != null ? get.value() : post != null ? post.value() : "";
            StringBuilder query = new StringBuilder();
            StringBuilder form = new StringBuilder();
            List<Header> headers = new ArrayList<>();
            Object body = null;
            Map<String, TypedOutput> parts = null;
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < args.length; i++) {
                for (Annotation a : annotations[i]) {
                    // A null argument is dropped here without an error. Retrofit instead rejects a
                    // null @Body, @Url or @QueryMap argument with IllegalArgumentException.
                    if (args[i] == null) {
                        continue;
                    }
                    if (a instanceof Url) {
                        url = (String) args[i];
                    } else if (a instanceof QueryMap) {
                        encode(query, (Map<String, ?>) args[i]);
                    } else if (a instanceof FieldMap) {
                        encode(form, (Map<String, ?>) args[i]);
                    } else if (a instanceof com.bytedance.retrofit2.http.Field) {
                        encode(form, java.util.Collections.singletonMap(((com.bytedance.retrofit2.http.Field) a).value(), args[i]));
                    } else if (a instanceof HeaderList) {
                        headers.addAll((List<Header>) args[i]);
                    } else if (a instanceof Body) {
                        body = args[i];
                    } else if (a instanceof PartMap) {
                        parts = (Map<String, TypedOutput>) args[i];
                    }
                }
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                // A client built before the setting was known (empty base) uses the setting now.
                String base = baseUrl.isEmpty() ? System.getProperty("dragonlite.server.url", "") : baseUrl;
                url = base.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
            }
            if (query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            url = toLocalServer(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(30_000);
            for (Header header : headers) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            if (post != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (method.isAnnotationPresent(Multipart.class)) {
                    writeMultipart(connection, parts);
                } else if (method.isAnnotationPresent(FormUrlEncoded.class)) {
                    byte[] bytes = form.toString().getBytes(StandardCharsets.UTF_8);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.setFixedLengthStreamingMode(bytes.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                } else {
                    writeBody(connection, body);
                }
            }
            int status = connection.getResponseCode();
            List<Header> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        responseHeaders.add(new Header(entry.getKey(), value));
                    }
                }
            }
            Response raw = new Response(url, status, connection.getResponseMessage(), responseHeaders);
            if (status < 200 || status >= 300) {
                connection.disconnect();
                return new SsResponse<>(raw, null);
            }
            Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            if (type == TypedInput.class) {
                return new SsResponse<>(raw, (T) new StreamInput(connection));
            }
            String text;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                text = bytes.toString(StandardCharsets.UTF_8);
            }
            return new SsResponse<>(raw, type == String.class ? (T) text : (T) gson.fromJson(text, type));
        }
    }

    private static void encode(StringBuilder sb, Map<String, ?> map) {
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
        }
    }

    private static void writeBody(HttpURLConnection connection, Object body) throws IOException {
        if (body instanceof TypedOutput) {
            TypedOutput output = (TypedOutput) body;
            connection.setRequestProperty("Content-Type", output.mimeType());
            try (OutputStream out = connection.getOutputStream()) {
                output.writeTo(out);
            }
        } else if (body instanceof TypedInput) {
            TypedInput input = (TypedInput) body;
            connection.setRequestProperty("Content-Type", input.mimeType());
            try (OutputStream out = connection.getOutputStream(); InputStream in = input.in()) {
                in.transferTo(out);
            }
        }
    }

    private static void writeMultipart(HttpURLConnection connection, Map<String, TypedOutput> parts)
            throws IOException {
        String boundary = UUID.randomUUID().toString();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setChunkedStreamingMode(8192);
        try (OutputStream out = connection.getOutputStream()) {
            if (parts != null) {
                for (Map.Entry<String, TypedOutput> part : parts.entrySet()) {
                    TypedOutput output = part.getValue();
                    String disposition = "form-data; name=\"" + part.getKey() + "\""
                            + (output.fileName() != null ? "; filename=\"" + output.fileName() + "\"" : "");
                    out.write(("--" + boundary + "\r\nContent-Disposition: " + disposition
                            + "\r\nContent-Type: " + output.mimeType() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    output.writeTo(out);
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A response body read as it arrives. */
    private static final class StreamInput implements TypedInput {
        private final HttpURLConnection connection;

        StreamInput(HttpURLConnection connection) {
            this.connection = connection;
        }

        @Override
        public String mimeType() {
            return connection.getContentType();
        }

        @Override
        public long length() {
            return connection.getContentLengthLong();
        }

        @Override
        public InputStream in() throws IOException {
            return connection.getInputStream();
        }
    }
}
