package app.sync.model;

import java.util.ArrayList;

/**
 * El sıkışma yanıt verisi; toString gizli alanları maskeler.
 */
public final class HandshakeResponse {
    
    public final String deviceId;
    public final String activationCode;
    public final String activationContextToken;
    public final long expiresIn;
    public final String deviceApiToken;
    public final String macAddressDisplay;
    public final long deviceApiTokenExpiresIn;
    public final String expiresAt;
    
    public final String deviceStatus;
    public final ArrayList playlistSyncPolicies;

    /**
     * There are no null checks. equals and hashCode dereference every string and the policies, so all
     * of them must be non-null to compare or hash.
     */
    public HandshakeResponse(String deviceId, String macAddressDisplay, String deviceApiToken, long deviceApiTokenExpiresIn, String activationCode, String activationContextToken, long expiresIn, String expiresAt, String deviceStatus, ArrayList playlistSyncPolicies) {
        this.deviceId = deviceId;
        this.activationCode = activationCode;
        this.activationContextToken = activationContextToken;
        this.expiresIn = expiresIn;
        this.deviceApiToken = deviceApiToken;
        this.macAddressDisplay = macAddressDisplay;
        this.deviceApiTokenExpiresIn = deviceApiTokenExpiresIn;
        this.expiresAt = expiresAt;
        this.deviceStatus = deviceStatus;
        this.playlistSyncPolicies = playlistSyncPolicies;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HandshakeResponse)) return false;
        HandshakeResponse that = (HandshakeResponse) o;
        // Tokens and the refresh token take part in equality, so a refreshed token makes otherwise
        // identical responses unequal.
        return this.deviceId.equals(that.deviceId)
                && this.activationCode.equals(that.activationCode)
                && this.activationContextToken.equals(that.activationContextToken)
                && this.expiresIn == that.expiresIn
                && this.deviceApiToken.equals(that.deviceApiToken)
                && this.macAddressDisplay.equals(that.macAddressDisplay)
                && this.deviceApiTokenExpiresIn == that.deviceApiTokenExpiresIn
                && this.expiresAt.equals(that.expiresAt)
                && this.deviceStatus.equals(that.deviceStatus)
                && this.playlistSyncPolicies.equals(that.playlistSyncPolicies);
    }

    @Override
    public int hashCode() {
        int result = deviceId.hashCode();
        result = 31 * result + activationCode.hashCode();
        result = 31 * result + activationContextToken.hashCode();
        // The expiry longs are folded high XOR low 32 bits, like Long.hashCode.
        result = 31 * result + (int) (expiresIn ^ (expiresIn >>> 32));
        result = 31 * result + deviceApiToken.hashCode();
        result = 31 * result + macAddressDisplay.hashCode();
        result = 31 * result + (int) (this.deviceApiTokenExpiresIn ^ (this.deviceApiTokenExpiresIn >>> 32));
        result = 31 * result + expiresAt.hashCode();
        result = 31 * result + deviceStatus.hashCode();
        result = 31 * result + playlistSyncPolicies.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Only deviceId and deviceStatus are printed. Three secrets appear as fixed "***", and the
        // MAC, the expiries and the policies are left out entirely. Any new
        // secret field must not be appended here raw.
        return "HandshakeResponse(deviceId=" + deviceId + ", deviceStatus=" + deviceStatus + ", activationCode=***, activationContextToken=***, deviceApiToken=***)";
    }
}
