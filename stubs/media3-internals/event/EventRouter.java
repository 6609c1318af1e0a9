// Stand-in (stubs/): the shape of an androidx.media3 (ExoPlayer) internal that the compile-only app/engine code
// names. media3 has no public class for it, so this holds just the members that code uses; nothing runs it.
package event;

import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

public abstract class EventRouter {
    public State state;

    public abstract EventTime newContext();

    public abstract EventTime contextFor(MediaPeriodId mediaPeriodId);

    public abstract void dispatch(EventTime eventTime, int eventFlag, Object event);

    public static final class State {
        public Object currentTrack;
    }
}
