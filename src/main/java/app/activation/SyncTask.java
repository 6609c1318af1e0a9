/*
 * Runs one of four network or database jobs off the UI thread, chosen by mode, and posts each
 * result back with runOnUiThread. Modes 0 and 1 work on the home activity: 0 imports a playlist
 * into the local database, may vacuum it, and tracks a success or failure event; 1 asks the server
 * to make a playlist the default. Mode 2 and any other mode work on the shell activity and fetch
 * the catalog for the id held in the pin field. The payload's type depends on the mode and is cast
 * without checks.
 */
package app.activation;

import android.database.sqlite.SQLiteOpenHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;
import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import app.catalog.LocalPlaylistMeta;
import app.catalog.PlaylistImportResult;
import app.catalog.PlaylistImporter;
import app.catalog.TvNativeCatalogApi;
import app.catalog.TvNativeStore;
import app.remote.ApiClient;
import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;
import app.sync.model.CatalogPlaylist;
import app.sync.model.HandshakeResponse;
import app.sync.model.SetDefaultResult;
import app.tasks.DispatchTask;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import shell.ResultTask;
import kotlin.text.StringsKt;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class SyncTask implements Function0 {
    public final int mode;
    public final AppCompatActivity target;
    /**
     * Mode 0 expects a LocalPlaylistMeta, 1 a CatalogPlaylist, 2 a WeakReference and any other
     * mode a HandshakeResponse. A mismatch fails with ClassCastException.
     */
    public final Object payload;
    /**
     * Holds a different value per mode: the playlist source URL in mode 0 (blank to look it up),
     * an optional PIN in mode 1, and the id passed to isDeviceExpired and fetchCatalog in the
     * shell modes.
     */
    public final String pin;

    /**
     * Always builds a mode 1 job, which sets a playlist as the default.
     */
    public SyncTask(NativeHomeActivity target, CatalogPlaylist payload, String pin) {
        this.mode = 1;
        this.target = target;
        this.payload = payload;
        this.pin = pin;
    }

    @Override
    public final Object invoke() {
        try {
            String str = this.pin;
            Object obj = this.payload;
            AppCompatActivity obj2 = this.target;
            switch (this.mode) {
                case 0: {
                    NativeHomeActivity homeActivity = (NativeHomeActivity) obj2;
                    LocalPlaylistMeta localPlaylistMeta = (LocalPlaylistMeta) obj;
                    Object outcome;
                    try {
                        // A blank source asks the repository for the playlist's URL. An ApiError
                        // becomes an IllegalStateException, which the catch below reports as a
                        // sync error.
                        if (StringsKt.isBlank(str)) {
                            TvNativeCatalogApi repository = homeActivity.repository;
                            if (repository == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("repository");
                                throw null;
                            }
                            ApiResult apiResultResolvePlaylistSourceUrl = repository.resolvePlaylistSourceUrl(homeActivity.deviceId, localPlaylistMeta.playlistId);
                            if (!(apiResultResolvePlaylistSourceUrl instanceof ApiSuccess)) {
                                if (apiResultResolvePlaylistSourceUrl instanceof ApiError) {
                                    throw new IllegalStateException("Playlist sem URL válida para sincronizar");
                                }
                                // Any ApiResult subtype other than success or error is rejected.
                                throw new kotlin.NoWhenBranchMatchedException();
                            }
                            str = (String) ((ApiSuccess) apiResultResolvePlaylistSourceUrl).data;
                        }
                        PlaylistImporter playlistImporter = homeActivity._playlistImporter;
                        if (playlistImporter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playlistImporter");
                            throw null;
                        }
                        // The import runs on this worker thread and reports progress through the
                        // listener, which is given the activity and the playlist.
                        PlaylistImportResult playlistImportResult = playlistImporter.importPlaylist(homeActivity.deviceId, localPlaylistMeta.playlistId, str, new ProgressListener(homeActivity, localPlaylistMeta));
                        // The stage field is updated before the UI task is posted; that task runs
                        // later on the UI thread.
                        homeActivity._syncStage = "optimize";
                        homeActivity.runOnUiThread(new UiUpdater(homeActivity, localPlaylistMeta, 0));
                        // VACUUM runs only when the import result asks for it, on the writable
                        // database and on this worker thread.
                        if (playlistImportResult.needsVacuum) {
                            Object vacuumResult;
                            try {
                                SQLiteOpenHelper localStore = homeActivity.localStore;
                                if (localStore == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("localStore");
                                    throw null;
                                }
                                localStore.getWritableDatabase().execSQL("VACUUM");
                                vacuumResult = Unit.INSTANCE;
                            } catch (Throwable th) {
                                vacuumResult = ResultKt.createFailure(th);
                            }
                            if (!(vacuumResult instanceof Result.Failure)) {
                                Unit unit = (Unit) vacuumResult;
                            }
                            // A failed VACUUM does not fail the sync.
                            Throwable vacuumError = vacuumResult instanceof Result.Failure ? ((Result.Failure) vacuumResult).exception : null;
                        }
                        // The import result is posted with step code 5 once any vacuum has
                        // finished.
                        homeActivity.runOnUiThread(new HomeStepTask(homeActivity, playlistImportResult, localPlaylistMeta, 5));
                        // The duration is cast to int and clamped at zero: 1500 ms gives 1500,
                        // while -3, or a value whose cast wraps negative, gives 0.
                        int duration = (int) playlistImportResult.durationMs;
                        int value = duration < 0 ? 0 : duration;
                        Long playlistId = localPlaylistMeta.playlistId;
                        Integer itemsTotal = playlistImportResult.totalItems;
                        Integer liveCount = playlistImportResult.liveCount;
                        Integer movieCount = playlistImportResult.movieCount;
                        Integer seriesCount = playlistImportResult.seriesCount;
                        Integer downloadedItems = homeActivity._syncItemsDone;
                        Long downloadedBytes = homeActivity._syncBytesDone;
                        Map map = MapsKt.mapOf(new Pair("playlist_id", playlistId), new Pair("items_total", itemsTotal), new Pair("live_count", liveCount), new Pair("movie_count", movieCount), new Pair("series_count", seriesCount), new Pair("downloaded_items", downloadedItems), new Pair("downloaded_bytes", downloadedBytes));
                        Map deviceInfo = NativeHomeActivity.deviceInfo();
                        // Device info is added after the sync fields, so any key the two share
                        // takes the device-info value.
                        AbstractMap merged = new LinkedHashMap<>(map);
                        merged.putAll(deviceInfo);
                        homeActivity.trackEvent("sync_success", value, merged);
                        outcome = Unit.INSTANCE;
                    } catch (Throwable th2) {
                        outcome = ResultKt.createFailure(th2);
                    }
                    Throwable error = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
                    if (error != null) {
                        Long playlistId = localPlaylistMeta.playlistId;
                        String message = error.getMessage();
                        // A null message becomes empty, and longer messages are cut to their first
                        // 160 characters before tracking.
                        String shortMessage = StringsKt.take(message == null ? "" : message, 160);
                        Map map = MapsKt.mapOf(new Pair("playlist_id", playlistId), new Pair("message", shortMessage), new Pair("category", homeActivity._itemType));
                        Map deviceInfo = NativeHomeActivity.deviceInfo();
                        AbstractMap merged = new LinkedHashMap<>(map);
                        merged.putAll(deviceInfo);
                        homeActivity.trackEvent("sync_error", 0, merged);
                        // After the event is tracked, the error is also posted to the UI thread
                        // with code 15.
                        homeActivity.runOnUiThread(new DispatchTask(15, homeActivity, error));
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    NativeHomeActivity homeActivity = (NativeHomeActivity) obj2;
                    TvNativeCatalogApi repository = homeActivity.repository;
                    if (repository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    CatalogPlaylist catalogPlaylist = (CatalogPlaylist) obj;
                    String deviceId = homeActivity.deviceId;
                    ApiClient apiClient = repository.api;
                    JSONObject body = new JSONObject();
                    body.put("device_id", deviceId);
                    // The pin is sent only when it is present and not blank.
                    if (str != null && !StringsKt.isBlank(str)) {
                        body.put("pin", str);
                    }
                    ApiResult apiResultSetDefault = apiClient.request("POST", "/playlists/" + catalogPlaylist.id + "/set-default", body.toString(), deviceId);
                    // An ApiError from the request passes through unchanged; only a success body
                    // is parsed.
                    if (!(apiResultSetDefault instanceof ApiError)) {
                        if (!(apiResultSetDefault instanceof ApiSuccess)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        Object parsed;
                        try {
                            JSONObject responseJson = new JSONObject((String) ((ApiSuccess) apiResultSetDefault).data);
                            // optLong and optBoolean fill in 0 and false for missing fields.
                            parsed = new ApiSuccess(new SetDefaultResult(responseJson.optLong("playlist_id"), responseJson.optBoolean("is_default")));
                        } catch (Throwable th3) {
                            parsed = ResultKt.createFailure(th3);
                        }
                        Throwable parseError = parsed instanceof Result.Failure ? ((Result.Failure) parsed).exception : null;
                        // A body that is not valid JSON becomes an ApiError that keeps the raw
                        // body and the cause.
                        apiResultSetDefault = (ApiResult) (parseError != null
                                ? new ApiError(null, "Falha ao converter resposta de playlist", (String) ((ApiSuccess) apiResultSetDefault).data, parseError)
                                : parsed);
                    }
                    // Only a parsed success removes this device's cached catalog entry from
                    // preferences; apply() writes that change asynchronously.
                    if (apiResultSetDefault instanceof ApiSuccess) {
                        TvNativeStore cacheStore = repository.cache;
                        cacheStore.prefs.edit().remove("catalog:".concat(deviceId)).apply();
                    }
                    // The result, success or error, is posted with step code 6.
                    homeActivity.runOnUiThread(new HomeStepTask(apiResultSetDefault, homeActivity, catalogPlaylist, 6));
                    return Unit.INSTANCE;
                }
                case 2: {
                    Pattern pattern = NativeShellActivity.MAC_PATTERN;
                    NativeShellActivity nativeShellActivity = (NativeShellActivity) obj2;
                    // An expired device id skips the fetch and posts shell action 0 instead.
                    if (nativeShellActivity.isDeviceExpired(str)) {
                        nativeShellActivity.runOnUiThread(new ShellActionRunnable(nativeShellActivity, 0));
                    } else {
                        TvNativeCatalogApi tvNativeStore3 = nativeShellActivity.repository;
                        if (tvNativeStore3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("repository");
                            throw null;
                        }
                        ApiResult apiResultFetchCatalog = tvNativeStore3.fetchCatalog(str, 0);
                        // The fetched result goes to ResultTask with code 1 and the WeakReference
                        // payload.
                        nativeShellActivity.runOnUiThread(new ResultTask(apiResultFetchCatalog, nativeShellActivity, str, (WeakReference) obj, 1));
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    NativeShellActivity mainActivity3 = (NativeShellActivity) obj2;
                    TvNativeCatalogApi tvNativeStore4 = mainActivity3.repository;
                    if (tvNativeStore4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    // The same fetch as mode 2 but without the expiry check, posting code 2 with
                    // the handshake response.
                    ApiResult apiResultFetchCatalog2 = tvNativeStore4.fetchCatalog(str, 0);
                    mainActivity3.runOnUiThread(new ResultTask(apiResultFetchCatalog2, mainActivity3, str, (HandshakeResponse) obj, 2));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Whatever escapes a branch, such as an unset field or a bad cast, is rethrown
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * General constructor. Its argument order differs from the one above: pin comes before
     * payload.
     */
    public SyncTask(AppCompatActivity target, String pin, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.pin = pin;
        this.payload = payload;
    }

    // Rethrows checked exceptions (such as those from JSONObject) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
