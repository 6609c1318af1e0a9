package app.engine;

import action.SimpleAction;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import event.EventAction;
import event.EventRouter;

import host.EngineHost;

import player.Player;

import support.Tags;

public final class EventTask implements Runnable {
    public final int kind;
    public final EngineHost target;

    public EventTask(EngineHost engineHost, long j, int i) {
        this.kind = 2;
        this.target = engineHost;
    }

    public EventTask(EngineHost engineHost, Object obj, int i) {
        this.kind = i;
        this.target = engineHost;
    }

    public EventTask(EngineHost engineHost, String str, long j, long j2) {
        this.kind = 0;
        this.target = engineHost;
    }

    public EventTask(EngineHost targetHost, int sessionId, long j) {
        this.kind = 1;
        this.target = targetHost;
    }

    public EventTask(EngineHost targetHost, Format info, DecoderReuseEvaluation session) {
        this.kind = 5;
        this.target = targetHost;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EngineHost nodeHost = this.target;
                nodeHost.getClass();
                int pi = Tags.TAG;
                EventRouter eventRouter = nodeHost.holder.player.router;
                eventRouter.dispatch(eventRouter.newContext(), 1016, new EventAction(15));
                return;
            case 1:
                EngineHost nodeHost2 = this.target;
                nodeHost2.getClass();
                int pi2 = Tags.TAG;
                EventRouter eventRouter2 = nodeHost2.holder.player.router;
                eventRouter2.dispatch(eventRouter2.contextFor((MediaPeriodId) eventRouter2.state.currentTrack), 1018, new EventAction(0));
                return;
            case 2:
                EngineHost nodeHost3 = this.target;
                nodeHost3.getClass();
                int pi3 = Tags.TAG;
                EventRouter eventRouter3 = nodeHost3.holder.player.router;
                eventRouter3.dispatch(eventRouter3.contextFor((MediaPeriodId) eventRouter3.state.currentTrack), 1021, new EventAction(6));
                return;
            case 3:
                EngineHost nodeHost4 = this.target;
                nodeHost4.getClass();
                int pi4 = Tags.TAG;
                EventRouter eventRouter4 = nodeHost4.holder.player.router;
                eventRouter4.dispatch(eventRouter4.newContext(), 1030, new SimpleAction(21));
                return;
            case 4:
                EngineHost nodeHost5 = this.target;
                nodeHost5.getClass();
                int pi5 = Tags.TAG;
                Player audioSink2 = nodeHost5.holder.player;
                audioSink2.getClass();
                EventRouter eventRouter5 = audioSink2.router;
                eventRouter5.dispatch(eventRouter5.newContext(), 1015, new EventAction(12));
                return;
            case 5:
                EngineHost nodeHost6 = this.target;
                nodeHost6.getClass();
                int pi6 = Tags.TAG;
                Player audioSink3 = nodeHost6.holder.player;
                audioSink3.getClass();
                EventRouter eventRouter6 = audioSink3.router;
                eventRouter6.dispatch(eventRouter6.newContext(), 1017, new EventAction(9));
                return;
            default:
                EngineHost nodeHost7 = this.target;
                nodeHost7.getClass();
                int pi7 = Tags.TAG;
                EventRouter eventRouter7 = nodeHost7.holder.player.router;
                eventRouter7.dispatch(eventRouter7.newContext(), 1019, new SimpleAction(29));
                return;
        }
    }
}
