// Content server stand-in for the app's publisher API: the data under stubs/data and the state the calls change.
package com.callavia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Everything is read from the JSON files at construction. Users, tokens, asset lists, markers,
 * purchases and topic subscriptions then live in memory. Text may hold {{BASE}}, which the server
 * replaces with its own https://host:port when it sends the reply.
 */
public final class ContentStore {
    public static final String BASE = "{{BASE}}";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx", Locale.US);
    private static final DateTimeFormatter RFC = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    /** What a call answers: a status, a content type and either text or bytes, plus extra headers. */
    public record Reply(int status, String type, String text, byte[] bytes, Map<String, String> headers) {
        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body), null, Map.of());
        }

        static Reply error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("message", message);
            return json(status, body);
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text, null, Map.of());
        }
    }

    private static final class User {
        String id, email, password, screenName, firstName, lastName;
        final Set<String> accessIds = new LinkedHashSet<>();
        final Map<String, List<String>> lists = new LinkedHashMap<>();
        final Map<String, long[]> markers = new LinkedHashMap<>(); // asset id -> {seconds, updated ms}
    }

    private record Token(String userId, long expires) {}

    private final Path dir;
    private final Map<String, JsonObject> assets = new LinkedHashMap<>();
    private final Map<String, JsonObject> authors = new LinkedHashMap<>();
    private final TreeMap<Integer, JsonObject> profiles = new TreeMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Token> loginCodes = new HashMap<>();
    private final Map<String, Set<String>> subscriptions = new LinkedHashMap<>();
    private final JsonObject profileIndex, main, sections, access, weather, eedition, live;
    private final List<String> defaultLists = new ArrayList<>();
    private long tokenLifetime, codeLifetime;

    public ContentStore(Path dir) throws IOException {
        this.dir = dir;
        for (JsonElement a : read("assets.json").getAsJsonArray("assets"))
            assets.put(a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject());
        for (JsonElement a : read("authors.json").getAsJsonArray("authors"))
            authors.put(a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject());
        for (JsonObject asset : assets.values()) {
            JsonArray expanded = new JsonArray();
            for (JsonElement id : asset.getAsJsonArray("authors"))
                expanded.add(need(authors, id.getAsString(), "author"));
            asset.add("authors", expanded);
        }
        profileIndex = read("profiles/index.json");
        for (JsonElement v : profileIndex.getAsJsonArray("versions")) {
            JsonObject version = v.getAsJsonObject();
            profiles.put(version.get("version").getAsInt(), read("profiles/" + version.get("file").getAsString()));
        }
        main = read("main.json");
        expandBlocks(main);
        sections = read("sections.json");
        expandBlocks(sections.getAsJsonObject("index"));
        for (Map.Entry<String, JsonElement> feed : sections.getAsJsonObject("feeds").entrySet())
            expandBlocks(feed.getValue().getAsJsonObject());
        access = read("access.json");
        weather = read("weather.json").getAsJsonObject("locations");
        eedition = read("eedition.json");
        live = read("live.json");
        JsonObject userData = read("users.json");
        tokenLifetime = userData.get("token_lifetime_seconds").getAsLong();
        codeLifetime = userData.get("federated_code_lifetime_seconds").getAsLong();
        userData.getAsJsonArray("default_lists").forEach(l -> defaultLists.add(l.getAsString()));
        for (JsonElement u : userData.getAsJsonArray("users"))
            addUser(u.getAsJsonObject());
    }

    private JsonObject read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static <T> T need(Map<String, T> map, String key, String what) {
        T value = map.get(key);
        if (value == null)
            throw new IllegalStateException("data names an unknown " + what + ": " + key);
        return value;
    }

    private void addUser(JsonObject data) {
        User user = new User();
        user.id = data.get("id").getAsString();
        user.email = data.get("email").getAsString();
        user.password = data.get("password").getAsString();
        user.screenName = data.get("screen_name").getAsString();
        user.firstName = data.get("first_name").getAsString();
        user.lastName = data.get("last_name").getAsString();
        data.getAsJsonArray("access_ids").forEach(a -> user.accessIds.add(a.getAsString()));
        for (Map.Entry<String, JsonElement> list : data.getAsJsonObject("lists").entrySet()) {
            List<String> ids = new ArrayList<>();
            list.getValue().getAsJsonArray().forEach(id -> ids.add(need(assets, id.getAsString(), "asset").get("id").getAsString()));
            user.lists.put(list.getKey(), ids);
        }
        for (JsonElement m : data.getAsJsonArray("markers")) {
            JsonObject marker = m.getAsJsonObject();
            long updated = ZonedDateTime.parse(marker.get("updated").getAsString(), ISO).toInstant().toEpochMilli();
            user.markers.put(need(assets, marker.get("asset_id").getAsString(), "asset").get("id").getAsString(),
                    new long[]{marker.get("seconds").getAsLong(), updated});
        }
        users.put(user.id, user);
    }

    /* ------------------------------------------------------------------ feeds and cards */

    /** Block assets may be written as asset ids, or as a "query" (search parameters); both become cards. */
    private void expandBlocks(JsonObject document) {
        for (String key : List.of("asset_feed", "pinned_content", "breaking_news")) {
            if (!document.has(key))
                continue;
            for (JsonElement b : document.getAsJsonObject(key).getAsJsonArray("blocks")) {
                JsonObject block = b.getAsJsonObject();
                JsonArray cards = new JsonArray();
                if (block.has("query")) {
                    Map<String, String> query = new HashMap<>();
                    block.remove("query").getAsJsonObject().entrySet().forEach(e -> query.put(e.getKey(), e.getValue().getAsString()));
                    int limit = Integer.parseInt(query.getOrDefault("l", "10"));
                    find(query).stream().limit(limit).forEach(a -> cards.add(card(a)));
                }
                for (JsonElement item : block.has("assets") ? block.getAsJsonArray("assets") : new JsonArray())
                    cards.add(item.isJsonPrimitive() ? card(need(assets, item.getAsString(), "asset")) : item);
                block.add("assets", cards);
            }
        }
    }

    private static JsonObject card(JsonObject asset) {
        JsonObject card = new JsonObject();
        String type = asset.get("type").getAsString();
        String resource = asset.get("resource_url").getAsString();
        card.addProperty("id", asset.get("id").getAsString());
        card.addProperty("uuid", asset.get("id").getAsString());
        card.addProperty("type", type);
        card.addProperty("asset_type", type);
        card.addProperty("asset_icon", type.equals("video") || type.equals("audio") ? type : "");
        card.addProperty("title", asset.get("title").getAsString());
        card.addProperty("summary", asset.get("summary").getAsString());
        card.addProperty("url", asset.get("url").getAsString());
        card.addProperty("pubDate", RFC.format(time(asset)));
        card.addProperty("thumbnail", asset.getAsJsonObject("preview_image").get("url").getAsString());
        card.addProperty("resource_url", resource);
        if (resource.endsWith(".wav"))
            card.addProperty("mime_type", "audio/wav");
        else if (resource.endsWith(".pdf"))
            card.addProperty("mime_type", "application/pdf");
        card.addProperty("source", asset.get("source").getAsString());
        JsonArray flags = asset.getAsJsonArray("flags");
        card.addProperty("flags", flags.isEmpty() ? "" : flags.get(0).getAsString());
        card.addProperty("keywords", strings(asset.getAsJsonObject("tags").getAsJsonArray("keyword")).stream().collect(Collectors.joining(", ")));
        card.addProperty("style", "");
        card.addProperty("thumb_orientation", "horizontal");
        card.add("related_content", asset.getAsJsonArray("related_content").deepCopy());
        return card;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private static Instant time(JsonObject asset) {
        return ZonedDateTime.parse(asset.get("start_time").getAsString(), ISO).toInstant();
    }

    public synchronized Reply mainConfig() {
        return Reply.json(200, main);
    }

    public synchronized Reply sectionsConfig() {
        return Reply.json(200, sections.get("index"));
    }

    /** A feed without its own setup gets the main config's, as the app applies setup from every feed. */
    public synchronized Reply sectionFeed(String path) {
        JsonElement feed = sections.getAsJsonObject("feeds").get(path);
        if (feed == null)
            return Reply.error(404, "No section feed at " + path);
        JsonObject copy = feed.getAsJsonObject().deepCopy();
        if (!copy.has("setup"))
            copy.add("setup", main.get("setup").deepCopy());
        return Reply.json(200, copy);
    }

    /* ------------------------------------------------------------------ webservice calls */

    public synchronized Reply webservice(String api, Map<String, String> p) {
        switch (api) {
            case "app/profile": return profile(p);
            case "app/profile_versions": return profileVersions(p);
            case "app/notification": return notification(p);
            case "app/purchase": return purchase(p);
            case "editorial/get": return article(p);
            case "editorial/search": return search(p);
            case "user/authenticate": return authenticate(p);
            case "user/create": return createUser(p);
            case "user/get_public_profile": return publicProfile(p);
            case "access/rules": return accessRules();
            case "weather/forecast": return forecast(p);
            case "eedition/list_publications": return Reply.json(200, eedition.get("publications"));
            case "eedition/list_editions": return editions(p);
            case "eedition/list_pages": return pages(p);
            case "eedition/get_page": return page(p);
            default: break;
        }
        if (!api.startsWith("user/") && !api.startsWith("access/") && !api.startsWith("assetlist/") && !api.startsWith("video/"))
            return Reply.error(404, "Unknown endpoint " + api);
        User user = user(p.get("authtoken"));
        if (user == null)
            return Reply.error(401, "Your session has expired. Please sign in again.");
        switch (api) {
            case "user/check":
            case "user/get": return Reply.json(200, userJson(user));
            case "user/logout": tokens.remove(p.get("authtoken")); return Reply.json(200, status("logged_out"));
            case "user/change_screen_name": return changeScreenName(user, p.getOrDefault("screen_name", "").trim());
            case "user/change_password": return changePassword(user, p.getOrDefault("password", ""));
            case "access/user": return Reply.json(200, accessIds(user));
            case "assetlist/get_lists": return Reply.json(200, results(listNames(user)));
            case "assetlist/get_assets": return listAssets(user, p.getOrDefault("list", ""));
            case "assetlist/add_asset": return changeList(user, p, true);
            case "assetlist/remove_asset": return changeList(user, p, false);
            case "video/get_recent_markers": return markers(user);
            case "video/set_marker": return setMarker(user, p);
            default: return Reply.error(404, "Unknown endpoint " + api);
        }
    }

    private static JsonObject status(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", value);
        return o;
    }

    private static JsonObject results(List<?> items) {
        JsonObject o = new JsonObject();
        o.add("results", GSON.toJsonTree(items));
        return o;
    }

    private Reply profile(Map<String, String> p) {
        if (!strings(profileIndex.getAsJsonArray("profile_ids")).contains(p.get("id")))
            return Reply.error(404, "Unknown profile " + p.get("id"));
        String version = p.getOrDefault("version", "");
        int number = version.isEmpty() || version.equals("0") ? profileIndex.get("active_version").getAsInt() : parse(version, -1);
        JsonObject profile = profiles.get(number);
        return profile == null ? Reply.error(404, "Profile version " + version + " does not exist") : Reply.json(200, profile);
    }

    private Reply profileVersions(Map<String, String> p) {
        if (!strings(profileIndex.getAsJsonArray("profile_ids")).contains(p.get("id")))
            return Reply.error(404, "Unknown profile " + p.get("id"));
        JsonArray results = new JsonArray();
        for (JsonObject profile : profiles.values()) {
            JsonObject version = new JsonObject();
            version.add("version", profile.getAsJsonObject("package").get("version"));
            version.add("summary", profile.getAsJsonObject("package").get("summary"));
            results.add(version);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("page", 1);
        o.addProperty("total", results.size());
        return Reply.json(200, o);
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /* ------------------------------------------------------------------ notifications */

    /** Topics of every profile version, active version first, by id. */
    private Map<String, JsonObject> topics() {
        Map<String, JsonObject> topics = new LinkedHashMap<>();
        List<JsonObject> ordered = new ArrayList<>();
        ordered.add(profiles.get(profileIndex.get("active_version").getAsInt()));
        ordered.addAll(profiles.values());
        for (JsonObject profile : ordered)
            for (JsonElement t : profile.getAsJsonObject("notification").getAsJsonArray("topics"))
                topics.putIfAbsent(t.getAsJsonObject().get("id").getAsString(), t.getAsJsonObject());
        return topics;
    }

    private Reply notification(Map<String, String> p) {
        String profile = p.get("profile");
        if (profile == null || profile.isEmpty())
            return Reply.error(400, "profile is required");
        if (!strings(profileIndex.getAsJsonArray("notification_profile_ids")).contains(profile))
            return Reply.error(404, "Unknown notification profile " + profile);
        String action = p.getOrDefault("action", "");
        String token = p.getOrDefault("token", "");
        if (!action.equals("token_refresh") && token.isEmpty())
            return Reply.error(400, "token is required");
        switch (action) {
            case "register":
                subscriptions.putIfAbsent(token, new LinkedHashSet<>());
                return Reply.json(200, tokenTopics(token));
            case "token_refresh": {
                String old = p.getOrDefault("old_token", ""), fresh = p.getOrDefault("new_token", "");
                if (old.isEmpty() || fresh.isEmpty())
                    return Reply.error(400, "old_token and new_token are required");
                Set<String> topics = subscriptions.remove(old);
                if (topics == null)
                    return Reply.error(404, "Token is not registered");
                subscriptions.computeIfAbsent(fresh, t -> new LinkedHashSet<>()).addAll(topics);
                return Reply.json(200, tokenTopics(fresh));
            }
            case "topics":
                return Reply.json(200, tokenTopics(token));
            case "subscribe":
            case "unsubscribe": {
                String topic = p.getOrDefault("topic", "");
                if (!topics().containsKey(topic))
                    return Reply.error(404, "Unknown topic " + topic);
                Set<String> set = subscriptions.computeIfAbsent(token, t -> new LinkedHashSet<>());
                if (action.equals("subscribe"))
                    set.add(topic);
                else
                    set.remove(topic);
                return Reply.json(200, tokenTopics(token));
            }
            default:
                return Reply.error(400, "Unknown action " + action);
        }
    }

    private JsonObject tokenTopics(String token) {
        Map<String, JsonObject> known = topics();
        JsonArray list = new JsonArray();
        for (String id : subscriptions.getOrDefault(token, Set.of()))
            list.add(known.get(id).deepCopy());
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.add("topics", list);
        return o;
    }

    /** The topic ids a push token is subscribed to, in subscription order. */
    public synchronized List<String> subscribedTopics(String token) {
        return new ArrayList<>(subscriptions.getOrDefault(token, Set.of()));
    }

    /* ------------------------------------------------------------------ purchases */

    private Reply purchase(Map<String, String> p) {
        if (!"verify".equals(p.get("action")))
            return Reply.error(400, "Unknown action " + p.get("action"));
        if (!strings(profileIndex.getAsJsonArray("profile_ids")).contains(p.get("profile_id")))
            return Reply.error(404, "Unknown profile " + p.get("profile_id"));
        if (!"google".equals(p.get("platform")))
            return Reply.error(400, "Unsupported platform " + p.get("platform"));
        JsonElement service = access.getAsJsonObject("product_services").get(p.getOrDefault("product_id", ""));
        if (service == null)
            return Reply.error(404, "Unknown product " + p.get("product_id"));
        if (p.getOrDefault("payload", "").isEmpty())
            return Reply.error(400, "The purchase token is missing.");
        String email = p.getOrDefault("user_email", "");
        users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).forEach(u -> u.accessIds.add(service.getAsString()));
        JsonObject o = status("verified");
        o.addProperty("product_id", p.get("product_id"));
        o.add("service_id", service);
        return Reply.json(200, o);
    }

    /* ------------------------------------------------------------------ editorial */

    private Reply article(Map<String, String> p) {
        JsonObject asset = assets.get(p.getOrDefault("id", ""));
        return asset == null ? Reply.error(404, "The requested asset could not be found.") : Reply.json(200, asset);
    }

    /** The asset with that id, for the article web pages; null when unknown. */
    synchronized JsonObject asset(String id) {
        return assets.get(id);
    }

    private Reply search(Map<String, String> p) {
        String sort = p.getOrDefault("s", "");
        String direction = p.getOrDefault("sd", "desc");
        int offset = parse(p.getOrDefault("o", "0"), -1);
        int limit = parse(p.getOrDefault("l", "10"), -1);
        if (!List.of("", "title", "start_time").contains(sort) || !List.of("asc", "desc").contains(direction))
            return Reply.error(400, "Unknown sort " + sort + " " + direction);
        if (offset < 0 || limit < 0)
            return Reply.error(400, "o and l must be non-negative numbers");
        List<JsonObject> found;
        try {
            found = find(p);
        } catch (IllegalArgumentException e) {
            return Reply.error(400, e.getMessage());
        }
        JsonArray items = new JsonArray();
        found.stream().skip(offset).limit(limit).forEach(a -> items.add(searchItem(a)));
        JsonObject o = new JsonObject();
        o.addProperty("total", found.size());
        o.add("items", items);
        return Reply.json(200, o);
    }

    private static JsonObject searchItem(JsonObject asset) {
        JsonObject item = new JsonObject();
        for (String key : List.of("id", "title", "type", "start_time", "summary", "published", "url"))
            item.add(key, asset.get(key));
        item.addProperty("update_time", RFC.format(time(asset)));
        item.add("preview_url", asset.getAsJsonObject("preview_image").get("url"));
        return item;
    }

    /**
     * Filters by q (every word in title, summary, keywords or text), t (types), c[] (sections; a
     * section also matches its sub-sections), a (author id), d1/d2 (first and last day), then sorts
     * by s (title, start_time, or relevance when absent) in sd order.
     */
    private List<JsonObject> find(Map<String, String> p) {
        List<String> words = split(p.getOrDefault("q", "").toLowerCase(Locale.ROOT), "\\s+");
        List<String> types = split(p.getOrDefault("t", "").toLowerCase(Locale.ROOT), ",");
        List<String> sectionsWanted = split(p.containsKey("c[]") ? p.get("c[]") : p.getOrDefault("c", ""), ",");
        String author = p.getOrDefault("a", "");
        Instant from = p.getOrDefault("d1", "").isEmpty() ? null : day(p.get("d1"), false);
        Instant to = p.getOrDefault("d2", "").isEmpty() ? null : day(p.get("d2"), true);
        Map<JsonObject, Integer> score = new IdentityHashMap<>();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject asset : assets.values()) {
            if (!types.isEmpty() && !types.contains(asset.get("type").getAsString()))
                continue;
            List<String> assetSections = strings(asset.getAsJsonObject("tags").getAsJsonArray("section"));
            if (!sectionsWanted.isEmpty() && sectionsWanted.stream().noneMatch(c -> assetSections.stream().anyMatch(s -> s.equals(c) || s.startsWith(c + "/"))))
                continue;
            if (!author.isEmpty() && asset.getAsJsonArray("authors").asList().stream().noneMatch(a -> a.getAsJsonObject().get("id").getAsString().equals(author)))
                continue;
            Instant time = time(asset);
            if ((from != null && time.isBefore(from)) || (to != null && time.isAfter(to)))
                continue;
            String title = asset.get("title").getAsString().toLowerCase(Locale.ROOT);
            String summary = asset.get("summary").getAsString().toLowerCase(Locale.ROOT);
            String body = (String.join(" ", strings(asset.getAsJsonObject("tags").getAsJsonArray("keyword"))) + " " + text(asset.get("content"))).toLowerCase(Locale.ROOT);
            int points = 0;
            boolean all = true;
            for (String word : words) {
                int hit = (title.contains(word) ? 3 : 0) + (summary.contains(word) ? 2 : 0) + (body.contains(word) ? 1 : 0);
                all &= hit > 0;
                points += hit;
            }
            if (all) {
                found.add(asset);
                score.put(asset, points);
            }
        }
        Comparator<JsonObject> byTime = Comparator.comparing(ContentStore::time);
        String sort = p.getOrDefault("s", "");
        Comparator<JsonObject> order = sort.equals("title")
                ? Comparator.comparing((JsonObject a) -> a.get("title").getAsString(), String.CASE_INSENSITIVE_ORDER)
                : sort.equals("start_time") || words.isEmpty() ? byTime
                : Comparator.comparing((JsonObject a) -> score.get(a)).thenComparing(byTime);
        found.sort("asc".equals(p.get("sd")) && !sort.isEmpty() ? order : order.reversed());
        return found;
    }

    private static List<String> split(String value, String separator) {
        return Arrays.stream(value.trim().split(separator)).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    /** Dates as yyyy-MM-dd, MM/dd/yyyy, a full ISO time or epoch seconds/milliseconds. */
    private static Instant day(String value, boolean end) {
        String v = value.trim();
        ZoneId zone = ZoneOffset.UTC;
        try {
            if (v.matches("\\d{9,}"))
                return Instant.ofEpochMilli(v.length() > 11 ? Long.parseLong(v) : Long.parseLong(v) * 1000);
            if (v.length() > 10 && v.charAt(4) == '-')
                return v.endsWith("Z") ? Instant.parse(v) : ZonedDateTime.parse(v, ISO).toInstant();
            LocalDate date = v.contains("/") ? LocalDate.parse(v, DateTimeFormatter.ofPattern("MM/dd/yyyy")) : LocalDate.parse(v);
            return end ? date.plusDays(1).atStartOfDay(zone).toInstant().minusMillis(1) : date.atStartOfDay(zone).toInstant();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Unreadable date " + value);
        }
    }

    /** Plain text of the content entries, for matching. */
    private static String text(JsonElement content) {
        StringBuilder text = new StringBuilder();
        if (content.isJsonPrimitive())
            text.append(content.getAsString());
        else if (content.isJsonArray())
            content.getAsJsonArray().forEach(e -> text.append(' ').append(text(e)));
        else if (content.isJsonObject())
            for (String key : List.of("content", "items", "title"))
                if (content.getAsJsonObject().has(key))
                    text.append(' ').append(text(content.getAsJsonObject().get(key)));
        return text.toString().replaceAll("<[^>]*>", " ");
    }

    /* ------------------------------------------------------------------ users */

    private User user(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null)
            return null;
        if (t.expires() <= now()) {
            tokens.remove(token);
            return null;
        }
        return users.get(t.userId());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("screen_name", user.screenName);
        o.addProperty("email", user.email);
        o.addProperty("first_name", user.firstName);
        o.addProperty("last_name", user.lastName);
        return o;
    }

    private JsonObject signIn(User user) {
        String value = UUID.randomUUID().toString().replace("-", "");
        long expires = now() + tokenLifetime;
        tokens.put(value, new Token(user.id, expires));
        JsonObject o = userJson(user);
        o.addProperty("auth_assertion_url", BASE + "/tncms/auth/assertion/?authtoken=" + value);
        JsonObject token = new JsonObject();
        token.addProperty("value", value);
        token.addProperty("expires", expires);
        o.add("authtoken", token);
        return o;
    }

    private User byLogin(String login) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(login) || u.screenName.equalsIgnoreCase(login)).findFirst().orElse(null);
    }

    private Reply authenticate(Map<String, String> p) {
        if (p.containsKey("key")) {
            Token code = loginCodes.remove(p.get("key"));
            if (code == null || code.expires() <= now())
                return Reply.error(401, "The sign-in code is invalid or has expired.");
            return Reply.json(200, signIn(users.get(code.userId())));
        }
        String login = p.getOrDefault("user", ""), password = p.getOrDefault("password", "");
        if (login.isEmpty() || password.isEmpty())
            return Reply.error(400, "Please enter your email address and password.");
        User user = byLogin(login);
        if (user == null || !user.password.equals(password))
            return Reply.error(401, "Invalid email address or password.");
        return Reply.json(200, signIn(user));
    }

    /** Checks a federated sign-in and returns a one-time code for user/authenticate, or null. */
    synchronized String federatedCode(String login, String password) {
        User user = byLogin(login == null ? "" : login);
        if (user == null || !user.password.equals(password))
            return null;
        String code = UUID.randomUUID().toString();
        loginCodes.put(code, new Token(user.id, now() + codeLifetime));
        return code;
    }

    /** True when the token names a signed-in user (the assertion page sets the site cookie). */
    synchronized boolean validToken(String token) {
        return user(token) != null;
    }

    private Reply createUser(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim(), password = p.getOrDefault("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return Reply.error(400, "Please enter a valid email address.");
        if (password.length() < 6)
            return Reply.error(400, "Your password must be at least 6 characters long.");
        if (users.values().stream().anyMatch(u -> u.email.equalsIgnoreCase(email)))
            return Reply.error(409, "An account with this email address already exists.");
        User user = new User();
        user.id = "u-" + (1001 + users.size());
        while (users.containsKey(user.id))
            user.id = user.id + "1";
        user.email = email;
        user.password = password;
        String name = email.substring(0, email.indexOf('@'));
        user.screenName = name;
        for (int i = 2; byLogin(user.screenName) != null; i++)
            user.screenName = name + i;
        user.firstName = "";
        user.lastName = "";
        users.put(user.id, user);
        return Reply.json(200, "true".equals(p.get("return_auth")) ? signIn(user) : userJson(user));
    }

    private Reply changeScreenName(User user, String name) {
        if (name.isEmpty() || name.length() > 40)
            return Reply.error(400, "Screen names must be 1 to 40 characters long.");
        User other = byLogin(name);
        if (other != null && other != user)
            return Reply.error(409, "That screen name is taken.");
        user.screenName = name;
        return Reply.json(200, userJson(user));
    }

    private Reply changePassword(User user, String password) {
        if (password.length() < 6)
            return Reply.error(400, "Your password must be at least 6 characters long.");
        user.password = password;
        return Reply.json(200, userJson(user));
    }

    private Reply publicProfile(Map<String, String> p) {
        String id = p.getOrDefault("user", "");
        if (authors.containsKey(id))
            return Reply.json(200, authors.get(id));
        User user = users.get(id);
        if (user == null)
            return Reply.error(404, "No user with id " + id);
        JsonObject o = userJson(user);
        o.remove("email");
        return Reply.json(200, o);
    }

    /* ------------------------------------------------------------------ access */

    private Reply accessRules() {
        JsonObject o = new JsonObject();
        for (String key : List.of("rules", "meters", "meter_lifespan"))
            o.add(key, access.get(key));
        return Reply.json(200, o);
    }

    private static JsonObject accessIds(User user) {
        JsonObject o = new JsonObject();
        o.add("access_ids", GSON.toJsonTree(user.accessIds));
        return o;
    }

    /* ------------------------------------------------------------------ asset lists and markers */

    private List<String> listNames(User user) {
        Set<String> names = new LinkedHashSet<>(defaultLists);
        names.addAll(user.lists.keySet());
        return new ArrayList<>(names);
    }

    private Reply listAssets(User user, String list) {
        List<JsonObject> items = new ArrayList<>();
        for (String id : user.lists.getOrDefault(list, List.of())) {
            JsonObject asset = assets.get(id);
            JsonObject item = new JsonObject();
            for (String key : List.of("id", "title", "start_time", "type"))
                item.add(key, asset.get(key));
            item.add("preview_url", asset.getAsJsonObject("preview_image").get("url"));
            if (!asset.get("resource_url").getAsString().isEmpty()) {
                JsonObject media = new JsonObject();
                media.add("url", asset.get("resource_url"));
                item.add("media", media);
            }
            items.add(item);
        }
        return Reply.json(200, results(items));
    }

    private Reply changeList(User user, Map<String, String> p, boolean add) {
        String list = p.getOrDefault("list", ""), id = p.getOrDefault("asset", "");
        if (list.isEmpty() || id.isEmpty())
            return Reply.error(400, "list and asset are required");
        if (!assets.containsKey(id))
            return Reply.error(404, "The requested asset could not be found.");
        List<String> ids = user.lists.computeIfAbsent(list, l -> new ArrayList<>());
        ids.remove(id);
        if (add)
            ids.add(0, id);
        JsonObject o = new JsonObject();
        o.addProperty("list", list);
        o.add("assets", GSON.toJsonTree(ids));
        return Reply.json(200, o);
    }

    /** The asset ids in a user's list (by user id or email), newest first. */
    public synchronized List<String> listOf(String user, String list) {
        return users.values().stream().filter(u -> u.id.equals(user) || u.email.equalsIgnoreCase(user)).findFirst()
                .map(u -> new ArrayList<>(u.lists.getOrDefault(list, List.of()))).orElse(new ArrayList<>());
    }

    private Reply markers(User user) {
        List<JsonObject> results = new ArrayList<>();
        user.markers.entrySet().stream().sorted(Comparator.comparingLong((Map.Entry<String, long[]> e) -> e.getValue()[1]).reversed()).forEach(e -> {
            JsonObject asset = assets.get(e.getKey());
            JsonObject marker = new JsonObject();
            marker.addProperty("asset_id", e.getKey());
            marker.add("asset_title", asset.get("title"));
            marker.add("asset_summary", asset.get("summary"));
            marker.addProperty("asset_update_time", RFC.format(time(asset)));
            marker.add("resource_url", asset.get("resource_url"));
            marker.add("preview_url", asset.getAsJsonObject("preview_image").get("url"));
            marker.addProperty("video_provider", "BLOX");
            marker.addProperty("duration", asset.has("duration") ? asset.get("duration").getAsInt() : 0);
            marker.addProperty("seconds", e.getValue()[0]);
            results.add(marker);
        });
        return Reply.json(200, results(results));
    }

    private Reply setMarker(User user, Map<String, String> p) {
        String id = p.getOrDefault("asset_id", "");
        int seconds = parse(p.getOrDefault("seconds", ""), -1);
        if (!assets.containsKey(id))
            return Reply.error(404, "The requested asset could not be found.");
        if (seconds < 0)
            return Reply.error(400, "seconds must be a non-negative number");
        user.markers.put(id, new long[]{seconds, System.currentTimeMillis()});
        JsonObject o = status("saved");
        o.addProperty("asset_id", id);
        o.addProperty("seconds", seconds);
        return Reply.json(200, o);
    }

    /* ------------------------------------------------------------------ weather */

    /** Hourly entries start at the current hour; daily ones at today, named by weekday. */
    private Reply forecast(Map<String, String> p) {
        String zip = p.getOrDefault("zipcode", "");
        JsonObject location = weather.has(zip) ? weather.getAsJsonObject(zip) : null;
        if (location == null)
            return Reply.error(404, "No forecast for zip code " + zip);
        String type = p.getOrDefault("type", "");
        JsonArray out = new JsonArray();
        if (type.equals("hourly")) {
            JsonArray hours = location.getAsJsonArray("hourly");
            int period = Math.min(parse(p.getOrDefault("period", "48"), 48), 240);
            long start = Instant.now().truncatedTo(ChronoUnit.HOURS).getEpochSecond();
            for (int i = 0; i < period; i++) {
                JsonObject hour = hours.get(i % hours.size()).getAsJsonObject().deepCopy();
                hour.addProperty("timestamp", start + i * 3600L);
                hour.addProperty("feels_like", hour.get("temperature").getAsInt() + location.get("feels_like_offset").getAsInt());
                out.add(hour);
            }
        } else if (type.equals("daily")) {
            JsonArray days = location.getAsJsonArray("daily");
            int period = Math.min(parse(p.getOrDefault("period", "7"), 7), days.size());
            LocalDate today = LocalDate.now();
            for (int i = 0; i < period; i++) {
                JsonObject day = days.get(i).getAsJsonObject().deepCopy();
                DayOfWeek weekday = today.plusDays(i).getDayOfWeek();
                day.addProperty("day_name", weekday.getDisplayName(TextStyle.FULL, Locale.US));
                day.add("city", location.get("city"));
                day.add("state", location.get("state"));
                out.add(day);
            }
        } else {
            return Reply.error(400, "type must be hourly or daily");
        }
        return Reply.json(200, out);
    }

    /* ------------------------------------------------------------------ e-edition */

    private Map<String, JsonObject> editionsById() {
        Map<String, JsonObject> editions = new LinkedHashMap<>();
        eedition.getAsJsonArray("editions").forEach(e -> editions.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject()));
        return editions;
    }

    private Reply editions(Map<String, String> p) {
        String pub = p.getOrDefault("pub_id", "");
        if (eedition.getAsJsonArray("publications").asList().stream().noneMatch(e -> e.getAsJsonObject().get("id").getAsString().equals(pub)))
            return Reply.error(404, "Unknown publication " + pub);
        JsonArray out = new JsonArray();
        editionsById().values().stream().filter(e -> e.get("pub_id").getAsString().equals(pub))
                .sorted(Comparator.comparing((JsonObject e) -> e.get("date").getAsString()).reversed())
                .forEach(e -> {
                    JsonObject edition = new JsonObject();
                    for (String key : List.of("id", "pub_id", "date", "title", "preview_url"))
                        edition.add(key, e.get(key));
                    edition.addProperty("page_count", e.getAsJsonArray("pages").size());
                    out.add(edition);
                });
        return Reply.json(200, out);
    }

    private Reply pages(Map<String, String> p) {
        JsonObject edition = editionsById().get(p.getOrDefault("edition_id", ""));
        if (edition == null)
            return Reply.error(404, "Unknown edition " + p.get("edition_id"));
        JsonObject o = new JsonObject();
        for (String key : List.of("id", "pub_id", "date", "title"))
            o.add(key, edition.get(key));
        JsonArray pages = new JsonArray();
        for (JsonElement pg : edition.getAsJsonArray("pages")) {
            JsonObject page = new JsonObject();
            for (String key : List.of("id", "page", "section", "preview", "title"))
                page.add(key, pg.getAsJsonObject().get(key));
            pages.add(page);
        }
        o.add("pages", pages);
        o.addProperty("total", pages.size());
        return Reply.json(200, o);
    }

    private record EditionPage(JsonObject edition, JsonObject page) {}

    /** The page with this id and its edition, or null. */
    private EditionPage pageById(String id) {
        for (JsonObject edition : editionsById().values())
            for (JsonElement page : edition.getAsJsonArray("pages"))
                if (page.getAsJsonObject().get("id").getAsString().equals(id))
                    return new EditionPage(edition, page.getAsJsonObject());
        return null;
    }

    private Reply page(Map<String, String> p) {
        String id = p.getOrDefault("page_id", "");
        EditionPage found = pageById(id);
        if (found == null)
            return Reply.error(404, "Unknown page " + id);
        JsonObject page = found.page();
        JsonObject o = new JsonObject();
        o.addProperty("uuid", id);
        o.add("title", page.get("title"));
        o.add("edition_id", found.edition().get("id"));
        o.add("page", page.get("page"));
        o.add("sections", page.get("section"));
        JsonObject resources = new JsonObject();
        resources.add("image", page.get("preview"));
        resources.addProperty("pdf", BASE + "/tncms/eedition/page/" + id + ".pdf");
        o.add("resources", resources);
        o.add("segments", new JsonArray());
        o.add("assets", page.get("assets"));
        return Reply.json(200, o);
    }

    /** Where the edition's merged PDF is (made when fetched) and its page count, one PDF page for each of its pages. */
    public synchronized Reply mergedPdf(Map<String, String> p) {
        JsonObject edition = editionsById().get(p.getOrDefault("uuid", ""));
        if (edition == null)
            return Reply.error(404, "Unknown edition " + p.get("uuid"));
        JsonObject o = new JsonObject();
        o.add("uuid", edition.get("id"));
        o.addProperty("url", BASE + "/tncms/eedition/merged/" + edition.get("id").getAsString() + ".pdf");
        o.addProperty("pages", edition.getAsJsonArray("pages").size());
        return Reply.json(200, o);
    }

    /** A page's PDF (kind "page", by page id) or an edition's merged one (kind "merged", by edition id). */
    public synchronized Reply pdf(String kind, String id) throws IOException {
        if (kind.equals("merged")) {
            JsonObject edition = editionsById().get(id);
            if (edition != null)
                return new Reply(200, "application/pdf", null, editionPdf(edition), Map.of());
        } else {
            EditionPage found = pageById(id);
            if (found != null)
                return new Reply(200, "application/pdf", null, pagePdf(found.edition(), found.page()), Map.of());
        }
        return Reply.error(404, "No " + kind + " PDF " + id);
    }

    /** The edition's page PDFs merged, in the order eedition.json lists the pages. */
    private byte[] editionPdf(JsonObject edition) throws IOException {
        try (PDDocument merged = new PDDocument()) {
            PDFMergerUtility merger = new PDFMergerUtility();
            for (JsonElement page : edition.getAsJsonArray("pages"))
                try (PDDocument one = Loader.loadPDF(pagePdf(edition, page.getAsJsonObject()))) {
                    merger.appendDocument(merged, one);
                }
            return bytes(merged);
        }
    }

    /** One letter-size page that shows the edition's title and the page's title and number. */
    private static byte[] pagePdf(JsonObject edition, JsonObject page) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage pdfPage = new PDPage(PDRectangle.LETTER);
            document.addPage(pdfPage);
            try (PDPageContentStream text = new PDPageContentStream(document, pdfPage)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
                text.newLineAtOffset(72, 700);
                text.showText(edition.get("title").getAsString());
                text.newLineAtOffset(0, -28);
                text.showText(page.get("title").getAsString() + " (page " + page.get("page").getAsString() + ")");
                text.endText();
            }
            return bytes(document);
        }
    }

    private static byte[] bytes(PDDocument document) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        return out.toByteArray();
    }

    /* ------------------------------------------------------------------ live schedule */

    /** Instances are placed relative to now (minute precision), so one of them can be live; times in epoch seconds. */
    public synchronized Reply liveSchedule() {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES);
        Function<String, String> attr = s -> s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<channel>\n  <title>")
                .append(attr.apply(live.get("title").getAsString())).append("</title>\n  <schedule>\n");
        for (JsonElement e : live.getAsJsonArray("instances")) {
            JsonObject instance = e.getAsJsonObject();
            ZonedDateTime start = now.plusMinutes(instance.get("start_offset_minutes").getAsLong());
            ZonedDateTime end = start.plusMinutes(instance.get("duration_minutes").getAsLong());
            xml.append("    <instance id=\"").append(attr.apply(instance.get("id").getAsString()))
                    .append("\" title=\"").append(attr.apply(instance.get("title").getAsString()))
                    .append("\" start=\"").append(start.toEpochSecond()).append("\" end=\"").append(end.toEpochSecond()).append("\"/>\n");
        }
        return Reply.text(200, "application/xml; charset=utf-8", xml.append("  </schedule>\n</channel>\n").toString());
    }

    /**
     * The live stream's HLS media playlist: the last "segments" segments up to now, each "segment_seconds" long and
     * numbered by its start (epoch seconds / segment_seconds), as relative URIs.
     */
    public synchronized Reply livePlaylist() {
        JsonObject stream = live.getAsJsonObject("stream");
        int seconds = stream.get("segment_seconds").getAsInt();
        int count = stream.get("segments").getAsInt();
        long first = Instant.now().getEpochSecond() / seconds - count + 1;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(seconds)
                .append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long n = first; n < first + count; n++)
            m3u8.append("#EXTINF:").append(seconds).append(".0,\nsegment-").append(n).append(".wav\n");
        return Reply.text(200, "application/vnd.apple.mpegurl", m3u8.toString());
    }

    /** Live segment n: a WAV (16-bit mono PCM) of segment_seconds of the tone tones_hz[n % their number]. */
    public synchronized Reply liveSegment(long n) {
        JsonObject stream = live.getAsJsonObject("stream");
        JsonArray tones = stream.getAsJsonArray("tones_hz");
        double hz = tones.get((int) (n % tones.size())).getAsDouble();
        int rate = stream.get("sample_rate").getAsInt();
        int samples = rate * stream.get("segment_seconds").getAsInt();
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++)
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        return new Reply(200, "audio/wav", null, wav.array(), Map.of());
    }
}
