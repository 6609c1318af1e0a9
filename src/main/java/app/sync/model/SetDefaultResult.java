package app.sync.model;

/**
 * Answer of POST /playlists/{id}/set-default: the playlist and whether it is now the default.
 */
public final class SetDefaultResult {
    public final long playlistId;
    public final boolean isDefault;

    public SetDefaultResult(long playlistId, boolean isDefault) {
        this.playlistId = playlistId;
        this.isDefault = isDefault;
    }
}
