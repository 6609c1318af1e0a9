/*
 * Runs playback-progress work for one catalog item as a Kotlin Function0 that returns Unit. Mode 0
 * combines two sources: a locally saved progress entry read from SharedPreferences, and the
 * server's answer to a GET on /playback/progress. Both are handed together to a
 * ContinueWatchingTask on the UI thread. Every other mode posts a reset for the same device,
 * playlist and content and ignores the outcome. The server request in mode 0 is sent even when the
 * local lookup is skipped.
 */
package app.activation;

import android.content.SharedPreferences;

import app.catalog.TvNativeStore;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import java.net.URLEncoder;

import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;
import app.sync.model.CatalogItem;
import app.sync.model.ContinueWatchingItem;
import app.sync.model.PlaybackState;

import org.json.JSONArray;
import org.json.JSONObject;

import app.remote.ApiClient;
import util.PlaybackProgress;

/** Background playback progress work: mode 0 loads the progress of an item, other modes reset it. */
public final class PlaybackProgressJob implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final NativeHomeActivity activity;
    public final CatalogItem item;
    /**
     * Compared with each stored entry's playlist_id and sent as text in both requests. A value of
     * 0 or below skips only the local lookup.
     */
    public final long playlistId;

    public PlaybackProgressJob(NativeHomeActivity nativeHomeActivity, long playlistId, CatalogItem catalogItem, int mode) {
        this.mode = mode;
        this.activity = nativeHomeActivity;
        this.playlistId = playlistId;
        this.item = catalogItem;
    }

    @Override
    public final Object invoke() {
        try {
            ContinueWatchingItem continueWatchingItem;
            Object result;
            NativeHomeActivity nativeHomeActivity = this.activity;
            CatalogItem catalogItem = this.item;
            long playlistId = this.playlistId;
            switch (this.mode) {
                case 0:
                    TvNativeStore tvNativeStore = nativeHomeActivity.cacheStore;
                    if (tvNativeStore == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                        throw null;
                    }
                    String deviceId = nativeHomeActivity.deviceId;
                    String contentId = catalogItem.id;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceId, "deviceId");
                    boolean deviceIdBlank = kotlin.text.StringsKt.isBlank(deviceId);
                    // Any of these leaves the local item null without reading preferences: a blank
                    // device id, a playlist id of 0 or less, or a blank content id.
                    if (deviceIdBlank || playlistId <= 0 || kotlin.text.StringsKt.isBlank(contentId)) {
                        continueWatchingItem = null;
                    } else {
                        SharedPreferences sharedPreferences = tvNativeStore.prefs;
                        // Entries are stored per device under one key. A missing key reads as the
                        // empty JSON array, and unparsable text is replaced below by an empty
                        // array, so corrupt data yields no item rather than an error.
                        String key = "playback_local:".concat(deviceId);
                        try {
                            result = new JSONArray(sharedPreferences.getString(key, "[]"));
                        } catch (Throwable th) {
                            result = kotlin.ResultKt.createFailure(th);
                        }
                        if (result instanceof kotlin.Result.Failure) {
                            result = new JSONArray();
                        }
                        JSONArray entries = (JSONArray) result;
                        // The scan stops at the first entry matching both playlist and content.
                        // Non-object elements are skipped because optJSONObject returns null for
                        // them.
                        int length = entries.length();
                        int index = 0;
                        while (true) {
                            if (index >= length) {
                                continueWatchingItem = null;
                                break;
                            } else {
                                JSONObject entry = entries.optJSONObject(index);
                                // optLong returns -1 when playlist_id is absent, which never
                                // matches because playlistId is above 0 here.
                                if (entry != null && entry.optLong("playlist_id", -1L) == playlistId && kotlin.jvm.internal.Intrinsics.areEqual(entry.optString("content_id"), contentId)) {
                                    int position = entry.optInt("position_seconds", 0);
                                    // Negative stored seconds are clamped to 0, which then fails
                                    // the progress test below; for example, position -5 with
                                    // duration 600 gives no item.
                                    if (position < 0) {
                                        position = 0;
                                    }
                                    int duration = entry.optInt("duration_seconds", 0);
                                    if (duration < 0) {
                                        duration = 0;
                                    }
                                    // Only the first matching entry counts, even when it holds no progress
                                    if (duration > 0 && position > 0) {
                                        String entryContentId = entry.optString("content_id");
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(entryContentId, "optString(...)");
                                        String entryContentType = entry.optString("content_type");
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(entryContentType, "optString(...)");
                                        String entryTitle = entry.optString("title");
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(entryTitle, "optString(...)");
                                        // A stored progress_percent wins; when it is missing or
                                        // not a number, optDouble returns the value computed from
                                        // position and duration.
                                        Double progress = Double.valueOf(entry.optDouble("progress_percent", PlaybackProgress.progressPercent(position, duration)));
                                        // last_watched_at_ms becomes its decimal string, or 0 when
                                        // absent.
                                        continueWatchingItem = new ContinueWatchingItem(entryContentId, entryContentType, entryTitle, position, duration, progress.doubleValue(), String.valueOf(entry.optLong("last_watched_at_ms", 0L)));
                                    } else {
                                        continueWatchingItem = null;
                                    }
                                    break;
                                } else {
                                    index++;
                                }
                            }
                        }
                    }
                    ApiClient apiClient = nativeHomeActivity.apiClient;
                    if (apiClient == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("apiClient");
                        throw null;
                    }
                    String requestDeviceId = nativeHomeActivity.deviceId;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(requestDeviceId, "deviceId");
                    // Example: device d 1, playlist 42 and content c/7 become
                    // device_id=d+1&playlist_id=42&content_id=c%2F7, since URLEncoder turns spaces
                    // into + and slashes into %2F.
                    kotlin.Pair deviceParam = new kotlin.Pair("device_id", URLEncoder.encode(requestDeviceId, "UTF-8"));
                    kotlin.Pair playlistParam = new kotlin.Pair("playlist_id", URLEncoder.encode(String.valueOf(playlistId), "UTF-8"));
                    kotlin.Pair contentParam = new kotlin.Pair("content_id", URLEncoder.encode(contentId, "UTF-8"));
                    // Joins with & and no prefix or postfix. The limit of -1 means every pair is
                    // written, so the ... marker is never used.
                    String query = kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.listOf(new kotlin.Pair[]{deviceParam, playlistParam, contentParam}), "&", "", "", -1, "...", p -> p.getFirst() + "=" + p.getSecond());
                    ApiResult request = apiClient.request("GET", "/playback/progress?" + query, null, requestDeviceId);
                    // An ApiError passes to the UI unchanged; any ApiResult that is neither error
                    // nor success throws NoWhenBranchMatchedException.
                    if (!(request instanceof ApiError)) {
                        if (request instanceof ApiSuccess) {
                            try {
                                JSONObject json = new JSONObject((String) ((ApiSuccess) request).data);
                                // A body without exists, or with it false, becomes an empty
                                // PlaybackState marked not existing, with zeros and empty strings.
                                if (json.optBoolean("exists", false)) {
                                    String serverContentId = json.optString("content_id");
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(serverContentId, "optString(...)");
                                    String serverContentType = json.optString("content_type");
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(serverContentType, "optString(...)");
                                    String serverTitle = json.optString("title");
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(serverTitle, "optString(...)");
                                    result = new ApiSuccess(new PlaybackState(true, serverContentId, serverContentType, serverTitle, json.optInt("position_seconds", 0), json.optInt("duration_seconds", 0), json.optDouble("progress_percent", 0.0d), json.optBoolean("is_completed", false)));
                                } else {
                                    result = new ApiSuccess(new PlaybackState(false, "", "", "", 0, 0, 0.0d, false));
                                }
                            } catch (Throwable th2) {
                                result = kotlin.ResultKt.createFailure(th2);
                            }
                            // A body that is not JSON turns into an ApiError that keeps the raw
                            // response text and the cause, so the UI gets an error value instead
                            // of an exception.
                            Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
                            if (error != null) {
                                result = new ApiError(null, "Falha ao converter progresso de reprodução", (String) ((ApiSuccess) request).data, error);
                            }
                        } else {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                    } else {
                        result = request;
                    }
                    // The UI step receives the server result and the local item together. Either
                    // may describe no progress, and the server result may be an error.
                    nativeHomeActivity.runOnUiThread(new ContinueWatchingTask((ApiResult) result, continueWatchingItem, nativeHomeActivity, catalogItem, playlistId));
                    return kotlin.Unit.INSTANCE;
                default:
                    ApiClient resetApiClient = nativeHomeActivity.apiClient;
                    if (resetApiClient == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("apiClient");
                        throw null;
                    }
                    String resetDeviceId = nativeHomeActivity.deviceId;
                    String resetContentId = catalogItem.id;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resetDeviceId, "deviceId");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resetContentId, "contentId");
                    // The reset body carries the same three identifiers as the mode 0 query, with
                    // playlist_id as a JSON number.
                    JSONObject body = new JSONObject();
                    body.put("device_id", resetDeviceId);
                    body.put("playlist_id", playlistId);
                    body.put("content_id", resetContentId);
                    String bodyJson = body.toString();
                    ApiResult response = resetApiClient.request("POST", "/playback/progress/reset", bodyJson, resetDeviceId);
                    // Error and success alike end the job with Unit; the reset outcome is not
                    // reported anywhere.
                    if ((response instanceof ApiError) || (response instanceof ApiSuccess)) {
                        return kotlin.Unit.INSTANCE;
                    }
                    throw new kotlin.NoWhenBranchMatchedException();
            }
        } catch (Throwable thrown) {
            // Every failure, including encoding and JSON exceptions, leaves invoke() unchanged through
            // here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (encoding, JSON) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast checks nothing and the original throwable propagates
        // with its own type. The RuntimeException return type only lets the caller write throw.
        throw (T) thrown;
    }
}
