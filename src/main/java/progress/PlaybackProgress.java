package progress;

public final class PlaybackProgress {
    public final int kind;

    public PlaybackProgress(int kind) {
        this.kind = kind;
    }
}
