/*
 * A stand-in for the restaurant's back end and for Google's geocoding, for the tests and the
 * start command.
 *
 * The app calls fixed addresses that cannot be reached: the REST API at
 * http://203.0.113.10:744/aPi/api/<Endpoint>?... (sometimes host .20, the path in several
 * cases), images and WebView pages under http://203.0.113.10:744/aPP/..., a few images on port
 * 81, and http://maps.googleapis.com/maps/api/geocode/json. The tests run the app in one JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18744, so every plain-HTTP request arrives here as a
 * proxy request whose request line carries the absolute URL. This server answers them from
 * stubs/server/seed.json and from the state the area classes keep; it never connects anywhere.
 *
 * Dispatch, in this order:
 *   1. a route registered under the whole path (route("/aPP/UserFront/privacypolicy", api)),
 *      compared without case and with repeated slashes collapsed: the hook for WebView pages;
 *   2. host maps.googleapis.com, path /maps/api/geocode/json: the route "geocode";
 *   3. a path containing "/api/" (any case): the route named by the last path segment, without
 *      case; an unknown one gives 404 {"Success":false,"Message":"Unknown endpoint X"};
 *   4. a path starting with /aPP/ (any case), or any image file: stubs/server/placeholder.png;
 *   5. anything else: 404 JSON as in 3.
 *
 * Area classes (SettingsApi, MenuApi, ...) register their endpoints from Areas.registerAll().
 * Handlers run one at a time (a single lock), so areas may keep plain mutable state.
 */
