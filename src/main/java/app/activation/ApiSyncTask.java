/*
 * Runs one sync job against the remote API, chosen by mode each time invoke is called. Mode 0
 * fetches the continue-watching list, parses the JSON body into ContinueWatchingItem objects and
 * merges them with the local playback history for the active playlist. It then stores the map on
 * the activity and posts a HomeActionTask to the UI thread. Mode 1 posts a device heartbeat and
 * any other mode posts two session metric events; both check only the type of the result. The
 * state the job uses lives on the activity: apiClient, repository, cacheStore, _activePlaylist and
 * continueWatching.
 */
package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.catalog.LocalPlaylistMeta;
import app.catalog.TvNativeCatalogApi;
import app.catalog.TvNativeStore;
import app.remote.ApiClient;
import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;
import app.sync.model.ContinueWatchingItem;
import app.sync.model.DeviceMetricEventPayload;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tarefas de sincronização com a API, escolhidas por [mode]:
 *   - 0: carrega "continue assistindo" da API e completa com o histórico local
 *        (ou usa só o histórico local em caso de erro)
 *   - 1: envia o heartbeat do dispositivo
 *   - demais: envia os eventos "app_open" e "session_start"
 */
public final class ApiSyncTask implements kotlin.jvm.functions.Function0 {

    public final NativeHomeActivity activity;
    public final String deviceId;
    public final int mode;

    public ApiSyncTask(NativeHomeActivity activity, String deviceId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.deviceId = deviceId;
    }

