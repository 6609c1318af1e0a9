package app.sync.model;

/**
 * Saved playback state of one item on the server: whether there is a position to resume, the
 * item, its position and duration in seconds, the percent watched and whether it was finished.
 */
public final class PlaybackState {
    public final boolean hasResume;
    public final String contentId;
    public final String contentType;
    public final String title;
    public final int positionSeconds;
    public final int durationSeconds;
    public final double progressPercent;
    public final boolean finished;

    public PlaybackState(boolean hasResume, String contentId, String contentType, String title, int positionSeconds,
            int durationSeconds, double progressPercent, boolean finished) {
        this.hasResume = hasResume;
        this.contentId = contentId;
        this.contentType = contentType;
        this.title = title;
        this.positionSeconds = positionSeconds;
        this.durationSeconds = durationSeconds;
        this.progressPercent = progressPercent;
        this.finished = finished;
    }
}