package com.norsatix.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class StubServer {

    /** System property set once a server is listening (shared by every class loader). */
    public static final String STARTED_PROPERTY = "stub.started";
    /** Optional System property: another seed file instead of stubs/server/seed.json. */
    public static final String SEED_PROPERTY = "stub.seed";
    /** Optional System property: "true" logs every request to stderr. */
    public static final String LOG_PROPERTY = "stub.log";

    static final String SEED_PATH = "stubs/server/seed.json";
    static final String PLACEHOLDER_PATH = "stubs/server/placeholder.png";
    private static final int MAX_LOGGED_REQUESTS = 500;

    private static final Map<String, Api> ROUTES = new HashMap<>();
    private static final List<Request> REQUESTS = new ArrayList<>();
    /** Serialises all handlers, so area state needs no locking of its own. */
    private static final Object HANDLER_LOCK = new Object();

    private static HttpServer server;
    private static ExecutorService executor;
    private static boolean registered;
    private static JSONObject seed;
    private static byte[] placeholder;

    private StubServer() {
    }

    // ================================================================== life cycle

    /**
     * Starts the server on 127.0.0.1 and the port of System property http.proxyPort (default
     * 18744). Idempotent, also across class loaders (Robolectric may load this class twice): the
     * first start sets the System property {@value #STARTED_PROPERTY}; later calls return at once.
     */
    public static synchronized void start() {
        // System.getProperties() is one object for all class loaders of the JVM.
        synchronized (System.getProperties()) {
            if ("true".equals(System.getProperty(STARTED_PROPERTY))) {
                return;
            }
            registerRoutes();
            seed();
            int port = Integer.parseInt(System.getProperty("http.proxyPort", "18744").trim());
            try {
                HttpServer s = HttpServer.create(
                        new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
                s.createContext("/", StubServer::handle);
                final AtomicInteger n = new AtomicInteger();
                executor = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server-" + n.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                });
                s.setExecutor(executor);
                s.start();
                server = s;
            } catch (IOException e) {
                throw new IllegalStateException("Stub server cannot listen on 127.0.0.1:" + port
                        + " (is another one running?)", e);
            }
            System.setProperty(STARTED_PROPERTY, "true");
        }
    }

    /** Stops the server if this class (this class loader) started it. */
    public static synchronized void stop() {
        synchronized (System.getProperties()) {
            if (server != null) {
                server.stop(0);
                server = null;
                executor.shutdownNow();
                executor = null;
                System.clearProperty(STARTED_PROPERTY);
            }
        }
    }

    /** The port the server listens on, or -1 if this class did not start it. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    // ================================================================== routes

    /**
     * Registers a handler. {@code endpoint} is an API endpoint name (the last path segment, e.g.
     * "GetCouponData"), "geocode", or a whole path starting with "/" (e.g.
     * "/aPP/UserFront/privacypolicy"). Names are compared without case; a later registration
     * replaces an earlier one.
     */
    public static void route(String endpoint, Api api) {
        synchronized (ROUTES) {
            ROUTES.put(routeKey(endpoint), api);
        }
    }

    static Api findRoute(String endpoint) {
        synchronized (ROUTES) {
            return ROUTES.get(routeKey(endpoint));
        }
    }

    private static void registerRoutes() {
        synchronized (ROUTES) {
            if (registered) {
                return;
            }
            registered = true;
        }
        Areas.registerAll();
    }

    private static String routeKey(String name) {
        return name.startsWith("/") ? normalizePath(name) : name.toLowerCase(Locale.ROOT);
    }

    /** Lower case, repeated slashes collapsed, no trailing slash: "/aPP//UserFront/X/" -> "/app/userfront/x". */
    static String normalizePath(String path) {
        String p = path.toLowerCase(Locale.ROOT).replaceAll("/{2,}", "/");
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? "/" : p;
    }

    // ================================================================== seed and images

    /**
     * The seed data, read once from stubs/server/seed.json relative to the working directory
     * (Maven runs tests from the project root), merged with the top-level keys of each other
     * stubs/server/seed-AREA.json, an area's own seed. The same object is returned each time:
     * changes made to it are seen by later answers (within this class loader).
     */
    public static synchronized JSONObject seed() {
        if (seed == null) {
            File f = new File(System.getProperty(SEED_PROPERTY, SEED_PATH));
            try {
                seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                File[] areas = f.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
                for (File area : areas) {
                    JSONObject more = new JSONObject(new String(Files.readAllBytes(area.toPath()), StandardCharsets.UTF_8));
                    for (java.util.Iterator<String> keys = more.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        seed.put(key, more.get(key));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Stub seed not readable: " + f.getAbsolutePath(), e);
            }
        }
        return seed;
    }

    /** Forgets the loaded seed (and its changes); the next {@link #seed()} reads the file again. */
    public static synchronized void resetSeed() {
        seed = null;
    }

    /** The bytes of stubs/server/placeholder.png, or a generated 64x64 orange PNG if missing. */
    static synchronized byte[] placeholderPng() {
        if (placeholder == null) {
            File f = new File(PLACEHOLDER_PATH);
            try {
                placeholder = Files.readAllBytes(f.toPath());
            } catch (IOException e) {
                try {
                    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                    for (int y = 0; y < 64; y++) {
                        for (int x = 0; x < 64; x++) {
                            img.setRGB(x, y, 0xFF8F00);
                        }
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ImageIO.write(img, "png", out);
                    placeholder = out.toByteArray();
                } catch (IOException e2) {
                    throw new IllegalStateException("No placeholder image", e2);
                }
            }
        }
        return placeholder;
    }

    // ================================================================== answer helpers

    /** {"Success":true,"Message":message,"Data":data}. */
    public static JSONObject ok(String message, JSONArray data) {
        JSONObject o = new JSONObject();
        try {
            o.put("Success", true);
            o.put("Message", message);
            o.put("Data", data == null ? new JSONArray() : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** {"Success":true,"Message":"Success","Data":data}. */
    public static JSONObject ok(JSONArray data) {
        return ok("Success", data);
    }

    /** {"Success":true,"Message":message,"Data":[one]}. */
    public static JSONObject ok(String message, JSONObject one) {
        JSONArray a = new JSONArray();
        a.put(one);
        return ok(message, a);
    }

    /** {"Success":false,"Message":message,"Data":[]}. */
    public static JSONObject fail(String message) {
        JSONObject o = ok(message, new JSONArray());
        try {
            o.put("Success", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** A copy of a JSON object (a shallow copy of its fields). */
    public static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ================================================================== request log

    /** The requests seen so far (at most the last 500), oldest first. */
    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clearRequests() {
        synchronized (REQUESTS) {
            REQUESTS.clear();
        }
    }

    // ================================================================== HTTP

    private static void handle(HttpExchange ex) {
        Reply reply;
        Request req = null;
        try {
            req = toRequest(ex);
            synchronized (REQUESTS) {
                REQUESTS.add(req);
                if (REQUESTS.size() > MAX_LOGGED_REQUESTS) {
                    REQUESTS.remove(0);
                }
            }
            reply = dispatch(req);
        } catch (Throwable t) {
            System.err.println("[stub] error answering " + (req == null ? ex.getRequestURI() : req.url));
            t.printStackTrace();
            reply = Reply.json(500, fail("Stub error: " + t));
        }
        if (Boolean.getBoolean(LOG_PROPERTY)) {
            System.err.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI()
                    + " -> " + reply.status + " " + reply.contentType);
        }
        try {
            send(ex, reply);
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** Finds the handler for a request and runs it. */
    static Reply dispatch(Request req) throws Exception {
        String path = req.path;
        String lower = path.toLowerCase(Locale.ROOT);

        Api api = findRoute(normalizePath(path));
        if (api != null) {
            return run(api, req);
        }
        if (req.host.endsWith("googleapis.com") && normalizePath(path).equals("/maps/api/geocode/json")) {
            return runNamed("geocode", req);
        }
        if (lower.contains("/api/")) {
            return runNamed(req.endpoint, req);
        }
        if (lower.startsWith("/app/") || isImagePath(lower)) {
            return Reply.png(placeholderPng());
        }
        return unknown(path);
    }

    private static Reply runNamed(String name, Request req) throws Exception {
        Api api = findRoute(name);
        return api == null ? unknown(name) : run(api, req);
    }

    private static Reply unknown(String name) {
        return Reply.json(404, fail("Unknown endpoint " + name));
    }

    private static Reply run(Api api, Request req) throws Exception {
        Object result;
        synchronized (HANDLER_LOCK) {
            result = api.handle(req);
        }
        if (result instanceof Reply) {
            return (Reply) result;
        }
        if (result instanceof byte[]) {
            return Reply.png((byte[]) result);
        }
        if (result == null) {
            return Reply.json(500, fail("Stub handler gave no answer for " + req.path));
        }
        return Reply.json(200, result);
    }

    private static boolean isImagePath(String lowerPath) {
        return lowerPath.endsWith(".png") || lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")
                || lowerPath.endsWith(".gif") || lowerPath.endsWith(".webp") || lowerPath.endsWith(".bmp");
    }

    private static Request toRequest(HttpExchange ex) throws IOException {
        Map<String, String> headers = new HashMap<>();
        Headers h = ex.getRequestHeaders();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
        }
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        int port = uri.getPort();
        if (host == null) {
            // Not a proxy request (someone called us directly): take the Host header.
            String hostHeader = headers.get("host");
            if (hostHeader == null) {
                hostHeader = "127.0.0.1";
            }
            int colon = hostHeader.lastIndexOf(':');
            if (colon > 0 && hostHeader.indexOf(']') < colon) {
                host = hostHeader.substring(0, colon);
                try {
                    port = Integer.parseInt(hostHeader.substring(colon + 1));
                } catch (NumberFormatException e) {
                    port = -1;
                }
            } else {
                host = hostHeader;
            }
        }
        if (port < 0) {
            port = 80;
        }
        String path = uri.getPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        String url = uri.isAbsolute() ? uri.toString() : "http://" + host + ":" + port + uri;
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        return new Request(ex.getRequestMethod(), url, host, port, path, uri.getRawQuery(), headers, body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        long length = head || reply.body.length == 0 ? -1 : reply.body.length;
        ex.sendResponseHeaders(reply.status, length);
        if (length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(reply.body);
            os.flush();
        }
    }
}
