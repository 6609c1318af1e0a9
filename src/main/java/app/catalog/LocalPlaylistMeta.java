/*
 * Immutable value holder describing a stored playlist: its id, name, default flag, per-category
 * item counts and sync time in milliseconds. Equality and hashing cover every field, so two
 * instances match only when all seven values agree, and toString prints them all in declaration
 * order.
 */
package app.catalog;

public final class LocalPlaylistMeta {
    public final long playlistId;
    public final String name;
    public final boolean isDefault;
    public final int liveCount;
    public final int movieCount;
    public final int seriesCount;
    public final long syncedAtMs;

    public LocalPlaylistMeta(
            long playlistId,
            String name,
            boolean isDefault,
            int liveCount,
            int movieCount,
            int seriesCount,
            long syncedAtMs)
    {
        this.playlistId = playlistId;
        this.name = name;
        this.isDefault = isDefault;
        this.liveCount = liveCount;
        this.movieCount = movieCount;
        this.seriesCount = seriesCount;
        this.syncedAtMs = syncedAtMs;
    }

    @Override
    public final boolean equals(Object other) {
        // The name is compared through areEqual, so two null names count as equal; every other
        // field is a primitive compared with ==.
        if (this == other) return true;
        if (!(other instanceof LocalPlaylistMeta)) return false;
        LocalPlaylistMeta o = (LocalPlaylistMeta) other;
        if (this.playlistId != o.playlistId) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, o.name)) return false;
        if (this.isDefault != o.isDefault) return false;
        if (this.liveCount != o.liveCount) return false;
        if (this.movieCount != o.movieCount) return false;
        if (this.seriesCount != o.seriesCount) return false;
        return this.syncedAtMs == o.syncedAtMs;
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, as Long.hashCode
        // does; e.g. playlistId 5 gives 5. The fields are then combined in declaration order with
        // multiplier 31, and the flag adds 1231 for true or 1237 for false, as Boolean.hashCode
        // does.
        int h = (int) (this.playlistId ^ (this.playlistId >>> 32));
        h = (h * 31 + this.name.hashCode()) * 31 + (this.isDefault ? 1231 : 1237);
        h = ((h * 31 + this.liveCount) * 31 + this.movieCount) * 31 + this.seriesCount;
        return h * 31 + (int) (this.syncedAtMs ^ (this.syncedAtMs >>> 32));
    }

    @Override
    public final String toString() {
        return "LocalPlaylistMeta(playlistId="
                + this.playlistId + ", name="
                + this.name + ", isDefault="
                + this.isDefault + ", liveCount="
                + this.liveCount + ", movieCount="
                + this.movieCount + ", seriesCount="
                + this.seriesCount + ", syncedAtMs="
                + this.syncedAtMs + ")";
    }
}
