package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.catalog.TvNativeCatalogApi;
import app.sync.model.DeviceMetricEventPayload;

import java.util.List;
import java.util.Map;

/**
 * Monta um evento de métrica com a posição informada (nunca negativa) e o envia
 * via TvNativeStore.sendMetrics().
 */
public final class SaveWatchHistoryTask implements kotlin.jvm.functions.Function0 {

    /**
     * Metric event for one playback position; a() does the sending.
     */
    public final NativeHomeActivity activity;
    public final String key;
    public final String contentId;
    public final int position;
    public final Map metadata;

    public SaveWatchHistoryTask(NativeHomeActivity nativeHomeActivity, String deviceId,
            String title, int positionSeconds, Map metadataMap) {
        this.activity = nativeHomeActivity;
        this.key = deviceId;
        this.contentId = title;
        this.position = positionSeconds;
        this.metadata = metadataMap;
    }

    @Override
    public final Object invoke() {
        TvNativeCatalogApi tvNativeStore = this.activity.cacheRepository;
        // Negative positions are sent as 0. For example, -5 becomes 0.
        int i = this.position;
        if (i < 0) i = 0;
        DeviceMetricEventPayload payload = new DeviceMetricEventPayload(
                this.contentId, i, this.metadata, 18);
        // The single payload is wrapped in a list because sendMetrics takes a batch.
        List list = kotlin.collections.CollectionsKt.listOf(payload);
        // The batch is sent under this.key, which is the constructor's deviceId.
        tvNativeStore.sendMetrics(this.key, list);
        return kotlin.Unit.INSTANCE;
    }
}
