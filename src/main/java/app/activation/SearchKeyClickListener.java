/*
 * Edits the search keyboard's text on NativeHomeActivity and applies every change to the search
 * query immediately, with no separate submit step.
 */
package app.activation;

import android.view.View;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/**
 * Search keyboard keys. Kind 0 clears the text, kind 1 removes the last character, and any other
 * kind appends " " to keyboardText. Each path sets keyboardText, then the query, input and hint view, in
 * that order.
 */
public final class SearchKeyClickListener implements View.OnClickListener {
    public final int kind;
    public final NativeHomeActivity activity;
    /**
     * Passed to updateSearchHint after each change and read nowhere else.
     */
    public final TextView view;

    public SearchKeyClickListener(NativeHomeActivity activity, TextView view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        switch (this.kind) {
            case 0:
                this.activity.keyboardText = "";
                this.activity.setSearchQuery("");
                this.activity.syncSearchInput();
                NativeHomeActivity.updateSearchHint(this.view, this.activity);
                break;
            case 1:
                // Backspace on empty text does nothing, not even a query or hint refresh.
                if (this.activity.keyboardText.length() > 0) {
                    NativeHomeActivity activity = this.activity;
                    String keyboardText = activity.keyboardText;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keyboardText, "<this>");
                    int newLength = keyboardText.length() - 1;
                    // take keeps the first length minus one characters, so abc becomes ab.
                    keyboardText = kotlin.text.StringsKt.take(keyboardText, newLength < 0 ? 0 : newLength);
                    activity.keyboardText = keyboardText;
                    activity.setSearchQuery(activity.keyboardText);
                    this.activity.syncSearchInput();
                    NativeHomeActivity.updateSearchHint(this.view, this.activity);
                }
                break;
            default:
                // Every listener of this kind appends a space, whatever text its view shows.
                this.activity.keyboardText = this.activity.keyboardText + " ";
                this.activity.setSearchQuery(this.activity.keyboardText);
                this.activity.syncSearchInput();
                NativeHomeActivity.updateSearchHint(this.view, this.activity);

                break;
        }
    }
}
