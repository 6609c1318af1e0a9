package app.update;

/** Download progress: percent done, bytes so far and total bytes (0 while unknown). */
public final class UpdateProgress extends UpdateState {
    public final int percent;
    public final long downloadedBytes;
    public final long totalBytes;

    public UpdateProgress(int percent, long downloadedBytes, long totalBytes) {
        this.percent = percent;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }
}
