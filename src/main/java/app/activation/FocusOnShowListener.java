/*
 * Gives focus to one button when a dialog is shown, so the dialog opens with that button selected;
 * every kind value calls requestFocus on the same button.
 */
package app.activation;

import android.content.DialogInterface;
import android.widget.Button;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Button button;

    public FocusOnShowListener(Button button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                this.button.requestFocus();
                return;
            default:
                this.button.requestFocus();
                return;
        }
    }
}
