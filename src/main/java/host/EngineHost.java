package host;

import player.Player;

public final class EngineHost {
    public Holder holder;

    public static final class Holder {
        public Player player;
    }
}
