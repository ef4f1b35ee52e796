// Content server stand-in for the app's publisher API: HTTPS on loopback serving stubs/data, with a record of requests.
package com.callavia.server;

import com.callavia.server.ContentStore.Reply;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #start(int)} (0 picks a free port); point the app at it with the system property
 * callavia.base_url = {@link #baseUrl()} and make the JVM trust it with javax.net.ssl.trustStore =
 * {@link #trustStorePath()} (password {@link #trustStorePassword()}). Paths are matched with repeated
 * and trailing slashes ignored; GET and POST are treated alike; query and form parameters are merged.
 */
public final class ContentServer {
    /** One request as received: method, normalised path, merged parameters, headers (lower-case names). */
    public record Request(String method, String path, Map<String, String> params, Map<String, String> headers) {}

    private static final String WEBSERVICE = "/tncms/webservice/v1/";
    private static final Pattern CONFIG = Pattern.compile("/(?:nowapp|native)(/.+)?/index\\.json");
    private static final Pattern ARTICLE_PAGE = Pattern.compile(".*_([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})\\.html");
    private static final Pattern LIVE_SEGMENT = Pattern.compile("/live/segment-(\\d{1,12})\\.wav");
    private static final Pattern EEDITION_PDF = Pattern.compile("/tncms/eedition/(page|merged)/([A-Za-z0-9_-]+)\\.pdf");
    private static final Pattern FILE = Pattern.compile("/(img|media|pages)/([A-Za-z0-9_-][A-Za-z0-9._-]*)");

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private volatile ContentStore store;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, String> failurePages = new ConcurrentHashMap<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();

    private ContentServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.store = new ContentStore(dataDir);
        SSLContext ssl = Tls.get().context();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // each engine keeps its own provider's defaults (see Tls.context)
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
            }
        });
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ContentServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public static ContentServer start(int port, Path dataDir) throws IOException {
        return new ContentServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** host:port/ with a trailing slash, the form the callavia.base_url setting takes. */
    public String baseUrl() {
        return "localhost:" + port() + "/";
    }

    /** https://localhost:port, what {{BASE}} in the data becomes. */
    public String origin() {
        return "https://localhost:" + port();
    }

    public static Path trustStorePath() throws IOException {
        return Tls.get().trustStore;
    }

    public static String trustStorePassword() throws IOException {
        return Tls.get().password;
    }

    public ContentStore store() {
        return store;
    }

    /** Reloads the data files, dropping sign-ins, list changes, subscriptions, failures, delays and the request record. */
    public void reset() throws IOException {
        store = new ContentStore(dataDir);
        clearFailures();
        delays.clear();
        requests.clear();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Request> requests(String pathPrefix) {
        return requests().stream().filter(r -> r.path().startsWith(pathPrefix)).collect(Collectors.toList());
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Until cleared, requests to this exact (normalised) path answer status with a {message} body. */
    public void failPath(String path, int status) {
        failures.put(normalise(path), status);
    }

    /** As failPath, but the body is this text/html page, as a gateway in front of the server answers. */
    public void failPath(String path, int status, String page) {
        failurePages.put(normalise(path), page);
        failPath(path, status);
    }

    public void clearFailures() {
        failures.clear();
        failurePages.clear();
    }

    /** Until reset, requests to this exact (normalised) path are answered this many milliseconds late. */
    public void delayPath(String path, long millis) {
        delays.put(normalise(path), millis);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** stubs/data from the callavia.data_dir property, else from the working directory or one above it. */
    static Path defaultDataDir() {
        String property = System.getProperty("callavia.data_dir", "");
        if (!property.isEmpty())
            return Paths.get(property).toAbsolutePath();
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent())
            if (Files.isDirectory(dir.resolve("stubs/data")))
                return dir.resolve("stubs/data");
        throw new IllegalStateException("stubs/data not found; set -Dcallavia.data_dir");
    }

    /* ------------------------------------------------------------------ request handling */

    private static String normalise(String path) {
        String p = path.replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static void addForm(Map<String, String> params, String form) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.merge(key, value, (a, b) -> a + "," + b);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            // "//users/forgot" reaches here parsed as authority "users" and path "/forgot"
            String rawPath = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            String path = normalise(URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8));
            Map<String, String> params = new LinkedHashMap<>();
            addForm(params, uri.getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (body.length > 0 && contentType.contains("json")) {
                JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject())
                    json.getAsJsonObject().entrySet().forEach(e -> params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            } else if (body.length > 0) {
                addForm(params, new String(body, StandardCharsets.UTF_8));
            }
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), String.join(",", v)));
            requests.add(new Request(exchange.getRequestMethod(), path, Collections.unmodifiableMap(params), Collections.unmodifiableMap(headers)));
            Integer failure = failures.get(path);
            Reply reply = failure == null ? route(exchange.getRequestMethod(), path, params) : failurePages.containsKey(path)
                    ? Reply.text(failure, "text/html; charset=utf-8", failurePages.get(path)) : Reply.error(failure, "Request failed (" + failure + ")");
            Thread.sleep(delays.getOrDefault(path, 0L));
            send(exchange, reply);
        } catch (RuntimeException e) {
            send(exchange, Reply.error(500, String.valueOf(e)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> params) throws IOException {
        ContentStore store = this.store;
        if (path.startsWith(WEBSERVICE))
            return store.webservice(path.substring(WEBSERVICE.length()), params);
        switch (path) {
            case "/tncms/eedition/mergepdf": return store.mergedPdf(params);
            case "/tncms/auth/federated": return federatedLogin(method, params);
            case "/tncms/auth/assertion": return store.validToken(params.get("authtoken"))
                    ? new Reply(200, "text/html; charset=utf-8", Files.readString(dataDir.resolve("pages/blank.html")), null,
                            Map.of("Set-Cookie", "tncms-authtoken=" + params.get("authtoken") + "; Path=/; Secure; HttpOnly"))
                    : Reply.text(401, "text/html; charset=utf-8", "<!DOCTYPE html><p>Not signed in.</p>");
            case "/live/schedule.xml": return store.liveSchedule();
            case "/live/stream.m3u8": return store.livePlaylist();
            case "/newsletters": return file("pages", "newsletters.html");
            case "/users/forgot": return file("pages", "forgot.html");
            default: break;
        }
        Matcher m = CONFIG.matcher(path);
        if (m.matches())
            return m.group(1) == null ? store.mainConfig()
                    : m.group(1).equals("/sections") ? store.sectionsConfig() : store.sectionFeed(m.group(1).substring(1));
        m = LIVE_SEGMENT.matcher(path);
        if (m.matches())
            return store.liveSegment(Long.parseLong(m.group(1)));
        m = EEDITION_PDF.matcher(path);
        if (m.matches())
            return store.pdf(m.group(1), m.group(2));
        m = FILE.matcher(path);
        if (m.matches())
            return file(m.group(1).equals("img") ? "images" : m.group(1), m.group(2));
        m = ARTICLE_PAGE.matcher(path);
        JsonObject asset = m.matches() ? store.asset(m.group(1)) : null;
        return asset != null ? articlePage(asset) : Reply.error(404, "Nothing at " + path);
    }

    private Reply file(String folder, String name) throws IOException {
        Path file = dataDir.resolve(folder).resolve(name);
        if (!Files.isRegularFile(file))
            return Reply.error(404, "Nothing at /" + folder + "/" + name);
        String type = switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "png" -> "image/png";
            case "wav" -> "audio/wav";
            case "pdf" -> "application/pdf";
            case "html" -> "text/html; charset=utf-8";
            default -> "application/octet-stream";
        };
        return type.startsWith("text/") ? Reply.text(200, type, Files.readString(file))
                : new Reply(200, type, null, Files.readAllBytes(file), Map.of());
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The web sign-in page: a form that, given a right password, redirects to return?code=... for user/authenticate. */
    private Reply federatedLogin(String method, Map<String, String> params) throws IOException {
        String target = params.getOrDefault("return", "");
        if (target.isEmpty())
            return Reply.text(400, "text/html; charset=utf-8", "<!DOCTYPE html><p>The return address is missing.</p>");
        String message = "";
        if (method.equals("POST")) {
            String code = store.federatedCode(params.get("user"), params.get("password"));
            if (code != null) {
                String location = target + (target.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8);
                return new Reply(302, "text/html; charset=utf-8", "<a href=\"" + escape(location) + "\">Continue</a>", null, Map.of("Location", location));
            }
            message = "Invalid email address or password.";
        }
        String page = Files.readString(dataDir.resolve("pages/federated-login.html"))
                .replace("{{MESSAGE}}", escape(message)).replace("{{RETURN}}", escape(target))
                .replace("{{SOURCE}}", escape(params.getOrDefault("source", "")));
        return Reply.text(message.isEmpty() ? 200 : 401, "text/html; charset=utf-8", page);
    }

    /** The web page of an asset, which the app opens for link, pdf and embedded assets. */
    private Reply articlePage(JsonObject asset) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html lang=\"en\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                .append(escape(asset.get("title").getAsString())).append("</title></head>\n<body>\n<h1>").append(escape(asset.get("title").getAsString()))
                .append("</h1>\n<p><em>").append(escape(asset.get("byline").getAsString())).append("</em></p>\n<img src=\"")
                .append(escape(asset.getAsJsonObject("preview_image").get("url").getAsString())).append("\" alt=\"\">\n");
        for (JsonElement e : asset.get("content").isJsonArray() ? asset.getAsJsonArray("content") : List.<JsonElement>of(asset.get("content"))) {
            JsonObject entry = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String type = entry.has("type") ? entry.get("type").getAsString() : "";
            JsonObject properties = entry.has("properties") ? entry.getAsJsonObject("properties") : new JsonObject();
            if (e.isJsonPrimitive())
                html.append(e.getAsString()).append('\n');
            else if (type.equals("image"))
                html.append("<figure><img src=\"").append(escape(properties.get("resource_url").getAsString())).append("\" alt=\"\"><figcaption>")
                        .append(entry.get("content").getAsString()).append("</figcaption></figure>\n");
            else if (entry.has("items"))
                html.append("<ul>").append(entry.getAsJsonArray("items").asList().stream().map(i -> "<li>" + escape(i.getAsString()) + "</li>").collect(Collectors.joining())).append("</ul>\n");
            else if (properties.has("asset_id") && store.asset(properties.get("asset_id").getAsString()) != null)
                html.append("<p><a href=\"").append(escape(store.asset(properties.get("asset_id").getAsString()).get("url").getAsString())).append("\">")
                        .append(escape(entry.has("title") ? entry.get("title").getAsString() : "More")).append("</a></p>\n");
            else if (entry.has("content") && entry.get("content").isJsonPrimitive())
                html.append(entry.get("content").getAsString()).append('\n');
            else if (entry.has("content") && entry.get("content").isJsonArray())
                entry.getAsJsonArray("content").forEach(c -> html.append("<p>").append(c.getAsString()).append("</p>\n"));
        }
        String resource = asset.get("resource_url").getAsString();
        String type = asset.get("type").getAsString();
        if (!resource.isEmpty() && (type.equals("audio") || type.equals("video")))
            html.append("<audio controls src=\"").append(escape(resource)).append("\"></audio>\n");
        else if (!resource.isEmpty() && !type.equals("image"))
            html.append("<p><a href=\"").append(escape(resource)).append("\">Download</a></p>\n");
        return Reply.text(200, "text/html; charset=utf-8", html.append("</body></html>\n").toString());
    }

    private void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.text() != null ? reply.text().replace(ContentStore.BASE, origin()).getBytes(StandardCharsets.UTF_8) : reply.bytes();
        int status = reply.status();
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        reply.headers().forEach((k, v) -> exchange.getResponseHeaders().set(k, v.replace(ContentStore.BASE, origin())));
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (reply.text() == null && status == 200) {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
            // A range whose first byte is at or past the end gets the whole body with 200, where
            // HTTP calls for 416 Range Not Satisfiable.
            if (m != null && m.matches() && Long.parseLong(m.group(1)) < bytes.length) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(bytes, from, part, 0, part.length);
                bytes = part;
                status = 206;
            }
        }
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Standalone run: args[0] or -Dcallavia.port is the port (0, the default, picks a free one). */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("callavia.port", "0"));
        ContentServer server = start(port);
        System.out.println("Content server at " + server.origin() + "/");
        System.out.println("CALLAVIA_BASE_URL=" + server.baseUrl());
        System.out.println("CALLAVIA_TRUSTSTORE=" + trustStorePath() + " (password " + trustStorePassword() + ")");
        System.out.flush();
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        stopped.await();
    }
}
