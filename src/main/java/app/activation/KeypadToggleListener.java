package app.activation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/**
 * Switches the on-screen keyboard between letters and symbols, rebuilding it and restoring focus.
 */
public final class KeypadToggleListener implements View.OnClickListener {
    public final NativeHomeActivity activity;
    public final Button toggleButton;
    public final LinearLayout container;
    public final Button focusFallback;
    public final TextView label;

    public KeypadToggleListener(NativeHomeActivity nativeHomeActivity, Button button, LinearLayout linearLayout, Button button2, TextView textView) {
        this.activity = nativeHomeActivity;
        this.toggleButton = button;
        this.container = linearLayout;
        this.focusFallback = button2;
        this.label = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NativeHomeActivity nativeHomeActivity = this.activity;
        boolean z = nativeHomeActivity._symbolsMode;
        nativeHomeActivity._symbolsMode = !z;
        // The button shows the mode it switches to: "ABC" while symbols are shown, "123#" while
        // letters are.
        this.toggleButton.setText(!z ? "ABC" : "123#");
        LinearLayout linearLayout = this.container;
        // The keyboard is rebuilt before focusing, so focus lands on a new key rather than one
        // that was removed.
        NativeHomeActivity.buildKeyboard(linearLayout, nativeHomeActivity, this.label);
        View view2 = this.focusFallback;
        View view3 = null;
        // Focus the first key of the first row, falling back to the given button.
        View next = linearLayout.getChildAt(0);
        ViewGroup viewGroup = next instanceof LinearLayout ? (LinearLayout) next : null;
        if (viewGroup != null) {
            view3 = viewGroup.getChildAt(0);
        }
        (view3 != null ? view3 : view2).requestFocus();
    }
}
