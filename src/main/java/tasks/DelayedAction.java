package tasks;

import android.widget.TextView;

import com.obnolin.tv.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Delayed task chosen by kind. Kind 13, the only one its callers use, hides the player's status
 * view, e.g. a message left on screen from before playback started again.
 */
public final class DelayedAction implements Runnable {

    public final int kind;

    public final PlayerActivity activity;

    public DelayedAction(int kind, PlayerActivity playerActivity) {
        this.kind = kind;
        this.activity = playerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TextView statusView = this.activity.statusView;
        if (statusView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusView");
            throw null;
        }
        statusView.setVisibility(8);
    }
}
