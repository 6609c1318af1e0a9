package app.sync.model;

import java.util.ArrayList;

/**
 * El sıkışma yanıt verisi; toString gizli alanları maskeler.
 */
public final class HandshakeResponse {
    
    public final String deviceId;
    public final String activationCode;
    public final String activationContextToken;
    public final long activationExpiresAt;
    public final String deviceApiToken;
    public final String deviceApiTokenId;
    public final long deviceApiTokenExpiresAt;
    public final String deviceApiRefreshToken;
    
    public final String deviceStatus;
    public final ArrayList channels;

    /**
     * There are no null checks. equals and hashCode dereference every string and channels, so all
     * of them must be non-null to compare or hash.
     */
    public HandshakeResponse(String deviceId, String activationCode, String activationContextToken, long activationExpiresAt, String deviceApiToken, String deviceApiTokenId, long deviceApiTokenExpiresAt, String deviceApiRefreshToken, String deviceStatus, ArrayList channels) {
        this.deviceId = deviceId;
        this.activationCode = activationCode;
        this.activationContextToken = activationContextToken;
        this.activationExpiresAt = activationExpiresAt;
        this.deviceApiToken = deviceApiToken;
        this.deviceApiTokenId = deviceApiTokenId;
        this.deviceApiTokenExpiresAt = deviceApiTokenExpiresAt;
        this.deviceApiRefreshToken = deviceApiRefreshToken;
        this.deviceStatus = deviceStatus;
        this.channels = channels;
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
                && this.activationExpiresAt == that.activationExpiresAt
                && this.deviceApiToken.equals(that.deviceApiToken)
                && this.deviceApiTokenId.equals(that.deviceApiTokenId)
                && this.deviceApiTokenExpiresAt == that.deviceApiTokenExpiresAt
                && this.deviceApiRefreshToken.equals(that.deviceApiRefreshToken)
                && this.deviceStatus.equals(that.deviceStatus)
                && this.channels.equals(that.channels);
    }

    @Override
    public int hashCode() {
        int result = deviceId.hashCode();
        result = 31 * result + activationCode.hashCode();
        result = 31 * result + activationContextToken.hashCode();
        // The expiry longs are folded high XOR low 32 bits, like Long.hashCode.
        result = 31 * result + (int) (activationExpiresAt ^ (activationExpiresAt >>> 32));
        result = 31 * result + deviceApiToken.hashCode();
        result = 31 * result + deviceApiTokenId.hashCode();
        result = 31 * result + (int) (this.deviceApiTokenExpiresAt ^ (this.deviceApiTokenExpiresAt >>> 32));
        result = 31 * result + deviceApiRefreshToken.hashCode();
        result = 31 * result + deviceStatus.hashCode();
        result = 31 * result + channels.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Only deviceId and deviceStatus are printed. Three secrets appear as fixed "***", and the
        // refresh token, token id, both expiries and channels are left out entirely. Any new
        // secret field must not be appended here raw.
        return "HandshakeResponse(deviceId=" + deviceId + ", deviceStatus=" + deviceStatus + ", activationCode=***, activationContextToken=***, deviceApiToken=***)";
    }
}
