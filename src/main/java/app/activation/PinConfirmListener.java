/*
 * Checks a PIN typed into a dialog's EditText when the dialog button is clicked. Trimmed text of
 * exactly six digits goes with the target playlist to applyPlaylist, and anything else shows an
 * error in the activity's status text.
 */
package app.activation;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.sync.model.CatalogPlaylist;

public final class PinConfirmListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final NativeHomeActivity activity;
    public final CatalogPlaylist target;

    public PinConfirmListener(EditText editText, NativeHomeActivity nativeHomeActivity, CatalogPlaylist catalogPlaylist) {
        this.input = editText;
        this.activity = nativeHomeActivity;
        this.target = catalogPlaylist;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String pin;
        Editable text = this.input.getText();
        // A null Editable or string becomes "" after trimming, so the length check below
        // never sees null.
        if (text == null || (pin = text.toString()) == null) {
            pin = null;
        } else {
            // Because of the trim, " 123456 " is accepted as "123456".
            pin = kotlin.text.StringsKt.trim((CharSequence) pin).toString();
        }
        if (pin == null) {
            pin = "";
        }
        NativeHomeActivity nativeHomeActivity = this.activity;
        // The PIN must be exactly six digits.
        if (pin.length() == 6) {
            int index = 0;
            // Character.isDigit accepts any Unicode digit, not only ASCII 0-9. For "12a456" the
            // loop stops at index 2, which is below 6, so the PIN is rejected.
            while (index < pin.length() && Character.isDigit(pin.charAt(index))) {
                index++;
            }
            // index reaches the length only when every character is a digit.
            if (index >= pin.length()) {
                nativeHomeActivity.applyPlaylist(this.target, pin);
                return;
            }
        }
        TextView statusText = nativeHomeActivity._statusText;
        if (statusText != null) {
            statusText.setText("PIN invalido. Use 6 digitos.");
        } else {
            // _statusText must be initialized before an invalid PIN is entered, otherwise an
            // exception naming "status" is thrown.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
        }
    }
}
