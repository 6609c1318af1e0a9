package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.catalog.LocalPlaylistMeta;
import app.catalog.PlaylistImportProgress;

/**
 * Copies each import progress report onto the activity and posts an overlay and status refresh
 * when enough time has passed.
 */
public final class ProgressListener implements kotlin.jvm.functions.Function1 {
    public final NativeHomeActivity activity;
    public final LocalPlaylistMeta playlist;

    public ProgressListener(NativeHomeActivity nativeHomeActivity, LocalPlaylistMeta localPlaylistMeta) {
        this.activity = nativeHomeActivity;
        this.playlist = localPlaylistMeta;
    }

    @Override
    public final Object invoke(Object obj) {
        PlaylistImportProgress playlistImportProgress = (PlaylistImportProgress) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(playlistImportProgress, "progress");
        NativeHomeActivity nativeHomeActivity = this.activity;
        nativeHomeActivity._syncBytesDone = playlistImportProgress.downloadedBytes;
        nativeHomeActivity._syncItemsDone = playlistImportProgress.importedItems;
        nativeHomeActivity._syncStage = playlistImportProgress.currentType;
        long currentTimeMillis = System.currentTimeMillis();
        // Throttle UI refreshes to at most one every 250 ms.
        if (currentTimeMillis - nativeHomeActivity.lastProgressReportMs >= 250L) {
            // lastProgressReportMs is the last refresh time. Reports at +100 and +200 ms only
            // update the fields, and a report at +260 ms posts one refresh showing the latest
            // values.
            nativeHomeActivity.lastProgressReportMs = currentTimeMillis;
            nativeHomeActivity.runOnUiThread(new UiUpdater(nativeHomeActivity, this.playlist, 1));
        }
        return kotlin.Unit.INSTANCE;
    }
}
