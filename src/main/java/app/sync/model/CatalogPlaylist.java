/*
 * Holds one playlist's state as an immutable value: sync settings and timestamps, flags, the
 * source URL in several stored forms, live, movie and series counts, paging hints, and the group
 * and item data. withDefault builds a new instance that differs only in isDefault. equals and
 * hashCode cover all thirty-one fields, so a difference in any one of them, items included, makes
 * two playlists unequal.
 */
package app.sync.model;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Gruplanmış öğeleri ve playlist özet bilgilerini içeren kapsayıcı model
 */
public final class CatalogPlaylist {
    
    /**
     * Primitive long id. It is compared with == and folded into the hash by xoring its high and
     * low halves.
     */
    public final long id;
    public final String status;
    public final String syncFrequency;
    /**
     * Sync timestamps are kept as strings; nothing here parses them or compares them as times.
     */
    public final String lastSyncFinishedAt;
    
    public final String nextSyncDueAt;
    public final String lastSyncStatus;
    public final boolean favoritesSyncEnabled;
    public final boolean playbackSyncEnabled;
    public final String favoritesLastPulledAt;
    public final String favoritesLastPushedAt;
    public final String name;
    public final boolean isPinProtected;
    public final boolean isDefault;
    public final boolean isShared;
    /**
     * The source URL is kept in several forms. This class only carries them and never derives one
     * from another, so keeping them consistent is up to whoever builds the object.
     */
    public final String sourceUrl;
    public final String sourceUrlMasked;
    public final String sourceUrlEncrypted;
    public final String sourceUrlKeyId;
    public final String sourceUrlSig;
    /**
     * Both signature times are primitive longs, so neither can be null; the shown code gives them
     * no unit.
     */
    public final long sourceUrlSigIssuedAt;
    public final long sourceUrlSigExpiresAt;
    public final String sourceUrlSigNonce;
    public final String epgUrl;
    
    /**
     * The counts are stored as given; nothing checks that they match the items list or that they
     * are non-negative.
     */
    public final int liveCount;
    public final int movieCount;
    public final int seriesCount;
    public final int filteredTotal;
    /**
     * filteredTotal and hasMore are plain values; nothing here relates them to the size of items.
     */
    public final boolean hasMore;
    
    /**
     * groups and groupCounts use raw types, so their element types are not checked. The shown code
     * never inspects groups.
     */
    public final List groups;
    public final Map groupCounts;
    /**
     * Typed, unlike groups, and may be null because the constructor does not check it.
     */
    public final List<CatalogItem> items;

    /**
     * Only groups and groupCounts are checked for null; every string and items may be null.
     */
    public CatalogPlaylist(long id, String status, String syncFrequency, String lastSyncFinishedAt, String nextSyncDueAt, String lastSyncStatus, boolean favoritesSyncEnabled, boolean playbackSyncEnabled, String favoritesLastPulledAt, String favoritesLastPushedAt, String name, boolean isPinProtected, boolean isDefault, boolean isShared, String sourceUrl, String sourceUrlMasked, String sourceUrlEncrypted, String sourceUrlKeyId, String sourceUrlSig, long sourceUrlSigIssuedAt, long sourceUrlSigExpiresAt, String sourceUrlSigNonce, String epgUrl, int liveCount, int movieCount, int seriesCount, int filteredTotal, boolean hasMore, List groups, Map groupCounts, List<CatalogItem> items) {
        // Both checks run before any field is assigned, so a null groups or groupCounts throws and
        // no object is built. hashCode relies on this when it calls their hashCode directly.
        Intrinsics.checkNotNullParameter(groups, "groups");
        Intrinsics.checkNotNullParameter(groupCounts, "groupCounts");
        this.id = id;
        this.status = status;
        this.syncFrequency = syncFrequency;
        this.lastSyncFinishedAt = lastSyncFinishedAt;
        this.nextSyncDueAt = nextSyncDueAt;
        this.lastSyncStatus = lastSyncStatus;
        this.favoritesSyncEnabled = favoritesSyncEnabled;
        this.playbackSyncEnabled = playbackSyncEnabled;
        this.favoritesLastPulledAt = favoritesLastPulledAt;
        this.favoritesLastPushedAt = favoritesLastPushedAt;
        this.name = name;
        this.isPinProtected = isPinProtected;
        this.isDefault = isDefault;
        this.isShared = isShared;
        this.sourceUrl = sourceUrl;
        this.sourceUrlMasked = sourceUrlMasked;
        this.sourceUrlEncrypted = sourceUrlEncrypted;
        this.sourceUrlKeyId = sourceUrlKeyId;
        this.sourceUrlSig = sourceUrlSig;
        this.sourceUrlSigIssuedAt = sourceUrlSigIssuedAt;
        this.sourceUrlSigExpiresAt = sourceUrlSigExpiresAt;
        this.sourceUrlSigNonce = sourceUrlSigNonce;
        this.epgUrl = epgUrl;
        this.liveCount = liveCount;
        this.movieCount = movieCount;
        this.seriesCount = seriesCount;
        this.filteredTotal = filteredTotal;
        this.hasMore = hasMore;
        this.groups = groups;
        this.groupCounts = groupCounts;
        this.items = items;
    }

