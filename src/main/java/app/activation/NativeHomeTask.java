/*
 * A no-argument task whose kind selects one of two background jobs on a NativeHomeActivity. Kind 0
 * takes an UpdateAvailable as payload and queues the update APK download with the Android
 * DownloadManager through the activity's UpdateDownloader. It reports errors or initial progress
 * to the downloader's listener and starts a poll task. Any other kind takes a CatalogPlaylist and
 * syncs favorites. Once per device and playlist it uploads the local favorites with a union merge;
 * it then fetches the server list, replaces the local favorites rows with it, and refreshes the UI
 * when that playlist is active. Every throwable leaves invoke unchanged.
 */
package app.activation;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.catalog.LocalPlaylistMeta;
import app.catalog.TvNativeStore;
import app.remote.ApiClient;
import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;
import app.sync.model.AppVersionResponse;
import app.sync.model.CatalogPlaylist;
import app.sync.model.FavoriteSyncItem;
import app.tasks.PollTask;
import app.update.UpdateAvailable;
import app.update.UpdateDownloader;
import app.update.UpdateError;
import app.update.UpdateProgress;
import app.update.UpdateState;

public final class NativeHomeTask implements kotlin.jvm.functions.Function0 {
    /**
     * 0 selects the update download, and every other value selects the favorite sync.
     */
    public final int kind;
    public final NativeHomeActivity activity;
    /**
     * An UpdateAvailable for kind 0, a CatalogPlaylist otherwise; a payload of the wrong type
     * fails with ClassCastException.
     */
    public final Object payload;

