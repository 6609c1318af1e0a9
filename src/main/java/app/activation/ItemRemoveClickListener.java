/*
 * Handles a click that restarts a catalog item from the beginning. It dismisses the dialog,
 * removes the item's saved playback from the activity's cacheStore, drops the item's id from the
 * activity's continueWatching map, refreshes the channel list and starts playback at position
 * zero. Any kind other than 0 also starts a PlaybackProgressJob on a worker thread before the
 * local removal. The activity's cacheStore must be initialized before the click, or an
 * uninitialized-property exception naming "cacheStore" is thrown.
 */
package app.activation;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.catalog.TvNativeStore;
import app.sync.model.CatalogItem;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ItemRemoveClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final NativeHomeActivity activity;
    public final long playlistId;
    public final CatalogItem catalogItem;

    public ItemRemoveClickListener(AlertDialog dialog, NativeHomeActivity activity, long playlistId, CatalogItem catalogItem, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.activity = activity;
        this.playlistId = playlistId;
        this.catalogItem = catalogItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Shared empty map that is used whenever no entries remain after the removal.
        Map emptyMap = kotlin.collections.MapsKt.emptyMap();
        AlertDialog alertDialog = this.dialog;
        switch (kind) {
            case 0: {
                alertDialog.dismiss();
                NativeHomeActivity nativeHomeActivity = activity;
                TvNativeStore tvNativeStore = nativeHomeActivity.cacheStore;
                if (tvNativeStore == null) {
                    // The helper always throws, so the throw null after it is never reached.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                    throw null;
                }
                String deviceId = nativeHomeActivity.deviceId;
                CatalogItem item = catalogItem;
                tvNativeStore.removePlayback(deviceId, playlistId, item.id);
                Map continueWatching = nativeHomeActivity.continueWatching;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(continueWatching, "<this>");
                // The map is copied, not edited, and the activity gets the new map object.
                // Removing an id that is not present leaves the copy unchanged.
                LinkedHashMap map = new LinkedHashMap(continueWatching);
                map.remove(item.id);
                // An empty result becomes the shared kotlin.collections.MapsKt.emptyMap(), a single-entry result goes through
                // toMap, and larger ones keep the copy.
                Map remaining = emptyMap;
                int size = map.size();
                if (size != 0) {
                    remaining = size != 1 ? map : kotlin.collections.MapsKt.toMap(map);
                }
                nativeHomeActivity.continueWatching = remaining;
                nativeHomeActivity.refreshChannelList();
                // A start position of 0 ms plays the item from its beginning.
                nativeHomeActivity.startPlayback(item, 0L);
                return;
            }
            default: {
                alertDialog.dismiss();
                NativeHomeActivity nativeHomeActivity = activity;
                CatalogItem item = catalogItem;
                // The job gets kind 1 and runs on its own WorkerThread, so this click does not
                // wait for it, and the local removal below runs whatever the job's outcome.
                PlaybackProgressJob job = new PlaybackProgressJob(nativeHomeActivity, playlistId, item, 1);
                new workers.WorkerThread(job).start();
                TvNativeStore tvNativeStore = nativeHomeActivity.cacheStore;
                if (tvNativeStore == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                    throw null;
                }
                tvNativeStore.removePlayback(nativeHomeActivity.deviceId, playlistId, item.id);
                Map continueWatching = nativeHomeActivity.continueWatching;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(continueWatching, "<this>");
                LinkedHashMap map = new LinkedHashMap(continueWatching);
                map.remove(item.id);
                Map remaining = emptyMap;
                int size = map.size();
                if (size != 0) {
                    remaining = size != 1 ? map : kotlin.collections.MapsKt.toMap(map);
                }
                nativeHomeActivity.continueWatching = remaining;
                nativeHomeActivity.refreshChannelList();
                nativeHomeActivity.startPlayback(item, 0L);
                return;
            }
        }
    }
}
