package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import java.util.regex.Pattern;

/**
 * Kinds 0 and 1 both report an expired code. Other kinds request a fresh status.
 */
public final class ShellActionRunnable implements Runnable {
    public final int kind;
    public final NativeShellActivity activity;

    public ShellActionRunnable(NativeShellActivity nativeShellActivity, int i) {
        this.kind = i;
        this.activity = nativeShellActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeShellActivity nativeShellActivity = this.activity;
        switch (this.kind) {
            case 0:
                Pattern pattern = NativeShellActivity.MAC_PATTERN;
                nativeShellActivity.onCodeExpired();
                return;
            case 1:
                Pattern pattern2 = NativeShellActivity.MAC_PATTERN;
                nativeShellActivity.onCodeExpired();
                return;
            case 2:
                Pattern pattern3 = NativeShellActivity.MAC_PATTERN;
                // The runnable may run after the activity is closing, so the status request is
                // skipped once it is finishing or destroyed.
                if (!nativeShellActivity.isFinishing() && !nativeShellActivity.isDestroyed()) {
                    nativeShellActivity.requestActivation(false, false);
                }
                return;
            default:
                Pattern pattern4 = NativeShellActivity.MAC_PATTERN;
                if (!nativeShellActivity.isFinishing() && !nativeShellActivity.isDestroyed()) {
                    nativeShellActivity.requestActivation(false, false);
                }
                return;
        }
    }
}
