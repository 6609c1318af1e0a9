/*
 * Snapshot of an import's advance: bytes read so far, items imported so far and the category of
 * the latest item. currentType must be non-null, because the constructor calls
 * checkNotNullParameter on it, which throws before any field is set.
 */
package app.catalog;

public final class PlaylistImportProgress {
    public final long downloadedBytes;
    public final int importedItems;
    public final String currentType;

    public PlaylistImportProgress(
            long downloadedBytes,
            int importedItems,
            String currentType)
    {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(currentType, "currentType");
        this.downloadedBytes = downloadedBytes;
        this.importedItems = importedItems;
        this.currentType = currentType;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlaylistImportProgress)) return false;
        PlaylistImportProgress o = (PlaylistImportProgress) other;
        if (this.downloadedBytes != o.downloadedBytes) return false;
        if (this.importedItems != o.importedItems) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.currentType, o.currentType)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int downloadedBytesHash = (int) (this.downloadedBytes ^ (this.downloadedBytes >>> 32));
        // Gives the same result as the usual 31-based chain ((bytesHash * 31) + items) * 31 +
        // typeHash, written in another order. The long is folded by XOR of its halves, so
        // downloadedBytes 0x100000001 hashes to 1 ^ 1 = 0.
        return this.currentType.hashCode() + ((this.importedItems + (downloadedBytesHash * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "PlaylistImportProgress(downloadedBytes="
                + this.downloadedBytes + ", importedItems="
                + this.importedItems + ", currentType="
                + this.currentType + ")";
    }
}
