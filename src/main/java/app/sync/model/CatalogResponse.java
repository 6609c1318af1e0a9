/*
 * Pairs a device id with its list of playlists, and compares and hashes both.
 */
package app.sync.model;

import java.util.List;

/**
 * Cihaz kimliğini ve oynatma listelerini içeren katalog yanıt modeli
 */
public final class CatalogResponse {
    
    public final String deviceId;
    /**
     * List equality depends on order, so two responses with the same playlists in a different
     * order are unequal.
     */
    public final List<CatalogPlaylist> playlists;
    
    public CatalogResponse(String deviceId, List<CatalogPlaylist> playlists) {
        this.deviceId = deviceId;
        this.playlists = playlists;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CatalogResponse)) return false;
        CatalogResponse that = (CatalogResponse) o;
        // Calls equals on the fields directly, so deviceId and playlists must be non-null for
        // this, and for hashCode, to work; the constructor does not check them.
        return this.deviceId.equals(that.deviceId) && this.playlists.equals(that.playlists);
    }

    @Override
    public int hashCode() {
        int result = deviceId.hashCode();
        result = 31 * result + playlists.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CatalogResponse(deviceId=" + deviceId + ", playlists=" + playlists + ")";
    }
}
