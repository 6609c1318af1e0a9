package app.engine;

import action.SimpleAction;

import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;

import callback.EventCallback;

import event.EventRouter;

import host.EngineHost;

import player.Player;

import support.Tags;

public final class DispatchTask implements Runnable {
    public final Object obj;
    public final EngineHost target;
    public final long time;

    public DispatchTask(EngineHost engineHost, Object obj, long j) {
        this.target = engineHost;
        this.obj = obj;
        this.time = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EngineHost nodeHost = this.target;
        nodeHost.getClass();
        int pi = Tags.TAG;
        Player audioSink2 = nodeHost.holder.player;
        Object obj = this.obj;
        long j = this.time;
        EventRouter eventRouter = audioSink2.router;
        EventTime newContext = eventRouter.newContext();
        eventRouter.dispatch(newContext, 26, new EventCallback(newContext, obj, j));
        if (audioSink2.currentPayload != obj) {
            return;
        }
        audioSink2.dispatcher.post(26, new SimpleAction(17));
    }
}
