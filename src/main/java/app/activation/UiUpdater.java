/*
 * Refreshes the sync display of a NativeHomeActivity for one playlist. Every kind updates the sync
 * overlay with the playlist name, and any kind other than 0 also rewrites the status text from
 * buildStatusText.
 */
package app.activation;

import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.catalog.LocalPlaylistMeta;

public final class UiUpdater implements Runnable {
    /**
     * 0 updates only the overlay; any other value also updates the status text.
     */
    public final int kind;
    public final NativeHomeActivity activity;
    public final LocalPlaylistMeta playlist;

    public UiUpdater(NativeHomeActivity activity, LocalPlaylistMeta playlist, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.playlist = playlist;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeHomeActivity nativeHomeActivity = this.activity;
        LocalPlaylistMeta playlist = this.playlist;
        switch (this.kind) {
            case 0:
                nativeHomeActivity.updateSyncOverlay(playlist.name);
                return;
            default:
                nativeHomeActivity.updateSyncOverlay(playlist.name);
                // _statusText must be initialized before a nonzero kind runs, otherwise an
                // exception naming "status" is thrown.
                TextView statusText = nativeHomeActivity._statusText;
                if (statusText != null) {
                    statusText.setText(nativeHomeActivity.buildStatusText());
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
        }
    }
}
