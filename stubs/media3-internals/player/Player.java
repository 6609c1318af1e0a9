// Stand-in (stubs/): the shape of an androidx.media3 (ExoPlayer) internal that the compile-only app/engine code
// names. media3 has no public class for it, so this holds just the members that code uses; nothing runs it.
package player;

import event.EventRouter;

public final class Player {
    public EventRouter router;
    public Object currentPayload;
    public Dispatcher dispatcher;

    public interface Dispatcher {
        void post(int eventFlag, Object event);
    }
}
