/*
 * Summary of a finished import: items per category, their total, whether the database should be
 * compacted afterwards, and elapsed milliseconds. The values are stored as given, and nothing here
 * checks that totalItems equals the sum of the three counts. Equality compares all six fields, and
 * hashing combines them in declaration order with multiplier 31.
 */
package app.catalog;

public final class PlaylistImportResult {
    public final int liveCount;
    public final int movieCount;
    public final int seriesCount;
    public final int totalItems;
    public final boolean needsVacuum;
    public final long durationMs;

    public PlaylistImportResult(
            int liveCount,
            int movieCount,
            int seriesCount,
            int totalItems,
            boolean shouldCompactDb,
            long durationMs)
    {
        this.liveCount = liveCount;
        this.movieCount = movieCount;
        this.seriesCount = seriesCount;
        this.totalItems = totalItems;
        // The constructor's shouldCompactDb argument is kept under the field name needsVacuum,
        // which equals, hashCode and toString use.
        this.needsVacuum = shouldCompactDb;
        this.durationMs = durationMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlaylistImportResult)) return false;
        PlaylistImportResult o = (PlaylistImportResult) other;
        if (this.liveCount != o.liveCount) return false;
        if (this.movieCount != o.movieCount) return false;
        if (this.seriesCount != o.seriesCount) return false;
        if (this.totalItems != o.totalItems) return false;
        if (this.needsVacuum != o.needsVacuum) return false;
        if (this.durationMs != o.durationMs) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int h = (((((((this.liveCount * 31) + this.movieCount) * 31)
                + this.seriesCount) * 31)
                + this.totalItems) * 31)
                + (this.needsVacuum ? 1231 : 1237);
        // The boolean contributes 1231 or 1237, and the long duration folds its high and low 32
        // bits by XOR, matching Boolean.hashCode and Long.hashCode.
        return h * 31 + (int) (this.durationMs ^ (this.durationMs >>> 32));
    }

    @Override
    public final String toString() {
        return "PlaylistImportResult(liveCount="
                + this.liveCount + ", movieCount="
                + this.movieCount + ", seriesCount="
                + this.seriesCount + ", totalItems="
                + this.totalItems + ", needsVacuum="
                + this.needsVacuum + ", durationMs="
                + this.durationMs + ")";
    }
}
