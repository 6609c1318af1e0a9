package app.remote;

import app.catalog.TvNativeStore;

import kotlin.jvm.functions.Function1;

/**
 * Kind 3: the device-token resolver handed to ApiClient; maps a device id to the token stored for it.
 */
public final class DeviceTokenResolver implements Function1<String, String> {
    public final int kind;
    public final Object store;

    public DeviceTokenResolver(int kind, Object store) {
        this.kind = kind;
        this.store = store;
    }

    @Override // kotlin.jvm.functions.Function1
    public final String invoke(String deviceId) {
        return ((TvNativeStore) this.store).getDeviceToken(deviceId);
    }
}
