package app.activation;

import android.os.Build;

import app.catalog.LocalPlaylistMeta;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Applies a finished background catalog load on the activity. Results that are out of date are
 * dropped.
 */
public final class CatalogUpdateTask implements Runnable {
    public final NativeHomeActivity activity;
    public final boolean append;
    public final long generation;
    public final int limit;
    public final String query;
    public final String sortOrder;

    public CatalogUpdateTask(NativeHomeActivity activity, long generation, long playlistId, String categoryId, String query, String sortOrder, LocalPlaylistMeta playlist, Set hiddenIds, int pageIndex, int limit, kotlin.jvm.internal.Ref.ObjectRef favorites, kotlin.jvm.internal.Ref.ObjectRef categoryCounts, boolean append, ArrayList items) {
        this.activity = activity;
        this.generation = generation;
        this.playlistId = playlistId;
        this.categoryId = categoryId;
        this.query = query;
        this.sortOrder = sortOrder;
        this.playlist = playlist;
        this.hiddenIds = hiddenIds;
        this.pageIndex = pageIndex;
        this.limit = limit;
        this.favorites = favorites;
        this.categoryCounts = categoryCounts;
        this.append = append;
        this.items = items;
    }
    public final long playlistId;
    public final String categoryId;
    public final LocalPlaylistMeta playlist;
    public final Set hiddenIds;
    public final int pageIndex;
    public final kotlin.jvm.internal.Ref.ObjectRef favorites;
    public final kotlin.jvm.internal.Ref.ObjectRef categoryCounts;
    public final ArrayList items;

