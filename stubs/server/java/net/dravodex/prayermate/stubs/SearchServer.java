/*
 * Answers CloudSearch-style search requests from JSON data files. start() makes one instance per
 * class loader, first closing any instance that another loader left in the system properties.
 * serve() maps each request's Host to a data file and parses q and fq with Parser into Node
 * predicates. It then returns every document that both accept, in the order they appear in the
 * file. Parser is a recursive-descent reader over one string; expression, atom and quoted share
 * its cursor at, and word builds the leaf matches. Each q that reaches an existing data file is
 * added to queries before parsing, so malformed ones are recorded too.
 */
package net.dravodex.prayermate.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the organisation search domain (AWS CloudSearch) that stubs/hosts points at
 * 127.0.0.5: HTTPS on port 443 with the key of stubs/server/localhost.p12. It answers
 * GET /2013-01-01/search with q (structured query parser), q.parser and fq as CloudSearch does,
 * by evaluating the query and the filter against the documents of a data file,
 * search.root/[first label of the host].json (default stubs/server/search), e.g.
 * organisations.json for search-organisations.example: a JSON array of {"id", "fields"}.
 * Supported: (and ..), (or ..), (not ..), 'word', (prefix [field=f] 'w'), (term [field=f]
 * [boost=n] 'w'), field:'value', field:number, _id:'id'. Words match whole words (or the whole
 * value) case-insensitively, of the named field or else of the domain's default search fields,
 * name and city; an empty word or an unknown form is a syntax error (400), as is a missing q.
 */
public final class SearchServer implements AutoCloseable {

    private static final String RUNNING = "net.dravodex.prayermate.stubs.SearchServer";
    private static final String ADDRESS = "127.0.0.5";

    private static final List<String> DEFAULT_SEARCH_FIELDS = List.of("name", "city");

    private static SearchServer running;

    private final Path root;
    private final HttpsServer https;
    private final List<String> queries = new ArrayList<>();

    private SearchServer(Path root) throws Exception {
        this.root = root;
        https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        https.start();
    }

