/*
 * Carries out main-thread steps for the home and activation screens, chosen by kind. The catalog
 * step copies the server's playlist list into the local playlist_meta table and picks the active
 * playlist. It then decides whether to start a playlist sync, run favorites sync on worker
 * threads, and load channels. The sync-error step resets the home sync UI. The activation steps
 * start a poll on a worker thread, show or clear the QR code, and repeat the activation check
 * while the activity is alive.
 */
package app.tasks;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;
import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import app.activation.ActivationTask;
import app.activation.NativeHomeTask;
import app.catalog.CatalogDatabase;
import app.catalog.LocalPlaylistMeta;
import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;
import app.sync.model.CatalogPlaylist;
import app.sync.model.CatalogResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import workers.WorkerThread;

/**
 * Posted to the main thread; kind picks the job, and first/second hold its two arguments.
 * 14 and 15 belong to the home screen, 17, 19 and 20 to the activation screen.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Kind comes first, and first and second mean different things for each kind, as the cases
     * below note.
     */
    public DispatchTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 14: {
                // Home: applies the fetched catalog (first: ApiResult, second: NativeHomeActivity).
                ApiResult result = (ApiResult) this.first;
                NativeHomeActivity activity = (NativeHomeActivity) this.second;
                // An error only shows its message. The playlists, the local table and the active
                // playlist are left as they were.
                if (result instanceof ApiError) {
                    activity._statusText.setText(((ApiError) result).message);
                    return;
                }
                // One timestamp serves both the timings below and the sync-due check, so the two
                // stay consistent.
                long now = System.currentTimeMillis();
                // timings of the first catalog summary, for catalog_session_timings
                if (activity.summaryLoadedMs == null) {
                    // Both timings are set only while summaryLoadedMs is null, so later reloads
                    // leave them unchanged.
                    activity.summaryLoadedMs = now - activity._lastRefreshMs;
                    activity.appToSummaryMs = now - activity._createdAtMs;
                }
                List<CatalogPlaylist> playlists = ((CatalogResponse) ((ApiSuccess) result).data).playlists;
                activity._playlists = playlists;
                String deviceId = activity.deviceId;
                // playlist_meta keeps one row per playlist; counts and sync time stay as the last import left them
                SQLiteDatabase db = activity.localStore.getWritableDatabase();
                // The ids are kept in catalog order without duplicates. They feed both the cleanup
                // and the NOT IN list below.
                LinkedHashSet<Long> playlistIds = new LinkedHashSet<>();
                for (CatalogPlaylist playlist : playlists) {
                    playlistIds.add(playlist.id);
                    ContentValues row = new ContentValues();
                    row.put("device_id", deviceId);
                    row.put("playlist_id", playlist.id);
                    row.put("name", playlist.name);
                    row.put("is_default", playlist.isDefault ? 1 : 0);
                    row.put("live_count", playlist.liveCount);
                    row.put("movie_count", playlist.movieCount);
                    row.put("series_count", playlist.seriesCount);
                    // New rows start with synced_at 0, which the due check below treats as never
                    // synced.
                    row.put("synced_at", 0L);
                    // CONFLICT_IGNORE keeps an existing row, so only the update that follows
                    // changes it, and only its name and default flag.
                    db.insertWithOnConflict("playlist_meta", null, row, SQLiteDatabase.CONFLICT_IGNORE);
                    ContentValues update = new ContentValues();
                    update.put("name", playlist.name);
                    update.put("is_default", playlist.isDefault ? 1 : 0);
                    db.update("playlist_meta", update, "device_id = ? AND playlist_id = ?",
                            new String[]{deviceId, String.valueOf(playlist.id)});
                }
                // playlists the catalog no longer has lose their rows
                CatalogDatabase.deleteDeviceData(db, deviceId, playlistIds);
                // For ids {4, 7} the filter reads "device_id = ? AND playlist_id NOT IN (?,?)"
                // with the arguments [deviceId, "4", "7"]. An empty catalog drops the NOT IN part
                // and so deletes every row for this device.
                ArrayList<String> args = new ArrayList<>();
                args.add(deviceId);
                for (Long id : playlistIds) {
                    args.add(String.valueOf(id));
                }
                db.delete("playlist_meta", "device_id = ?" + (playlistIds.isEmpty() ? ""
                        : " AND playlist_id NOT IN (" + String.join(",", Collections.nCopies(playlistIds.size(), "?")) + ")"),
                        args.toArray(new String[0]));
                // the default playlist is the active one
                LocalPlaylistMeta active = activity.localStore.getPlaylistMeta(deviceId);
                // A null result means no playlist is active. The status then says so and the
                // method stops before any sync or load.
                activity._activePlaylist = active;
                activity._statusText.setText(active == null ? "Nenhuma playlist disponivel" : activity.buildStatusText());
                if (active == null) {
                    return;
                }
                long playlistId = active.playlistId;
                CatalogDatabase store = activity.localStore;
                // The playlist counts as empty only when live, movie and series items all count
                // zero locally.
                boolean empty = store.countItems(deviceId, playlistId, "live") + store.countItems(deviceId, playlistId, "movie")
                        + store.countItems(deviceId, playlistId, "series") == 0;
                // A missing or null sync frequency leaves the empty string. When several playlists
                // share the id, the last one with a non-null frequency wins.
                String frequency = "";
                for (CatalogPlaylist playlist : playlists) {
                    if (playlist.id == playlistId && playlist.syncFrequency != null) {
                        frequency = playlist.syncFrequency;
                    }
                }
                // For example, with syncedAtMs 0 a sync is always due. If frequencyToMillis
                // returned 3,600,000 and the last sync was 4,000,000 ms ago, it is due too, but at
                // 3,000,000 ms it is not.
                boolean due = active.syncedAtMs <= 0L
                        || now - active.syncedAtMs >= NativeHomeActivity.frequencyToMillis(frequency.trim().toLowerCase(Locale.ROOT));
                // An empty playlist starts a sync whatever its schedule.
                if (empty || due) {
                    activity.startPlaylistSync();
                }
                // each load syncs the active playlist's favorites; NativeHomeTask uploads local ones only once (its flag)
                for (CatalogPlaylist playlist : playlists) {
                    if (playlist.id == playlistId && playlist.favoritesSyncEnabled) {
                        new WorkerThread(new NativeHomeTask(activity, playlist, 1)).start();
                    }
                }
                // An empty playlist loads no channels here. The import step of HomeStepTask
                // reloads them once the sync finishes.
                if (!empty) {
                    activity.loadChannels(true);
                }
                return;
            }
            case 15: {
                // Home: shows a sync error (first: NativeHomeActivity, second: Throwable).
                NativeHomeActivity activity = (NativeHomeActivity) this.first;
                Throwable error = (Throwable) this.second;
                // The flag and overlay are reset just as after a successful import, so a failed
                // sync can be started again.
                activity._syncRunning = false;
                activity._syncOverlay.setVisibility(View.GONE);
                String message = error.getMessage();
                // When the error has no message, its toString() is shown instead.
                activity._statusText.setText("Falha ao sincronizar playlist: " + (message != null ? message : error.toString()));
                return;
            }
            case 17: {
                // Activation polling, every 5 s (first: WeakReference to the activity, second: device
                // id). Nothing runs once the activity is gone or polling has stopped.
                NativeShellActivity activity = (NativeShellActivity) ((WeakReference) this.first).get();
                // The task holds only a weak reference, so a pending poll does not keep a closed
                // activity reachable.
                if (activity == null || !activity.pollingActive) {
                    return;
                }
                // The activation request runs on a worker thread and never on the main thread.
                new WorkerThread(new ActivationTask(activity, (String) this.second, 0)).start();
                return;
            }
            case 19: {
                // Shows the rendered QR code (first: the activity, second: the bitmap, null when
                // rendering failed).
                NativeShellActivity activity = (NativeShellActivity) this.first;
                Bitmap bitmap = (Bitmap) this.second;
                // The loading indicator is hidden in both branches, whether a bitmap arrived or
                // not.
                activity.qrCodeLoading.setVisibility(View.GONE);
                if (bitmap == null) {
                    activity.clearQrCode();
                    return;
                }
                activity.qrCodeImage.setImageBitmap(bitmap);
                activity.qrCodeImage.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                // 20: repeats the first catalog check (first: the activity, second: device id).
                NativeShellActivity activity = (NativeShellActivity) this.first;
                // Skips the check once the activity is finishing or destroyed, so a delayed post
                // does nothing after the screen closes.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.checkDeviceActivation((String) this.second);
                }
                return;
            }
        }
    }
}
