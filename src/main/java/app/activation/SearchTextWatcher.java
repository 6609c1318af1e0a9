/*
 * Passes every edit of a text field to the activity as the search query. Only afterTextChanged
 * acts, and a null Editable is passed on as "".
 */
package app.activation;

import android.text.Editable;
import android.text.TextWatcher;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final NativeHomeActivity activity;

    public SearchTextWatcher(NativeHomeActivity nativeHomeActivity) {
        this.activity = nativeHomeActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        String text = editable != null ? editable.toString() : null;
        if (text == null) {
            text = "";
        }
        // This runs on each change, deletions included, so clearing the field sets the query to
        // "".
        this.activity.setSearchQuery(text);
    }

    /**
     * Left empty because only the final text is used.
     */
    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
