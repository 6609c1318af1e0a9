/*
 * Sends one playback-progress update for the activity's current content to the API and keeps the
 * local cache in step with it. A finished item with a known duration is reported at its full
 * length and dropped from the cache. Otherwise the current position is reported and stored. The
 * cache is only touched when the call succeeds or fails with an error that PlayerActivity counts
 * as recoverable, so any other error leaves the cached entry as it was.
 */
package app.player.callbacks;

import com.obnolin.tv.PlayerActivity;

import app.remote.ApiClient;
import app.catalog.TvNativeStore;
import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ProgressSaveTask implements Function0<Unit> {

    /**
     * Together with a positive duration, selects the finished branch, which reports the full
     * length and clears the cache entry.
     */
    public final boolean completed;

    public final int duration;

    public final PlayerActivity activity;

    public final String contentType;

    public final String title;

    /**
     * A shared mutable holder, so the position used is whatever it holds when the task runs, not
     * when it was built.
     */
    public final Ref.IntRef position;

    public ProgressSaveTask(boolean completed, int duration, PlayerActivity playerActivity, String contentType, String title, Ref.IntRef position) {
        this.completed = completed;
        this.duration = duration;
        this.activity = playerActivity;
        this.contentType = contentType;
        this.title = title;
        this.position = position;
    }

    @Override
    public final Unit invoke() {
        String contentType = this.contentType;
        String title = this.title;
        boolean completed = this.completed;
        int duration = this.duration;
        PlayerActivity playerActivity = this.activity;
        // Example: completed true with duration 0 still takes this branch and reports the current
        // position, as does any call with completed false.
        if (!completed || duration <= 0) {
            ApiClient apiClient = playerActivity.apiClient;
            if (apiClient == null) {
                Intrinsics.throwUninitializedPropertyAccessException("apiClient");
                throw null;
            }
            String deviceId = playerActivity.deviceId;
            long playlistId = playerActivity.playlistId;
            String contentId = playerActivity.contentId;
            Ref.IntRef position = this.position;
            int currentPosition = position.element;
            ApiResult result = apiClient.sendPlaybackProgress(deviceId, playlistId, contentId, contentType, title, currentPosition, duration);
            // Successful and recoverable failed updates both keep the position in the local cache
            if (result instanceof ApiError) {
                if (PlayerActivity.isRecoverableError((ApiError) result)) {
                    TvNativeStore cacheStore = playerActivity.cacheStore;
                    if (cacheStore != null) {
                        cacheStore.savePlaybackPosition(playerActivity.deviceId, playerActivity.playlistId, playerActivity.contentId, contentType, title, position.element, duration);
                    } else {
                        // The cache store must be initialized before the task runs; otherwise the
                        // uninitialized-property exception is thrown after the API call has
                        // already been made.
                        Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                        throw null;
                    }
                }
            } else if (result instanceof ApiSuccess) {
                TvNativeStore cacheStore = playerActivity.cacheStore;
                if (cacheStore != null) {
                    cacheStore.savePlaybackPosition(playerActivity.deviceId, playerActivity.playlistId, playerActivity.contentId, contentType, title, position.element, duration);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                    throw null;
                }
            }
        } else {
            ApiClient apiClient = playerActivity.apiClient;
            if (apiClient == null) {
                Intrinsics.throwUninitializedPropertyAccessException("apiClient");
                throw null;
            }
            String deviceId = playerActivity.deviceId;
            long playlistId = playerActivity.playlistId;
            String contentId = playerActivity.contentId;
            // The position sent equals the duration; for example, a duration of 3600 is sent as
            // both position and duration.
            ApiResult result = apiClient.sendPlaybackProgress(deviceId, playlistId, contentId, contentType, title, duration, duration);
            // Here success and recoverable errors both remove the cached entry instead of saving a
            // position.
            if (result instanceof ApiError) {
                if (PlayerActivity.isRecoverableError((ApiError) result)) {
                    TvNativeStore cacheStore = playerActivity.cacheStore;
                    if (cacheStore != null) {
                        cacheStore.removePlayback(playerActivity.deviceId, playerActivity.playlistId, playerActivity.contentId);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                        throw null;
                    }
                }
            } else if (result instanceof ApiSuccess) {
                TvNativeStore cacheStore = playerActivity.cacheStore;
                if (cacheStore != null) {
                    cacheStore.removePlayback(playerActivity.deviceId, playerActivity.playlistId, playerActivity.contentId);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                    throw null;
                }
            }
        }
        // Result kinds other than ApiError and ApiSuccess fall through without any cache change.
        return Unit.INSTANCE;
    }
}
