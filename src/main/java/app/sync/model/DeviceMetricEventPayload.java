/*
 * Records one metric event: a name, a count fixed at 1, a duration in milliseconds, a metadata
 * map, and the second at which the object was built. Because the time is taken inside the
 * constructor, two payloads built from the same arguments in different seconds are unequal.
 */
package app.sync.model;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

/**
 * Immutable; every field is set once, in the one constructor.
 */
public final class DeviceMetricEventPayload {
    public final String name;
    public final int count;
    public final int durationMs;
    /**
     * Filled from a raw Map, so its key types are not checked.
     */
    public final Map<String, ?> metadata;
    public final long atSeconds;

    /**
     * count her zaman 1'dir; maskenin 4 biti set ise durationMs 0 olur. Zaman saniye cinsinden o an alınır.
     */
    public DeviceMetricEventPayload(String name, int durationMs, Map metadata, int defaultsMask) {
        // Taken before the null check, and whole seconds are kept by dividing the millisecond
        // clock by 1000. Example: 1999 ms becomes 1 s.
        long atSeconds = System.currentTimeMillis() / 1000L;
        Intrinsics.checkNotNullParameter(metadata, "metadata");
        // Example: a mask of 4 gives durationMs 0 whatever was passed in; a mask of 0 keeps the
        // given value.
        int resolvedDurationMs = (defaultsMask & 4) != 0 ? 0 : durationMs;
        this.name = name;
        this.count = 1;
        this.durationMs = resolvedDurationMs;
        this.metadata = metadata;
        this.atSeconds = atSeconds;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DeviceMetricEventPayload)) return false;
        DeviceMetricEventPayload p = (DeviceMetricEventPayload) other;
        return Intrinsics.areEqual(name, p.name)
                && count == p.count
                && durationMs == p.durationMs
                && Intrinsics.areEqual(metadata, p.metadata)
                && atSeconds == p.atSeconds;
    }

    @Override
    public int hashCode() {
        // Nested form of the usual 31-multiplier hash over all five fields. name is dereferenced
        // without a null check, so it must be non-null.
        return ((((name.hashCode() * 31 + count) * 31 + durationMs) * 31
                + metadata.hashCode()) * 31) + (int) (atSeconds ^ (atSeconds >>> 32));
    }

    @Override
    public String toString() {
        return "DeviceMetricEventPayload(name=" + name + ", count=" + count
                + ", durationMs=" + durationMs + ", metadata=" + metadata
                + ", atSeconds=" + atSeconds + ")";
    }
}
