/*
 * Applies audio focus changes to the activity's player and to two flags it shares with
 * PlayerActivity, hasAudioFocus and resumeAfterFocus. A short loss records whether playback was
 * running, so a later gain can restart it. A full loss clears that record, pauses and shows a
 * message. A gain restores full volume, undoing the 0.2 duck level.
 */
package app.player.callbacks;

import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.obnolin.tv.PlayerActivity;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final PlayerActivity activity;

    public AudioFocusListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        PlayerActivity playerActivity = this.activity;
        ExoPlayer player = playerActivity.player;
        // With no player yet, every focus change is dropped, including a gain, so hasAudioFocus is
        // not updated.
        if (player == null) {
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            player.setVolume(0.2f);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (player.isPlaying()) {
                // Only set when the player is actually playing, so a paused player stays paused
                // after focus returns.
                playerActivity.resumeAfterFocus = true;
            }
            player.setPlayWhenReady(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            playerActivity.hasAudioFocus = false;
            playerActivity.resumeAfterFocus = false;
            player.setPlayWhenReady(false);
            View view = playerActivity.statusView;
            // A statusView that was never set raises the uninitialized-property exception here,
            // after playback has already been paused.
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                TextView textView = playerActivity.statusView;
                if (textView != null) {
                    textView.setText("Reprodução pausada por perda de foco de áudio");
                    playerActivity.sendStatusBroadcast("error", "Perda de foco de áudio");
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("statusView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("statusView");
            throw null;
        } else if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
        } else {
            playerActivity.hasAudioFocus = true;
            player.setVolume(1.0f);
            if (playerActivity.resumeAfterFocus) {
                player.setPlayWhenReady(true);
                playerActivity.resumeAfterFocus = false;
            }
        }
    }
}
