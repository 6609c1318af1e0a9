package app.activation;

import androidx.activity.OnBackPressedCallback;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;
import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

/**
 * The Back callback that each screen registers: kind 2 for home, kind 3 for the activation screen.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final Object activity;
    public final int kind;

    public BackPressCallback(Object activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 2:
                // Home is the first screen left on the stack (the activation screen finished itself
                // when it opened home), so Back closes the app.
                ((NativeHomeActivity) this.activity).finish();
                return;
            default:
                // Back on the activation screen closes it; onDestroy stops its retries and countdown.
                ((NativeShellActivity) this.activity).finish();
                return;
        }
    }
}
