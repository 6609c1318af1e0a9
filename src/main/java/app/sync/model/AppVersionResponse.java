/*
 * Carries a version-check reply as an immutable value. It holds the current and latest version
 * strings, the update and forced-update flags, a download location with an optional checksum, and
 * release details. equals and hashCode cover all twelve fields, so any single difference makes two
 * replies unequal.
 */
package app.sync.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Uygulama sürüm kontrolü ve güncelleme bilgileri için yanıt modeli.
 */
public final class AppVersionResponse {
    public final String platform;
    public final String currentVersion;
    /**
     * Version codes are kept as strings, so nothing here compares them as numbers; any ordering
     * between current and latest is up to the caller.
     */
    public final String currentVersionCode;
    public final String latestVersion;
    public final String latestVersionCode;
    /**
     * hasUpdate and forceUpdate are set on their own, and nothing here ties them together, so
     * forceUpdate can be true while hasUpdate is false.
     */
    public final boolean hasUpdate;
    public final String downloadUrl;
    /**
     * May be null; hashCode maps a null here, and in each of the three fields after it, to 0.
     */
    public final String downloadChecksumSha256;
    public final String releaseNotes;
    public final String releasePublishedAt;
    public final String minVersionRequired;
    public final boolean forceUpdate;

    /**
     * No argument is checked. hashCode dereferences platform, the four version fields and
     * downloadUrl, so those six must be non-null before the object is hashed. equals handles null
     * in any field.
     */
    public AppVersionResponse(String platform, String currentVersion, String currentVersionCode, String latestVersion, String latestVersionCode, boolean hasUpdate, String downloadUrl, String downloadChecksumSha256, String releaseNotes, String releasePublishedAt, String minVersionRequired, boolean forceUpdate) {
        this.platform = platform;
        this.currentVersion = currentVersion;
        this.currentVersionCode = currentVersionCode;
        this.latestVersion = latestVersion;
        this.latestVersionCode = latestVersionCode;
        this.hasUpdate = hasUpdate;
        this.downloadUrl = downloadUrl;
        this.downloadChecksumSha256 = downloadChecksumSha256;
        this.releaseNotes = releaseNotes;
        this.releasePublishedAt = releasePublishedAt;
        this.minVersionRequired = minVersionRequired;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppVersionResponse)) return false;
        AppVersionResponse that = (AppVersionResponse) o;
        // The two booleans are compared first. Because && stops at the first mismatch, the string
        // comparisons run only when both flags match.
        return hasUpdate == that.hasUpdate
                && forceUpdate == that.forceUpdate
                && Intrinsics.areEqual(platform, that.platform)
                && Intrinsics.areEqual(currentVersion, that.currentVersion)
                && Intrinsics.areEqual(currentVersionCode, that.currentVersionCode)
                && Intrinsics.areEqual(latestVersion, that.latestVersion)
                && Intrinsics.areEqual(latestVersionCode, that.latestVersionCode)
                && Intrinsics.areEqual(downloadUrl, that.downloadUrl)
                && Intrinsics.areEqual(downloadChecksumSha256, that.downloadChecksumSha256)
                && Intrinsics.areEqual(releaseNotes, that.releaseNotes)
                && Intrinsics.areEqual(releasePublishedAt, that.releasePublishedAt)
                && Intrinsics.areEqual(minVersionRequired, that.minVersionRequired);
    }

    @Override
    public int hashCode() {
        int result = platform.hashCode();
        result = 31 * result + currentVersion.hashCode();
        result = 31 * result + currentVersionCode.hashCode();
        result = 31 * result + latestVersion.hashCode();
        result = 31 * result + latestVersionCode.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = 31 * result + (hasUpdate ? 1231 : 1237);
        result = 31 * result + downloadUrl.hashCode();
        result = 31 * result + (downloadChecksumSha256 != null ? downloadChecksumSha256.hashCode() : 0);
        result = 31 * result + (releaseNotes != null ? releaseNotes.hashCode() : 0);
        result = 31 * result + (releasePublishedAt != null ? releasePublishedAt.hashCode() : 0);
        result = 31 * result + (minVersionRequired != null ? minVersionRequired.hashCode() : 0);
        result = 31 * result + (forceUpdate ? 1231 : 1237);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field as stored, including downloadUrl and the checksum.
        return "AppVersionResponse(platform=" + platform + ", currentVersion=" + currentVersion + ", currentVersionCode=" + currentVersionCode + ", latestVersion=" + latestVersion + ", latestVersionCode=" + latestVersionCode + ", hasUpdate=" + hasUpdate + ", downloadUrl=" + downloadUrl + ", downloadChecksumSha256=" + downloadChecksumSha256 + ", releaseNotes=" + releaseNotes + ", releasePublishedAt=" + releasePublishedAt + ", minVersionRequired=" + minVersionRequired + ", forceUpdate=" + forceUpdate + ")";
    }
}
