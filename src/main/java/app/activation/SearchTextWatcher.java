package app.activation;

import android.text.Editable;
import android.text.TextWatcher;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/**
 * Sends the full search text to the activity after every edit. The other callbacks do nothing.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final NativeHomeActivity activity;

    public SearchTextWatcher(NativeHomeActivity nativeHomeActivity) {
        this.activity = nativeHomeActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        String obj = editable != null ? editable.toString() : null;
        // A null Editable becomes "", so setSearchQuery never receives null.
        if (obj == null) {
            obj = "";
        }
        int i = NativeHomeActivity.NO_VALUE;
        this.activity.setSearchQuery(obj);
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
