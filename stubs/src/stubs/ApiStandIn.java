// The API stand-in: the stand-in for the app's backend API, used by the tests (in-process) and the start command.
// A small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1, written from the app's own calls. It
// keeps real state in memory (devices, codes and tokens, the user's activation, playlists with PIN and default,
// favorites, playback progress, metrics, the app version) and serves under /api/v1 each path the app calls, plus the
// QR link /activate/device?token=... and the files the app downloads (M3U, media, logos, update APK), made per request.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiStandIn {
    public static final String API = "/api/v1";
    public static final int DEFAULT_PORT = 8089;
    /** The PIN of the protected playlist each activated device gets. */
    public static final String DEFAULT_PIN = "123456";

    private static final long DAY_MS = 86_400_000L;
    private static final long TOKEN_TTL_SECONDS = 30L * 86_400L;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    // ---- state, guarded by this
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Map<String, Object>> metrics = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Object[]> failures = new ArrayList<>(); // {method, path prefix, status, detail}, one-shot
    private long nextPlaylistId = 1;
    private long codeTtlSeconds = 300; // the app replaces a pending code that lives longer than 300 s
    private String appVersion = "1.0.14", appVersionCode = "368", releaseNotes = "";
    private long appPublishedAtMs = System.currentTimeMillis();

    private static final class Device {
        String id, fingerprint, mac, token, platform = "", appVersion = "", model = "";
        String status = "pending";
        String code = "", contextToken = "";
        long codeExpiresAtMs, lastSeenMs;
        int heartbeats;
        final List<Playlist> playlists = new ArrayList<>();
    }

    private static final class Playlist {
        long id;
        String name, pin, syncFrequency, source; // source: M3U size query, or an absolute URL a test set
        boolean shared, isDefault, favoritesSync, playbackSync;
        long syncedAtMs, favoritesPulledMs, favoritesPushedMs;
        final Map<String, Map<String, Object>> favorites = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> progress = new LinkedHashMap<>();
    }

    /** An error answer: status plus a JSON body the app's ApiClient reads ("detail", or field: [messages]). */
    private static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Map<String, Object> body;

        ApiException(int status, String detail) {
            this(status, Json.obj("detail", detail));
        }

        ApiException(int status, Map<String, Object> body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    private ApiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 = any free port). */
    public static ApiStandIn start(int port) {
        try {
            return new ApiStandIn(port);
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not bind port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String siteUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** http://127.0.0.1:PORT/api/v1, the value for the app's API base URL setting. */
    public String baseUrl() {
        return siteUrl() + API;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ApiStandIn api = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 2) api.setAppVersion(args[1], args[2], "Versao " + args[1]);
        System.out.println("API stand-in: " + api.baseUrl());
        System.out.println("Activation links: " + api.siteUrl() + "/activate/device?token=...");
        System.out.flush();
        try {
            Thread.currentThread().join(); // runs until killed
        } catch (InterruptedException e) {
            api.stop();
        }
    }

    // ======================================================================================== HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> q = query(rawQuery);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Object[] failure;
            synchronized (this) {
                requests.add(method + " " + path + (rawQuery != null ? "?" + rawQuery : ""));
                failure = takeFailure(method, path);
            }
            if (failure != null) throw new ApiException((Integer) failure[2], (String) failure[3]);
            if (path.startsWith(API + "/")) {
                Object answer;
                int status;
                synchronized (this) {
                    status = "POST".equals(method) && (path.equals(API + "/favorites")) ? 201 : 200;
                    answer = api(method, path.substring(API.length()), q, body, ex.getRequestHeaders().getFirst("X-Device-Token"));
                }
                send(ex, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                files(ex, method, path, q);
            }
        } catch (ApiException e) {
            send(ex, e.status, "application/json; charset=utf-8", Json.write(e.body).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the client went away mid-stream (the player closes connections when it seeks or stops)
        } catch (RuntimeException e) {
            String detail = "Erro interno: " + e;
            send(ex, 500, "application/json; charset=utf-8", Json.write(Json.obj("detail", detail)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object[] takeFailure(String method, String path) {
        for (Object[] f : failures) {
            String p = path.startsWith(API + "/") ? path.substring(API.length()) : path;
            if (((String) f[0]).equalsIgnoreCase(method) && p.startsWith((String) f[1])) {
                failures.remove(f);
                return f;
            }
        }
        return null;
    }

    /** The /api/v1 surface; runs under the lock. */
    private Object api(String method, String path, Map<String, String> q, String rawBody, String token) {
        Map<String, Object> b = "GET".equals(method) || "DELETE".equals(method) ? Collections.emptyMap() : body(rawBody);
        Matcher m;
        switch (method + " " + path) {
            case "POST /devices/handshake": return handshake(b);
            case "GET /catalog": return catalog(device(q.get("device_id"), token));
            case "GET /favorites": return listFavorites(device(q.get("device_id"), token), q);
            case "POST /favorites": return addFavorite(device(str(b, "device_id"), token), b);
            case "PUT /favorites/bulk": return bulkFavorites(device(str(b, "device_id"), token), b);
            case "POST /playback/progress": return saveProgress(device(str(b, "device_id"), token), b);
            case "GET /playback/progress": return getProgress(device(q.get("device_id"), token), q);
            case "POST /playback/progress/reset": return resetProgress(device(str(b, "device_id"), token), b);
            case "GET /playback/continue-watching": return continueWatching(device(q.get("device_id"), token), q);
            case "POST /devices/metrics": return receiveMetrics(device(str(b, "device_id"), token), b);
            case "POST /devices/heartbeat": return heartbeat(device(str(b, "device_id"), token));
            case "GET /app/version": return appVersionAnswer(q);
            default: break;
        }
        if ("DELETE".equals(method) && (m = Pattern.compile("/favorites/([^/]+)").matcher(path)).matches()) {
            Device d = device(q.get("device_id"), token);
            Playlist p = playlist(d, q.get("playlist_id"));
            String contentId = decode(m.group(1));
            boolean existed = p.favorites.remove(contentId) != null;
            p.favoritesPushedMs = System.currentTimeMillis();
            return Json.obj("deleted", existed, "content_id", contentId, "playlist_id", p.id);
        }
        if ("POST".equals(method) && (m = Pattern.compile("/playlists/(\\d+)/(resolve-source-url|set-default)").matcher(path)).matches()) {
            Device d = device(str(b, "device_id"), token);
            Playlist p = playlist(d, m.group(1));
            return m.group(2).equals("set-default") ? setDefault(d, p, str(b, "pin")) : resolveSource(p);
        }
        throw new ApiException(404, "Rota nao encontrada: " + method + " " + API + path);
    }

    // ---- devices, activation

    private Map<String, Object> handshake(Map<String, Object> b) {
        String fingerprint = str(b, "fingerprint");
        if (fingerprint.isBlank()) throw new ApiException(400, Json.obj("fingerprint", List.of("Este campo e obrigatorio.")));
        Device d = null;
        for (Device x : devices.values()) if (x.fingerprint.equals(fingerprint)) d = x;
        if (d == null) {
            d = new Device();
            d.id = "dev-" + hex(8);
            d.fingerprint = fingerprint;
            d.token = hex(24);
            devices.put(d.id, d);
        }
        String mac = str(b, "mac_address").toUpperCase(Locale.ROOT);
        d.mac = mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}") ? mac : d.mac != null ? d.mac : macFrom(fingerprint);
        d.platform = str(b, "platform");
        d.appVersion = str(b, "app_version");
        d.model = str(b, "device_model");
        long now = System.currentTimeMillis();
        boolean active = d.status.equals("active");
        if (!active && (d.code.isEmpty() || now >= d.codeExpiresAtMs || Boolean.TRUE.equals(b.get("force_new_code")))) {
            d.code = code();
            d.contextToken = hex(16);
            d.codeExpiresAtMs = now + codeTtlSeconds * 1000L;
            // What the QR code holds, so that a user at this machine can open it.
            System.out.println("stand-in: code " + d.code + " activates at " + siteUrl() + "/activate/device?token=" + d.contextToken);
        }
        List<Object> policies = new ArrayList<>();
        for (Playlist p : d.playlists) {
            policies.add(Json.obj("playlist_id", p.id, "playlist_name", p.name, "is_default", p.isDefault,
                    "sync_frequency", p.syncFrequency, "last_sync_finished_at", iso(p.syncedAtMs),
                    "next_sync_due_at", iso(p.syncedAtMs + frequencyMs(p.syncFrequency)), "last_sync_status", "success"));
        }
        return Json.obj("device_id", d.id, "mac_address_display", d.mac, "device_api_token", d.token,
                "device_api_token_expires_in", TOKEN_TTL_SECONDS,
                "activation_code", active ? "" : d.code,
                "activation_context_token", active ? "" : d.contextToken,
                "expires_in", active ? 0L : Math.max(0L, (d.codeExpiresAtMs - now + 999) / 1000),
                "expires_at", active ? "" : iso(d.codeExpiresAtMs),
                "device_status", d.status, "playlist_sync_policies", policies);
    }

    /** The device a request names, checked as the app's branches expect: 404 unknown, 401 bad token, 403 pending. */
    private Device device(String deviceId, String token) {
        if (deviceId == null || deviceId.isBlank()) throw new ApiException(400, Json.obj("device_id", List.of("Este campo e obrigatorio.")));
        Device d = devices.get(deviceId);
        if (d == null) throw new ApiException(404, "Dispositivo nao encontrado.");
        if (token == null || !token.equals(d.token)) throw new ApiException(401, "Token do dispositivo invalido.");
        if (!d.status.equals("active")) throw new ApiException(403, "Dispositivo aguardando ativacao.");
        d.lastSeenMs = System.currentTimeMillis();
        return d;
    }

    private Playlist playlist(Device d, String id) {
        for (Playlist p : d.playlists) if (String.valueOf(p.id).equals(id)) return p;
        if (id == null || !id.matches("\\d+")) throw new ApiException(400, Json.obj("playlist_id", List.of("Informe uma playlist valida.")));
        throw new ApiException(404, "Playlist nao encontrada.");
    }

    /** Activates the device holding this context token; returns the page's message and puts the HTTP status in status[0]. */
    private synchronized String activateToken(String token, boolean withPlaylists, int[] status) {
        Device d = null;
        for (Device x : devices.values()) if (!x.contextToken.isEmpty() && x.contextToken.equals(token)) d = x;
        if (d == null) {
            status[0] = 404;
            return "Link de ativacao invalido ou substituido por um novo codigo.";
        }
        if (d.status.equals("active")) {
            status[0] = 200;
            return "Este dispositivo ja esta ativado.";
        }
        if (System.currentTimeMillis() >= d.codeExpiresAtMs) {
            status[0] = 410;
            return "Codigo " + d.code + " expirado. Peca um novo codigo na TV.";
        }
        d.status = "active";
        if (withPlaylists && d.playlists.isEmpty()) addDefaultPlaylists(d);
        status[0] = 200;
        return "Dispositivo ativado: codigo " + d.code + " (" + d.id + "), " + d.playlists.size() + " playlist(s).";
    }

    private void addDefaultPlaylists(Device d) {
        addPlaylist(d, "Lista Principal", null, false, true, true, "daily", "live=150&movies=24&shows=4&episodes=6");
        addPlaylist(d, "Lista Compartilhada", null, true, false, false, "weekly", "live=20&movies=6&shows=2&episodes=3");
        addPlaylist(d, "Lista Protegida", DEFAULT_PIN, false, true, true, "every_3_days", "live=12&movies=4&shows=1&episodes=4");
        if (d.playlists.stream().noneMatch(p -> p.isDefault)) d.playlists.get(0).isDefault = true;
    }

    private Playlist addPlaylist(Device d, String name, String pin, boolean shared, boolean favoritesSync,
                                 boolean playbackSync, String frequency, String source) {
        Playlist p = new Playlist();
        p.id = nextPlaylistId++;
        p.name = name;
        p.pin = pin;
        p.shared = shared;
        p.favoritesSync = favoritesSync;
        p.playbackSync = playbackSync;
        p.syncFrequency = frequency;
        p.source = source;
        p.syncedAtMs = System.currentTimeMillis();
        d.playlists.add(p);
        return p;
    }

    // ---- catalog and playlists

    private Map<String, Object> catalog(Device d) {
        List<Object> list = new ArrayList<>();
        for (Playlist p : d.playlists) {
            List<Media.Entry> entries = Media.entries(siteUrl(), query(p.source.startsWith("http") ? "" : p.source));
            // A protected playlist gives its URL only once it is the default (its PIN was checked at set-default).
            boolean hidden = p.pin != null && !p.isDefault;
            String url = hidden ? "" : sourceUrl(p);
            list.add(Json.obj("id", p.id, "name", p.name, "status", "active", "sync_frequency", p.syncFrequency,
                    "last_sync_finished_at", iso(p.syncedAtMs),
                    "next_sync_due_at", iso(p.syncedAtMs + frequencyMs(p.syncFrequency)), "last_sync_status", "success",
                    "favorites_sync_enabled", p.favoritesSync, "playback_sync_enabled", p.playbackSync,
                    "favorites_last_pulled_at", iso(p.favoritesPulledMs), "favorites_last_pushed_at", iso(p.favoritesPushedMs),
                    "is_pin_protected", p.pin != null, "is_default", p.isDefault, "is_shared", p.shared,
                    "source_url", url, "source_url_masked", siteUrl() + "/files/playlist/***.m3u",
                    "source_url_encrypted", "", "source_url_key_id", "", "source_url_sig", "",
                    "source_url_sig_issued_at", 0L, "source_url_sig_expires_at", 0L, "source_url_sig_nonce", "",
                    "epg_url", "", "counts_by_type", Media.countByType(entries),
                    // summary only: counts and groups, no items
                    "filtered_total", entries.size(), "has_more", !entries.isEmpty(),
                    "groups", new ArrayList<>(Media.countByGroup(entries).keySet()),
                    "group_counts", Media.countByGroup(entries), "items", List.of()));
        }
        return Json.obj("device_id", d.id, "device_status", d.status, "playlists", list);
    }

    private String sourceUrl(Playlist p) {
        return p.source.startsWith("http") ? p.source : siteUrl() + "/files/playlist/" + p.id + ".m3u?" + p.source;
    }

    private Map<String, Object> resolveSource(Playlist p) {
        if (p.pin != null && !p.isDefault) throw new ApiException(403, "Playlist protegida: aplique com o PIN primeiro.");
        return Json.obj("playlist_id", p.id, "source_url", sourceUrl(p));
    }

    private Map<String, Object> setDefault(Device d, Playlist p, String pin) {
        if (p.pin != null && pin.isBlank()) throw new ApiException(403, "PIN obrigatorio para esta playlist.");
        if (p.pin != null && !p.pin.equals(pin)) throw new ApiException(403, "PIN invalido.");
        for (Playlist x : d.playlists) x.isDefault = x == p;
        return Json.obj("playlist_id", p.id, "is_default", true, "name", p.name);
    }

    // ---- favorites

    private Map<String, Object> listFavorites(Device d, Map<String, String> q) {
        Playlist p = playlist(d, q.get("playlist_id"));
        p.favoritesPulledMs = System.currentTimeMillis();
        return Json.obj("playlist_id", p.id, "count", p.favorites.size(), "favorites", new ArrayList<>(p.favorites.values()));
    }

    private Map<String, Object> addFavorite(Device d, Map<String, Object> b) {
        Playlist p = playlist(d, str(b, "playlist_id"));
        Map<String, Object> f = favorite(b);
        p.favorites.put((String) f.get("content_id"), f);
        p.favoritesPushedMs = System.currentTimeMillis();
        return f;
    }

    private Map<String, Object> bulkFavorites(Device d, Map<String, Object> b) {
        Playlist p = playlist(d, str(b, "playlist_id"));
        String strategy = str(b, "merge_strategy").isBlank() ? "union" : str(b, "merge_strategy");
        if (!strategy.equals("union") && !strategy.equals("replace")) {
            throw new ApiException(400, Json.obj("merge_strategy", List.of("Use union ou replace.")));
        }
        if (!(b.get("favorites") instanceof List)) throw new ApiException(400, Json.obj("favorites", List.of("Envie uma lista.")));
        List<Map<String, Object>> incoming = new ArrayList<>();
        for (Object o : (List<?>) b.get("favorites")) {
            if (o instanceof Map) incoming.add(favorite(asMap(o)));
        }
        if (strategy.equals("replace")) p.favorites.clear();
        for (Map<String, Object> f : incoming) p.favorites.putIfAbsent((String) f.get("content_id"), f);
        p.favoritesPushedMs = System.currentTimeMillis();
        return Json.obj("playlist_id", p.id, "merge_strategy", strategy, "received", incoming.size(),
                "count", p.favorites.size(), "favorites", new ArrayList<>(p.favorites.values()));
    }

    private static Map<String, Object> favorite(Map<String, Object> b) {
        String contentId = str(b, "content_id");
        if (contentId.isBlank()) throw new ApiException(400, Json.obj("content_id", List.of("Este campo e obrigatorio.")));
        return Json.obj("content_id", contentId, "content_type", str(b, "content_type").isBlank() ? "live" : str(b, "content_type"),
                "title", str(b, "title"), "group_name", str(b, "group_name"), "logo_url", str(b, "logo_url"),
                "tvg_id", str(b, "tvg_id"), "created_at", iso(System.currentTimeMillis()));
    }

    // ---- playback progress

    private Map<String, Object> saveProgress(Device d, Map<String, Object> b) {
        Playlist p = playlist(d, str(b, "playlist_id"));
        String contentId = str(b, "content_id");
        if (contentId.isBlank()) throw new ApiException(400, Json.obj("content_id", List.of("Este campo e obrigatorio.")));
        Map<String, Object> old = p.progress.getOrDefault(contentId, Collections.emptyMap());
        long pos = Math.max(0, num(b, "position_seconds")), dur = Math.max(0, num(b, "duration_seconds"));
        Map<String, Object> e = Json.obj("content_id", contentId,
                "content_type", b.containsKey("content_type") ? str(b, "content_type") : old.getOrDefault("content_type", ""),
                "title", b.containsKey("title") ? str(b, "title") : old.getOrDefault("title", ""),
                "position_seconds", pos, "duration_seconds", dur,
                "progress_percent", dur > 0 ? Math.round(Math.min(100.0, pos * 100.0 / dur) * 10) / 10.0 : 0.0,
                // finished within the last 5 seconds, the same rule as the app's local history
                "is_completed", dur > 0 && pos >= dur - 5, "last_watched_at_ms", System.currentTimeMillis(),
                "playlist_id", p.id);
        p.progress.put(contentId, e);
        return progressJson(e);
    }

    private static Map<String, Object> progressJson(Map<String, Object> e) {
        Map<String, Object> out = Json.obj("exists", true);
        out.putAll(e);
        out.remove("last_watched_at_ms");
        out.put("last_watched_at", iso((Long) e.get("last_watched_at_ms")));
        return out;
    }

    private Map<String, Object> getProgress(Device d, Map<String, String> q) {
        Playlist p = playlist(d, q.get("playlist_id"));
        Map<String, Object> e = p.progress.get(q.getOrDefault("content_id", ""));
        if (e != null) return progressJson(e);
        return Json.obj("exists", false, "content_id", q.getOrDefault("content_id", ""), "position_seconds", 0,
                "duration_seconds", 0, "progress_percent", 0.0, "is_completed", false);
    }

    private Map<String, Object> resetProgress(Device d, Map<String, Object> b) {
        Playlist p = playlist(d, str(b, "playlist_id"));
        boolean existed = p.progress.remove(str(b, "content_id")) != null;
        return Json.obj("reset", true, "existed", existed, "content_id", str(b, "content_id"), "playlist_id", p.id);
    }

    private Map<String, Object> continueWatching(Device d, Map<String, String> q) {
        int limit = 20;
        try {
            limit = Math.max(1, Math.min(100, Integer.parseInt(q.getOrDefault("limit", "20"))));
        } catch (NumberFormatException ignored) {
            // default
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (Playlist p : d.playlists) {
            for (Map<String, Object> e : p.progress.values()) {
                if ((Long) e.get("position_seconds") > 0 && !(Boolean) e.get("is_completed")) all.add(e);
            }
        }
        all.sort((x, y) -> Long.compare((Long) y.get("last_watched_at_ms"), (Long) x.get("last_watched_at_ms")));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> e : all.subList(0, Math.min(limit, all.size()))) items.add(progressJson(e));
        return Json.obj("count", items.size(), "items", items);
    }

    // ---- device metrics, heartbeat, app version

    private Map<String, Object> receiveMetrics(Device d, Map<String, Object> b) {
        if (!(b.get("events") instanceof List)) throw new ApiException(400, Json.obj("events", List.of("Envie uma lista.")));
        int accepted = 0;
        for (Object o : (List<?>) b.get("events")) {
            if (!(o instanceof Map) || str(asMap(o), "name").isBlank()) continue;
            Map<String, Object> event = new LinkedHashMap<>(asMap(o));
            event.put("device_id", d.id);
            event.put("received_at_ms", System.currentTimeMillis());
            metrics.add(event);
            accepted++;
        }
        return Json.obj("accepted", accepted);
    }

    private Map<String, Object> heartbeat(Device d) {
        d.heartbeats++;
        return Json.obj("ok", true, "device_id", d.id, "server_time", iso(System.currentTimeMillis()));
    }

    /** GET /app/version?platform=&current_version=&current_version_code=[&device_id=] */
    private Map<String, Object> appVersionAnswer(Map<String, String> q) {
        String current = q.getOrDefault("current_version", ""), currentCode = q.getOrDefault("current_version_code", "");
        boolean newer;
        if (appVersionCode.matches("\\d+") && currentCode.matches("\\d+")) {
            newer = Long.parseLong(appVersionCode) > Long.parseLong(currentCode);
        } else {
            newer = compareVersions(appVersion, current) > 0;
        }
        return Json.obj("platform", q.getOrDefault("platform", "android_tv"), "current_version", current,
                "current_version_code", currentCode, "latest_version", appVersion, "latest_version_code", appVersionCode,
                "has_update", newer, "download_url", newer ? apkUrl() : "", "download_checksum_sha256", newer ? apkSha256() : "",
                "release_notes", releaseNotes, "release_published_at", iso(appPublishedAtMs),
                "min_version_required", "1.0.0", "force_update", false);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) return Long.compare(u, v);
        }
        return 0;
    }

    // ---- files outside /api/v1

    private void files(HttpExchange ex, String method, String path, Map<String, String> q) throws IOException {
        Matcher m;
        if (!"GET".equals(method) && !"HEAD".equals(method)) throw new ApiException(405, "Metodo nao permitido.");
        if (path.equals("/activate/device")) {
            int[] status = {400};
            String token = q.getOrDefault("token", "");
            String message = token.isBlank() ? "Informe o token do link de ativacao." : activateToken(token, true, status);
            String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Ativar dispositivo</title></head>"
                    + "<body><h1>Ativar dispositivo</h1><p id=\"result\">" + message.replace("<", "&lt;") + "</p></body></html>";
            send(ex, status[0], "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if ((m = Pattern.compile("/files/playlist/(\\d+)\\.m3u").matcher(path)).matches()) {
            send(ex, 200, "audio/x-mpegurl; charset=utf-8", Media.m3u(Media.entries(siteUrl(), q)).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/missing/")) {
            send(ex, 404, "text/plain; charset=utf-8", "Stream nao encontrado".getBytes(StandardCharsets.UTF_8));
        } else if ((m = Pattern.compile("/media/(live|movie|series)/[^/]+/(\\d{1,5})\\.wav").matcher(path)).matches()) {
            wav(ex, Integer.parseInt(m.group(2)));
        } else if ((m = Pattern.compile("/logos/([A-Za-z0-9._-]+)\\.png").matcher(path)).matches()) {
            send(ex, 200, "image/png", Media.logoPng(m.group(1)));
        } else if ((m = Pattern.compile("/files/app/(.+)-(\\d+)\\.apk").matcher(path)).matches()) {
            send(ex, 200, "application/vnd.android.package-archive", Media.apk(decode(m.group(1)), m.group(2)));
        } else if (path.equals("/")) {
            String html = "<!doctype html><html><body><h1>API stand-in</h1><p>API: " + baseUrl() + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "Nao encontrado".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A WAV of the given length, with byte ranges (the player asks for ranges when it seeks). */
    private static void wav(HttpExchange ex, int seconds) throws IOException {
        if (seconds < 1 || seconds > 36_000) throw new ApiException(400, "Duracao fora do intervalo (1 a 36000 s).");
        long length = Media.wavLength(seconds), from = 0, to = length - 1;
        int status = 200;
        Matcher r = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (r.matches() && !(r.group(1).isEmpty() && r.group(2).isEmpty())) {
            if (r.group(1).isEmpty()) {
                from = Math.max(0, length - Long.parseLong(r.group(2)));
            } else {
                from = Long.parseLong(r.group(1));
                if (!r.group(2).isEmpty()) to = Math.min(to, Long.parseLong(r.group(2)));
            }
            if (from >= length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain; charset=utf-8", "Intervalo invalido".getBytes(StandardCharsets.UTF_8));
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            Media.writeWav(out, seconds, from, to);
        }
    }

    // ======================================================================================== helpers

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static Map<String, Object> body(String raw) {
        if (raw.isBlank()) return Collections.emptyMap();
        try {
            Object v = Json.parse(raw);
            if (v instanceof Map) return asMap(v);
        } catch (IllegalArgumentException e) {
            throw new ApiException(400, "JSON invalido: " + e.getMessage());
        }
        throw new ApiException(400, "Envie um objeto JSON.");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** A field as text, "" when missing or null; numbers as written by the app (42, not 42.0). */
    private static String str(Map<String, Object> b, String key) {
        Object v = b.get(key);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    private static long num(Map<String, Object> b, String key) {
        Object v = b.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return Long.parseLong(str(b, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String iso(long ms) {
        if (ms <= 0) return "";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static long frequencyMs(String frequency) {
        switch (frequency) {
            case "weekly": case "every_7_days": return 7 * DAY_MS;
            case "monthly": return 30 * DAY_MS;
            default:
                Matcher m = Pattern.compile("every_(\\d)_days").matcher(frequency);
                return m.matches() ? Integer.parseInt(m.group(1)) * DAY_MS : DAY_MS;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String code() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        return sb.toString();
    }

    /** A locally administered MAC from the fingerprint, for a handshake that sent none. */
    private static String macFrom(String fingerprint) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(fingerprint.getBytes(StandardCharsets.UTF_8));
            h[0] = (byte) (h[0] & 0xfc | 2);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(i > 0 ? ":" : "").append(String.format("%02X", h[i]));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Device known(String deviceId) {
        Device d = devices.get(deviceId);
        if (d == null) throw new IllegalArgumentException("Unknown device " + deviceId);
        return d;
    }

    private Playlist knownPlaylist(String deviceId, long playlistId) {
        for (Playlist p : known(deviceId).playlists) if (p.id == playlistId) return p;
        throw new IllegalArgumentException("Unknown playlist " + playlistId + " for " + deviceId);
    }

    // ======================================================================================== for tests

    /** Every request seen, as "METHOD /path?query", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The next request with this method whose path (without /api/v1) starts with the prefix gets this error. */
    public synchronized void failNext(String method, String pathPrefix, int status, String detail) {
        failures.add(new Object[] {method, pathPrefix, status, detail});
    }

    public synchronized List<String> deviceIds() {
        return new ArrayList<>(devices.keySet());
    }

    /** "pending" or "active", or null for an unknown device. */
    public synchronized String deviceStatus(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? null : d.status;
    }

    public synchronized String activationCode(String deviceId) {
        return known(deviceId).code;
    }

    /** The context token the QR link carries. */
    public synchronized String activationToken(String deviceId) {
        return known(deviceId).contextToken;
    }

    public synchronized String deviceToken(String deviceId) {
        return known(deviceId).token;
    }

    /** The QR code's link for the device's current code. */
    public synchronized String activationUrl(String deviceId) {
        return siteUrl() + "/activate/device?token=" + URLEncoder.encode(known(deviceId).contextToken, StandardCharsets.UTF_8);
    }

    /** What opening the QR link does: activates the device and gives it the default playlists. */
    public boolean activate(String token) {
        return activate(token, true);
    }

    /** Activates as the QR link does; without playlists the device stays "waiting for a playlist". */
    public boolean activate(String token, boolean withPlaylists) {
        int[] status = {0};
        activateToken(token, withPlaylists, status);
        return status[0] == 200;
    }

    /** Gives an activated device the three default playlists (main default, shared, PIN-protected). */
    public synchronized void addDefaultPlaylists(String deviceId) {
        addDefaultPlaylists(known(deviceId));
    }

    /** Lifetime of new activation codes (default 300 s, the app's cap). */
    public synchronized void setCodeTtlSeconds(long seconds) {
        codeTtlSeconds = seconds;
    }

    /** Makes the device's current code expired now. */
    public synchronized void expireActivationCode(String deviceId) {
        known(deviceId).codeExpiresAtMs = System.currentTimeMillis() - 1000;
    }

    /** Drops the device, so its calls get 404. */
    public synchronized void forgetDevice(String deviceId) {
        devices.remove(deviceId);
    }

    public synchronized List<Long> playlistIds(String deviceId) {
        List<Long> ids = new ArrayList<>();
        for (Playlist p : known(deviceId).playlists) ids.add(p.id);
        return ids;
    }

    /** The id of the device's playlist with that name ("Lista Principal", "Lista Compartilhada", "Lista Protegida"). */
    public synchronized long playlistId(String deviceId, String name) {
        for (Playlist p : known(deviceId).playlists) if (p.name.equals(name)) return p.id;
        throw new IllegalArgumentException("No playlist " + name);
    }

    /** The default playlist's id, or -1. */
    public synchronized long defaultPlaylistId(String deviceId) {
        for (Playlist p : known(deviceId).playlists) if (p.isDefault) return p.id;
        return -1;
    }

    /** Sets (6 digits) or, with null, removes a playlist's PIN. */
    public synchronized void setPlaylistPin(String deviceId, long playlistId, String pin) {
        knownPlaylist(deviceId, playlistId).pin = pin;
    }

    /**
     * The playlist's source: either M3U sizes as a query ("live=20&movies=3&shows=1&episodes=2&movie_seconds=60"),
     * or an absolute URL that the catalog then hands out as is (e.g. siteUrl() + "/" for a source that is no M3U).
     */
    public synchronized void setPlaylistSource(String deviceId, long playlistId, String source) {
        knownPlaylist(deviceId, playlistId).source = source;
    }

    public synchronized String playlistSourceUrl(String deviceId, long playlistId) {
        return sourceUrl(knownPlaylist(deviceId, playlistId));
    }

    /** Content ids of the playlist's favorites on the server, in insertion order. */
    public synchronized List<String> favorites(String deviceId, long playlistId) {
        return new ArrayList<>(knownPlaylist(deviceId, playlistId).favorites.keySet());
    }

    /** A favorite made elsewhere (e.g. on another device), as POST /favorites stores it. */
    public synchronized void addFavorite(String deviceId, long playlistId, String contentId, String contentType, String title) {
        knownPlaylist(deviceId, playlistId).favorites.put(contentId,
                favorite(Json.obj("content_id", contentId, "content_type", contentType, "title", title)));
    }

    /** The saved position in seconds, or -1 when there is none. */
    public synchronized int progressSeconds(String deviceId, long playlistId, String contentId) {
        Map<String, Object> e = knownPlaylist(deviceId, playlistId).progress.get(contentId);
        return e == null ? -1 : ((Long) e.get("position_seconds")).intValue();
    }

    /** Progress saved elsewhere, as POST /playback/progress stores it. */
    public synchronized void setProgress(String deviceId, long playlistId, String contentId, String contentType,
                                         String title, int positionSeconds, int durationSeconds) {
        saveProgress(known(deviceId), Json.obj("playlist_id", playlistId, "content_id", contentId, "content_type",
                contentType, "title", title, "position_seconds", (long) positionSeconds, "duration_seconds", (long) durationSeconds));
    }

    /** Every metric event received (name, count, duration_ms, at, metadata, device_id, received_at_ms). */
    public synchronized List<Map<String, Object>> metrics() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> m : metrics) copy.add(new LinkedHashMap<>(m));
        return copy;
    }

    public synchronized List<String> metricNames(String deviceId) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> m : metrics) if (deviceId.equals(m.get("device_id"))) names.add(String.valueOf(m.get("name")));
        return names;
    }

    public synchronized int heartbeats(String deviceId) {
        return known(deviceId).heartbeats;
    }

    /** The app version the update check answers with (default 1.0.14 / 368, the app's own: no update). */
    public synchronized void setAppVersion(String version, String versionCode, String notes) {
        appVersion = version;
        appVersionCode = versionCode;
        releaseNotes = notes == null ? "" : notes;
        appPublishedAtMs = System.currentTimeMillis();
    }

    public synchronized String apkUrl() {
        return siteUrl() + "/files/app/" + URLEncoder.encode(appVersion, StandardCharsets.UTF_8) + "-" + appVersionCode + ".apk";
    }

    public synchronized String apkSha256() {
        return Media.sha256(Media.apk(appVersion, appVersionCode));
    }
}
