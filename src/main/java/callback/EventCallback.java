package callback;

import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;

public final class EventCallback {
    public final EventTime eventTime;
    public final Object output;
    public final long renderTimeMs;

    public EventCallback(EventTime eventTime, Object output, long renderTimeMs) {
        this.eventTime = eventTime;
        this.output = output;
        this.renderTimeMs = renderTimeMs;
    }
}
