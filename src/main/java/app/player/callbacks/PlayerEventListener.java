/*
 * Reacts to player callbacks by updating the shared PlayerActivity. Buffering and ready states
 * toggle the status view, and play or pause transitions of on-demand content schedule status
 * hiding and save or report progress. Playback errors are turned into an error name passed to
 * handlePlaybackError. Most Player.Listener callbacks are left empty. All state it touches, such
 * as retry counters, the status view and the hide timer, lives on the activity.
 */
package app.player.callbacks;

import tasks.DelayedAction;

import sequence.CauseStep;

import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Tracks;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Timeline;
import androidx.media3.common.Player;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.VideoSize;
import androidx.media3.common.MediaItem;
import androidx.media3.common.text.CueGroup;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.obnolin.tv.PlayerActivity;

import androidx.media3.datasource.HttpDataSource;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import strings.StringUtils;

import java.util.Iterator;
import java.util.List;

public final class PlayerEventListener implements Player.Listener {

    public final PlayerActivity activity;

    public PlayerEventListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public final void onVolumeChanged(float volume) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        PlayerActivity playerActivity = this.activity;
        // Live streams skip this entirely; only on-demand items track play and pause.
        if (playerActivity.isOnDemand) {
            if (isPlaying) {
                if (playerActivity.isOnDemand) {
                    Handler handler = playerActivity.mainHandler;
                    DelayedAction previousAction = playerActivity.hideStatusRunnable;
                    // Any earlier hide action is removed before the new one is posted, so only the
                    // latest 10000 ms delay counts.
                    if (previousAction != null) {
                        handler.removeCallbacks(previousAction);
                    }
                    DelayedAction nextAction = new DelayedAction(13, playerActivity);
                    playerActivity.hideStatusRunnable = nextAction;
                    handler.postDelayed(nextAction, 10000L);
                }
            } else {
                // Pausing or stopping on-demand playback saves progress, passing false as the
                // second flag, unlike the ended case.
                playerActivity.saveProgress(true, false);
            }
            if (isPlaying) {
                // Progress is reported once, at the moment playback starts.
                playerActivity.reportProgress();
            }
        }
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        PlayerActivity playerActivity = this.activity;
        // Branches are checked in the order BUFFERING, READY, ENDED; a statusView that was never
        // set raises the uninitialized-property exception in each branch.
        if (state != Player.STATE_BUFFERING) {
            if (state != Player.STATE_READY) {
                // IDLE and any other state fall through to the session update below without
                // touching the status view.
                if (state == Player.STATE_ENDED) {
                    TextView textView = playerActivity.statusView;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("statusView");
                        throw null;
                    }
                    textView.setText("Transmissão encerrada");
                    // The second argument is isOnDemand here, so live and on-demand endings differ
                    // only in that flag.
                    playerActivity.saveProgress(true, playerActivity.isOnDemand);
                }
            } else {
                View view = playerActivity.statusView;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusView");
                    throw null;
                }
                view.setVisibility(View.GONE);
                // Reaching READY ends a retry cycle: the pending flag and the retry counter both
                // reset, so the counter starts again from 0.
                playerActivity.retryPending = false;
                playerActivity.retryCount = 0;
                playerActivity.reportProgress();
            }
        } else {
            View view = playerActivity.statusView;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusView");
                throw null;
            }
            view.setVisibility(View.VISIBLE);
        }
        // Runs for every state, including IDLE, so the media session always mirrors the player.
        playerActivity.updatePlaybackState();
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException playbackError) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean enabled) {
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean enabled) {
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }

    @Override
    public final void onCues(List list) {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    /**
     * Builds an error name from the error and the first HTTP status error found in its cause chain, then
     * hands it to the activity.
     */
    @Override
    public final void onPlayerError(PlaybackException playbackError) {
        Object host;
        PlayerActivity playerActivity = this.activity;
        // A null error fails here with Kotlin's null-parameter exception, before any lookup.
        Intrinsics.checkNotNullParameter(playbackError, "error");
        CauseStep nextCause = new CauseStep(2);
        // generateSequence starts at the error itself and applies CauseStep to each element until
        // it yields null, so the error and its chain are searched in order.
        Sequence<Throwable> causes = SequencesKt.generateSequence(playbackError, nextCause);
        Sequence<Throwable> filtered = SequencesKt.filter(causes, ErrorResultFilter.INSTANCE);
        // The first matching error in the chain carries the HTTP status code
        Iterator<Throwable> iterator = filtered.iterator();
        // With no HTTP status error in the chain, the code stays null and the name is used unchanged.
        Object firstMatch = iterator.hasNext() ? iterator.next() : null;
        HttpDataSource.InvalidResponseCodeException httpError = (HttpDataSource.InvalidResponseCodeException) firstMatch;
        // responseCode is the HTTP status, for example 404 for a missing stream.
        Integer code = httpError != null ? httpError.responseCode : null;
        try {
            // A missing host becomes an empty string, and any exception thrown while parsing is
            // caught and also yields an empty host name.
            host = Uri.parse(playerActivity.streamUrl).getHost();
            if (host == null) {
                host = "";
            }
        } catch (Throwable th) {
            host = new Result.Failure(th);
        }
        // A Result.Failure from the catch above is replaced by an empty string, so hostName is
        // never null.
        String hostName = (String) (!(host instanceof Result.Failure) ? host : "");
        Object codeLabel = code;
        if (code == null) {
            codeLabel = "unknown";
        }
        StringUtils.normalize(hostName);
        codeLabel.toString();
        String errorName = playbackError.getErrorCodeName();
        if (code != null) {
            // Example: ERROR_CODE_IO_BAD_HTTP_STATUS with status 404 becomes
            // ERROR_CODE_IO_BAD_HTTP_STATUS_HTTP_404.
            errorName = errorName + "_HTTP_" + code;
        }
        // The shown message is the same for every error; only the error name differs.
        playerActivity.handlePlaybackError(errorName, "Falha ao reproduzir");
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }
}
