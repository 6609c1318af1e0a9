// Stand-in (stubs/): the shape of an androidx.media3 (ExoPlayer) internal that the compile-only app/engine code
// names. media3 has no public class for it, so this holds just the members that code uses; nothing runs it.
package host;

import player.Player;

public final class EngineHost {
    public Holder holder;

    public static final class Holder {
        public Player player;
    }
}
