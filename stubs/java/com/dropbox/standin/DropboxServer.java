// Stand-in for Dropbox's API servers (api.dropboxapi.com, content.dropboxapi.com), written for
// this project; not Dropbox's code. The real Dropbox SDK talks to it unchanged.
package com.dropbox.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the API v2 endpoints the app reaches (files/list_folder, files/download, files/upload)
 * over HTTPS on 127.0.0.9:443, keeping the files in a folder of this machine: the Dropbox path
 * "/a/b.txt" is the file a/b.txt under that folder. Any bearer token is accepted.
 *
 * The JVM finds it through stubs/hosts (-Djdk.net.hosts.file maps both API host names to
 * 127.0.0.9) and trusts it through stubs/dropbox/resources/com/dropbox/core/trusted-certs.raw,
 * which takes the place of the SDK's pinned certificate list on the test class path and holds the
 * certificate of stubs/dropbox/server.p12 (made with keytool -genkeypair, RSA 2048, SAN
 * dns:api.dropboxapi.com,dns:content.dropboxapi.com; password "standin"). Port 443 needs root, or
 * a lowered net.ipv4.ip_unprivileged_port_start.
 */
public final class DropboxServer {

    private final File mRoot;
    private final ServerSocket mSocket;

    private DropboxServer(File root, ServerSocket socket) {
        mRoot = root;
        mSocket = socket;
    }

    /**
     * Starts serving root. Another run on this machine may hold the port for a while, so binding
     * is retried for up to a minute.
     */
    public static DropboxServer start(File root) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File("stubs/dropbox/server.p12"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        InetAddress address = InetAddress.getByAddress(new byte[] {127, 0, 0, 9});
        for (int attempt = 0; ; attempt++) {
            try {
                final DropboxServer server = new DropboxServer(root,
                        tls.getServerSocketFactory().createServerSocket(443, 50, address));
                Thread accepter = new Thread(server::acceptLoop, "dropbox-standin");
                accepter.setDaemon(true);
                accepter.start();
                return server;
            } catch (BindException e) {
                if (attempt >= 120)
                    throw e;
                Thread.sleep(500);
            }
        }
    }

    public void stop() throws IOException {
        mSocket.close();
    }

    private void acceptLoop() {
        while (!mSocket.isClosed()) {
            try {
                final Socket socket = mSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "dropbox-standin-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One request per connection, answered with "Connection: close". */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            Response response;
            String authorization = headers.get("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7) {
                response = error(401, "invalid_access_token/", new JSONObject().put(".tag", "invalid_access_token"));
            } else {
                response = route(requestLine[1], headers, body);
            }
            OutputStream out = s.getOutputStream();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " X\r\n");
            head.append("Content-Type: ").append(response.contentType).append("\r\n");
            head.append("Content-Length: ").append(response.body.length).append("\r\n");
            if (response.result != null)
                head.append("dropbox-api-result: ").append(response.result).append("\r\n");
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
            out.write(response.body);
            out.flush();
        } catch (Exception e) {
            System.err.println("Dropbox stand-in: " + e);
        }
    }

    private Response route(String path, Map<String, String> headers, byte[] body) throws Exception {
        switch (path) {
            case "/2/files/list_folder": {
                File folder = local(new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("path"));
                if (!folder.isDirectory())
                    return notFound();
                JSONArray entries = new JSONArray();
                File[] children = folder.listFiles();
                for (File child : children != null ? children : new File[0])
                    entries.put(metadata(child));
                // Every folder comes back in one page, with cursor "0" and has_more false, and the
                // request's other fields such as "recursive" and "limit" are ignored; Dropbox may
                // split a large listing into pages that are fetched with list_folder/continue.
                return json(new JSONObject().put("entries", entries).put("cursor", "0").put("has_more", false));
            }
            case "/2/files/download": {
                File file = local(new JSONObject(headers.get("Dropbox-API-Arg")).getString("path"));
                if (!file.isFile())
                    return notFound();
                Response r = new Response(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                r.result = ascii(metadata(file).toString());
                return r;
            }
            case "/2/files/upload": {
                JSONObject arg = new JSONObject(headers.get("Dropbox-API-Arg"));
                File file = local(arg.getString("path"));
                // The "mode" field is ignored: without autorename an existing file is simply
                // overwritten, whereas Dropbox's default add mode answers a path conflict error.
                // With autorename, "b.txt" becomes "b (1).txt", then "b (2).txt", until a free
                // name is found.
                if (file.exists() && arg.optBoolean("autorename", false)) {
                    String name = file.getName();
                    int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
                    for (int n = 1; file.exists(); n++)
                        file = new File(file.getParentFile(), name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                return json(metadata(file));
            }
            default:
                return new Response(404, "text/plain", ("Unknown endpoint " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private File local(String dropboxPath) {
        // Dropbox paths are matched here as the local file system matches them, so letter case may
        // matter, whereas Dropbox treats paths as case-insensitive; a path of "" names the root
        // folder itself.
        return new File(mRoot, dropboxPath);
    }

    private JSONObject metadata(File file) throws JSONException {
        String display = mRoot.toURI().relativize(file.toURI()).getPath();
        display = "/" + (display.endsWith("/") ? display.substring(0, display.length() - 1) : display);
        JSONObject m = new JSONObject()
                .put(".tag", file.isDirectory() ? "folder" : "file")
                .put("name", file.getName())
                .put("id", "id:" + Integer.toHexString(display.toLowerCase(Locale.ROOT).hashCode()))
                .put("path_lower", display.toLowerCase(Locale.ROOT))
                .put("path_display", display);
        if (file.isFile()) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = iso.format(new Date(file.lastModified()));
            m.put("client_modified", modified).put("server_modified", modified)
                    .put("rev", String.format("%016x", file.lastModified())).put("size", file.length());
        }
        return m;
    }

    private static Response notFound() throws JSONException {
        return error(409, "path/not_found/", new JSONObject().put(".tag", "path")
                .put("path", new JSONObject().put(".tag", "not_found")));
    }

    private static Response error(int status, String summary, JSONObject error) throws JSONException {
        return new Response(status, "application/json", new JSONObject().put("error_summary", summary)
                .put("error", error).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Response json(JSONObject body) {
        return new Response(200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Header values are ASCII: other characters go as JSON \\u escapes, as the SDK sends them. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray())
            sb.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return sb.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                throw new IOException("connection closed");
            if (c != '\r')
                line.write(c);
        }
        return line.toString("UTF-8");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                copy(in, body, size);
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("Content-Length")) {
            copy(in, body, Integer.parseInt(headers.get("Content-Length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out, int count) throws IOException {
        byte[] buf = new byte[8192];
        while (count > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, count));
            if (n < 0)
                throw new IOException("connection closed");
            out.write(buf, 0, n);
            count -= n;
        }
    }

    private static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        String result;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }
}
