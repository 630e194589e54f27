// Replacement for the shared-lists API server (https://api.sharedlists.example/api/), written for
// this project's tests; not the service's code. stubs/hosts points the name at 127.0.0.4.
package net.dravodex.prayermate.stubs;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the endpoints the app's auth/api/calls and key requests use, over HTTPS on
 * 127.0.0.4:443, with the key store the tests trust (stubs/server/localhost.p12). Its state
 * (organisations, invitations, groups with admins, members and pending requests, data keys,
 * notification settings, secure-feed subscriptions) lives in memory until stop(). The caller is
 * the uid inside the Firebase Auth stand-in's ID token ("standin-token.[uid].[time]").
 *
 * Like the real service it writes into the Realtime Database (the in-memory stand-in) what the
 * app reads there: users/[uid]/group_jwts/[group] when access is granted, groups/[group]/
 * qr_code_url and pending_members/timestamp, and one subject record per name given when a list is
 * created. Those subjects name the list by its group id, the sync id every member's copy of the
 * list carries.
 */
public final class SharedListsServer {

    public static final String HOST_ADDRESS = "127.0.0.4";
    public static final String BASE = "https://api.sharedlists.example/api/";
    static final String DEVICE_ID = "sharedlists-server";

    private static SharedListsServer sRunning;

    private final HttpsServer mServer;
    private final ScheduledExecutorService mLater = Executors.newSingleThreadScheduledExecutor();
    private final SecureRandom mRandom = new SecureRandom();

    final Map<String, String[]> organisations = new HashMap<>();   // slug -> {name, code}
    final Map<String, String> invitations = new HashMap<>();       // id -> token
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, String[]> keys = new HashMap<>();            // encrypted -> {dek, owner}
    final Map<String, boolean[]> notifications = new HashMap<>();  // group/uid -> {updated, prayed}
    final Map<String, Map<String, String>> feedSubscriptions = new HashMap<>(); // feed -> uid -> state
    final List<String> requests = new ArrayList<>();

    public static final class Group {
        public final String id;
        public String name;
        public String organisationName;
        public final Set<String> admins = new LinkedHashSet<>();
        public final Set<String> members = new LinkedHashSet<>();
        public final Map<String, String> pending = new LinkedHashMap<>(); // uid -> initial request
        public final Map<String, String> assignedSubjects = new HashMap<>(); // uid -> subject sync id

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private SharedListsServer() throws Exception {
        String storePath = System.getProperty("javax.net.ssl.trustStore", "stubs/server/localhost.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(storePath)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress(HOST_ADDRESS, 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/api/", this::handle);
        mServer.start();
    }

    /** Starts a server with empty state (stopping one still running). */
    public static synchronized SharedListsServer start() throws Exception {
        stop();
        sRunning = new SharedListsServer();
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mLater.shutdownNow();
            sRunning = null;
        }
    }

    // ---- set-up and inspection, for the tests ----

    public synchronized void addOrganisation(String slug, String name, String creationCode) {
        organisations.put(slug, new String[] {name, creationCode});
    }

    public synchronized void addInvitation(String id, String token) {
        invitations.put(id, token);
    }

    public synchronized Group group(String id) {
        return groups.get(id);
    }

    public synchronized Group groupNamed(String name) {
        for (Group g : groups.values())
            if (g.name.equals(name))
                return g;
        return null;
    }

    /** The data key the service made for a group, or null. */
    public synchronized String groupKey(String groupId) {
        for (String[] key : keys.values())
            if (key[1].equals("group:" + groupId))
                return key[0];
        return null;
    }

    /** Method and path of every request so far, e.g. "PUT groups/g1/join". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Sets a secure feed's answer for a user: "pending", "subscribed" or "rejected".
     */
    public synchronized void setFeedSubscription(String feedId, String uid, String state) {
        feedSubscriptions.computeIfAbsent(feedId, k -> new HashMap<>()).put(uid, state);
    }

    /** Makes a group as another user would, through the same code as POST groups. */
    public synchronized Group createGroupAs(String uid, String name, List<String> firstNames) {
        return createGroup(uid, name, firstNames, null);
    }

    public synchronized void joinAs(String uid, String groupId, String initialRequest) {
        join(uid, groups.get(groupId), initialRequest);
    }

