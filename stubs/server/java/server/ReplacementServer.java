/*
 * Replacement for the app's own server, which cannot be reached here: a small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers the endpoints the app's jobs call, in
 * the envelope com.network.BaseResponse reads, from an in-memory store seeded from
 * server-seed.json. Writes change the store, later reads show them. Requests the app signs are
 * checked against the secret of their appKey; "{server}/" in answers becomes this server's URL.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReplacementServer {

    /** One request as the handlers see it: path without the leading slash, form and query fields. */
    public static final class Request {
        public final String path;
        public final String method;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** Header names in lower case, first value of each. */
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        Request(String path, String method) {
            this.path = path;
            this.method = method;
        }

        public String get(String name) {
            return fields.get(name);
        }

        public String get(String name, String def) {
            String v = fields.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** What a handler returns when the request fails: sent with isSuccess false and the message. */
    public static final class Failure extends RuntimeException {
        public Failure(String message) {
            super(message);
        }
    }

    /** A handler answering raw bytes (pages, files) instead of the JSON envelope. */
    public static final class Raw {
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        public Raw(String type, String text) {
            this(type, text.getBytes(StandardCharsets.UTF_8));
        }

        public Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A successful answer that carries a message for the app to show. */
    public static final class Answer {
        final String message;
        final Object data;

        public Answer(String message, Object data) {
            this.message = message;
            this.data = data;
        }
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final ObjectStore objects;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixes = new ConcurrentHashMap<>();
    /** Uploaded files and objects by path, served back on GET. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Request> log = new ArrayList<>();
    public final Store store;

    private ReplacementServer(int port) throws IOException {
        store = new Store(readSeed());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        Routes.register(this);
        http.start();
        objects = new ObjectStore(this);
    }

    /** Starts the server on the given port of 127.0.0.1, or on a free one for port 0. */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The server's root, ending with "/", as the app's base URLs want it. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The OSS-compatible object store's endpoint, for the Aliyun OSS client. */
    public String ossEndpoint() {
        return "http://127.0.0.1:" + objects.port();
    }

    public void stop() {
        http.stop(0);
        try {
            objects.stop();
        } catch (IOException ignored) {
        }
    }

    /** Sets the handler of a path and returns the one it replaces. */
    public Handler route(String path, Handler handler) {
        return routes.put(path, handler);
    }

    /** A handler for every path that starts with the prefix (longest prefix wins). */
    public void prefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    private Handler handler(String path) {
        Handler h = routes.get(path);
        String best = null;
        for (String p : prefixes.keySet()) {
            if (h == null && path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        if (best != null) return prefixes.get(best);
        if (h == null && path.endsWith(".html")) h = req -> Routes.page(this, req);
        return h;
    }

    /** The requests served so far to a path, oldest first. */
    public synchronized List<Request> requests(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : log) {
            if (r.path.equals(path)) out.add(r);
        }
        return out;
    }

    private static JsonObject readSeed() throws IOException {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/server-seed.json")) {
            if (in == null) throw new IOException("server-seed.json not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Request r = new Request(path, ex.getRequestMethod());
        parseForm(ex.getRequestURI().getRawQuery(), r.fields);
        r.body = readAll(ex.getRequestBody());
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) r.headers.put(e.getKey().toLowerCase(java.util.Locale.ROOT), e.getValue().get(0));
        }
        String type = String.valueOf(r.headers.get("content-type"));
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, r.fields);
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(r.body, type, r.fields, r.files);
        } else if (text.startsWith("{")) {
            // a JSON body (the live-room API, plain JSON posts): its plain values as fields
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) r.fields.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (RuntimeException ignored) {
            }
        }
        synchronized (this) {
            log.add(r);
        }
        Handler h = handler(path);
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        int status = 200;
        Raw raw = null;
        if (h == null) {
            status = 404;
            out = envelope(false, "not found: " + path, null);
        } else {
            try {
                Object result;
                synchronized (store) {
                    checkSign(r);
                    result = h.handle(r);
                }
                if (result instanceof Raw) {
                    raw = (Raw) result;
                    contentType = raw.type;
                    out = raw.bytes;
                    if (raw.headers.containsKey("status")) status = Integer.parseInt(raw.headers.remove("status"));
                    if (contentType.startsWith("text/") || contentType.contains("json") || contentType.contains("xml")
                            || contentType.contains("mpegurl")) {
                        out = withUrl(new String(out, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                } else if (result instanceof Answer) {
                    out = withUrl(envelope(true, ((Answer) result).message, ((Answer) result).data));
                } else {
                    out = withUrl(envelope(true, "", result));
                }
            } catch (Failure f) {
                out = envelope(false, f.getMessage(), null);
            } catch (Exception e) {
                status = 500;
                out = envelope(false, String.valueOf(e), null);
            }
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (raw != null) {
            for (Map.Entry<String, String> e : raw.headers.entrySet()) ex.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Data names this server's own URLs as "{server}/...": filled in with its address when answered. */
    String withUrl(String text) {
        return text.replace("{server}/", url());
    }

    private byte[] withUrl(byte[] json) {
        return withUrl(new String(json, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Requests signed by the app (appKey + sign over the other fields, see NetworkManager) must carry
     * the signature made with that key's secret.
     */
    private void checkSign(Request r) throws Exception {
        String sign = r.fields.get("sign");
        String appKey = r.fields.get("appKey");
        if (sign == null || appKey == null) return;
        JsonElement secret = store.object("apps").get(appKey);
        if (secret == null) throw new Failure("无效的appKey");
        StringBuilder sb = new StringBuilder(secret.getAsString());
        for (Map.Entry<String, String> e : new java.util.TreeMap<>(r.fields).entrySet()) {
            if (!e.getKey().equals("sign")) sb.append(e.getKey()).append(e.getValue());
        }
        sb.append(secret.getAsString());
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        if (!hex.toString().equalsIgnoreCase(sign)) throw new Failure("签名错误");
    }

    static byte[] envelope(boolean ok, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", ok);
        o.addProperty("code", ok ? 0 : 1);
        o.addProperty("msg", msg);
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data instanceof String) {
            o.addProperty("data", (String) data);
        } else if (data != null) {
            o.add("data", new Gson().toJsonTree(data));
        }
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** The in-memory data: named collections (JSON arrays) and settings (JSON objects). */
    public static final class Store {
        private final JsonObject data;

        Store(JsonObject seed) {
            data = seed.deepCopy();
            datesFromNow(data);
        }

        /** Seed times written as "-3h", "-2d" or "-30m" (ago) become epoch milliseconds from now. */
        private static void datesFromNow(JsonElement e) {
            if (e.isJsonArray()) {
                for (JsonElement c : e.getAsJsonArray()) datesFromNow(c);
            } else if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                    JsonElement v = c.getValue();
                    if (v.isJsonPrimitive() && v.getAsString().matches("-\\d+[mhd]")) {
                        String t = v.getAsString();
                        long unit = t.endsWith("m") ? 60_000L : t.endsWith("h") ? 3_600_000L : 86_400_000L;
                        c.setValue(new com.google.gson.JsonPrimitive(System.currentTimeMillis()
                                - Long.parseLong(t.substring(1, t.length() - 1)) * unit));
                    } else {
                        datesFromNow(v);
                    }
                }
            }
        }

        public JsonArray list(String name) {
            if (!data.has(name)) data.add(name, new JsonArray());
            return data.getAsJsonArray(name);
        }

        public JsonObject object(String name) {
            if (!data.has(name)) data.add(name, new JsonObject());
            return data.getAsJsonObject(name);
        }

        /** The first item of a collection whose field equals the value (compared as text). */
        public JsonObject find(String name, String field, String value) {
            for (JsonElement e : list(name)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
            }
            return null;
        }

        /** The items of a collection whose field equals the value (compared as text). */
        public JsonArray filter(String name, String field, String value) {
            JsonArray out = new JsonArray();
            for (JsonElement e : list(name)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) out.add(o);
            }
            return out;
        }

        /** A new id for a collection: one more than the largest numeric id in it. */
        public int nextId(String name, String field) {
            int max = 0;
            for (JsonElement e : list(name)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has(field)) {
                    try {
                        max = Math.max(max, o.get(field).getAsInt());
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            return max + 1;
        }
    }

    /** Page of a list: pages count from 1 (or from the page field the app sends), size from the request. */
    public static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < all.size() && i < from + size; i++) out.add(all.get(i));
        return out;
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("replacement server at " + s.url());
    }
}
