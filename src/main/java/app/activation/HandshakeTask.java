/*
 * Performs the device handshake on a background thread. It gathers the platform, fingerprint, a
 * stable MAC-style address, and OS and app details into a JSON body, POSTs it to
 * /devices/handshake, parses the reply into a HandshakeResponse, and caches the device token and
 * activation data. It then posts a HandshakeResultUpdater to the UI thread. The address comes from
 * the stable_mac_address preference, or else from the cached activation of last_device_id, or else
 * from a SHA-256 of the Android ID or native fingerprint, and a newly found or derived address is
 * written back to preferences. A reply that cannot be parsed becomes an ApiError with no status
 * code, and any exception escapes invoke unchanged.
 */
package app.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import app.catalog.TvNativeCatalogApi;
import app.catalog.TvNativeStore;
import app.remote.ApiClient;
import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;
import app.sync.model.HandshakeResponse;
import app.sync.model.PlaylistSyncPolicy;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HandshakeTask implements Function0 {
    public final NativeShellActivity activity;
    public final boolean checkPending;
    public final boolean directMode;

    public HandshakeTask(NativeShellActivity activity, boolean checkPending, boolean directMode) {
        this.activity = activity;
        this.checkPending = checkPending;
        this.directMode = directMode;
    }

    @Override
    public final Object invoke() {
        try {
            NativeShellActivity activity = this.activity;
            TvNativeCatalogApi repository = activity.repository;
            if (repository == null) {
                Intrinsics.throwUninitializedPropertyAccessException("repository");
                throw null;
            }
            // Amazon devices, matched case-insensitively, report fire_tv; every other manufacturer
            // reports android_tv.
            String platform = StringsKt.equals(Build.MANUFACTURER, "amazon", true) ? "fire_tv" : "android_tv";
            String fingerprint = activity.getNativeFingerprint();
            SharedPreferences sharedPreferences = activity.getSharedPreferences("ff_tv_native_store", Context.MODE_PRIVATE);
            // A stored address that matches MAC_PATTERN is used as is, and the resolveMac block
            // does nothing.
            String mac = sharedPreferences.getString("stable_mac_address", null);
            String manufacturer = "";
            if (mac == null) {
                mac = "";
            }
            Pattern macPattern = NativeShellActivity.MAC_PATTERN;
            resolveMac: {
                if (!macPattern.matcher(mac).matches()) {
                    String lastDeviceId = sharedPreferences.getString("last_device_id", null);
                    if (lastDeviceId == null) {
                        lastDeviceId = "";
                    }
                    if (!StringsKt.isBlank(lastDeviceId)) {
                        // The cached activation of the last device id is the second source; a
                        // valid address found there is stored as the stable address and ends the
                        // block.
                        JSONObject cached = new TvNativeStore(activity).getActivation(lastDeviceId);
                        if (cached != null) {
                            mac = cached.optString("mac_address_display");
                        } else {
                            mac = null;
                        }
                        if (mac == null) {
                            mac = "";
                        }
                        if (macPattern.matcher(mac).matches()) {
                            sharedPreferences.edit().putString("stable_mac_address", mac).apply();
                            break resolveMac;
                        }
                    }
                    // Reached when neither stored source gives a valid address. A blank Android ID
                    // falls back to the native fingerprint as the hash seed, so the same seed
                    // always yields the same address.
                    String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
                    if (androidId == null) {
                        androidId = "";
                    }
                    String seed = StringsKt.isBlank(androidId) ? activity.getNativeFingerprint() : androidId;
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    byte[] bytes = seed.getBytes(Charsets.UTF_8);
                    byte[] hash = messageDigest.digest(bytes);
                    // Mark the derived address as locally administered and unicast
                    byte first = hash[0] = (byte) (hash[0] & 0xfc | 2);
                    Collection octets = CollectionsKt.emptyList();
                    ArrayList<Byte> list;
                    // SHA-256 yields 32 bytes, so this branch runs, and the first 6 bytes
                    // (including the adjusted first byte) become the octets.
                    if (6 < hash.length) {
                        list = new ArrayList<>(6);
                        octets = list;
                        int count = 0;
                        for (byte value : hash) {
                            list.add(Byte.valueOf(value));
                            count++;
                            if (count == 6) {
                                break;
                            }
                        }
                    } else {
                        int length = hash.length;
                        if (length != 0) {
                            if (length != 1) {
                                list = new ArrayList<>(hash.length);
                                octets = list;
                                for (byte value : hash) {
                                    list.add(Byte.valueOf(value));
                                }
                            } else {
                                octets = Collections.singletonList(Byte.valueOf(first));
                            }
                        }
                    }
                    // Each octet is formatted as two uppercase hex digits and the octets are
                    // joined with colons, giving six colon-separated pairs.
                    mac = CollectionsKt.joinToString(octets, ":", "", "", -1, "...", b -> String.format("%02X", b));
                    sharedPreferences.edit().putString("stable_mac_address", mac).apply();
                }
            }
            String osVersion = Build.VERSION.RELEASE;
            if (osVersion == null) {
                osVersion = "";
            }
            String model = Build.MODEL;
            if (model == null) {
                model = "";
            }
            String maker = Build.MANUFACTURER;
            if (maker != null) {
                manufacturer = maker;
            }
            ApiClient client = repository.api;
            JSONObject body = new JSONObject();
            body.put("platform", platform);
            body.put("fingerprint", fingerprint);
            // A blank address is left out of the body rather than sent as an empty field.
            if (mac != null && !StringsKt.isBlank(mac)) {
                body.put("mac_address", mac);
            }
            boolean checkPending = this.checkPending;
            if (checkPending) {
                // force_new_code is sent only when checkPending is true. The same flag later tells
                // HandshakeResultUpdater to skip its pending-device shortcut.
                body.put("force_new_code", true);
            }
            // The app version fields are constants, so these blank checks always pass.
            if (!StringsKt.isBlank("1.0.14")) {
                body.put("app_version", "1.0.14");
            }
            if (!StringsKt.isBlank("368")) {
                body.put("app_version_code", "368");
            }
            if (!StringsKt.isBlank("Android")) {
                body.put("os_name", "Android");
            }
            if (!StringsKt.isBlank(osVersion)) {
                body.put("os_version", osVersion);
            }
            if (!StringsKt.isBlank(model)) {
                body.put("device_model", model);
            }
            if (!StringsKt.isBlank(manufacturer)) {
                body.put("device_manufacturer", manufacturer);
            }
            // The request runs synchronously on this thread. On success, data holds the raw
            // response text, which is replaced below by a parsed HandshakeResponse.
            ApiResult result = client.request("POST", "/devices/handshake", body.toString(), null);
            if (result instanceof ApiSuccess) {
                Object parsed;
                try {
                    String raw = (String) ((ApiSuccess) result).data;
                    JSONObject json = new JSONObject(raw);
                    ArrayList<PlaylistSyncPolicy> policies = new ArrayList<>();
                    // A missing policy array is treated as empty, and array entries that are not
                    // objects are skipped.
                    JSONArray found = json.optJSONArray("playlist_sync_policies");
                    JSONArray array = found == null ? new JSONArray() : found;
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        long playlistId = item.optLong("playlist_id");
                        String playlistName = item.optString("playlist_name");
                        boolean isDefault = item.optBoolean("is_default");
                        // Absent fields fall back to optString's empty string, optLong's 0 or
                        // optBoolean's false, except sync_frequency, which falls back to daily.
                        String syncFrequency = item.optString("sync_frequency", "daily");
                        String lastSyncFinishedAt = item.optString("last_sync_finished_at");
                        String nextSyncDueAt = item.optString("next_sync_due_at");
                        String lastSyncStatus = item.optString("last_sync_status");
                        policies.add(new PlaylistSyncPolicy(playlistId, playlistName, isDefault, syncFrequency,
                                lastSyncFinishedAt, nextSyncDueAt, lastSyncStatus));
                    }
                    String deviceId = json.optString("device_id");
                    String macAddressDisplay = json.optString("mac_address_display");
                    String deviceApiToken = json.optString("device_api_token");
                    long deviceApiTokenExpiresIn = json.optLong("device_api_token_expires_in");
                    String activationCode = json.optString("activation_code");
                    String activationContextToken = json.optString("activation_context_token");
                    long expiresIn = json.optLong("expires_in");
                    String expiresAt = json.optString("expires_at");
                    String deviceStatus = json.optString("device_status");
                    HandshakeResponse handshake = new HandshakeResponse(deviceId, macAddressDisplay, deviceApiToken,
                            deviceApiTokenExpiresIn, activationCode, activationContextToken, expiresIn, expiresAt,
                            deviceStatus, policies);
                    parsed = new ApiSuccess(handshake);
                } catch (Throwable e) {
                    parsed = kotlin.ResultKt.createFailure(e);
                }
                // A parse failure becomes an ApiError with a null status and the raw body.
                // HandshakeResultUpdater shows that as a connection failure and retries after 5 s.
                Throwable failure = parsed instanceof Result.Failure ? ((Result.Failure) parsed).exception : null;
                if (failure != null) {
                    String raw = (String) ((ApiSuccess) result).data;
                    parsed = new ApiError(null, "Falha ao converter resposta de handshake", raw, failure);
                }
                result = (ApiResult) parsed;
            }
            if (result instanceof ApiSuccess) {
                HandshakeResponse handshake = (HandshakeResponse) ((ApiSuccess) result).data;
                String deviceId = handshake.deviceId;
                String deviceApiToken = handshake.deviceApiToken;
                TvNativeStore store = repository.cache;
                // The token goes through saveDeviceToken, while the activation snapshot is written
                // directly to the store's prefs under the key activation: followed by the device
                // id.
                store.saveDeviceToken(deviceId, deviceApiToken);
                JSONObject saved = new JSONObject();
                saved.put("device_id", deviceId);
                saved.put("mac_address_display", handshake.macAddressDisplay);
                saved.put("device_api_token_expires_in", handshake.deviceApiTokenExpiresIn);
                saved.put("activation_code", handshake.activationCode);
                saved.put("activation_context_token", handshake.activationContextToken);
                saved.put("expires_in", handshake.expiresIn);
                saved.put("expires_at", handshake.expiresAt);
                saved.put("device_status", handshake.deviceStatus);
                JSONArray policies = new JSONArray();
                for (PlaylistSyncPolicy policy : (ArrayList<PlaylistSyncPolicy>) handshake.playlistSyncPolicies) {
                    JSONObject entry = new JSONObject();
                    entry.put("playlist_id", policy.playlistId);
                    entry.put("playlist_name", policy.playlistName);
                    entry.put("is_default", policy.isDefault);
                    entry.put("sync_frequency", policy.syncFrequency);
                    entry.put("last_sync_finished_at", policy.lastSyncFinishedAt);
                    entry.put("next_sync_due_at", policy.nextSyncDueAt);
                    entry.put("last_sync_status", policy.lastSyncStatus);
                    policies.put(entry);
                }
                saved.put("playlist_sync_policies", policies);
                // saved_at_ms records when this snapshot was written, in epoch milliseconds.
                saved.put("saved_at_ms", System.currentTimeMillis());
                store.prefs.edit().putString("activation:".concat(deviceId), saved.toString()).apply();
            }
            activity.runOnUiThread(new HandshakeResultUpdater(result, activity, checkPending, this.directMode));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Any exception, including checked ones from the JSON or MessageDigest calls, leaves
            // invoke unchanged, and no UI update is posted in that case.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the digest and JSON calls without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is and the
        // declared return value is never produced.
        throw (T) thrown;
    }
}