    /**
     * Always returns Unit; results leave this method only through activity.continueWatching in
     * mode 0. Any throwable, checked or unchecked, is passed on unchanged through rethrow.
     */
    @Override
    public final Object invoke() {
        try {
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
            switch (this.mode) {
                case 0: {
                    ApiClient apiClient = this.activity.apiClient;
                    // coerceIn(50, 1, 100) keeps the limit at 50. The device id is URL-encoded, so
                    // a value such as "tv 01" is sent as "tv+01".
                    kotlin.Pair[] queryParams = {
                        new kotlin.Pair("device_id", URLEncoder.encode(this.deviceId, "UTF-8")),
                        new kotlin.Pair("limit", java.lang.String.valueOf(kotlin.ranges.RangesKt.coerceIn(50, 1, 100)))
                    };
                    // The pairs are joined with "&" and no prefix or suffix, giving for example
                    // "/playback/continue-watching?device_id=abc&limit=50".
                    String pathQuery = "/playback/continue-watching?"
                            + kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.listOf(queryParams), "&", "", "", -1, "...",
                                    p -> p.getFirst() + "=" + p.getSecond());
                    ApiResult apiResult = apiClient.request("GET", pathQuery, null, this.deviceId);
                    // Only a successful response is parsed; an ApiError passes straight to the
                    // local-history fallback below.
                    if (!(apiResult instanceof ApiError)) {
                        if (!(apiResult instanceof ApiSuccess)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        Object parsed;
                        try {
                            // Assumes the success payload is the raw response body as a String;
                            // any other type throws here and is handled as a parse failure.
                            String responseBody = (String) ((ApiSuccess) apiResult).data;
                            JSONObject root = new JSONObject(responseBody);
                            // A missing or non-array "items" field counts as an empty list, so the
                            // merge below ends up holding only local history.
                            JSONArray items = root.optJSONArray("items");
                            if (items == null) {
                                items = new JSONArray();
                            }
                            ArrayList parsedItems = new ArrayList();
                            int length = items.length();
                            for (int i = 0; i < length; i = i + 1) {
                                // Entries that are not JSON objects are skipped silently rather
                                // than failing the whole list.
                                JSONObject entry = items.optJSONObject(i);
                                if (entry != null) {
                                    // optString yields an empty string for a missing key and the
                                    // numeric fields default to 0, so partial entries still
                                    // produce an item.
                                    String contentId = entry.optString("content_id");
                                    String contentType = entry.optString("content_type");
                                    String title = entry.optString("title");
                                    int positionSeconds = entry.optInt("position_seconds", 0);
                                    int durationSeconds = entry.optInt("duration_seconds", 0);
                                    double progressPercent = entry.optDouble("progress_percent", 0.0d);
                                    String lastWatchedAt = entry.optString("last_watched_at");
                                    parsedItems.add(new ContinueWatchingItem(contentId, contentType, title, positionSeconds, durationSeconds, progressPercent, lastWatchedAt));
                                }
                            }
                            parsed = new ApiSuccess(parsedItems);
                        } catch (Throwable th) {
                            // Catches any throwable from the block above, including malformed JSON
                            // and the cast of the body.
                            parsed = kotlin.ResultKt.createFailure(th);
                        }
                        Throwable parseError = parsed instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) parsed).exception : null;
                        if (parseError != null) {
                            // Turns a parse failure into an ApiError that carries the raw body and
                            // the cause, so the error branch below shows local history instead.
                            parsed = new ApiError(null, "Falha ao converter continue watching",
                                    (String) ((ApiSuccess) apiResult).data, parseError);
                        }
                        apiResult = (ApiResult) parsed;
                    }
                    if (apiResult instanceof ApiSuccess) {
                        // Itens da API primeiro; o histórico local só completa os que faltam.
                        LinkedHashMap merged = new LinkedHashMap();
                        // Insertion order follows the API. A repeated contentId keeps its first
                        // position but takes the later item's values.
                        for (ContinueWatchingItem continueWatchingItem : (Iterable<ContinueWatchingItem>) ((ApiSuccess) apiResult).data) {
                            merged.put(continueWatchingItem.contentId, continueWatchingItem);
                        }
                        TvNativeStore tvNativeStore = this.activity.cacheStore;
                        LocalPlaylistMeta localPlaylistMeta = this.activity._activePlaylist;
                        // History is scoped by the active playlist id, or null when none is
                        // active. Local entries only fill contentIds the API did not return, and
                        // they are appended after the API entries.
                        for (ContinueWatchingItem localItem : tvNativeStore.getPlaybackHistory(localPlaylistMeta != null ? Long.valueOf(localPlaylistMeta.playlistId) : null, this.deviceId)) {
                            if (!merged.containsKey(localItem.contentId)) {
                                merged.put(localItem.contentId, localItem);
                            }
                        }
                        // The map is published before the UI task is posted, so that task sees the
                        // new value.
                        this.activity.continueWatching = merged;
                        // Action code 2 marks the merged-success path; the fallback below posts
                        // code 3.
                        this.activity.runOnUiThread(new HomeActionTask(this.activity, 2));
                    } else if (apiResult instanceof ApiError) {
                        TvNativeStore tvNativeStore = this.activity.cacheStore;
                        LocalPlaylistMeta localPlaylistMeta = this.activity._activePlaylist;
                        Iterable localHistory = tvNativeStore.getPlaybackHistory(localPlaylistMeta != null ? Long.valueOf(localPlaylistMeta.playlistId) : null, this.deviceId);
                        // The map is keyed by contentId in history order. When history holds a
                        // contentId twice, the later entry's values win.
                        java.util.Map localItems = kotlin.collections.CollectionsKt.associateBy(localHistory, obj -> ((ContinueWatchingItem) obj).contentId);
                        this.activity.continueWatching = localItems;
                        this.activity.runOnUiThread(new HomeActionTask(this.activity, 3));
                    } else {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    break;
                }
                case 1: {
                    TvNativeCatalogApi repository = this.activity.repository;
                    String currentDeviceId = this.deviceId;
                    ApiClient apiClient = repository.api;
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("device_id", currentDeviceId);
                    // Sends the body {"device_id": "<id>"} with the same id also passed as the
                    // request's last argument.
                    ApiResult heartbeatResult = apiClient.request("POST", "/devices/heartbeat", requestBody.toString(), currentDeviceId);
                    if (!(heartbeatResult instanceof ApiError)) {
                        if (!(heartbeatResult instanceof ApiSuccess)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        // The success payload is dropped and replaced by Unit. Since nothing reads
                        // the result afterwards, a failed heartbeat has no effect beyond the type
                        // check.
                        heartbeatResult = new ApiSuccess(unit);
                    }
                    if (!(heartbeatResult instanceof ApiSuccess)) {
                        if (!(heartbeatResult instanceof ApiError)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                    }
                    break;
                }
                default: {
                    // Both events carry the value 0 and their own deviceInfo() snapshot.
                    List events = kotlin.collections.CollectionsKt.listOf(new DeviceMetricEventPayload[]{
                        new DeviceMetricEventPayload("app_open", 0, NativeHomeActivity.deviceInfo(), 22),
                        new DeviceMetricEventPayload("session_start", 0, NativeHomeActivity.deviceInfo(), 22)
                    });
                    TvNativeCatalogApi repository = this.activity.repository;
                    // Like the heartbeat, the metrics result is checked only for its type and
                    // otherwise ignored.
                    ApiResult metrics = repository.sendMetrics(this.deviceId, events);
                    if (!(metrics instanceof ApiSuccess)) {
                        if (!(metrics instanceof ApiError)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                    }
                    break;
                }
            }
            return unit;
        } catch (Throwable thrown) {
            // Lets checked exceptions such as JSONException or UnsupportedEncodingException escape
            // invoke, which does not declare them.
            throw rethrow(thrown);
        }
    }

    // Repassa exceções verificadas (JSON, codificação) sem precisar declará-las.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the original throwable is thrown as-is. The
        // RuntimeException return type exists only so callers can write "throw rethrow(...)".
        throw (T) thrown;
    }
}
