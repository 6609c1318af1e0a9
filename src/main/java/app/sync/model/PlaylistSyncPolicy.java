/*
 * Immutable holder of one playlist's sync settings and its last sync outcome, all set once in the
 * constructor.
 */
package app.sync.model;

/**
 * Sync policy of one playlist, as listed in the handshake's playlist_sync_policies.
 */
public final class PlaylistSyncPolicy {
    public final long playlistId;
    public final String playlistName;
    public final boolean isDefault;
    public final String syncFrequency;
    /**
     * The sync times and status stay strings here. Nothing in this class parses or checks them.
     */
    public final String lastSyncFinishedAt;
    public final String nextSyncDueAt;
    public final String lastSyncStatus;

    public PlaylistSyncPolicy(long playlistId, String playlistName, boolean isDefault, String syncFrequency,
            String lastSyncFinishedAt, String nextSyncDueAt, String lastSyncStatus) {
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.isDefault = isDefault;
        this.syncFrequency = syncFrequency;
        this.lastSyncFinishedAt = lastSyncFinishedAt;
        this.nextSyncDueAt = nextSyncDueAt;
        this.lastSyncStatus = lastSyncStatus;
    }
}