    public synchronized void approveAs(String adminUid, String groupId, String memberUid) {
        // adminUid is ignored, so no check is made that this user administers the group, unlike
        // the members/[uid]/approve request, which answers 403 for a non-admin.
        approve(groups.get(groupId), memberUid, null);
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        Object body;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, List<String>> form = parseFormLists(readBody(exchange));
            String uid = callerOf(exchange);
            synchronized (this) {
                requests.add(method + " " + path);
            }
            if (path.matches("groups/[^/]+/qr\\.png") && method.equals("GET")) {
                sendPng(exchange);
                return;
            }
            Object[] result = route(method, path.split("/"), uid, query, form);
            status = (Integer) result[0];
            body = result[1];
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = failure(e.toString());
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Object[] route(String method, String[] p, String uid, Map<String, String> query,
                                        Map<String, List<String>> form) throws JSONException {
        // calls that need no user
        if (p.length == 2 && p[0].equals("groups") && p[1].equals("validate_creation_code") && method.equals("GET")) {
            String[] org = organisations.get(query.get("organisation"));
            if (org == null)
                return answer(404, failure("Organisation not found"));
            if (!org[1].equals(query.get("creation_code")))
                return answer(403, failure("Incorrect creation code"));
            return ok(success());
        }
        if (p.length == 2 && p[0].equals("groups") && p[1].equals("validate_invitation") && method.equals("GET")) {
            String token = invitations.get(query.get("invitation_id"));
            if (token == null || !token.equals(query.get("token")))
                return answer(403, failure("This invitation is not valid"));
            return ok(success());
        }
        if (p.length == 2 && p[0].equals("groups") && method.equals("GET")) {
            Group g = groups.get(p[1]);
            if (g == null)
                return answer(404, failure("Shared list not found"));
            JSONArray admins = new JSONArray();
            for (String admin : g.admins) {
                JSONObject a = new JSONObject();
                a.put("name", profileValue(admin, "name"));
                a.put("avatar_url", profileValue(admin, "avatar_url"));
                admins.put(a);
            }
            return ok(new JSONObject().put("group_name", g.name).put("admins", admins));
        }

        if (uid == null)
            return answer(401, failure("Not signed in"));

        if (p.length == 2 && p[0].equals("keys") && method.equals("POST")) {
            if (p[1].equals("generate"))
                return ok(newKey(uid));
            if (p[1].equals("decrypt")) {
                String[] key = keys.get(first(form, "encrypted_dek"));
                if (key == null || !mayUseKey(uid, key[1]))
                    return answer(403, failure("Key not available"));
                return ok(success().put("dek", key[0]));
            }
        }
        if (p.length == 2 && p[0].equals("secure_feeds")) {
            return answer(404, failure("Not found"));
        }
        if (p.length == 3 && p[0].equals("secure_feeds")) {
            Map<String, String> states = feedSubscriptions.computeIfAbsent(p[1], k -> new HashMap<>());
            if (p[2].equals("request_subscription") && method.equals("POST") && !states.containsKey(uid))
                states.put(uid, "pending");
            String state = states.get(uid);
            if (state == null)
                return answer(404, failure("No subscription request"));
            return ok(success().put("subscribed", state.equals("subscribed")).put("rejected", state.equals("rejected")));
        }
        if (p.length == 1 && p[0].equals("groups") && method.equals("POST"))
            return createGroupRequest(uid, form);

        if (p.length < 2 || !p[0].equals("groups"))
            return answer(404, failure("Not found"));
        Group g = groups.get(p[1]);
        if (g == null)
            return answer(404, failure("Shared list not found"));
        boolean isAdmin = g.admins.contains(uid);
        boolean isMember = g.members.contains(uid);

        if (p.length == 2 && method.equals("PUT")) {
            if (!isAdmin)
                return answer(403, failure("Only an admin can rename this list"));
            g.name = first(form, "group_name");
            return ok(success());
        }
        if (p.length == 2 && method.equals("DELETE")) {
            if (!isAdmin)
                return answer(403, failure("Only an admin can close this list"));
            groups.remove(g.id);
            for (String member : g.members)
                write("users/" + member + "/group_jwts/" + g.id, null);
            write("groups/" + g.id + "/pending_members", null);
            return ok(success());
        }
        String action = p[2];
        if (p.length == 3 && action.equals("join") && method.equals("PUT")) {
            boolean pending = join(uid, g, first(form, "initial_request"));
            return ok(success().put("group_name", g.name).put("pending_approval", pending)
                    .put("share_url", shareUrl(g)).put("organisation_name", g.organisationName != null ? g.organisationName : ""));
        }
        if (p.length == 3 && action.equals("leave") && method.equals("POST")) {
            if (!isMember && !g.pending.containsKey(uid))
                return answer(403, failure("You are not a member of this list"));
            removeMember(g, uid);
            return ok(success());
        }
        if (p.length == 3 && action.equals("members") && method.equals("GET")) {
            if (!isMember)
                return answer(403, failure("You are not a member of this list"));
            JSONArray members = new JSONArray();
            for (String member : g.members)
                members.put(new JSONObject().put("firebase_uid", member).put("admin", g.admins.contains(member)));
            JSONArray pending = new JSONArray();
            for (Map.Entry<String, String> request : g.pending.entrySet()) {
                JSONObject m = new JSONObject().put("firebase_uid", request.getKey()).put("admin", false);
                if (request.getValue() != null)
                    m.put("initial_request", request.getValue());
                pending.put(m);
            }
            return ok(new JSONObject().put("members", members).put("pending", pending));
        }
        if (p.length == 3 && action.equals("notifications")) {
            if (!isMember)
                return answer(403, failure("You are not a member of this list"));
            boolean[] settings = notifications.computeIfAbsent(g.id + "/" + uid, k -> new boolean[] {true, false});
            if (method.equals("PUT")) {
                settings[0] = "true".equals(first(form, "updated"));
                settings[1] = "true".equals(first(form, "prayed"));
            }
            return ok(success().put("notify_when_updated", settings[0]).put("notify_when_prayed", settings[1]));
        }
        if (p.length == 4 && action.equals("keys") && p[3].equals("generate") && method.equals("POST")) {
            if (!isMember)
                return answer(403, failure("You are not a member of this list"));
            return ok(newKey("group:" + g.id));
        }
        if (p.length == 5 && action.equals("members")) {
            String member = p[3];
            if (!isAdmin)
                return answer(403, failure("Only an admin can manage members"));
            if (p[4].equals("approve") && method.equals("POST")) {
                if (!g.pending.containsKey(member))
                    return answer(404, failure("No pending request from this member"));
                approve(g, member, first(form, "subject_sync_id"));
                return ok(success());
            }
            if (p[4].equals("reject") && method.equals("POST")) {
                if (!g.pending.containsKey(member) && !g.members.contains(member))
                    return answer(404, failure("Not a member of this list"));
                removeMember(g, member);
                return ok(success());
            }
            if (p[4].equals("permissions") && method.equals("PUT")) {
                if (!g.members.contains(member))
                    return answer(404, failure("Not a member of this list"));
                if ("1".equals(first(form, "admin")))
                    g.admins.add(member);
                else
                    g.admins.remove(member);
                return ok(success());
            }
        }
        return answer(404, failure("Not found"));
    }

    private Object[] createGroupRequest(String uid, Map<String, List<String>> form) throws JSONException {
        String name = first(form, "group_name");
        if (name == null || name.isEmpty())
            return answer(400, failure("A shared list needs a name"));
        String organisationName = null;
        if (form.containsKey("organisation")) {
            String[] org = organisations.get(first(form, "organisation"));
            if (org == null)
                return answer(404, failure("Organisation not found"));
            if (!org[1].equals(first(form, "creation_code")))
                return answer(403, failure("Incorrect creation code"));
            organisationName = org[0];
        } else if (form.containsKey("invitation_id")) {
            String token = invitations.get(first(form, "invitation_id"));
            if (token == null || !token.equals(first(form, "invitation_token")))
                return answer(403, failure("This invitation is not valid"));
            invitations.remove(first(form, "invitation_id"));
        } else {
            // No purchase can be verified here: the billing stand-in never sells one.
            return answer(402, failure("Creating a shared list needs an active patronage"));
        }
        List<String> names = form.containsKey("member_names[]") ? form.get("member_names[]") : new ArrayList<String>();
        Group g = createGroup(uid, name, names, organisationName);
        JSONObject reply = success().put("group_uid", g.id).put("share_url", shareUrl(g));
        if (organisationName != null)
            reply.put("organisation_name", organisationName);
        return ok(reply);
    }

    Group createGroup(String uid, String name, List<String> memberNames, String organisationName) {
        String id = "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Group g = new Group(id, name);
        g.organisationName = organisationName;
        g.admins.add(uid);
        g.members.add(uid);
        groups.put(id, g);
        write("groups/" + id + "/qr_code_url", BASE + "groups/" + id + "/qr.png");
        long now = System.currentTimeMillis();
        int ordering = 0;
        for (String memberName : memberNames) {
            Map<String, Object> subject = new HashMap<>();
            subject.put("name", memberName);
            subject.put("category", id);
            subject.put("ordering", (long) ordering++);
            subject.put("created", now / 1000);
            subject.put("lastModified", now / 1000);
            subject.put("lastDeviceId", DEVICE_ID);
            subject.put("remoteSyncTimestamp", now);
            write("groups/" + id + "/subjects/s" + UUID.randomUUID().toString().replace("-", "").substring(0, 16), subject);
        }
        // Access comes a moment after the reply, as the service's token job does.
        grantLater(uid, g);
        return g;
    }

    /** Returns true while the request waits for an admin. */
    boolean join(String uid, Group g, String initialRequest) {
        if (g.members.contains(uid)) {
            grantLater(uid, g);
            return false;
        }
        g.pending.put(uid, initialRequest);
        write("groups/" + g.id + "/pending_members/" + uid, true);
        write("groups/" + g.id + "/pending_members/timestamp", System.currentTimeMillis());
        return true;
    }

    void approve(Group g, String member, String subjectSyncId) {
        g.pending.remove(member);
        g.members.add(member);
        if (subjectSyncId != null)
            g.assignedSubjects.put(member, subjectSyncId);
        updatePendingMarker(g, member);
        grantLater(member, g);
    }

    void removeMember(Group g, String member) {
        g.pending.remove(member);
        g.members.remove(member);
        g.admins.remove(member);
        updatePendingMarker(g, member);
        write("users/" + member + "/group_jwts/" + g.id, null);
    }

    private void updatePendingMarker(Group g, String member) {
        write("groups/" + g.id + "/pending_members/" + member, null);
        write("groups/" + g.id + "/pending_members/timestamp", g.pending.isEmpty() ? null : (Object) System.currentTimeMillis());
    }

    private void grantLater(final String uid, final Group g) {
        mLater.schedule(() -> write("users/" + uid + "/group_jwts/" + g.id, "standin-group-token." + g.id + "." + uid),
                300, TimeUnit.MILLISECONDS);
    }

    private JSONObject newKey(String owner) throws JSONException {
        byte[] raw = new byte[32];
        mRandom.nextBytes(raw);
        String dek = Base64.getEncoder().encodeToString(raw);
        // encrypted_dek is a random name that keys maps back to the plain key; it holds no
        // ciphertext, so it can be decrypted only through this instance's map, which is gone once
        // a new server starts.
        String encrypted = "kms." + UUID.randomUUID();
        keys.put(encrypted, new String[] {dek, owner});
        return success().put("dek", dek).put("encrypted_dek", encrypted);
    }

    private boolean mayUseKey(String uid, String owner) {
        if (owner.startsWith("group:")) {
            Group g = groups.get(owner.substring("group:".length()));
            return g != null && g.members.contains(uid);
        }
        return owner.equals(uid);
    }

    private static String shareUrl(Group g) {
        return "https://cards.regional-storage.example/groups/" + g.id;
    }

    // ---- the Realtime Database ----

    private static void write(String path, Object value) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(path);
        if (value == null)
            ref.removeValue();
        else
            ref.setValue(value);
    }

