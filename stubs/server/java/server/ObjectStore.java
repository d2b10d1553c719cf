/*
 * Part of the replacement server: an OSS-compatible object store for the Aliyun OSS client, on its own
 * port of 127.0.0.1. It speaks plain HTTP/1.1 over a socket because the OSS client reads response
 * headers by their exact names (ETag, Content-Type, x-oss-request-id), which the JDK server rewrites,
 * and sends "//key" paths for an IP endpoint, which the JDK server refuses. Objects live in the
 * replacement server's files under "bucket/key" (the bucket from the path, or from a bucket host name).
 */
package server;

import server.ReplacementServer.Raw;
import server.ReplacementServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accepts each connection on its own daemon thread, reads one HTTP/1.1 request by hand, and
 * answers with Connection: close. handle runs under the lock of the server's store and keeps
 * objects in the server's files map. Multipart parts wait in uploads by upload id, ordered by part
 * number, until completion joins them into one object.
 */
final class ObjectStore {
    private final ReplacementServer server;
    private final ServerSocket socket;
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    ObjectStore(ReplacementServer server) throws IOException {
        this.server = server;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "object-store");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "object-store-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            String[] line = readLine(in).split(" ");
            String target = line[1].replaceFirst("^https?://[^/]*", "");
            int q = target.indexOf('?');
            Request r = new Request(target.substring(0, q < 0 ? target.length() : q).replaceFirst("^/+", ""), line[0]);
            if (q >= 0) ReplacementServer.parseForm(target.substring(q + 1), r.fields);
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int i = h.indexOf(':');
                if (i > 0) r.headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
            }
            int length = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
            r.body = new byte[length];
            for (int n = 0; n < length; ) n += Math.max(0, in.read(r.body, n, length - n));
            Raw raw;
            synchronized (server.store) {
                raw = handle(r);
            }
            byte[] body = raw.bytes;
            String status = raw.headers.getOrDefault("status", "200");
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status.equals("200") ? " OK" : " Error") + "\r\n");
            head.append("Content-Type: ").append(raw.type).append("\r\nContent-Length: ").append(body.length)
                    .append("\r\nConnection: close\r\nx-oss-request-id: ").append(UUID.randomUUID()).append("\r\n");
            raw.headers.forEach((k, v) -> {
                if (!k.equals("status")) head.append(k).append(": ").append(v).append("\r\n");
            });
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } catch (Exception ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') b.write(c);
        }
        return b.toString("ISO-8859-1");
    }

    /** The object's key: "bucket/key" from a path-style request, or the bucket host's first label + path. */
    private static String key(Request r) {
        String host = r.headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
        return host.matches("[\\d.]+|localhost|") ? r.path : host.split("\\.")[0] + "/" + r.path;
    }

    private Raw handle(Request r) throws Exception {
        String key = key(r);
        String uploadId = r.get("uploadId");
        if (r.method.equals("GET")) {
            byte[] b = server.files.get(key);
            for (Map.Entry<String, byte[]> e : server.files.entrySet()) {
                // When a key is missing from files, this falls back to any stored key that ends in
                // "/" plus the path, where OSS would answer NoSuchKey.
                if (b == null && e.getKey().endsWith("/" + r.path)) b = e.getValue();
            }
            return b == null ? error("404", "NoSuchKey", "The specified key does not exist.") : new Raw("application/octet-stream", b);
        }
        String auth = r.headers.getOrDefault("authorization", "");
        // This checks only that the access key id before the colon is listed in ossKeys and never
        // verifies the signature after it, unlike OSS, which rejects a wrong signature.
        if (!auth.startsWith("OSS ") || !server.store.object("ossKeys").has(auth.substring(4).split(":")[0])) {
            return error("403", "AccessDenied", "The OSS Access Key Id you provided does not exist in our records.");
        }
        if (r.method.equals("DELETE")) {
            if (uploadId != null) uploads.remove(uploadId);
            else server.files.remove(key);
            return new Raw("application/xml", new byte[0]).header("status", "204");
        } else if (r.fields.containsKey("uploads")) {
            uploadId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            uploads.put(uploadId, new TreeMap<>());
            return xml("InitiateMultipartUploadResult", "<Bucket>" + bucket(key) + "</Bucket><Key>" + object(key)
                    + "</Key><UploadId>" + uploadId + "</UploadId>");
        } else if (uploadId != null && r.method.equals("PUT")) {
            if (!uploads.containsKey(uploadId)) return error("404", "NoSuchUpload", "The specified upload does not exist.");
            uploads.get(uploadId).put(r.getInt("partNumber", 1), r.body);
            return new Raw("application/xml", new byte[0]).header("ETag", etag(r.body));
        } else if (uploadId != null) {
            TreeMap<Integer, byte[]> parts = uploads.remove(uploadId);
            if (parts == null) return error("404", "NoSuchUpload", "The specified upload does not exist.");
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            // Joins every uploaded part in part-number order and ignores the part list in the
            // completion body, unlike OSS, which assembles only the parts listed there.
            for (byte[] p : parts.values()) all.write(p);
            server.files.put(key, all.toByteArray());
            return xml("CompleteMultipartUploadResult", "<Location>http://127.0.0.1:" + port() + "/" + key + "</Location><Bucket>"
                    + bucket(key) + "</Bucket><Key>" + object(key) + "</Key><ETag>" + etag(all.toByteArray()) + "</ETag>");
        }
        server.files.put(key, r.body);
        return new Raw("application/xml", new byte[0]).header("ETag", etag(r.body));
    }

    private static String bucket(String key) {
        return key.contains("/") ? key.substring(0, key.indexOf('/')) : "";
    }

    private static String object(String key) {
        return key.substring(key.indexOf('/') + 1);
    }

    private static String etag(byte[] b) throws Exception {
        return "\"" + String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b))) + "\"";
    }

    private static Raw xml(String root, String body) {
        return new Raw("application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + body + "</" + root + ">");
    }

    private static Raw error(String status, String code, String message) {
        return xml("Error", "<Code>" + code + "</Code><Message>" + message + "</Message>").header("status", status);
    }
}
