package app.update;

/** Reported before the update check starts. */
public final class ReadyState extends UpdateState {
    public static final ReadyState READY = new ReadyState();

    private ReadyState() {
    }
}
