/*
 * Closes a dialog and starts playback of one catalog item from a saved position in seconds. Both
 * values of kind take the same path: the dialog is dismissed, then startPlayback gets the seconds
 * converted to milliseconds.
 */
package app.activation;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.sync.model.CatalogItem;

public final class DelayedPlayClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final NativeHomeActivity activity;
    public final CatalogItem item;
    public final int seconds;

    public DelayedPlayClickListener(AlertDialog dialog, NativeHomeActivity activity, CatalogItem item, int seconds, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.activity = activity;
        this.item = item;
        this.seconds = seconds;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.dialog.dismiss();
                // The long literal makes the multiply run in long arithmetic, so 90 seconds
                // becomes 90000 ms and a large second count cannot overflow int.
                this.activity.startPlayback(this.item, this.seconds * 1000L);
                return;
            default:
                this.dialog.dismiss();
                this.activity.startPlayback(this.item, this.seconds * 1000L);
                return;
        }
    }
}
