/*
 * Reports video-related analytics events for an engine host, one event per task, chosen by an
 * integer kind. Each constructor fixes the kind: the decoder-name overload gives 0, dropped-frames
 * gives 1, processing-offset gives 2 and format-with-evaluation gives 5. The Object overload takes
 * the kind from the caller, which is how 3, 4 and other values are reached. Only the host and kind
 * are stored, so run() builds each event's payload without the constructor arguments.
 */
package app.engine;

import action.SimpleAction;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import event.EventAction;
import event.EventRouter;

import host.EngineHost;

import player.Player;

public final class EventTask implements Runnable {
    /**
     * Selects the event in run(): 0 decoder initialized, 1 dropped frames, 2 frame processing
     * offset, 3 codec error, 4 video enabled, 5 input format changed, and any other value decoder
     * released.
     */
    public final int kind;
    public final EngineHost target;

    public EventTask(EngineHost engineHost, long totalProcessingOffsetUs, int frameCount) {
        this.kind = 2;
        this.target = engineHost;
    }

    public EventTask(EngineHost engineHost, Object obj, int kind) {
        this.kind = kind;
        this.target = engineHost;
    }

    public EventTask(EngineHost engineHost, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        this.kind = 0;
        this.target = engineHost;
    }

    public EventTask(EngineHost targetHost, int droppedFrameCount, long elapsedMs) {
        this.kind = 1;
        this.target = targetHost;
    }

    public EventTask(EngineHost targetHost, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        this.kind = 5;
        this.target = targetHost;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EngineHost host = this.target;
                // getClass() here and in each case below only forces a NullPointerException when
                // the host is null.
                host.getClass();
                EventRouter eventRouter = host.holder.player.router;
                eventRouter.dispatch(eventRouter.newContext(), AnalyticsListener.EVENT_VIDEO_DECODER_INITIALIZED, new EventAction(15));
                return;
            case 1:
                EngineHost host2 = this.target;
                host2.getClass();
                EventRouter eventRouter2 = host2.holder.player.router;
                // Dropped frames and processing offset are tied to the router state's current
                // track, cast to a media period id, while the other events use a fresh context
                // from newContext().
                eventRouter2.dispatch(eventRouter2.contextFor((MediaPeriodId) eventRouter2.state.currentTrack), AnalyticsListener.EVENT_DROPPED_VIDEO_FRAMES, new EventAction(0));
                return;
            case 2:
                EngineHost host3 = this.target;
                host3.getClass();
                EventRouter eventRouter3 = host3.holder.player.router;
                eventRouter3.dispatch(eventRouter3.contextFor((MediaPeriodId) eventRouter3.state.currentTrack), AnalyticsListener.EVENT_VIDEO_FRAME_PROCESSING_OFFSET, new EventAction(6));
                return;
            case 3:
                EngineHost host4 = this.target;
                host4.getClass();
                EventRouter eventRouter4 = host4.holder.player.router;
                eventRouter4.dispatch(eventRouter4.newContext(), AnalyticsListener.EVENT_VIDEO_CODEC_ERROR, new SimpleAction(21));
                return;
            case 4:
                EngineHost host5 = this.target;
                host5.getClass();
                Player player = host5.holder.player;
                player.getClass();
                EventRouter eventRouter5 = player.router;
                eventRouter5.dispatch(eventRouter5.newContext(), AnalyticsListener.EVENT_VIDEO_ENABLED, new EventAction(12));
                return;
            case 5:
                EngineHost host6 = this.target;
                host6.getClass();
                Player player2 = host6.holder.player;
                player2.getClass();
                EventRouter eventRouter6 = player2.router;
                eventRouter6.dispatch(eventRouter6.newContext(), AnalyticsListener.EVENT_VIDEO_INPUT_FORMAT_CHANGED, new EventAction(9));
                return;
            // Any kind outside 0 to 5, for example 6 passed through the Object overload, lands
            // here and reports the decoder as released.
            default:
                EngineHost host7 = this.target;
                host7.getClass();
                EventRouter eventRouter7 = host7.holder.player.router;
                eventRouter7.dispatch(eventRouter7.newContext(), AnalyticsListener.EVENT_VIDEO_DECODER_RELEASED, new SimpleAction(29));
                return;
        }
    }
}
