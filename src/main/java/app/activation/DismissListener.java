/*
 * Clears the activity's keyboard dialog reference on dismissal, so MenuClickListener's null checks
 * then skip closing it.
 */
package app.activation;

import android.content.DialogInterface;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final NativeHomeActivity activity;

    public DismissListener(NativeHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity._keyboardDialog = null;
    }
}