    /**
     * Yalnızca isDefault alanı değiştirilmiş bir kopya döndürür.
     */
    public static CatalogPlaylist withDefault(CatalogPlaylist playlist, boolean isDefault) {
        // Passes the same groups, groupCounts and items references, so the result shares those
        // collections with the source; isDefault is the only value that differs. A null playlist
        // throws at the first field read.
        return new CatalogPlaylist(playlist.id, playlist.status, playlist.syncFrequency, playlist.lastSyncFinishedAt, playlist.nextSyncDueAt, playlist.lastSyncStatus, playlist.favoritesSyncEnabled, playlist.playbackSyncEnabled, playlist.favoritesLastPulledAt, playlist.favoritesLastPushedAt, playlist.name, playlist.isPinProtected, isDefault, playlist.isShared, playlist.sourceUrl, playlist.sourceUrlMasked, playlist.sourceUrlEncrypted, playlist.sourceUrlKeyId, playlist.sourceUrlSig, playlist.sourceUrlSigIssuedAt, playlist.sourceUrlSigExpiresAt, playlist.sourceUrlSigNonce, playlist.epgUrl, playlist.liveCount, playlist.movieCount, playlist.seriesCount, playlist.filteredTotal, playlist.hasMore, playlist.groups, playlist.groupCounts, playlist.items);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CatalogPlaylist)) return false;
        CatalogPlaylist that = (CatalogPlaylist) o;
        // The cheap id comparison runs first. Because && stops at the first mismatch, the list and
        // map comparisons at the end run only when every earlier field matches.
        return this.id == that.id
                && Intrinsics.areEqual(this.status, that.status)
                && Intrinsics.areEqual(this.syncFrequency, that.syncFrequency)
                && Intrinsics.areEqual(this.lastSyncFinishedAt, that.lastSyncFinishedAt)
                && Intrinsics.areEqual(this.nextSyncDueAt, that.nextSyncDueAt)
                && Intrinsics.areEqual(this.lastSyncStatus, that.lastSyncStatus)
                && this.favoritesSyncEnabled == that.favoritesSyncEnabled
                && this.playbackSyncEnabled == that.playbackSyncEnabled
                && Intrinsics.areEqual(this.favoritesLastPulledAt, that.favoritesLastPulledAt)
                && Intrinsics.areEqual(this.favoritesLastPushedAt, that.favoritesLastPushedAt)
                && Intrinsics.areEqual(this.name, that.name)
                && this.isPinProtected == that.isPinProtected
                && this.isDefault == that.isDefault
                && this.isShared == that.isShared
                && Intrinsics.areEqual(this.sourceUrl, that.sourceUrl)
                && Intrinsics.areEqual(this.sourceUrlMasked, that.sourceUrlMasked)
                && Intrinsics.areEqual(this.sourceUrlEncrypted, that.sourceUrlEncrypted)
                && Intrinsics.areEqual(this.sourceUrlKeyId, that.sourceUrlKeyId)
                && Intrinsics.areEqual(this.sourceUrlSig, that.sourceUrlSig)
                && this.sourceUrlSigIssuedAt == that.sourceUrlSigIssuedAt
                && this.sourceUrlSigExpiresAt == that.sourceUrlSigExpiresAt
                && Intrinsics.areEqual(this.sourceUrlSigNonce, that.sourceUrlSigNonce)
                && Intrinsics.areEqual(this.epgUrl, that.epgUrl)
                && this.liveCount == that.liveCount
                && this.movieCount == that.movieCount
                && this.seriesCount == that.seriesCount
                && this.filteredTotal == that.filteredTotal
                && this.hasMore == that.hasMore
                && Intrinsics.areEqual(this.groups, that.groups)
                && Intrinsics.areEqual(this.groupCounts, that.groupCounts)
                && Intrinsics.areEqual(this.items, that.items);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does. Example: id 0x100000005 has
        // high half 1 and low half 5, and the cast keeps 1 xor 5, which is 4.
        int result = (int) (this.id ^ (this.id >>> 32));
        // The strings and items may be null (the constructor allows it) and hash as 0.
        result = 31 * result + Objects.hashCode(status);
        result = 31 * result + Objects.hashCode(syncFrequency);
        result = 31 * result + Objects.hashCode(lastSyncFinishedAt);
        result = 31 * result + Objects.hashCode(nextSyncDueAt);
        result = 31 * result + Objects.hashCode(lastSyncStatus);
        // Each boolean adds 1231 for true and 1237 for false, matching Boolean.hashCode.
        result = 31 * result + (favoritesSyncEnabled ? 1231 : 1237);
        result = 31 * result + (playbackSyncEnabled ? 1231 : 1237);
        result = 31 * result + Objects.hashCode(favoritesLastPulledAt);
        result = 31 * result + Objects.hashCode(favoritesLastPushedAt);
        result = 31 * result + Objects.hashCode(name);
        result = 31 * result + (isPinProtected ? 1231 : 1237);
        result = 31 * result + (isDefault ? 1231 : 1237);
        result = 31 * result + (isShared ? 1231 : 1237);
        result = 31 * result + Objects.hashCode(sourceUrl);
        result = 31 * result + Objects.hashCode(sourceUrlMasked);
        result = 31 * result + Objects.hashCode(sourceUrlEncrypted);
        result = 31 * result + Objects.hashCode(sourceUrlKeyId);
        result = 31 * result + Objects.hashCode(sourceUrlSig);
        // Uses the same high-low fold as the id, so each signature time counts through both of its
        // halves.
        result = 31 * result + (int) (this.sourceUrlSigIssuedAt ^ (this.sourceUrlSigIssuedAt >>> 32));
        result = 31 * result + (int) (this.sourceUrlSigExpiresAt ^ (this.sourceUrlSigExpiresAt >>> 32));
        result = 31 * result + Objects.hashCode(sourceUrlSigNonce);
        result = 31 * result + Objects.hashCode(epgUrl);
        result = 31 * result + liveCount;
        result = 31 * result + movieCount;
        result = 31 * result + seriesCount;
        result = 31 * result + filteredTotal;
        result = 31 * result + (hasMore ? 1231 : 1237);
        // Calls hashCode directly because the constructor rejected null for groups and
        // groupCounts; items below goes through Objects.hashCode because it may be null.
        result = 31 * result + groups.hashCode();
        result = 31 * result + groupCounts.hashCode();
        // Hashing the whole item list makes the cost grow with its size, and any change to an item
        // changes the playlist's hash.
        result = 31 * result + Objects.hashCode(items);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field as stored, including sourceUrl, the encrypted form, the signature
        // fields and the whole items list, so the text grows with the playlist.
        return "CatalogPlaylist(id=" + id + ", status=" + status + ", syncFrequency=" + syncFrequency + ", lastSyncFinishedAt=" + lastSyncFinishedAt + ", nextSyncDueAt=" + nextSyncDueAt + ", lastSyncStatus=" + lastSyncStatus + ", favoritesSyncEnabled=" + favoritesSyncEnabled + ", playbackSyncEnabled=" + playbackSyncEnabled + ", favoritesLastPulledAt=" + favoritesLastPulledAt + ", favoritesLastPushedAt=" + favoritesLastPushedAt + ", name=" + name + ", isPinProtected=" + isPinProtected + ", isDefault=" + isDefault + ", isShared=" + isShared + ", sourceUrl=" + sourceUrl + ", sourceUrlMasked=" + sourceUrlMasked + ", sourceUrlEncrypted=" + sourceUrlEncrypted + ", sourceUrlKeyId=" + sourceUrlKeyId + ", sourceUrlSig=" + sourceUrlSig + ", sourceUrlSigIssuedAt=" + sourceUrlSigIssuedAt + ", sourceUrlSigExpiresAt=" + sourceUrlSigExpiresAt + ", sourceUrlSigNonce=" + sourceUrlSigNonce + ", epgUrl=" + epgUrl + ", liveCount=" + liveCount + ", movieCount=" + movieCount + ", seriesCount=" + seriesCount + ", filteredTotal=" + filteredTotal + ", hasMore=" + hasMore + ", groups=" + groups + ", groupCounts=" + groupCounts + ", items=" + items + ")";
    }
}
