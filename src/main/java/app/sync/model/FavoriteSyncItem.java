/*
 * Holds the fields a favorite needs for syncing, as an immutable value: the content id and type
 * plus title, group, logo and tvgId. Equality and hashing use all six fields.
 */
package app.sync.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Senkronizasyon ihtiyacındaki favorilerin temel değişkenlerini içeren sadeleştirilmiş veri objesi
 */
public final class FavoriteSyncItem {
    
    /**
     * Not checked by the constructor, yet dereferenced in hashCode, so it must be non-null before
     * the item is hashed. contentType has the same rule.
     */
    public final String contentId;
    public final String contentType;
    public final String title;
    public final String groupName;
    public final String logoUrl;
    public final String tvgId;
    
    /**
     * title, groupName, logoUrl and tvgId are checked for null before any field is set, so a null
     * in any of them throws and no item is built.
     */
    public FavoriteSyncItem(String contentId, String contentType, String title, String groupName, String logoUrl, String tvgId) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(groupName, "groupName");
        Intrinsics.checkNotNullParameter(logoUrl, "logoUrl");
        Intrinsics.checkNotNullParameter(tvgId, "tvgId");
        this.contentId = contentId;
        this.contentType = contentType;
        this.title = title;
        this.groupName = groupName;
        this.logoUrl = logoUrl;
        this.tvgId = tvgId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FavoriteSyncItem)) return false;
        FavoriteSyncItem that = (FavoriteSyncItem) o;
        // Compares all six fields. Two favorites with the same contentId but a different title or
        // logo are unequal, so a change to either counts as a different item.
        return Intrinsics.areEqual(contentId, that.contentId)
                && Intrinsics.areEqual(contentType, that.contentType)
                && Intrinsics.areEqual(title, that.title)
                && Intrinsics.areEqual(groupName, that.groupName)
                && Intrinsics.areEqual(logoUrl, that.logoUrl)
                && Intrinsics.areEqual(tvgId, that.tvgId);
    }

    @Override
    public int hashCode() {
        // Hashes every field directly; a null contentId or contentType throws here.
        int result = contentId.hashCode();
        result = 31 * result + contentType.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + groupName.hashCode();
        result = 31 * result + logoUrl.hashCode();
        result = 31 * result + tvgId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints every field as stored.
        return "FavoriteSyncItem(contentId=" + contentId + ", contentType=" + contentType + ", title=" + title + ", groupName=" + groupName + ", logoUrl=" + logoUrl + ", tvgId=" + tvgId + ")";
    }
}
