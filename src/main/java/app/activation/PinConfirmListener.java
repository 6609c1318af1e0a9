package app.activation;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.sync.model.CatalogPlaylist;

/**
 * Applies the chosen playlist with the entered PIN, or shows an error in the status line.
 */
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
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str;
        int i2 = NativeHomeActivity.NO_VALUE;
        Editable text = this.input.getText();
        // A null Editable or string becomes "" after N0 is applied, so the length check below
        // never sees null.
        if (text == null || (str = text.toString()) == null) {
            str = null;
        } else {
            str = kotlin.text.StringsKt.trim((CharSequence) str).toString();
        }
        if (str == null) {
            str = "";
        }
        NativeHomeActivity nativeHomeActivity = this.activity;
        // The PIN must be exactly six digits.
        if (str.length() == 6) {
            String str2 = str;
            int i3 = 0;
            // Character.isDigit also accepts non-ASCII Unicode digits. Input such as "12a456"
            // stops the scan early and is rejected.
            while (i3 < str2.length() && Character.isDigit(str2.charAt(i3))) {
                i3++;
            }
            if (i3 >= str2.length()) {
                nativeHomeActivity.applyPlaylist(this.target, str);
                return;
            }
        }
        // The same message is shown for a wrong length and for a non-digit.
        TextView textView = nativeHomeActivity._statusText;
        if (textView != null) {
            textView.setText("PIN invalido. Use 6 digitos.");
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
        }
    }
}
