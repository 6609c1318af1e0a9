/*
 * Runs one of three jobs for the home activity, picked by mode: a catalog refresh whose result is
 * posted back to the UI thread, closing the update dialog, or cancelling an update download and
 * clearing its file and state. Every job reads and writes the activity's fields directly. Both
 * update jobs leave the dialog field null afterwards.
 */
package app.activation;

import android.app.DownloadManager;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.catalog.TvNativeCatalogApi;
import app.sync.model.ApiResult;
import app.tasks.DispatchTask;
import app.update.UpdateDownloader;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import android.app.Dialog;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class BackgroundTask implements Function0 {
    /**
     * 0 refreshes the catalog, 1 only closes the update dialog, and any other value also cancels
     * the update download.
     */
    public final int mode;
    public final NativeHomeActivity activity;

    public BackgroundTask(NativeHomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        NativeHomeActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                // Pending favorite operations are flushed first, on this same thread, ahead of the
                // catalog fetch.
                activity.flushPendingFavoriteOps();
                TvNativeCatalogApi repository = activity.repository;
                // A repository that was never set fails with Kotlin's uninitialized-property
                // exception, so the following throw is never reached.
                if (repository == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("repository");
                    throw null;
                }
                ApiResult result = repository.fetchCatalog(activity.deviceId, 0);
                // The fetch result is handed to the UI thread rather than applied here, because
                // Android views may only be touched there.
                activity.runOnUiThread(new DispatchTask(14, result, activity));
                return Unit.INSTANCE;
            }
            case 1: {
                Dialog updateState = activity.updateState;
                if (updateState != null) {
                    updateState.cancel();
                }
                activity.updateState = null;
                return Unit.INSTANCE;
            }
            default: {
                UpdateDownloader updateDownloader = activity.updateManager;
                if (updateDownloader == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("updateManager");
                    throw null;
                }
                updateDownloader.cancelPoll();
                // A negative id means no download was queued, so there is nothing to remove from
                // the system download manager.
                if (updateDownloader.downloadId >= 0L) {
                    Object systemService = updateDownloader.activity.getSystemService("download");
                    DownloadManager manager = systemService instanceof DownloadManager ? (DownloadManager) systemService : null;
                    if (manager != null) {
                        manager.remove(updateDownloader.downloadId);
                    }
                }
                File file = updateDownloader.apkFile;
                if (file != null) {
                    file.delete();
                }
                updateDownloader.apkFile = null;
                updateDownloader.info = null;
                // With -1 and the nulled fields, a later cancel finds no download id and no file
                // to clean up.
                updateDownloader.downloadId = -1L;
                Dialog updateState = activity.updateState;
                if (updateState != null) {
                    updateState.cancel();
                }
                activity.updateState = null;
                return Unit.INSTANCE;
            }
        }
    }
}
