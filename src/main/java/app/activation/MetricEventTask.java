package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.catalog.TvNativeCatalogApi;
import app.sync.model.DeviceMetricEventPayload;

import java.util.List;
import java.util.Map;

/**
 * Monta um evento de métrica com o valor informado (nunca negativo) e o envia
 * via TvNativeStore.sendMetrics().
 */
public final class MetricEventTask implements kotlin.jvm.functions.Function0 {

    /**
     * Metric event for one value; invoke() does the sending.
     */
    public final NativeHomeActivity activity;
    public final String deviceId;
    public final String eventName;
    public final int value;
    public final Map metadata;

    public MetricEventTask(NativeHomeActivity activity, String deviceId,
            String eventName, int value, Map metadata) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.eventName = eventName;
        this.value = value;
        this.metadata = metadata;
    }

    @Override
    public final Object invoke() {
        TvNativeCatalogApi repository = this.activity.repository;
        // Negative values are sent as 0. For example, -5 becomes 0.
        int value = this.value;
        if (value < 0) value = 0;
        DeviceMetricEventPayload payload = new DeviceMetricEventPayload(
                this.eventName, value, this.metadata, 18);
        // The single payload is wrapped in a list because sendMetrics takes a batch.
        List events = kotlin.collections.CollectionsKt.listOf(payload);
        repository.sendMetrics(this.deviceId, events);
        return kotlin.Unit.INSTANCE;
    }
}