    /**
     * Starts the server once (later calls return the running one). A server started from another
     * class loader (Robolectric gives each sandbox its own) is stopped first so this one can bind.
     */
    public static synchronized SearchServer start() {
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
            running = new SearchServer(Paths.get(System.getProperty("search.root", "stubs/server/search")));
        } catch (Exception e) {
            throw new IllegalStateException("search server could not start", e);
        }
        System.getProperties().put(RUNNING, running);
        return running;
    }

    /** The q parameters received so far. */
    public static List<String> queries() {
        synchronized (start().queries) {
            return new ArrayList<>(start().queries);
        }
    }

    @Override
    public void close() {
        synchronized (SearchServer.class) {
            https.stop(0);
            System.getProperties().remove(RUNNING, this);
            if (running == this) {
                running = null;
            }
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
        Path file = root.resolve(host.replaceFirst("^search-", "").replaceFirst("\\..*$", "") + ".json");
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        int status;
        JsonObject answer = new JsonObject();
        try {
            if (!exchange.getRequestURI().getPath().equals("/2013-01-01/search") || !Files.isRegularFile(file)) {
                status = 404;
                answer.addProperty("message", "Not found");
            } else {
                synchronized (queries) {
                    queries.add(params.get("q"));
                }
                if (params.get("q") == null) {
                    throw new IllegalArgumentException("no query");
                }
                // q.parser is never read, so q is always read as a structured query, whereas
                // CloudSearch uses its simple parser when q.parser is absent.
                Node query = new Parser(params.get("q")).parse();
                Node filter = params.get("fq") == null ? null : new Parser(params.get("fq")).parse();
                JsonArray hits = new JsonArray();
                // Hits keep the order of the data file; they are not ranked by relevance as
                // CloudSearch ranks them by default.
                for (JsonElement doc : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                    JsonObject d = doc.getAsJsonObject();
                    if (query.matches(d) && (filter == null || filter.matches(d))) {
                        hits.add(d);
                    }
                }
                // All matches are returned at once, with start fixed at 0 and found equal to their
                // count, whereas CloudSearch pages them (10 by default) and honours start and
                // size.
                JsonObject hitsObject = new JsonObject();
                hitsObject.addProperty("found", hits.size());
                hitsObject.addProperty("start", 0);
                hitsObject.add("hit", hits);
                JsonObject statusObject = new JsonObject();
                // rid and time-ms are fixed here, unlike CloudSearch, which reports a value for
                // each request.
                statusObject.addProperty("rid", "standin");
                statusObject.addProperty("time-ms", 1);
                answer.add("status", statusObject);
                answer.add("hits", hitsObject);
                status = 200;
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = new JsonObject();
            answer.addProperty("message", "Syntax error in query: " + e.getMessage());
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A parsed query expression. */
    private interface Node {
        boolean matches(JsonObject doc);
    }

    /** Reads the structured query language into nodes. */
    private static final class Parser {
        private final String text;
        private int at;

        Parser(String text) {
            this.text = text;
        }

        Node parse() {
            Node node = expression();
            skipSpace();
            if (at < text.length()) {
                throw new IllegalArgumentException("unexpected '" + text.substring(at) + "'");
            }
            return node;
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private Node expression() {
            skipSpace();
            if (at >= text.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            if (text.charAt(at) == '(') {
                at++;
                String op = atom();
                Map<String, String> options = new HashMap<>();
                List<Node> children = new ArrayList<>();
                List<String> words = new ArrayList<>();
                while (true) {
                    skipSpace();
                    if (at >= text.length()) {
                        throw new IllegalArgumentException("missing ')'");
                    }
                    if (text.charAt(at) == ')') {
                        at++;
                        break;
                    }
                    if (op.equals("and") || op.equals("or") || op.equals("not")) {
                        children.add(expression());
                    } else if (text.charAt(at) == '\'') {
                        words.add(quoted());
                    } else {
                        String option = atom();
                        int eq = option.indexOf('=');
                        if (eq < 0) {
                            throw new IllegalArgumentException("bad option " + option);
                        }
                        options.put(option.substring(0, eq), option.substring(eq + 1));
                    }
                }
                return operator(op, options, children, words);
            }
            if (text.charAt(at) == '\'') {
                return word(null, quoted(), false);
            }
            String atom = atom();
            int colon = atom.indexOf(':');
            if (colon <= 0) {
                throw new IllegalArgumentException("bad term " + atom);
            }
            String field = atom.substring(0, colon);
            String value = colon + 1 < atom.length() ? atom.substring(colon + 1) : quoted();
            return word(field, value, false);
        }

        private Node operator(String op, Map<String, String> options, List<Node> children, List<String> words) {
            switch (op) {
                case "and":
                    return doc -> children.stream().allMatch(c -> c.matches(doc));
                case "or":
                    return doc -> children.stream().anyMatch(c -> c.matches(doc));
                case "not":
                    return doc -> children.stream().noneMatch(c -> c.matches(doc));
                // phrase is matched like term, as one whole word or the whole value rather than as
                // a sequence of words. Options other than field, boost among them, are parsed and
                // then ignored. CloudSearch forms such as near and range fall to the default case
                // and give 400.
                case "term":
                case "prefix":
                case "phrase":
                    if (words.size() != 1) {
                        throw new IllegalArgumentException(op + " needs one value");
                    }
                    return word(options.get("field"), words.get(0), op.equals("prefix"));
                default:
                    throw new IllegalArgumentException("unknown operator " + op);
            }
        }

        private String atom() {
            int start = at;
            while (at < text.length() && !Character.isWhitespace(text.charAt(at))
                    && "()'".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            if (start == at && (at >= text.length() || text.charAt(at) != '\'')) {
                throw new IllegalArgumentException("expected a term at " + at);
            }
            return text.substring(start, at);
        }

        private String quoted() {
            if (at >= text.length() || text.charAt(at) != '\'') {
                throw new IllegalArgumentException("expected a quoted value at " + at);
            }
            StringBuilder value = new StringBuilder();
            at++;
            while (at < text.length() && text.charAt(at) != '\'') {
                if (text.charAt(at) == '\\' && at + 1 < text.length()) {
                    at++;
                }
                value.append(text.charAt(at++));
            }
            if (at >= text.length()) {
                throw new IllegalArgumentException("unterminated value");
            }
            at++;
            return value.toString();
        }

        /** Whole-word (or prefix) match on one field, or on any field when field is null. */
        private static Node word(String field, String value, boolean prefix) {
            String wanted = value.toLowerCase(Locale.ROOT).trim();
            if (wanted.isEmpty()) {
                throw new IllegalArgumentException("empty search term");
            }
            return doc -> {
                if ("_id".equals(field)) {
                    return doc.has("id") && doc.get("id").getAsString().equals(value);
                }
                JsonObject fields = doc.getAsJsonObject("fields");
                for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
                    if (field == null ? !DEFAULT_SEARCH_FIELDS.contains(entry.getKey()) : !field.equals(entry.getKey())) {
                        continue;
                    }
                    String have = entry.getValue().getAsString().toLowerCase(Locale.ROOT);
                    if (have.equals(wanted)) {
                        return true;
                    }
                    for (String w : have.split("\\W+")) {
                        if (prefix ? w.startsWith(wanted) : w.equals(wanted)) {
                            return true;
                        }
                    }
                }
                return false;
            };
        }
    }
}