    public NativeHomeTask(NativeHomeActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        try {
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
            Object payload = this.payload;
            NativeHomeActivity nativeHomeActivity = this.activity;
            switch (this.kind) {
                case 0: {
                    UpdateDownloader updateDownloader = nativeHomeActivity.updateManager;
                    if (updateDownloader == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("updateManager");
                        throw null;
                    }
                    // info must be non-null, or checkNotNullParameter throws before any download
                    // work starts.
                    AppVersionResponse appVersionResponse = ((UpdateAvailable) (UpdateState) payload).info;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appVersionResponse, "info");
                    Context context = updateDownloader.activity;
                    // "download" is the Context.DOWNLOAD_SERVICE name. If the service is missing
                    // or is not a DownloadManager, the listener, when set, gets an UpdateError and
                    // nothing is queued.
                    Object systemService = context.getSystemService("download");
                    DownloadManager systemDownloadManager = systemService instanceof DownloadManager ? (DownloadManager) systemService : null;
                    if (systemDownloadManager == null) {
                        ChannelActionCallback listener = updateDownloader.listener;
                        if (listener == null) {
                            return unit;
                        }
                        listener.invoke(new UpdateError("Servico de download indisponivel"));
                        return unit;
                    }
                    String downloadUrl = appVersionResponse.downloadUrl;
                    // A blank download URL is reported to the listener and nothing
                    // is queued.
                    if (kotlin.text.StringsKt.isBlank(downloadUrl)) {
                        ChannelActionCallback listener = updateDownloader.listener;
                        if (listener == null) {
                            return unit;
                        }
                        listener.invoke(new UpdateError("URL de download nao disponivel"));
                        return unit;
                    }
                    // The downloader's info and apkFile are both set before the request is queued.
                    updateDownloader.info = appVersionResponse;
                    // The file has a fixed name in the app's external Downloads directory. An
                    // older file at that path is deleted first, so each download starts with no
                    // file at the destination.
                    File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ff-player-update.apk");
                    if (file.exists()) {
                        file.delete();
                    }
                    updateDownloader.apkFile = file;
                    updateDownloader.register();
                    Uri downloadUri = Uri.parse(downloadUrl);
                    DownloadManager.Request downloadRequest = new DownloadManager.Request(downloadUri);
                    downloadRequest.setTitle("FF PLAYER - Atualizacao");
                    downloadRequest.setDescription("Baixando nova versao " + appVersionResponse.latestVersion + "...");
                    downloadRequest.setDestinationUri(Uri.fromFile(file));
                    // The notification is shown during the download and after it completes.
                    // Metered networks are allowed and roaming is not.
                    downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadRequest.setAllowedOverMetered(true);
                    downloadRequest.setAllowedOverRoaming(false);
                    updateDownloader.downloading = false;
                    // enqueue returns the ID that identifies this download; the downloading flag
                    // is cleared just before it.
                    updateDownloader.downloadId = systemDownloadManager.enqueue(downloadRequest);
                    ChannelActionCallback listener = updateDownloader.listener;
                    if (listener != null) {
                        // The first report is zero progress with zero bytes.
                        listener.invoke(new UpdateProgress(0, 0L, 0L));
                    }
                    // Any earlier poll is cancelled before a new PollTask is stored on the
                    // downloader and posted to its handler, so pollTask holds only the newest
                    // poll.
                    updateDownloader.cancelPoll();
                    PollTask pollTask = updateDownloader.pollTask = new PollTask(16, updateDownloader);
                    updateDownloader.handler.post(pollTask);
                    file.toString();
                    return unit;
                }
                default: {
                    nativeHomeActivity.waitForInitialSyncBeforeFavoriteBootstrap();
                    CatalogPlaylist catalogPlaylist = (CatalogPlaylist) payload;
                    TvNativeStore tvNativeStore = nativeHomeActivity.cacheStore;
                    if (tvNativeStore == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                        throw null;
                    }
                    String bootstrapDeviceId = nativeHomeActivity.deviceId;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bootstrapDeviceId, "deviceId");
                    long playlistId = catalogPlaylist.id;
                    // The flag key joins device and playlist, for example device "d1" and playlist
                    // 42 give "favorites_bootstrap:d1:42". When the flag is already true, the
                    // upload is skipped and only the fetch below runs.
                    if (!tvNativeStore.prefs.getBoolean("favorites_bootstrap:" + bootstrapDeviceId + ":" + playlistId, false)) {
                        SQLiteOpenHelper localStore = nativeHomeActivity.localStore;
                        if (localStore == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("localStore");
                            throw null;
                        }
                        String[] queryArgs = new String[2];
                        queryArgs[0] = nativeHomeActivity.deviceId;
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(queryArgs[0], "deviceId");
                        SQLiteDatabase readableDatabase = localStore.getReadableDatabase();
                        queryArgs[1] = String.valueOf(playlistId);
                        // Joins favorites to catalog items of the same device and playlist, newest
                        // favorite first. The logo falls back from the item's own logo_url, with
                        // an empty value treated as missing, to the logo table's url and then to
                        // "". A null tvg_id becomes "".
                        Cursor cursor = readableDatabase.rawQuery("SELECT c.content_id, c.type, c.title, c.group_name, COALESCE(NULLIF(c.logo_url, ''), l.url, ''), COALESCE(c.tvg_id, '')\nFROM favorites f\nINNER JOIN catalog_items c\n    ON c.content_id = f.content_id\n    AND c.device_id = f.device_id\n    AND c.playlist_id = f.playlist_id\nLEFT JOIN catalog_logos l ON l.id = c.logo_id\nWHERE f.device_id = ? AND f.playlist_id = ?\nORDER BY f.created_at DESC", queryArgs);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cursor, "rawQuery(...)");
                        ArrayList<FavoriteSyncItem> localFavorites;
                        try {
                            localFavorites = new ArrayList<>();
                            while (cursor.moveToNext()) {
                                String contentId = cursor.getString(0);
                                if (contentId == null) {
                                    contentId = "";
                                }
                                // Rows whose content id is blank are skipped. A null
                                // column is read as "" first.
                                if (!kotlin.text.StringsKt.isBlank(contentId)) {
                                    String contentType = cursor.getString(1);
                                    if (contentType == null) {
                                        contentType = "";
                                    }
                                    if (kotlin.text.StringsKt.isBlank(contentType)) {
                                        // A blank content type is stored as "live".
                                        contentType = "live";
                                    }
                                    String title = cursor.getString(2);
                                    if (title == null) {
                                        title = "";
                                    }
                                    String groupName = cursor.getString(3);
                                    if (groupName == null) {
                                        groupName = "";
                                    }
                                    String logoUrl = cursor.getString(4);
                                    if (logoUrl == null) {
                                        logoUrl = "";
                                    }
                                    String tvgId = cursor.getString(5);
                                    if (tvgId == null) {
                                        tvgId = "";
                                    }
                                    localFavorites.add(new FavoriteSyncItem(contentId, contentType, title, groupName, logoUrl, tvgId));
                                }
                            }
                        } catch (Throwable e) {
                            // On an exception the cursor is closed with that exception attached
                            // and the exception is rethrown, so the close at the next step only
                            // runs on the normal path and the cursor is closed once either way.
                            try {
                                throw e;
                            } finally {
                                kotlin.io.CloseableKt.closeFinally(cursor, e);
                            }
                        }
                        kotlin.io.CloseableKt.closeFinally(cursor, null);
                        // With no local favorites the upload is skipped, but the bootstrap flag is
                        // still set below.
                        if (!localFavorites.isEmpty()) {
                            ApiClient apiClient = nativeHomeActivity.apiClient;
                            if (apiClient == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("apiClient");
                                throw null;
                            }
                            String uploadDeviceId = nativeHomeActivity.deviceId;
                            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uploadDeviceId, "deviceId");
                            JSONObject uploadBody = new JSONObject();
                            uploadBody.put("device_id", uploadDeviceId);
                            uploadBody.put("playlist_id", playlistId);
                            // The body holds device_id, playlist_id, merge_strategy "union" and a
                            // favorites array whose objects have six string fields each.
                            uploadBody.put("merge_strategy", "union");
                            JSONArray favoritesJson = new JSONArray();
                            for (FavoriteSyncItem favorite : localFavorites) {
                                JSONObject favoriteJson = new JSONObject();
                                favoriteJson.put("content_id", favorite.contentId);
                                favoriteJson.put("content_type", favorite.contentType);
                                favoriteJson.put("title", favorite.title);
                                favoriteJson.put("group_name", favorite.groupName);
                                favoriteJson.put("logo_url", favorite.logoUrl);
                                favoriteJson.put("tvg_id", favorite.tvgId);
                                favoritesJson.put(favoriteJson);
                            }
                            uploadBody.put("favorites", favoritesJson);
                            ApiResult uploadResult = apiClient.request("PUT", "/favorites/bulk", uploadBody.toString(), uploadDeviceId);
                            if (!(uploadResult instanceof ApiError)) {
                                if (!(uploadResult instanceof ApiSuccess)) {
                                    throw new kotlin.NoWhenBranchMatchedException();
                                }
                                // A successful response body is discarded and replaced by
                                // ApiSuccess(Unit). An ApiResult that is neither error nor success
                                // throws NoWhenBranchMatchedException.
                                uploadResult = new ApiSuccess(unit);
                            }
                            // The bootstrap is retried later when the upload fails.
                            if (uploadResult instanceof ApiError) {
                                return unit;
                            }
                        }
                        TvNativeStore tvNativeStore2 = nativeHomeActivity.cacheStore;
                        if (tvNativeStore2 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                            throw null;
                        }
                        String markDeviceId = nativeHomeActivity.deviceId;
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(markDeviceId, "deviceId");
                        // The flag is written only after a successful upload or when there was
                        // nothing to upload; apply() saves it asynchronously.
                        tvNativeStore2.prefs.edit().putBoolean("favorites_bootstrap:" + markDeviceId + ":" + playlistId, true).apply();
                    }
                    ApiClient apiClient2 = nativeHomeActivity.apiClient;
                    if (apiClient2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("apiClient");
                        throw null;
                    }
                    String[] queryParams = new String[2];
                    String fetchDeviceId = nativeHomeActivity.deviceId;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fetchDeviceId, "deviceId");
                    // Both values are URL-encoded as UTF-8 and joined with "&", giving for example
                    // "/favorites?device_id=d1&playlist_id=42".
                    queryParams[0] = "device_id=" + URLEncoder.encode(fetchDeviceId, "UTF-8");
                    queryParams[1] = "playlist_id=" + URLEncoder.encode(String.valueOf(playlistId), "UTF-8");
                    ApiResult fetchResult = apiClient2.request("GET", "/favorites?" + kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.listOf(queryParams), "&", "", "", -1, "...", null), null, fetchDeviceId);
                    // Only a success is parsed; an ApiError passes through unchanged.
                    if (!(fetchResult instanceof ApiError)) {
                        if (!(fetchResult instanceof ApiSuccess)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        Object parsed;
                        try {
                            String body = (String) ((ApiSuccess) fetchResult).data;
                            // A missing "favorites" array counts as empty, entries that are not
                            // objects are skipped, and missing fields become "" through optString.
                            JSONArray favorites = new JSONObject(body).optJSONArray("favorites");
                            if (favorites == null) {
                                favorites = new JSONArray();
                            }
                            ArrayList<FavoriteSyncItem> items = new ArrayList<>();
                            int length = favorites.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject item = favorites.optJSONObject(index);
                                if (item != null) {
                                    String contentId = item.optString("content_id");
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(contentId, "optString(...)");
                                    String contentType = item.optString("content_type");
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(contentType, "optString(...)");
                                    String title = item.optString("title");
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
                                    String groupName = item.optString("group_name");
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(groupName, "optString(...)");
                                    String logoUrl = item.optString("logo_url");
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(logoUrl, "optString(...)");
                                    String tvgId = item.optString("tvg_id");
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tvgId, "optString(...)");
                                    items.add(new FavoriteSyncItem(contentId, contentType, title, groupName, logoUrl, tvgId));
                                }
                            }
                            parsed = new ApiSuccess(items);
                        } catch (Throwable e) {
                            // Any parse failure, such as malformed JSON, is caught here and turned
                            // below into an ApiError that carries the raw body and the cause, so
                            // it does not escape this branch.
                            parsed = kotlin.ResultKt.createFailure(e);
                        }
                        Throwable failure = parsed instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) parsed).exception : null;
                        if (failure != null) {
                            String body = (String) ((ApiSuccess) fetchResult).data;
                            parsed = new ApiError(null, "Falha ao converter favoritos", body, failure);
                        }
                        fetchResult = (ApiResult) parsed;
                    }
                    if (fetchResult instanceof ApiError) {
                        // An error leaves the local favorites rows untouched.
                        ApiError apiError = (ApiError) fetchResult;
                    } else {
                        if (!(fetchResult instanceof ApiSuccess)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        SQLiteOpenHelper localStore = nativeHomeActivity.localStore;
                        if (localStore == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("localStore");
                            throw null;
                        }
                        String storeDeviceId = nativeHomeActivity.deviceId;
                        List serverFavorites = (List) ((ApiSuccess) fetchResult).data;
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(storeDeviceId, "deviceId");
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(serverFavorites, "favorites");
                        SQLiteDatabase writableDatabase = localStore.getWritableDatabase();
                        // The delete and all inserts share one transaction. If any of them throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls back, so
                        // the old rows remain.
                        writableDatabase.beginTransaction();
                        try {
                            // The server list replaces the local one: every row for this device
                            // and playlist is removed first.
                            writableDatabase.delete("favorites", "device_id = ? AND playlist_id = ?", new String[]{storeDeviceId, String.valueOf(playlistId)});
                            for (FavoriteSyncItem favorite : (Iterable<FavoriteSyncItem>) serverFavorites) {
                                // Server entries whose content id is blank are not
                                // stored.
                                if (!kotlin.text.StringsKt.isBlank(favorite.contentId)) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("device_id", storeDeviceId);
                                    contentValues.put("playlist_id", Long.valueOf(playlistId));
                                    contentValues.put("content_id", favorite.contentId);
                                    // created_at comes from the local clock at insert time, not
                                    // from the server.
                                    contentValues.put("created_at", Long.valueOf(System.currentTimeMillis()));
                                    // A row that conflicts with a table constraint is skipped
                                    // instead of aborting the transaction.
                                    writableDatabase.insertWithOnConflict("favorites", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                                }
                            }
                            writableDatabase.setTransactionSuccessful();
                        } finally {
                            writableDatabase.endTransaction();
                        }
                        LocalPlaylistMeta localPlaylistMeta = nativeHomeActivity._activePlaylist;
                        if (localPlaylistMeta != null && localPlaylistMeta.playlistId == playlistId) {
                            // The UI is refreshed only when the synced playlist is the active one,
                            // through HomeActionTask kind 8 posted to the UI thread.
                            nativeHomeActivity.runOnUiThread(new HomeActionTask(nativeHomeActivity, 8));
                        }
                    }
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as those from URLEncoder or JSON building, escape unchanged
            // despite invoke() not declaring them.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