    @Override // java.lang.Runnable
    public final void run() {
        NativeHomeActivity nativeHomeActivity = this.activity;
        // Cleared before the generation check so that a stale result still ends the loading state.
        nativeHomeActivity._loadingInProgress = false;
        // Only the newest request, whose generation equals requestCounter, may change activity
        // state.
        if (this.generation != nativeHomeActivity._requestSeq) {
            return;
        }
        LocalPlaylistMeta localPlaylistMeta = nativeHomeActivity._activePlaylist;
        // The active playlist and the activity's itemType, selectedGroup and searchQuery must
        // still equal this task's playlistId, categoryId, query and sortOrder. If any differs, the
        // results are discarded and a full reload runs instead.
        if (localPlaylistMeta != null && localPlaylistMeta.playlistId == this.playlistId && kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._itemType, this.categoryId) && kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._selectedGroup, this.query) && kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._searchQuery, this.sortOrder)) {
            LocalPlaylistMeta localPlaylistMeta2 = this.playlist;
            nativeHomeActivity._typeCounts = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("live", localPlaylistMeta2.liveCount), new kotlin.Pair("movie", localPlaylistMeta2.movieCount), new kotlin.Pair("series", localPlaylistMeta2.seriesCount));
            nativeHomeActivity._favoriteIds = this.hiddenIds;
            nativeHomeActivity._totalFilteredCount = this.pageIndex;
            kotlin.jvm.internal.Ref.ObjectRef holder = this.favorites;
            int i = this.limit;
            // With limit > 0, "Favoritos" is put ahead of the groups, e.g. [A, B] becomes
            // [Favoritos, A, B].
            nativeHomeActivity._groups = i > 0 ? kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.listOf("Favoritos"), (Iterable) holder.element) : (List) holder.element;
            nativeHomeActivity._groupCounts = nativeHomeActivity.buildGroupCounts(localPlaylistMeta2, (List) holder.element, i, (Map) this.categoryCounts.element);
            List list = this.items;
            // When append is true, the list replaces the channels. When it is false, the list is
            // added through appendChannels.
            if (this.append) {
                List list2 = list;
                // Movie and series pages are re-sorted only when the page is non-empty and
                // continueWatching has entries.
                if (!list.isEmpty() && (kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._itemType, "movie") || kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._itemType, "series"))) {
                    list2 = list;
                    if (!nativeHomeActivity.continueWatching.isEmpty()) {
                        list2 = kotlin.collections.CollectionsKt.sortedWith(list, new ContinueWatchingComparator(3, new TitleComparator(new ContinueWatchingComparator(2, nativeHomeActivity), nativeHomeActivity)));
                    }
                }
                nativeHomeActivity._channels = list2;
                nativeHomeActivity._pageOffset = list2.size();
                // A page of 120 items means more may follow, e.g. 120 means more remain and 119
                // means the end.
                nativeHomeActivity._hasMoreChannels = list.size() >= 120;
                nativeHomeActivity.refreshChannelList();
                // pendingRefresh keeps at most one delayed action 5 queued, run 1500 ms later.
                if (!nativeHomeActivity.pendingRefresh) {
                    nativeHomeActivity.pendingRefresh = true;
                    nativeHomeActivity.mainHandler.postDelayed(new HomeActionTask(nativeHomeActivity, 5), 1500L);
                }
            } else {
                nativeHomeActivity.appendChannels(list);
            }
            // Timing metrics are recorded once, because isRefreshing is set true at the end of
            // this block.
            if (this.append && !nativeHomeActivity.isRefreshing) {
                long currentTimeMillis = System.currentTimeMillis();
                list.size();
                // Both values are elapsed times. For example, createdAtMs 1000 and now 4500 gives
                // lastOpenedMs 3500.
                nativeHomeActivity.lastPlayedMs = currentTimeMillis - nativeHomeActivity.lastFilterMs;
                nativeHomeActivity.lastOpenedMs = currentTimeMillis - nativeHomeActivity._createdAtMs;
                nativeHomeActivity.pendingQuery = this.categoryId;
                nativeHomeActivity.lastSelectedIndex = list.size();
                Long l = nativeHomeActivity.firstSeenMs;
                Long l2 = nativeHomeActivity.lastSyncMs;
                Long l3 = nativeHomeActivity.lastPlayedMs;
                Long l4 = nativeHomeActivity.lastOpenedMs;
                // The session line is written only when all four timings are known.
                if (l != null && l2 != null && l3 != null && l4 != null) {
                    LocalPlaylistMeta localPlaylistMeta3 = nativeHomeActivity._activePlaylist;
                    // Uses -1 when there is no active playlist.
                    long playlistIdForMetrics = localPlaylistMeta3 != null ? localPlaylistMeta3.playlistId : -1L;
                    long currentTimeMillis2 = System.currentTimeMillis();
                    StringBuilder sb = new StringBuilder("{\"ts_ms\":");
                    sb.append(currentTimeMillis2);
                    sb.append(",\"version\":\"1.0.14\",\"version_code\":368,\"platform\":\"");
                    sb.append(kotlin.text.StringsKt.equals(Build.MANUFACTURER, "amazon", true) ? "fire_tv" : "android_tv");
                    sb.append("\",\"device_id\":\"");
                    sb.append(nativeHomeActivity.deviceId);
                    sb.append("\",\"playlist_id\":");
                    sb.append(playlistIdForMetrics);
                    sb.append(",\"summary_loaded_ms\":");
                    sb.append(l.longValue());
                    sb.append(",\"app_to_summary_ms\":");
                    sb.append(l2.longValue());
                    sb.append(",\"first_category_items_ms\":");
                    sb.append(l3.longValue());
                    sb.append(",\"app_to_first_items_ms\":");
                    sb.append(l4.longValue());
                    sb.append(",\"first_category\":\"");
                    sb.append(nativeHomeActivity.pendingQuery);
                    sb.append("\",\"first_items_count\":");
                    sb.append(nativeHomeActivity.lastSelectedIndex);
                    sb.append("}");
                    String json = sb.toString();
                    try {
                        // 32768 is Context.MODE_APPEND, so each session adds one JSON line to the
                        // file.
                        FileOutputStream openFileOutput = nativeHomeActivity.openFileOutput("metrics_sessions.jsonl", 32768);
                        try {
                            byte[] bytes = (json + '\n').getBytes(kotlin.text.Charsets.UTF_8);
                            openFileOutput.write(bytes);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } catch (Throwable th2) {
                                kotlin.io.CloseableKt.closeFinally(openFileOutput, th);
                                throw th2;
                            }
                        }
                        kotlin.io.CloseableKt.closeFinally(openFileOutput, null);
                        nativeHomeActivity.getFilesDir().getAbsolutePath();
                        // The value is cast to int and clamped so that a negative duration is
                        // reported as 0.
                        int i3 = (int) l4.longValue();
                        if (i3 < 0) {
                            i3 = 0;
                        }
                        Map j0 = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("summary_loaded_ms", l), new kotlin.Pair("app_to_summary_ms", l2), new kotlin.Pair("first_category_items_ms", l3), new kotlin.Pair("app_to_first_items_ms", l4), new kotlin.Pair("first_category", nativeHomeActivity.pendingQuery), new kotlin.Pair("first_items_count", nativeHomeActivity.lastSelectedIndex));
                        Map deviceInfo = NativeHomeActivity.deviceInfo();
                        LinkedHashMap linkedHashMap = new LinkedHashMap(j0);
                        linkedHashMap.putAll(deviceInfo);
                        nativeHomeActivity.trackEvent("catalog_session_timings", i3, linkedHashMap);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                int i2 = (int) (currentTimeMillis - nativeHomeActivity.lastFilterMs);
                if (i2 < 0) {
                    i2 = 0;
                }
                Map firstItems = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("category", this.categoryId), new kotlin.Pair("items", Integer.valueOf(list.size())));
                Map deviceInfo = NativeHomeActivity.deviceInfo();
                LinkedHashMap firstItemsMap = new LinkedHashMap(firstItems);
                firstItemsMap.putAll(deviceInfo);
                nativeHomeActivity.trackEvent("catalog_first_items_ready", i2, firstItemsMap);
                nativeHomeActivity.isRefreshing = true;
            }
            // The reload flag is consumed before acting. If it was set, a full reload runs;
            // otherwise the next page is loaded.
            boolean z = nativeHomeActivity.reloadRequested;
            nativeHomeActivity.reloadRequested = false;
            if (z) {
                nativeHomeActivity.loadChannels(true);
                return;
            } else {
                nativeHomeActivity.loadNextPage(this.playlistId);
                return;
            }
        }
        nativeHomeActivity.loadChannels(true);
    }
}
