/*
 * Holds one catalog entry as an immutable value: an id, title, group, type, stream URL, logo URL
 * and tvgId. Equality and hashing use all seven fields.
 */
package app.sync.model;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

/**
 * Katalogdaki tekil bir öğeyi temsil eder.
 */
public final class CatalogItem {
    
    /**
     * May be null. The id does not decide equality alone, so two items with the same id but a
     * different title are unequal.
     */
    public final String id;
    public final String title;
    public final String groupName;
    public final String type;
    /**
     * May be null, like id; it is the other field the constructor leaves unchecked.
     */
    public final String streamUrl;
    public final String logoUrl;
    public final String tvgId;
    
    /**
     * title, groupName, type, logoUrl and tvgId are checked for null before any field is set, so a
     * null in any of them throws and no item is built.
     */
    public CatalogItem(String id, String title, String groupName, String type, String streamUrl, String logoUrl, String tvgId) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(groupName, "groupName");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(logoUrl, "logoUrl");
        Intrinsics.checkNotNullParameter(tvgId, "tvgId");
        this.id = id;
        this.title = title;
        this.groupName = groupName;
        this.type = type;
        this.streamUrl = streamUrl;
        this.logoUrl = logoUrl;
        this.tvgId = tvgId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CatalogItem)) return false;
        CatalogItem that = (CatalogItem) o;
        // Compares all seven fields with null-safe equality, so the null id or streamUrl that the
        // constructor allows can still be compared.
        return Intrinsics.areEqual(id, that.id)
                && Intrinsics.areEqual(title, that.title)
                && Intrinsics.areEqual(groupName, that.groupName)
                && Intrinsics.areEqual(type, that.type)
                && Intrinsics.areEqual(streamUrl, that.streamUrl)
                && Intrinsics.areEqual(logoUrl, that.logoUrl)
                && Intrinsics.areEqual(tvgId, that.tvgId);
    }

    @Override
    public int hashCode() {
        // id and streamUrl may be null (the constructor allows it) and hash as 0.
        int result = Objects.hashCode(id);
        result = 31 * result + title.hashCode();
        result = 31 * result + groupName.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + Objects.hashCode(streamUrl);
        result = 31 * result + logoUrl.hashCode();
        result = 31 * result + tvgId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints every field as stored, including both URLs.
        return "CatalogItem(id=" + id + ", title=" + title + ", groupName=" + groupName + ", type=" + type + ", streamUrl=" + streamUrl + ", logoUrl=" + logoUrl + ", tvgId=" + tvgId + ")";
    }
}
