/*
 * Switches an on-screen keyboard between letters and symbols. It flips the activity's _symbolsMode
 * flag, relabels the toggle button, rebuilds the keys inside the container through
 * NativeHomeActivity.buildKeyboard, and then moves focus onto the new keys.
 */
package app.activation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

public final class KeypadToggleListener implements View.OnClickListener {
    public final NativeHomeActivity activity;
    public final Button toggleButton;
    public final LinearLayout container;
    public final Button focusFallback;
    public final TextView label;

    public KeypadToggleListener(NativeHomeActivity activity, Button toggleButton, LinearLayout container, Button focusFallback, TextView label) {
        this.activity = activity;
        this.toggleButton = toggleButton;
        this.container = container;
        this.focusFallback = focusFallback;
        this.label = label;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NativeHomeActivity nativeHomeActivity = this.activity;
        boolean wasSymbolsMode = nativeHomeActivity._symbolsMode;
        nativeHomeActivity._symbolsMode = !wasSymbolsMode;
        // The label names the layout that the next press switches to: entering symbols mode shows
        // "ABC", and leaving it shows "123#".
        this.toggleButton.setText(!wasSymbolsMode ? "ABC" : "123#");
        LinearLayout keyboard = this.container;
        // The rebuild receives the activity after its flag has already been flipped.
        NativeHomeActivity.buildKeyboard(keyboard, nativeHomeActivity, this.label);
        View fallback = this.focusFallback;
        View firstKey = null;
        // Focus the first key of the first row, falling back to the given button.
        View firstChild = keyboard.getChildAt(0);
        ViewGroup firstRow = firstChild instanceof LinearLayout ? (LinearLayout) firstChild : null;
        if (firstRow != null) {
            firstKey = firstRow.getChildAt(0);
        }
        (firstKey != null ? firstKey : fallback).requestFocus();
    }
}
