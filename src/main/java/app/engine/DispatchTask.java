/*
 * Reports a first rendered frame for an engine host. It sends the rendered-first-frame analytics
 * event with the output and render time. It then posts the player-level event only if that output
 * is still the player's current payload.
 */
package app.engine;

import action.SimpleAction;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;

import callback.EventCallback;

import event.EventRouter;

import host.EngineHost;

import player.Player;

public final class DispatchTask implements Runnable {
    public final Object output;
    public final EngineHost target;
    public final long renderTimeMs;

    public DispatchTask(EngineHost engineHost, Object output, long renderTimeMs) {
        this.target = engineHost;
        this.output = output;
        this.renderTimeMs = renderTimeMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EngineHost host = this.target;
        host.getClass();
        Player player = host.holder.player;
        EventRouter eventRouter = player.router;
        EventTime eventTime = eventRouter.newContext();
        eventRouter.dispatch(eventTime, AnalyticsListener.EVENT_RENDERED_FIRST_FRAME, new EventCallback(eventTime, this.output, this.renderTimeMs));
        // This is a reference comparison: an output that was replaced after this task was queued
        // still gets the analytics event, but no player event.
        if (player.currentPayload != this.output) {
            return;
        }
        player.dispatcher.post(androidx.media3.common.Player.EVENT_RENDERED_FIRST_FRAME, new SimpleAction(17));
    }
}
