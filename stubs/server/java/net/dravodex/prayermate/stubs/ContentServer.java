package net.dravodex.prayermate.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the content hosts (galleries, prayer packs, feeds, logos) that stubs/hosts points
 * at 127.0.0.3. It serves the files of a data folder, content.root (default
 * stubs/server/content), as content.root/[host]/[path], over HTTPS on port 443 with the key of
 * stubs/server/localhost.p12 and over plain HTTP on port 80. Every answer carries an ETag and a
 * Last-Modified (the file's time); a request whose If-None-Match names the ETag, or, without
 * If-None-Match, whose If-Modified-Since is not older than the file, is answered 304. A missing
 * file is 404. The requests are recorded for the tests.
 */
public final class ContentServer implements AutoCloseable {

    /** One served request: method, host and path, and the conditional headers it carried. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String ifNoneMatch;
        public final String ifModifiedSince;
        public final int status;

        Request(String method, String host, String path, String ifNoneMatch, String ifModifiedSince, int status) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.ifNoneMatch = ifNoneMatch;
            this.ifModifiedSince = ifModifiedSince;
            this.status = status;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " -> " + status;
        }
    }

    /** Names the running server in the system properties, shared by every class loader. */
    private static final String RUNNING = "net.dravodex.prayermate.stubs.ContentServer";
    private static final String ADDRESS = "127.0.0.3";

    private static ContentServer running;

    private final Path root;
    private final HttpsServer https;
    private final HttpServer http;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private ContentServer(Path root) throws Exception {
        this.root = root;
        https = HttpsServer.create(bind(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        try {
            http = HttpServer.create(bind(80), 0);
        } catch (Exception e) {
            https.stop(0);
            throw e;
        }
        http.createContext("/", this::serve);
        https.start();
        http.start();
    }

    /**
     * The address to serve on, once it is free: a test run in another JVM on this machine may hold
     * it for a while, so this waits (content.server.wait seconds, default 600) instead of failing.
     */
    private static InetSocketAddress bind(int port) throws IOException, InterruptedException {
        InetSocketAddress address = new InetSocketAddress(ADDRESS, port);
        long end = System.currentTimeMillis() + 1000L * Long.getLong("content.server.wait", 600);
        while (true) {
            try (java.net.ServerSocket probe = new java.net.ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(address);
                return address;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * Starts the server once (later calls return the running one). A server started from another
     * class loader (Robolectric gives each sandbox its own) is stopped first so this one can bind.
     */
    public static synchronized ContentServer start() {
        if (running != null) {
            return running;
        }
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof AutoCloseable) {
            try {
                ((AutoCloseable) other).close();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            running = new ContentServer(Paths.get(System.getProperty("content.root", "stubs/server/content")));
        } catch (Exception e) {
            throw new IllegalStateException("content server could not start", e);
        }
        System.getProperties().put(RUNNING, running);
        return running;
    }

    /** Stops the server this class loader started, if any, and frees its address. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
        }
    }

    /** The requests served so far. */
    public static List<Request> requests() {
        synchronized (start().requests) {
            return new ArrayList<>(start().requests);
        }
    }

    @Override
    public void close() {
        synchronized (ContentServer.class) {
            if (running != this) {
                return;
            }
            https.stop(0);
            http.stop(0);
            System.getProperties().remove(RUNNING, this);
            running = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/server/localhost.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        Path file = root.resolve(host).resolve(path.replaceFirst("^/+", "")).normalize();
        int status;
        try {
            if (!file.startsWith(root.resolve(host)) || !Files.isRegularFile(file)) {
                status = 404;
                exchange.sendResponseHeaders(status, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                ZonedDateTime modified = ZonedDateTime.ofInstant(
                        Files.getLastModifiedTime(file).toInstant(), ZoneOffset.UTC).withNano(0);
                String etag = "\"" + digest(body) + "\"";
                exchange.getResponseHeaders().set("ETag", etag);
                exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified));
                exchange.getResponseHeaders().set("Content-Type", contentType(file));
                if (notModified(ifNoneMatch, ifModifiedSince, etag, modified)) {
                    status = 304;
                    exchange.sendResponseHeaders(status, -1);
                } else {
                    status = 200;
                    boolean head = exchange.getRequestMethod().equals("HEAD");
                    exchange.sendResponseHeaders(status, head ? -1 : body.length);
                    if (!head) {
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    }
                }
            }
        } finally {
            exchange.close();
        }
        requests.add(new Request(exchange.getRequestMethod(), host, path, ifNoneMatch, ifModifiedSince, status));
    }

    private static boolean notModified(String ifNoneMatch, String ifModifiedSince, String etag, ZonedDateTime modified) {
        if (ifNoneMatch != null) {
            for (String tag : ifNoneMatch.split(",")) {
                String t = tag.trim().replaceFirst("^W/", "");
                if (t.equals("*") || t.equals(etag)) {
                    return true;
                }
            }
            return false;
        }
        if (ifModifiedSince != null) {
            try {
                return !modified.isAfter(ZonedDateTime.parse(ifModifiedSince, DateTimeFormatter.RFC_1123_DATE_TIME));
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    private static String digest(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (name.endsWith(".xml")) {
            return "application/xml; charset=utf-8";
        }
        return "text/plain; charset=utf-8";
    }
}