    /**
     * A field of a user's profile. The database stand-in answers reads on the main looper, which
     * the tests turn while they wait for the app, so the read is given a short time.
     */
    private static String profileValue(String uid, String field) {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child("users/" + uid + "/user_props/" + field)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value.set(snapshot.getValue());
                        done.countDown();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        done.countDown();
                    }
                });
        try {
            done.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return value.get() != null ? value.get().toString() : "";
    }

    // ---- plumbing ----

    private static String callerOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer standin-token."))
            return null;
        // The uid is the second dot-separated part of the bearer text; the rest of the token, its
        // time included, is not checked, whereas a Firebase ID token is a signed JWT that a server
        // verifies. For example, "Bearer standin-token.u1.123" gives u1, and "Bearer
        // standin-token." gives null.
        String[] parts = header.substring("Bearer ".length()).split("\\.");
        return parts.length >= 2 && !parts[1].isEmpty() ? parts[1] : null;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, List<String>> parseFormLists(String text) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty())
            return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, StandardCharsets.UTF_8);
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "";
            values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return values;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, List<String>> e : parseFormLists(text).entrySet())
            values.put(e.getKey(), e.getValue().get(0));
        return values;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject failure(String message) {
        try {
            return new JSONObject().put("success", false).put("failure", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] ok(Object body) {
        return answer(200, body);
    }

    private static Object[] answer(int status, Object body) {
        return new Object[] {status, body};
    }

    /** A small black-and-white image standing in for the list's QR code. */
    private static void sendPng(HttpExchange exchange) throws IOException {
        // The pattern is the same for every group, since the group id in the path is never read,
        // and it is not an encoded QR code.
        BufferedImage image = new BufferedImage(21, 21, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 21; x++)
            for (int y = 0; y < 21; y++)
                image.setRGB(x, y, ((x * 7 + y * 3) % 5 < 2) ? 0 : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        byte[] bytes = out.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}
