/*
 * Sends one favorite addition or removal for a playlist item through the API client. When that
 * call returns an ApiError, the same change is appended to a per-device queue in
 * SharedPreferences. The direction, playlist and item are fixed at construction, and invoke does
 * the call and the queue write on the calling thread.
 */
package app.activation;

import android.content.SharedPreferences;

import app.catalog.TvNativeStore;
import app.remote.ApiClient;
import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.CatalogItem;
import app.sync.model.FavoriteSyncItem;
import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FavoriteSyncTask implements kotlin.jvm.functions.Function0 {
    /**
     * True adds or updates the favorite; false removes it.
     */
    public final boolean isFavorite;
    public final NativeHomeActivity activity;
    public final long playlistId;
    public final CatalogItem item;

    public FavoriteSyncTask(boolean isFavorite, NativeHomeActivity activity, long playlistId, CatalogItem item) {
        this.isFavorite = isFavorite;
        this.activity = activity;
        this.playlistId = playlistId;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        try {
            NativeHomeActivity activity = this.activity;
            boolean isFav = this.isFavorite;
            ApiResult result;

            if (isFav) {
                ApiClient apiClient = activity.apiClient;
                if (apiClient != null) {
                    // Additions send the item's full metadata with its type normalised, while
                    // removals send only the content id.
                    result = apiClient.addFavorite(activity.deviceId, this.playlistId, new FavoriteSyncItem(this.item.id, NativeHomeActivity.normalizeType(this.item.type), this.item.title, this.item.groupName, this.item.logoUrl, this.item.tvgId));
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("apiClient");
                    throw null;
                }
            } else {
                ApiClient apiClient = activity.apiClient;
                if (apiClient != null) {
                    result = apiClient.removeFavorite(activity.deviceId, this.playlistId, this.item.id);
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("apiClient");
                    throw null;
                }
            }

            // The request returned an error: store the operation in the pending list
            if (result instanceof ApiError) {
                TvNativeStore cacheStore = activity.cacheStore;
                if (cacheStore != null) {
                    String deviceId = activity.deviceId;
                    JSONObject op = new JSONObject();
                    // Every op carries the full item fields, deletes included, with the same
                    // normalised type the API call used.
                    op.put("op", isFav ? "upsert" : "delete");
                    op.put("playlist_id", this.playlistId);
                    op.put("content_id", this.item.id);
                    op.put("content_type", NativeHomeActivity.normalizeType(this.item.type));
                    op.put("title", this.item.title);
                    op.put("group_name", this.item.groupName);
                    op.put("logo_url", this.item.logoUrl);
                    op.put("tvg_id", this.item.tvgId);
                    SharedPreferences sharedPreferences = cacheStore.prefs;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceId, "deviceId");
                    // One queue per device: device id abc maps to key favorites_pending_ops:abc.
                    String key = "favorites_pending_ops:".concat(deviceId);
                    Object parsed;
                    try {
                        // A missing key starts from an empty array. A parse failure is wrapped in
                        // Result.Failure rather than thrown.
                        parsed = new JSONArray(sharedPreferences.getString(key, "[]"));
                    } catch (Throwable error) {
                        parsed = kotlin.ResultKt.createFailure(error);
                    }
                    // An unparseable stored value is replaced by a new array, so the queue then
                    // holds only this op.
                    JSONArray pendingOps = (JSONArray) (parsed instanceof kotlin.Result.Failure ? new JSONArray() : parsed);
                    pendingOps.put(op);
                    // apply writes the prefs asynchronously and reports no failure to this code.
                    sharedPreferences.edit().putString(key, pendingOps.toString()).apply();
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                    throw null;
                }
            }
            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
