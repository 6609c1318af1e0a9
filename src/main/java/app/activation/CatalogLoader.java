package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import java.util.ArrayList;

/**
 * Loads the item list for one group, type and offset, then stores it on the activity as the cache
 * together with the key it was built for.
 */
public final class CatalogLoader implements kotlin.jvm.functions.Function0 {
    public final String group;
    public final NativeHomeActivity activity;
    public final String type;
    public final int offset;
    public final long playlistId;

    public CatalogLoader(String group, NativeHomeActivity activity, String type, int offset, long playlistId) {
        this.group = group;
        this.activity = activity;
        this.type = type;
        this.offset = offset;
        this.playlistId = playlistId;
    }

    @Override
    public final Object invoke() {
        NativeHomeActivity nativeHomeActivity = this.activity;
        ArrayList items = kotlin.jvm.internal.Intrinsics.areEqual(this.group, "Favoritos") ? nativeHomeActivity.localStore.queryFavoriteItems(nativeHomeActivity.deviceId, this.playlistId, this.type, nativeHomeActivity._searchQuery, this.offset) : nativeHomeActivity.localStore.queryItems(nativeHomeActivity.deviceId, this.playlistId, this.type, kotlin.jvm.internal.Intrinsics.areEqual(this.group, "Todos") ? null : this.group, nativeHomeActivity._searchQuery, this.offset);
        // All cache fields are set together so the cached list always matches its recorded group,
        // type, offset and playlist.
        nativeHomeActivity._cachedChannels = items;
        nativeHomeActivity._cachedOffset = this.offset;
        nativeHomeActivity._cachedType = this.type;
        nativeHomeActivity._cachedGroup = this.group;
        nativeHomeActivity._cachedPlaylistId = this.playlistId;
        return kotlin.Unit.INSTANCE;
    }
}
