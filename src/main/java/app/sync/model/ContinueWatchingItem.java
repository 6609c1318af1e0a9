/*
 * Holds one resume entry as an immutable value: the content id, type and title, the playback
 * position and duration in seconds, a progress percentage, and a last-update time. Equality and
 * hashing cover all seven fields.
 */
package app.sync.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * İzlemeye devam et listesindeki bir öğeyi temsil eder.
 */
public final class ContinueWatchingItem {
    
    public final String contentId;
    public final String contentType;
    public final String title;
    public final int positionSeconds;
    public final int durationSeconds;
    /**
     * Stored as passed in; it is not worked out from positionSeconds and durationSeconds, so the
     * three can disagree.
     */
    public final double progressPercent;
    /**
     * Filled from the constructor's lastWatchedAt argument, the only argument checked for null.
     */
    public final String updatedAt;
    
    /**
     * contentId, contentType and title are not checked, yet hashCode dereferences them, so they
     * must be non-null before the item is hashed.
     */
    public ContinueWatchingItem(String contentId, String contentType, String title, int positionSeconds, int durationSeconds, double progressPercent, String lastWatchedAt) {
        Intrinsics.checkNotNullParameter(lastWatchedAt, "lastWatchedAt");
        this.contentId = contentId;
        this.contentType = contentType;
        this.title = title;
        this.positionSeconds = positionSeconds;
        this.durationSeconds = durationSeconds;
        this.progressPercent = progressPercent;
        this.updatedAt = lastWatchedAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ContinueWatchingItem)) return false;
        ContinueWatchingItem other = (ContinueWatchingItem) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0. This matches the
        // doubleToLongBits hash below, so equal items always get equal hashes.
        return Intrinsics.areEqual(this.contentId, other.contentId)
                && Intrinsics.areEqual(this.contentType, other.contentType)
                && Intrinsics.areEqual(this.title, other.title)
                && this.positionSeconds == other.positionSeconds
                && this.durationSeconds == other.durationSeconds
                && Double.compare(this.progressPercent, other.progressPercent) == 0
                && Intrinsics.areEqual(this.updatedAt, other.updatedAt);
    }

    @Override
    public int hashCode() {
        int result = contentId.hashCode();
        result = 31 * result + contentType.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + positionSeconds;
        result = 31 * result + durationSeconds;
        // Hashes the raw bit pattern of the double, folded high into low, so 0.0 and -0.0 give
        // different hashes.
        long temp = Double.doubleToLongBits(progressPercent);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + updatedAt.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ContinueWatchingItem(contentId=" + contentId + ", contentType=" + contentType + ", title=" + title + ", positionSeconds=" + positionSeconds + ", durationSeconds=" + durationSeconds + ", progressPercent=" + progressPercent + ", updatedAt=" + updatedAt + ")";
    }
}
