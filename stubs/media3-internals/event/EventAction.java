// Stand-in (stubs/): the shape of an androidx.media3 (ExoPlayer) internal that the compile-only app/engine code
// names. media3 has no public class for it, so this holds just the members that code uses; nothing runs it.
package event;

public final class EventAction {
    public final int kind;

    public EventAction(int kind) {
        this.kind = kind;
    }
}
