package app.activation;

import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.catalog.LocalPlaylistMeta;

/**
 * Kind 0 only redraws the sync overlay. Any other kind also rebuilds the status text.
 */
public final class UiUpdater implements Runnable {
    public final int kind;
    public final NativeHomeActivity activity;
    public final LocalPlaylistMeta state;

    public UiUpdater(NativeHomeActivity nativeHomeActivity, LocalPlaylistMeta localPlaylistMeta, int i) {
        this.kind = i;
        this.activity = nativeHomeActivity;
        this.state = localPlaylistMeta;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeHomeActivity nativeHomeActivity = this.activity;
        LocalPlaylistMeta localPlaylistMeta = this.state;
        switch (this.kind) {
            case 0:
                int i = NativeHomeActivity.NO_VALUE;
                nativeHomeActivity.updateSyncOverlay(localPlaylistMeta.name);
                return;
            default:
                int i2 = NativeHomeActivity.NO_VALUE;
                nativeHomeActivity.updateSyncOverlay(localPlaylistMeta.name);
                // A null status view ends in a throw after the overlay was already updated.
                TextView textView = nativeHomeActivity._statusText;
                if (textView != null) {
                    textView.setText(nativeHomeActivity.buildStatusText());
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
        }
    }
}
