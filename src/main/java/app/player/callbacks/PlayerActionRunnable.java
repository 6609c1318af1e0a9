/*
 * One Runnable type covers several delayed jobs posted on the activity's main handler, chosen by
 * the action code. The restart job (0) rebuilds the stream and schedules a timeout job, which
 * later checks whether playback really began and reports a startup failure if it did not. Other
 * codes report progress or hide the status view once the player is ready. All jobs read and write
 * fields on the shared PlayerActivity.
 */
package app.player.callbacks;

import android.os.Handler;
import android.view.View;

import com.obnolin.tv.PlayerActivity;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerActionRunnable implements Runnable {

    // 0 restarts the stream, 1 reports progress, 2 hides the status once ready, any other value checks the startup timeout
    public final int action;

    public final PlayerActivity activity;

    public PlayerActionRunnable(PlayerActivity playerActivity, int action) {
        this.action = action;
        this.activity = playerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0: {
                PlayerActivity playerActivity = this.activity;
                ExoPlayer player = playerActivity.player;
                if (player != null) {
                    try {
                        // For on-demand content with a saved position, the seek target is re-armed
                        // and its attempt counter reset so the restarted stream can resume there;
                        // a position of 0 leaves the pending seek as it was.
                        if (playerActivity.isOnDemand) {
                            long resumePositionMs = playerActivity.resumePositionMs;
                            if (resumePositionMs > 0) {
                                playerActivity.pendingSeekMs = resumePositionMs;
                                playerActivity.seekAttempts = 0;
                            }
                        }
                        // The old session is stopped before a new item is prepared and started.
                        player.stop();
                        player.prepare();
                        player.setMediaItem(PlayerActivity.createMediaItem(playerActivity.streamUrl));
                        player.play();
                        if (!playerActivity.hasAudioFocus) {
                            playerActivity.requestAudioFocus();
                        }
                        // Playback only starts if the activity holds focus after the request
                        // above; otherwise the item stays loaded but paused.
                        player.setPlayWhenReady(playerActivity.hasAudioFocus);
                        PlayerActionRunnable previousTimeout = playerActivity.timeoutRunnable;
                        Handler handler = playerActivity.mainHandler;
                        // Removing the earlier timeout leaves a single pending check, so repeated
                        // restarts do not stack several timeout errors.
                        if (previousTimeout != null) {
                            handler.removeCallbacks(previousTimeout);
                        }
                        PlayerActionRunnable startupTimeout = new PlayerActionRunnable(playerActivity, 3);
                        playerActivity.timeoutRunnable = startupTimeout;
                        handler.postDelayed(startupTimeout, 10000L);
                        return;
                    } finally {
                        // Cleared whether the restart succeeded or threw, but not when there was
                        // no player.
                        playerActivity.retryPending = false;
                    }
                }
                return;
            }
            case 1: {
                PlayerActivity playerActivity = this.activity;
                playerActivity.reportProgress();
                return;
            }
            case 2: {
                PlayerActivity playerActivity = this.activity;
                ExoPlayer player = playerActivity.player;
                if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                    View view = playerActivity.statusView;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("statusView");
                        throw null;
                    }
                } else {
                    return;
                }
            }
            default: {
                PlayerActivity playerActivity = this.activity;
                ExoPlayer player = playerActivity.player;
                // A ready but paused player also counts as a failed start: state READY with
                // isPlaying false still raises STARTUP_TIMEOUT.
                if (player != null && (player.getPlaybackState() != Player.STATE_READY || !player.isPlaying())) {
                    playerActivity.handlePlaybackError("STARTUP_TIMEOUT", "Canal não iniciou");
                    return;
                }
                return;
            }
        }
    }

    /**
     * The tag is ignored, so this always builds a restart job (action 0).
     */
    public PlayerActionRunnable(PlayerActivity playerActivity, String tag) {
        this.action = 0;
        this.activity = playerActivity;
    }
}
