package A2;

import app.catalog.TvNativeStore;

import kotlin.jvm.functions.Function1;

/**
 * Kind 3: the device-token resolver handed to ApiClient; maps a device id to the token stored for it.
 */
public final class a_2 implements Function1<String, String> {
    public final int kind;
    public final Object store;

    public a_2(int kind, Object store) {
        this.kind = kind;
        this.store = store;
    }

    @Override // kotlin.jvm.functions.Function1
    public final String invoke(String deviceId) {
        return ((TvNativeStore) this.store).getDeviceToken(deviceId);
    }
}
