/*
 * Maps media session transport commands onto the activity's player by toggling playWhenReady
 * rather than calling play or pause directly. Play and pause then refresh the published session
 * state, while stop pauses and finishes the activity without a state refresh.
 */
package app.player.callbacks;

import android.media.session.MediaSession;

import com.obnolin.tv.PlayerActivity;

import androidx.media3.exoplayer.ExoPlayer;

public final class MediaSessionCallback extends MediaSession.Callback {

    public final PlayerActivity activity;

    public MediaSessionCallback(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override // android.media.session.MediaSession.Callback
    public final void onPause() {
        PlayerActivity playerActivity = this.activity;
        ExoPlayer player = playerActivity.player;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        // Runs even when the player is null, so the session state is still republished.
        playerActivity.updatePlaybackState();
    }

    @Override // android.media.session.MediaSession.Callback
    public final void onPlay() {
        PlayerActivity playerActivity = this.activity;
        ExoPlayer player = playerActivity.player;
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        playerActivity.updatePlaybackState();
    }

    @Override // android.media.session.MediaSession.Callback
    public final void onStop() {
        PlayerActivity playerActivity = this.activity;
        ExoPlayer player = playerActivity.player;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        // The activity finishes even when there is no player to pause.
        playerActivity.finish();
    }
}
