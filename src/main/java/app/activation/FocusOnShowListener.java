package app.activation;

import android.content.DialogInterface;
import android.widget.Button;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/**
 * Moves focus to the given button once the dialog is shown. Both kinds behave the same.
 */
public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Button button;

    public FocusOnShowListener(Button button, int i) {
        this.kind = i;
        this.button = button;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                int i = NativeHomeActivity.NO_VALUE;
                this.button.requestFocus();
                return;
            default:
                int i2 = NativeHomeActivity.NO_VALUE;
                this.button.requestFocus();
                return;
        }
    }
}
