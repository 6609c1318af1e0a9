// Stand-in (stubs/): the shape of an androidx.media3 (ExoPlayer) internal that the compile-only app/engine code
// names. media3 has no public class for it, so this holds just the members that code uses; nothing runs it.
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
