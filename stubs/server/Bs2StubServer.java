// Stand-in for the BS2 storage server, used by tests and runnable alone
// (java stubs/server/Bs2StubServer.java PORT): objects and multipart uploads
// are kept in memory; not the real service.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bs2StubServer {

    private record StoredObject(byte[] data, String contentType, String etag) { }

    private record Upload(String contentType, Map<Integer, byte[]> parts) { }

    private final int requestedPort;
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public Bs2StubServer(int port) {
        this.requestedPort = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Bs2StubServer stub = new Bs2StubServer(Integer.parseInt(args[0]));
        stub.start();
        System.out.println("Bs2StubServer listening on port " + stub.getPort());
    }

    private void handle(HttpExchange ex) {
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || auth.isEmpty()) {
                status(ex, 403);
            } else {
                route(ex, body);
            }
        } catch (Exception e) {
            try {
                status(ex, e instanceof NumberFormatException ? 400 : 500);
            } catch (IOException | RuntimeException ignored) {
                // headers already sent or client gone: closing is all that is left
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        String id = bucket(ex) + "/" + (path.startsWith("/") ? path.substring(1) : path);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String uploadId = q.get("uploadid");
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        String method = ex.getRequestMethod();
        if (method.equals("GET") && q.containsKey("getlastpart")) {
            if (upload == null) {
                status(ex, 404);
                return;
            }
            int n = 0;
            while (upload.parts().containsKey(n + 1)) {
                n++;
            }
            sendJson(ex, "{\"partnumber\":" + n + "}");
        } else if (method.equals("GET") || method.equals("HEAD")) {
            get(ex, objects.get(id));
        } else if (method.equals("PUT") && uploadId == null) {
            store(ex, id, body, contentType(ex));
        } else if (method.equals("PUT")) {
            int partNumber = Integer.parseInt(q.getOrDefault("partnumber", ""));
            if (upload == null || partNumber < 1) {
                status(ex, upload == null ? 404 : 400);
                return;
            }
            upload.parts().put(partNumber, body);
            status(ex, 200);
        } else if (method.equals("POST") && q.containsKey("uploads")) {
            String newId = UUID.randomUUID().toString().replace("-", "");
            uploads.put(newId, new Upload(contentType(ex), new ConcurrentHashMap<>()));
            sendJson(ex, "{\"uploadid\":\"" + newId + "\"}");
        } else if (method.equals("POST") && uploadId != null && q.containsKey("partcount")) {
            int partCount = Integer.parseInt(q.get("partcount"));
            if (upload == null) {
                status(ex, 404);
                return;
            }
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            for (int i = 1; i <= partCount; i++) {
                byte[] part = upload.parts().get(i);
                if (part == null) {
                    status(ex, 400);
                    return;
                }
                joined.write(part);
            }
            uploads.remove(uploadId);
            store(ex, id, joined.toByteArray(), upload.contentType());
        } else if (method.equals("DELETE")) {
            status(ex, objects.remove(id) != null ? 200 : 404);
        } else {
            status(ex, method.matches("GET|HEAD|PUT|POST|DELETE") ? 400 : 405);
        }
    }

    private void get(HttpExchange ex, StoredObject obj) throws IOException {
        if (obj == null) {
            status(ex, 404);
            return;
        }
        ex.getResponseHeaders().set("ETag", "\"" + obj.etag() + "\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0;
        if (range != null) {
            start = Integer.parseInt(range.replaceFirst("^bytes=", "").replaceFirst("-$", "").trim());
            if (start < 0 || start > obj.data().length) {
                status(ex, 416);
                return;
            }
        }
        ex.getResponseHeaders().set("Content-Type", obj.contentType());
        send(ex, range != null ? 206 : 200, Arrays.copyOfRange(obj.data(), start, obj.data().length));
    }

    private void store(HttpExchange ex, String id, byte[] data, String contentType)
            throws IOException {
        StoredObject obj = new StoredObject(data, contentType, sha1(data));
        objects.put(id, obj);
        ex.getResponseHeaders().set("ETag", "\"" + obj.etag() + "\"");
        status(ex, 200);
    }

    private static String bucket(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = String.valueOf(ex.getRequestURI().getHost());
        }
        int end = host.indexOf('.') >= 0 ? host.indexOf('.') : host.indexOf(':');
        return end >= 0 ? host.substring(0, end) : host;
    }

    private static String contentType(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        return type == null || type.isEmpty() ? "application/octet-stream" : type;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String item : raw == null ? new String[0] : raw.split("&")) {
            int eq = item.indexOf('=');
            String value = eq < 0 ? "" : URLDecoder.decode(item.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(eq < 0 ? item : item.substring(0, eq), value);
        }
        return params;
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An error answer carries a short text, as a real server's does.
     */
    private static void status(HttpExchange ex, int code) throws IOException {
        send(ex, code, code >= 400 ? ("status " + code).getBytes(StandardCharsets.UTF_8) : new byte[0]);
    }

    /**
     * A HEAD answer has the Content-Length that GET's body would have, and no body.
     */
    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        if (body.length == 0 || ex.getRequestMethod().equals("HEAD")) {
            if (body.length > 0) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            }
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha1(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
