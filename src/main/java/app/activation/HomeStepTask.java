/*
 * Runs one of four home-screen jobs chosen by kind, reading its arguments from three untyped
 * fields whose meaning changes with the kind. The logo job downloads and decodes a bitmap, stores
 * it in ChannelAdapter's shared thumbnail cache, and posts it back through ChannelAdapter's
 * main-thread handler. The import and set-default jobs update NativeHomeActivity's fields, then
 * start a channel or catalog reload. The update job asks the version endpoint through the
 * downloader's ApiClient and reports the outcome to the downloader's listener.
 */
package app.activation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.catalog.LocalPlaylistMeta;
import app.catalog.PlaylistImportResult;
import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.AppVersionResponse;
import app.sync.model.ApiSuccess;
import app.update.CheckError;
import app.update.UpdateAvailable;
import app.update.UpdateDownloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Steps of the home screen run by kind: 3 loads a channel logo (adapter, logo URL, image view) on
 * the image executor, 5 applies a finished import (activity, result, playlist) and 6 a set-default
 * result (result, activity, playlist) on the UI thread, and 7 checks for an app update (downloader,
 * device id, platform) on a background thread.
 */
public final class HomeStepTask implements Runnable {
    /**
     * These are untyped so one class serves every kind. Each case casts them to the types it
     * expects, so arguments passed in the wrong order fail with ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    /**
     * Kind comes last here, after the three arguments.
     */
    public HomeStepTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 3: {
                    String logoUrl = (String) this.second;
                    ImageView thumb = (ImageView) this.third;
                    Bitmap bitmap;
                    try {
                        // Connecting and reading each wait at most 10 seconds (10000 ms). The
                        // try-with-resources block closes the stream even when decoding throws.
                        HttpURLConnection connection = (HttpURLConnection) new URL(logoUrl).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        try (InputStream input = connection.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(input);
                        }
                    } catch (Exception e) {
                        // Any failure, from a malformed URL to a timeout, is swallowed and treated
                        // like an undecodable image.
                        bitmap = null;
                    }
                    // A null bitmap returns before caching, so neither the cache nor the view ever
                    // receives a failed result.
                    if (bitmap == null) {
                        return;
                    }
                    // The cache is keyed by the URL string, the same string that is compared with
                    // the view's tag below.
                    ChannelAdapter.thumbnailCache.put(logoUrl, bitmap);
                    Bitmap loaded = bitmap;
                    // the view may have been rebound to another item meanwhile
                    ChannelAdapter.mainHandler.post(() -> {
                        if (logoUrl.equals(thumb.getTag())) {
                            thumb.setImageBitmap(loaded);
                        }
                    });
                    return;
                }
                case 5: {
                    NativeHomeActivity activity = (NativeHomeActivity) this.first;
                    PlaylistImportResult result = (PlaylistImportResult) this.second;
                    LocalPlaylistMeta playlist = (LocalPlaylistMeta) this.third;
                    // The sync flag and the overlay are cleared first, so the screen becomes
                    // usable again whatever follows.
                    activity._syncRunning = false;
                    activity._syncOverlay.setVisibility(View.GONE);
                    LocalPlaylistMeta active = activity._activePlaylist;
                    // The active playlist is replaced only if it is the one just imported. The
                    // copy keeps its name and default flag, takes the three counts from the import
                    // result, and records the sync time as now.
                    if (active != null && active.playlistId == playlist.playlistId) {
                        activity._activePlaylist = new LocalPlaylistMeta(playlist.playlistId, playlist.name, playlist.isDefault,
                                result.liveCount, result.movieCount, result.seriesCount, System.currentTimeMillis());
                    }
                    // Only this playlist's cached data is dropped. The channel list then reloads
                    // with true, unlike the scroll listener, which passes false to ask for the
                    // next page.
                    activity.invalidateCache(playlist.playlistId, null);
                    activity.loadChannels(true);
                    return;
                }
                case 6: {
                    ApiResult result = (ApiResult) this.first;
                    NativeHomeActivity activity = (NativeHomeActivity) this.second;
                    // An error only shows its message. The group, the selection and the cache stay
                    // as they were.
                    if (result instanceof ApiError) {
                        activity._statusText.setText(((ApiError) result).message);
                        return;
                    }
                    activity._selectedGroup = "Todos";
                    activity.selectedContentId = null;
                    activity.invalidateCache(null, null);
                    activity._statusText.setText("Carregando catalogo...");
                    activity.loadCatalog();
                    return;
                }
                default: {
                    UpdateDownloader downloader = (UpdateDownloader) this.first;
                    String deviceId = (String) this.second;
                    String platform = (String) this.third;
                    // Platform and device id are URL-encoded as UTF-8, so "a b&c" is sent as
                    // "a+b%26c". The current-version parameters are fixed in the string.
                    String path = "/app/version?platform=" + URLEncoder.encode(platform, "UTF-8")
                            + "&current_version=1.0.14&current_version_code=368&device_id=" + URLEncoder.encode(deviceId, "UTF-8");
                    // This is a GET with no body, and the device id is passed again as the
                    // request's last argument.
                    ApiResult result = downloader.apiClient.request("GET", path, null, deviceId);
                    // Every listener call is guarded by a null check, so with no listener the
                    // check still runs but reports nothing.
                    if (result instanceof ApiError) {
                        if (downloader.listener != null) {
                            downloader.listener.invoke(new CheckError(((ApiError) result).message));
                        }
                        return;
                    }
                    AppVersionResponse info;
                    try {
                        // optString and optBoolean return an empty string or false for missing
                        // keys, so a response without has_update reports no update. A non-string
                        // payload or invalid JSON throws instead and is caught below.
                        JSONObject json = new JSONObject((String) ((ApiSuccess) result).data);
                        info = new AppVersionResponse(json.optString("platform"), json.optString("current_version"),
                                json.optString("current_version_code"), json.optString("latest_version"),
                                json.optString("latest_version_code"), json.optBoolean("has_update"),
                                json.optString("download_url"), json.optString("download_checksum_sha256"),
                                json.optString("release_notes"), json.optString("release_published_at"),
                                json.optString("min_version_required"), json.optBoolean("force_update"));
                    } catch (Exception e) {
                        if (downloader.listener != null) {
                            downloader.listener.invoke(new CheckError("Falha ao converter resposta de atualizacao"));
                        }
                        return;
                    }
                    // When has_update is false the listener is not called at all, so only errors
                    // and available updates reach it.
                    if (info.hasUpdate && downloader.listener != null) {
                        downloader.listener.invoke(new UpdateAvailable(info));
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Rethrows the exception unchanged, including checked ones such as the exception
            // URLEncoder.encode declares, which run() could not otherwise throw.
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable propagates and the declared
     * return value is never produced.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
