package countdown;

import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import java.util.Locale;

/**
 * The activation countdown (kind 15). Each tick shows the time left until the activity's
 * nextCheckAt and posts itself again a second later; once nextCheckAt is reached, the code counts
 * as expired and a new one is requested.
 */
public final class ExpiryTask implements Runnable {
    public final int kind;
    public final NativeShellActivity activity;

    public ExpiryTask(int kind, NativeShellActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeShellActivity activity = this.activity;
        long now = System.currentTimeMillis();
        long remainingMs = activity.nextCheckAt - now;
        if (remainingMs <= 0L) {
            activity.onCodeExpired();
            return;
        }
        activity.lastCountdownUpdateAt = now;
        // Whole seconds, rounded up: 299.2 s left shows 05:00 until it drops to 299 s.
        long seconds = (remainingMs + 999L) / 1000L;
        activity.countdownView.setText(String.format(Locale.US, "Expira em %02d:%02d", seconds / 60L, seconds % 60L));
        activity.uiHandler.postDelayed(this, 1000L);
    }
}
