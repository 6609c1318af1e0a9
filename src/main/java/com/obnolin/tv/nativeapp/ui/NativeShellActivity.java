/*
 * Drives the device activation screen, which shows an activation code, a QR code that points at
 * the web activation page and an expiry countdown, and hands over to NativeHomeActivity through
 * openHome. onCreate reads the last device id from shared preferences: with one it paints any
 * cached activation and calls checkDeviceActivation, and without one it calls requestActivation.
 * Network work runs in tasks on WorkerThread that receive this activity and use its public fields
 * and methods, while retries and expiry checks are posted on uiHandler. The pollingActive and
 * awaitingNewCode flags and the pendingRetry and pendingExpiry callbacks are shared state, which
 * openHome, onCodeExpired, clearCountdown and onDestroy reset to stop further callbacks.
 */
package com.obnolin.tv.nativeapp.ui;

import app.activation.ActivationTask;
import app.activation.BackPressCallback;
import app.activation.HandshakeTask;
import app.activation.SyncTask;
import countdown.ExpiryTask;
import app.tasks.DispatchTask;
import app.sync.model.CatalogItem;
import app.sync.model.CatalogPlaylist;
import app.sync.model.CatalogResponse;
import app.sync.model.HandshakeResponse;
import app.remote.ApiClient;
import app.remote.DeviceTokenResolver;
import app.catalog.TvNativeCatalogApi;
import app.catalog.TvNativeStore;
import workers.WorkerThread;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obnolin.tv.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativeShellActivity extends AppCompatActivity {
    // Prazo máximo até a próxima verificação de expiração
    private static final long CHECK_INTERVAL_MS = 300_000L;
    // Prazo usado quando não há expiração conhecida
    private static final long FALLBACK_EXPIRY_CHECK_DELAY_MS = 120_000L;

    // MAC regex
    public static final Pattern MAC_PATTERN = Pattern.compile("(?i)\\b(?:[0-9a-f]{2}:){5}[0-9a-f]{2}\\b");

    public final String logTag = "NativeShellActivity";

    // Pending expiry check
    public ExpiryTask pendingExpiry;

    public TextView statusView;
    public TextView countdownView;
    public TextView codeView;
    /**
     * Shows the normalized MAC and the version text built in onCreate.
     */
    public TextView metaView;

    /**
     * Token that the current QR code was built for; loadQrCode compares against it to skip a
     * reload, and clearQrCode resets it to empty. Volatile so that writes are seen across threads.
     */
    public volatile String activationContextToken = "";
    /**
     * Absolute epoch time in milliseconds of the next expiry check, set by scheduleExpiryCheck
     * just before it posts an ExpiryTask that is given this activity.
     */
    public long nextCheckAt = 0L;
    public long lastCountdownUpdateAt;
    /**
     * While false, scheduleRetry posts nothing, which ends the retry chain.
     */
    public volatile boolean pollingActive = false;
    /**
     * Guards onCodeExpired so that only one new code is requested at a time.
     */
    public volatile boolean awaitingNewCode = false;
    /**
     * Built in onCreate; its cache is read for cached activations and catalogs.
     */
    public TvNativeCatalogApi repository;
    /**
     * Bound to the main looper, so posted retry and expiry tasks run on the UI thread and may
     * touch views.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * QR area: while a request is running it shows qrCodeLoading, and its visibility is also part
     * of loadQrCode's skip check.
     */
    public View qrCodeSection;
    public ImageView qrCodeImage;
    public ProgressBar qrCodeLoading;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        // These lookups must follow setContentView, or they return null.
        statusView = findViewById(R.id.statusView);
        countdownView = findViewById(R.id.countdownView);
        codeView = findViewById(R.id.activationCode);
        metaView = findViewById(R.id.appVersion);
        qrCodeSection = findViewById(R.id.qrCodeSection);
        qrCodeImage = findViewById(R.id.qrCodeImage);
        qrCodeLoading = findViewById(R.id.qrCodeLoading);

        TvNativeStore store = new TvNativeStore(this);
        // The same store instance is given both to the token resolver and to the catalog API.
        repository = new TvNativeCatalogApi(new ApiClient(new DeviceTokenResolver(3, store)), store);

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 3));

        // Same preferences file that getNativeFingerprint reads and writes.
        final SharedPreferences prefs = getSharedPreferences("ff_tv_native_store", MODE_PRIVATE);
        String lastDeviceId = prefs.getString("last_device_id", null);
        // A missing id becomes empty, so the isBlank test below picks the fresh-activation path.
        if (lastDeviceId == null) lastDeviceId = "";

        // Placeholder state shown until cached or server data arrives.
        codeView.setText("----");
        statusView.setText("Verificando aplicativo...");
        clearCountdown();

        // A known device shows its cached code, countdown and QR at once while the server check
        // runs in the background.
        if (!lastDeviceId.isBlank()) {
            JSONObject cachedActivation = this.repository.cache.getActivation(lastDeviceId);
            // With no cache entry, or with an unusable MAC, normalizeMac builds a MAC-shaped value
            // from the device id.
            String cachedMac = cachedActivation != null
                    ? normalizeMac(cachedActivation.optString("mac_address_display"))
                    : normalizeMac(null);
            this.metaView.setText("MAC: " + cachedMac + " | Version: 1.0.14");

            String activationCode = cachedActivation != null ? cachedActivation.optString("activation_code") : "";
            if (activationCode == null) activationCode = "";
            if (!activationCode.isBlank()) {
                this.codeView.setText(activationCode);
                this.statusView.setText("Ativação pendente");
                // The countdown is only scheduled when a cached code is actually shown.
                scheduleExpiryCheck(cachedActivation);
            }

            String activationToken = cachedActivation != null ? cachedActivation.optString("activation_context_token") : "";
            if (activationToken == null) activationToken = "";
            if (!activationToken.isBlank()) {
                loadQrCode(activationToken);
            }

            checkDeviceActivation(lastDeviceId);
            // Returning here keeps the fresh handshake below from also starting.
            return;
        }

        // No known device: request a new activation with force false; fromBackground true keeps
        // the status text at "Verificando aplicativo...".
        requestActivation(false, true);
    }

    @Override
    public void onDestroy() {
        // Clearing pollingActive stops scheduleRetry from posting again after any running task ends.
        // Removing the queued retry and expiry callbacks keeps them from touching a destroyed
        // activity.
        pollingActive = false;
        if (pendingRetry != null) uiHandler.removeCallbacks(pendingRetry);
        clearCountdown();
        pendingRetry = null;
        super.onDestroy();
    }

    /**
     * Latest retry posted by scheduleRetry; each call replaces the reference, and it is kept so
     * that it can be removed from uiHandler.
     */
    public DispatchTask pendingRetry;

    /**
     * Stops polling and removes a queued retry before starting NativeHomeActivity with the device
     * id, so that no retry runs after this activity finishes.
     */
    public void openHome(final String deviceId) {
        pollingActive = false;
        if (pendingRetry != null) uiHandler.removeCallbacks(pendingRetry);
        Intent intent = new Intent(this, NativeHomeActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        startActivity(intent);
        finish();
    }

    // Abre a home direto quando há catálogo salvo localmente para o dispositivo
    public boolean loadCachedCatalog(final String deviceId) {
        TvNativeStore store = this.repository.cache;
        // Catalogs are stored per device under the key "catalog:" followed by the device id.
        String raw = store.prefs.getString("catalog:".concat(deviceId), null);
        JSONObject json = null;
        if (raw != null) {
            try {
                json = new JSONObject(raw);
            } catch (Throwable e) {
                json = null;
            }
        }

        CatalogResponse cached = null;
        if (json != null) {
            try {
                String catalogDeviceId = json.optString("device_id");
                // Rebuilds the CatalogResponse from the stored JSON: missing arrays count as empty
                // and non-object entries are skipped.
                List<CatalogPlaylist> playlists = new ArrayList<>();
                JSONArray playlistArray = json.optJSONArray("playlists");
                if (playlistArray == null) playlistArray = new JSONArray();
                int playlistCount = playlistArray.length();
                for (int i = 0; i < playlistCount; i++) {
                    JSONObject playlistJson = playlistArray.optJSONObject(i);
                    if (playlistJson == null) continue;

                    List<CatalogItem> items = new ArrayList<>();
                    JSONArray itemArray = playlistJson.optJSONArray("items");
                    if (itemArray == null) itemArray = new JSONArray();
                    int itemCount = itemArray.length();
                    for (int j = 0; j < itemCount; j++) {
                        JSONObject itemJson = itemArray.optJSONObject(j);
                        if (itemJson == null) continue;
                        items.add(new CatalogItem(
                                itemJson.optString("id"),
                                itemJson.optString("title"),
                                itemJson.optString("group_name"),
                                itemJson.optString("type"),
                                itemJson.optString("stream_url"),
                                itemJson.optString("logo_url"),
                                itemJson.optString("tvg_id")));
                    }

                    long id = playlistJson.optLong("id");
                    String status = playlistJson.optString("status");
                    // Without a stored frequency, "daily" is used.
                    String syncFrequency = playlistJson.optString("sync_frequency", "daily");
                    String lastSyncFinishedAt = playlistJson.optString("last_sync_finished_at");
                    String nextSyncDueAt = playlistJson.optString("next_sync_due_at");
                    String lastSyncStatus = playlistJson.optString("last_sync_status");
                    boolean favoritesSyncEnabled = playlistJson.optBoolean("favorites_sync_enabled", false);
                    boolean playbackSyncEnabled = playlistJson.optBoolean("playback_sync_enabled", false);
                    String favoritesLastPulledAt = playlistJson.optString("favorites_last_pulled_at");
                    String favoritesLastPushedAt = playlistJson.optString("favorites_last_pushed_at");
                    // Without a stored name one is built from the id; for example, id 7 gives
                    // "Playlist 7".
                    String name = playlistJson.optString("name", "Playlist " + playlistJson.optLong("id"));
                    boolean isPinProtected = playlistJson.optBoolean("is_pin_protected");
                    boolean isDefault = playlistJson.optBoolean("is_default");
                    boolean isShared = playlistJson.optBoolean("is_shared");
                    String sourceUrl = playlistJson.optString("source_url");
                    String sourceUrlMasked = playlistJson.optString("source_url_masked");
                    String sourceUrlEncrypted = playlistJson.optString("source_url_encrypted");
                    String sourceUrlKeyId = playlistJson.optString("source_url_key_id");
                    String sourceUrlSig = playlistJson.optString("source_url_sig");
                    long sourceUrlSigIssuedAt = playlistJson.optLong("source_url_sig_issued_at", 0L);
                    long sourceUrlSigExpiresAt = playlistJson.optLong("source_url_sig_expires_at", 0L);
                    String sourceUrlSigNonce = playlistJson.optString("source_url_sig_nonce");
                    String epgUrl = playlistJson.optString("epg_url");
                    int liveCount = playlistJson.optInt("live_count", 0);
                    int movieCount = playlistJson.optInt("movie_count", 0);
                    int seriesCount = playlistJson.optInt("series_count", 0);
                    // Defaults to the number of items parsed above, so a playlist with 3 items and
                    // no stored total reports 3.
                    int filteredTotal = playlistJson.optInt("filtered_total", items.size());
                    boolean hasMore = playlistJson.optBoolean("has_more", false);

                    List<String> groups = new ArrayList<>();
                    JSONArray groupArray = playlistJson.optJSONArray("groups");
                    if (groupArray == null) groupArray = new JSONArray();
                    int groupCount = groupArray.length();
                    for (int j = 0; j < groupCount; j++) {
                        String group = groupArray.optString(j);
                        // optString gives "" for missing or null entries, so these and other blank
                        // group names are dropped.
                        if (!group.isBlank()) {
                            groups.add(group);
                        }
                    }

                    playlists.add(new CatalogPlaylist(id, status, syncFrequency, lastSyncFinishedAt, nextSyncDueAt,
                            lastSyncStatus, favoritesSyncEnabled, playbackSyncEnabled, favoritesLastPulledAt,
                            favoritesLastPushedAt, name, isPinProtected, isDefault, isShared, sourceUrl,
                            sourceUrlMasked, sourceUrlEncrypted, sourceUrlKeyId, sourceUrlSig, sourceUrlSigIssuedAt,
                            sourceUrlSigExpiresAt, sourceUrlSigNonce, epgUrl, liveCount, movieCount, seriesCount,
                            filteredTotal, hasMore, groups, Collections.emptyMap(), items));
                }
                cached = new CatalogResponse(catalogDeviceId, playlists);
            } catch (Throwable e) {
                cached = null;
            }
        }

        // A catalog with no playlists counts as missing, so the caller carries on with the
        // activation flow.
        if (cached == null || cached.playlists.isEmpty()) {
            return false;
        }
        // The countdown and QR are cleared before leaving, so no queued expiry check runs after
        // the screen is replaced.
        clearCountdown();
        this.codeView.setText("ATIVADO");
        clearQrCode();
        this.statusView.setText("Catálogo liberado (cache local)");
        openHome(deviceId);
        return true;
    }

    /**
     * Resets code, QR and countdown to their placeholder state, then runs HandshakeTask on a
     * worker thread; fromBackground only chooses the status text here, and both flags are passed
     * on to the task.
     */
    public void requestActivation(boolean force, boolean fromBackground) {
        statusView.setText(fromBackground ? "Verificando aplicativo..." : "Solicitando ativação...");
        codeView.setText("----");
        clearQrCode();
        clearCountdown();

        new WorkerThread(new HandshakeTask(this, force, fromBackground)).start();
    }

    /**
     * Clears code and countdown but leaves the QR section as it is, so a QR shown from cache stays
     * visible while ActivationTask checks the device.
     */
    public void checkDeviceActivation(final String deviceId) {
        statusView.setText("Verificando aplicativo...");
        codeView.setText("----");
        clearCountdown();

        new WorkerThread(new ActivationTask(this, deviceId, 2)).start();
    }

    /**
     * Runs SyncTask for the device id carried in the handshake, with the handshake itself passed
     * along.
     */
    public void applyDirectActivation(final HandshakeResponse handshake) {
        final String deviceId = handshake.deviceId;
        statusView.setText("Verificando aplicativo...");
        codeView.setText("----");
        clearCountdown();

        new WorkerThread(new SyncTask(this, deviceId, handshake, 3)).start();
    }

    /**
     * pollingActive is set before the worker starts, so that scheduleRetry accepts the retries it
     * triggers.
     */
    public void startActivationPolling(final String token) {
        pollingActive = true;
        final WeakReference<NativeShellActivity> selfRef = new WeakReference<>(this);

        new WorkerThread(new SyncTask(this, token, selfRef, 2)).start();
    }

    // Agenda nova tentativa em 5 s enquanto a verificação continua ativa
    public static void scheduleRetry(final NativeShellActivity activity,
                                     final WeakReference<NativeShellActivity> selfRef,
                                     final String deviceId) {
        // Once polling has stopped, no further retry is posted.
        if (!activity.pollingActive) return;
        // Stored in pendingRetry so that onDestroy, openHome and onCodeExpired can remove it
        // before it runs.
        DispatchTask retry = activity.pendingRetry = new DispatchTask(17, selfRef, deviceId);
        activity.uiHandler.postDelayed(retry, 5_000L);
    }

    /**
     * Takes the earlier of two deadlines, the absolute expires_at and saved_at_ms plus expires_in
     * seconds, and caps it at five minutes from now. For example, with now = 1,000,000,
     * saved_at_ms = 1,000,000, expires_in = 600 and no expires_at, the token deadline is 1,600,000
     * and the cap is 1,300,000, so nextCheckAt becomes 1,300,000. With no deadline at all, it
     * becomes now + 120,000.
     */
    public void scheduleExpiryCheck(final JSONObject activation) {
        final long now = System.currentTimeMillis();

        // A null activation gives "", and parseExpiry returns null for that.
        final String expiresAtRaw = activation != null ? activation.optString("expires_at") : "";
        final Long parsedExpiry = parseExpiry(expiresAtRaw);
        final long expiresInSeconds = activation != null ? activation.optLong("expires_in", 0L) : 0L;
        final long savedAtMs = activation != null ? activation.optLong("saved_at_ms", 0L) : 0L;
        Long tokenExpiry = null;
        // Both values must be positive; otherwise only expires_at is used.
        if (expiresInSeconds > 0 && savedAtMs > 0) {
            tokenExpiry = savedAtMs + (expiresInSeconds * 1000L);
        }

        final long intervalCheckTime = now + CHECK_INTERVAL_MS;
        // When both deadlines exist the earlier one wins, and on a tie the parsed expires_at is
        // used.
        Long candidate = parsedExpiry != null && (tokenExpiry == null || parsedExpiry <= tokenExpiry)
                ? parsedExpiry
                : tokenExpiry;

        final long nextCheck = candidate != null
                ? Math.min(candidate, intervalCheckTime)
                : now + FALLBACK_EXPIRY_CHECK_DELAY_MS;
        nextCheckAt = nextCheck;
        // Removes any queued ExpiryTask first, so that only one is ever pending.
        clearCountdown();
        pendingExpiry = new ExpiryTask(15, this);
        // Posted with no delay; nextCheckAt has already been set for it to use.
        uiHandler.post(pendingExpiry);
    }

    // Monta os dados de expiração a partir da resposta do handshake
    public void scheduleExpiryFromHandshake(final HandshakeResponse handshake) {
        try {
            long now = System.currentTimeMillis();
            parseExpiry(handshake.expiresAt);
            JSONObject activation = new JSONObject();
            String expiresAt = handshake.expiresAt;
            // A blank expires_at is left out, so that scheduleExpiryCheck falls back to expires_in
            // or the default delay.
            if (!expiresAt.isBlank()) {
                activation.put("expires_at", expiresAt);
            }
            long expiresIn = handshake.expiresIn;
            if (expiresIn > 0L) {
                activation.put("expires_in", expiresIn);
            }
            // Stamps the current time, so expires_in counts from the moment the handshake arrived.
            activation.put("saved_at_ms", now);
            scheduleExpiryCheck(activation);
        } catch (Throwable th) {
            // Exceptions from the JSON calls come out unchecked through rethrow.
            throw rethrow(th);
        }
    }

    public void onCodeExpired() {
        // Calls while a new code is awaited have no effect. The flag is not cleared in this class;
        // HandshakeResultUpdater clears it once the handshake answers.
        if (awaitingNewCode) return;
        awaitingNewCode = true;
        // Stops the polling and the queued retry for the old code before a new one is requested.
        pollingActive = false;
        if (pendingRetry != null) uiHandler.removeCallbacks(pendingRetry);

        clearCountdown();
        statusView.setText("Código expirado. Revalidando código...");
        clearQrCode();
        // force true is passed to HandshakeTask, and fromBackground false sets the status text to
        // "Solicitando ativação...".
        requestActivation(true, false);
    }

    public void loadQrCode(final String activationToken) {
        try {
            // The same token with the QR already visible needs no reload, so repeated calls are
            // cheap.
            if (activationToken.equals(this.activationContextToken) && qrCodeSection.getVisibility() == View.VISIBLE) {
                return;
            }
            // Recorded before the request, and the section is made visible below, so a second call
            // with the same token while loading is skipped.
            this.activationContextToken = activationToken;

            // URL-encoding keeps characters such as + or & in the token from breaking the query
            // string.
            final String encodedToken = URLEncoder.encode(activationToken, "UTF-8");
            final String baseUrl = ApiClient.baseUrl();
            // Strips trailing slashes, then a trailing /api/v1 or /api; for example "X/api/v1/"
            // becomes "X", and the URL becomes "X/activate/device?token=" followed by the encoded
            // token.
            String normalized = baseUrl.trim();
            int endIdx = normalized.length();
            while (endIdx > 0 && (normalized.charAt(endIdx - 1) == '/')) {
                endIdx--;
            }
            normalized = normalized.substring(0, endIdx);
            normalized = normalized.replaceAll("/api/v1$", "");
            normalized = normalized.replaceAll("/api$", "");
            final String activationUrl = normalized + "/activate/device?token=" + encodedToken;

            // Shows the spinner instead of the image until ActivationTask delivers the QR.
            qrCodeImage.setVisibility(View.GONE);
            qrCodeLoading.setVisibility(View.VISIBLE);
            qrCodeSection.setVisibility(View.VISIBLE);

            new WorkerThread(new ActivationTask(this, activationUrl, 1)).start();
        } catch (Throwable th) {
            // The checked exception that URLEncoder.encode declares comes out unchecked here.
            throw rethrow(th);
        }
    }

    /**
     * Resetting the token means the next loadQrCode call reloads for any token; the bitmap is
     * dropped along with hiding the section.
     */
    public void clearQrCode() {
        new Exception("stacktrace");
        activationContextToken = "";
        qrCodeSection.setVisibility(View.GONE);
        qrCodeImage.setImageBitmap(null);
    }

    public void clearCountdown() {
        // When no check is queued, the removal is skipped and only the text is blanked.
        if (pendingExpiry != null) uiHandler.removeCallbacks(pendingExpiry);
        pendingExpiry = null;
        countdownView.setText("");
    }

    // Usa o MAC informado ou deriva um identificador no formato de MAC
    public String normalizeMac(final String raw) {
        String value = raw != null ? raw.trim() : "";
        String upper = value.toUpperCase(Locale.US);

        // matches() needs the whole string to be a colon-separated MAC, so "aa:bb:cc:dd:ee:ff" is
        // returned as "AA:BB:CC:DD:EE:FF".
        if (MAC_PATTERN.matcher(upper).matches()) {
            return upper;
        }

        String fingerprint = android.provider.Settings.Secure.getString(
                getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (fingerprint == null) {
            fingerprint = "";
        }
        if (fingerprint.isBlank()) {
            // Falls back to the stored or newly created fingerprint when ANDROID_ID is empty.
            fingerprint = getNativeFingerprint();
        }

        // Keeps letters and digits only, uppercases them, pads with '0' to 12 characters, cuts to
        // 12 and joins the pairs with colons; "abc123" becomes "AB:C1:23:00:00:00". The result has
        // the shape of a MAC, but its letters need not be hex.
        StringBuilder sb = new StringBuilder();
        for (int ci = 0; ci < fingerprint.length(); ci++) {
            char c = fingerprint.charAt(ci);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        String cleaned = sb.toString().toUpperCase(Locale.US);
        int targetLength = 12;

        StringBuilder padded = new StringBuilder(cleaned);
        while (padded.length() < targetLength) {
            padded.append('0');
        }
        String hex12 = padded.substring(0, targetLength);

        List<String> chunks = new ArrayList<>();
        for (int ci = 0; ci < hex12.length(); ci += 2) {
            int end = Math.min(ci + 2, hex12.length());
            chunks.add(hex12.substring(ci, end));
        }

        return TextUtils.join(":", chunks);
    }

    /**
     * Returns false, leaving the screen as it is, when there is no cached activation or its code
     * is blank. Otherwise it shows the code, loads the QR when a token exists and schedules the
     * expiry check.
     */
    public boolean showActivationCode(final String deviceId) {
        JSONObject activation = this.repository.cache.getActivation(deviceId);
        if (activation == null) return false;
        String activationCode = activation.optString("activation_code");
        if (activationCode.isBlank()) return false;
        String activationToken = activation.optString("activation_context_token");
        if (activationToken == null) activationToken = "";

        this.codeView.setText(activationCode);

        if (!activationToken.isBlank()) {
            // Because the token is set first, loadQrCode skips the reload only when the QR section
            // is already visible.
            this.activationContextToken = activationToken;
            loadQrCode(activationToken);
        }
        scheduleExpiryCheck(activation);
        return true;
    }

    /**
     * Expired when expires_at has passed, or else when saved_at_ms plus the lesser of expires_in
     * and 300 seconds has passed. For example, expires_in = 900 and saved_at_ms = 1,000,000 give
     * 1,300,000. A missing activation, a zero TTL or a zero save time all count as not expired.
     */
    public boolean isDeviceExpired(final String deviceId) {
        JSONObject activation = this.repository.cache.getActivation(deviceId);
        if (activation == null) return false;
        long now = System.currentTimeMillis();
        Long expiresAt = parseExpiry(activation.optString("expires_at"));
        if (expiresAt != null && now >= expiresAt) return true;
        long tokenTtlSeconds = activation.optLong("expires_in", 0);
        long savedAtMs = activation.optLong("saved_at_ms", 0);
        if (tokenTtlSeconds <= 0) return false;
        if (savedAtMs <= 0) return false;
        // A validade local nunca passa de 300 s
        final long _MAX_LOCAL_GRACE_SECONDS = 300L;
        long effectiveTtl = Math.min(tokenTtlSeconds, _MAX_LOCAL_GRACE_SECONDS);
        long expiresAtMs = savedAtMs + (effectiveTtl * 1000);
        return now >= expiresAtMs;
    }

    /**
     * Created once and stored under native_fingerprint, so later calls return the same value. It
     * is built from ANDROID_ID with the prefix "android-id-", or from a random UUID with the
     * prefix "tv-" when ANDROID_ID is empty. apply() writes to disk in the background.
     */
    public String getNativeFingerprint() {
        SharedPreferences fpPrefs = getSharedPreferences("ff_tv_native_store", MODE_PRIVATE);
        String cached = fpPrefs.getString("native_fingerprint", null);
        if (cached != null && !cached.isBlank()) return cached;
        String androidId = android.provider.Settings.Secure.getString(
                getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (androidId == null) androidId = "";
        String fingerprint;
        if (androidId.isBlank()) {
            fingerprint = "tv-" + UUID.randomUUID().toString();
        } else {
            fingerprint = "android-id-" + androidId;
        }
        fpPrefs.edit().putString("native_fingerprint", fingerprint).apply();
        return fingerprint;
    }

    // Tenta os formatos de data aceitos, sempre em UTC
    public static Long parseExpiry(final String raw) {
        // raw must not be null, since trim is called on it first.
        String value = raw.trim();
        if (value.isBlank()) return null;
        // Patterns are tried in order and the first successful parse wins. The last pattern has no
        // zone, so it is read as UTC through setTimeZone.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss"}) {
            // A new SimpleDateFormat is made for each try because that class is not thread-safe
            // and this method may be called from worker threads.
            DateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(true);
            Date date;
            try {
                date = format.parse(value);
            } catch (Throwable e) {
                date = null;
            }
            if (date != null) {
                return date.getTime();
            }
        }
        return null;
    }

    // Relança exceções verificadas sem precisar declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // Because the cast to T is erased at runtime, the original throwable propagates unchanged;
        // the method never returns, and its return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
