package util;

/**
 * Percent of an item watched, from its position and duration in seconds.
 */
public final class PlaybackProgress {
    private PlaybackProgress() {
    }

    // 0 while the duration is unknown; otherwise position / duration in percent, within 0..100.
    public static double progressPercent(int positionSeconds, int durationSeconds) {
        if (durationSeconds <= 0) {
            return 0.0d;
        }
        return Math.max(0.0d, Math.min(100.0d, positionSeconds * 100.0d / durationSeconds));
    }
}
