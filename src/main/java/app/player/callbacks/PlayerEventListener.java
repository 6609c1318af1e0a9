package app.player.callbacks;

import tasks.DelayedAction;

import sequence.ErrorMapper;
import sequence.FilteredSequence;
import sequence.MappedSequence;
import sequence.SequenceIterator;
import sequence.MacFormatter;

import media.DeviceInfo;
import media.AudioSessionInfo;
import media.PlaybackError;
import media.AudioAttributes;
import media.PlaybackParameters;
import media.Timeline;
import media.PlayerListener;
import media.PositionInfo;
import media.MediaMetadata;
import media.PlayerError;
import media.SuppressionReason;
import media.MediaItem;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import catalog.CatalogStore;

import com.obnolin.tv.PlayerActivity;

import network.ErrorInfo;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

import strings.StringUtils;

import java.util.List;

/**
 * Only the is-playing, playback state and error events do work; every other callback is a no-op.
 */
public final class PlayerEventListener implements PlayerListener {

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
        // Live streams are ignored here. For on-demand content, playing restarts a 10000 ms (10 s)
        // delayed action 13, replacing any pending one, and reports progress; stopping saves
        // progress.
        if (playerActivity.isOnDemand) {
            if (isPlaying) {
                if (playerActivity.isOnDemand) {
                    Handler handler = playerActivity.mainHandler;
                    DelayedAction previousAction = playerActivity.hideStatusRunnable;
                    if (previousAction != null) {
                        handler.removeCallbacks(previousAction);
                    }
                    DelayedAction nextAction = new DelayedAction(13, playerActivity);
                    playerActivity.hideStatusRunnable = nextAction;
                    handler.postDelayed(nextAction, 10000L);
                }
            } else {
                playerActivity.saveProgress(true, false);
            }
            if (isPlaying) {
                playerActivity.reportProgress();
            }
        }
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    /**
     * State 2 shows the status view and 3 hides it. State 4 shows the end text and saves progress,
     * passing whether the content is on-demand.
     */
    @Override
    public final void onPlaybackStateChanged(int state) {
        PlayerActivity playerActivity = this.activity;
        if (state != 2) {
            if (state != 3) {
                if (state == 4) {
                    TextView textView = playerActivity.statusView;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("statusView");
                        throw null;
                    }
                    textView.setText("Transmissão encerrada");
                    playerActivity.saveProgress(true, playerActivity.isOnDemand);
                }
            } else {
                View view = playerActivity.statusView;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusView");
                    throw null;
                }
                view.setVisibility(8);
                // Reaching state 3 clears the retry flag and count, so a later failure starts
                // retrying from 0.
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
            view.setVisibility(0);
        }
        int flag = PlayerActivity.DEFAULT_FLAG;
        // The session state is refreshed after every state change, including codes not handled
        // above.
        playerActivity.updatePlaybackState();
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public final void onCatalogStoreChanged(CatalogStore catalogStore) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
    }

    @Override
    public final void onTimelineChanged(Timeline timeline) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override
    public final void onAudioSessionInfoChanged(AudioSessionInfo audioSessionInfo) {
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onPlaybackReasonChanged(int reason) {
    }

    @Override
    public final void onPlayerErrorReceived(PlayerError playerError) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackError playbackError) {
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
    public final void onSuppressionReasonChanged(SuppressionReason suppressionReason) {
    }

    @Override
    public final void onCues(List list) {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    /**
     * Builds an error name from the error and the first ErrorInfo found in its cause chain, then
     * hands it to the activity.
     */
    @Override
    public final void onPlayerError(PlaybackError playbackError) {
        Object host;
        PlayerActivity playerActivity = this.activity;
        Intrinsics.checkNotNullParameter(playbackError, "error");
        MacFormatter formatter = new MacFormatter(2);
        MappedSequence causes = new MappedSequence(new ErrorMapper(0, playbackError), formatter, 0);
        ErrorResultFilter filter = ErrorResultFilter.INSTANCE;
        FilteredSequence filtered = new FilteredSequence(causes, true, filter);
        // The first matching error in the chain carries the HTTP status code
        SequenceIterator iterator = new SequenceIterator(filtered);
        // With no ErrorInfo in the chain, the code stays null and the name is used unchanged.
        Object object = iterator.hasNext() ? iterator.next() : null;
        ErrorInfo errorInfo = (ErrorInfo) object;
        Integer code = errorInfo != null ? errorInfo.code : null;
        // A null host or a parse failure both fall back to an empty host name rather than
        // throwing.
        try {
            host = Uri.parse(playerActivity.streamUrl).getHost();
            if (host == null) {
                host = "";
            }
        } catch (Throwable th) {
            host = new Result.Failure(th);
        }
        String hostName = (String) (!(host instanceof Result.Failure) ? host : "");
        String tag = playerActivity.TAG;
        Object codeLabel = code;
        if (code == null) {
            codeLabel = "unknown";
        }
        StringUtils.normalize(hostName);
        codeLabel.toString();
        String errorName = playbackError.getErrorName();
        // e.g. a code of 404 yields the error name followed by "_HTTP_404".
        if (code != null) {
            errorName = errorName + "_HTTP_" + code;
        }
        playerActivity.handlePlaybackError(errorName, "Falha ao reproduzir");
    }

    @Override
    public final void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {
    }
}
