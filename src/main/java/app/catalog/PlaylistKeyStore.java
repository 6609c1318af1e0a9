package app.catalog;

import java.util.Collections;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Keys for encrypted playlist source URLs, each built on first use: the key that signs them and
 * the decryption keys by key id. No key ships with the app, so both are empty.
 */
public final class PlaylistKeyStore {
    public final Lazy<String> signingKey = LazyKt.lazy(new EmptyStringSupplier());
    public final Lazy<Map<String, String>> prefs = LazyKt.lazy(Collections::emptyMap);
}
