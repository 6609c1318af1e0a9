/*
 * A Runnable whose kind picks an action on a NativeShellActivity. Kinds 0 and 1 both call
 * onCodeExpired. Any other kind requests activation with both flags false, unless the activity is
 * finishing or destroyed.
 */
package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

public final class ShellActionRunnable implements Runnable {
    public final int kind;
    public final NativeShellActivity activity;

    public ShellActionRunnable(NativeShellActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeShellActivity nativeShellActivity = this.activity;
        switch (this.kind) {
            case 0:
                nativeShellActivity.onCodeExpired();
                return;
            case 1:
                nativeShellActivity.onCodeExpired();
                return;
            case 2:
                // A Runnable can run after its activity has started closing, and this check stops
                // a new activation request in that case.
                if (!nativeShellActivity.isFinishing() && !nativeShellActivity.isDestroyed()) {
                    nativeShellActivity.requestActivation(false, false);
                }
                return;
            default:
                if (!nativeShellActivity.isFinishing() && !nativeShellActivity.isDestroyed()) {
                    nativeShellActivity.requestActivation(false, false);
                }
                return;
        }
    }
}
