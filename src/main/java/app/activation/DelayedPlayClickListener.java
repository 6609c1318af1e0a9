package app.activation;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.sync.model.CatalogItem;

/**
 * Plays the item from a start offset given in seconds. Both kinds behave the same.
 */
public final class DelayedPlayClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final NativeHomeActivity activity;
    public final CatalogItem item;
    public final int seconds;

    public DelayedPlayClickListener(AlertDialog alertDialog, NativeHomeActivity nativeHomeActivity, CatalogItem catalogItem, int i, int i2) {
        this.kind = i2;
        this.dialog = alertDialog;
        this.activity = nativeHomeActivity;
        this.item = catalogItem;
        this.seconds = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int i = NativeHomeActivity.NO_VALUE;
                this.dialog.dismiss();
                // The long literal makes the product long, e.g. 90 s gives 90000 ms, and large
                // values cannot overflow int.
                this.activity.startPlayback(this.item, this.seconds * 1000L);
                return;
            default:
                int i2 = NativeHomeActivity.NO_VALUE;
                this.dialog.dismiss();
                this.activity.startPlayback(this.item, this.seconds * 1000L);
                return;
        }
    }
}
