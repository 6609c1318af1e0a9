/*
 * Applies the result of a catalog load to the home activity. It first clears the loading flag and
 * drops the result if its generation no longer matches the activity's request sequence. If the
 * active playlist, type, group and search still match, it publishes type counts, favorites and
 * groups. It then replaces or appends the item list, records first-load timing metrics while
 * isRefreshing is false, and continues with either a full reload or the next page. If anything no
 * longer matches, it starts a full reload.
 */
package app.activation;

import android.content.Context;
import android.os.Build;

import app.catalog.LocalPlaylistMeta;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CatalogUpdateTask implements Runnable {
    public final NativeHomeActivity activity;
    public final boolean resetList;
    /**
     * Compared in run against the activity's _requestSeq; any mismatch makes run return right
     * after clearing the loading flag.
     */
    public final long generation;
    public final int favoriteCount;
    public final String selectedGroup;
    public final String searchQuery;

    /**
     * groups and groupCounts are Ref.ObjectRef holders, so run reads whatever their element holds
     * when it runs, not a value fixed at construction.
     */
    public CatalogUpdateTask(NativeHomeActivity activity, long generation, long playlistId, String itemType, String selectedGroup, String searchQuery, LocalPlaylistMeta playlist, Set favoriteIds, int totalFilteredCount, int favoriteCount, kotlin.jvm.internal.Ref.ObjectRef groups, kotlin.jvm.internal.Ref.ObjectRef groupCounts, boolean resetList, ArrayList items) {
        this.activity = activity;
        this.generation = generation;
        this.playlistId = playlistId;
        this.itemType = itemType;
        this.selectedGroup = selectedGroup;
        this.searchQuery = searchQuery;
        this.playlist = playlist;
        this.favoriteIds = favoriteIds;
        this.totalFilteredCount = totalFilteredCount;
        this.favoriteCount = favoriteCount;
        this.groups = groups;
        this.groupCounts = groupCounts;
        this.resetList = resetList;
        this.items = items;
    }
    public final long playlistId;
    public final String itemType;
    public final LocalPlaylistMeta playlist;
    public final Set favoriteIds;
    public final int totalFilteredCount;
    public final kotlin.jvm.internal.Ref.ObjectRef groups;
    public final kotlin.jvm.internal.Ref.ObjectRef groupCounts;
    public final ArrayList items;

    @Override // java.lang.Runnable
    public final void run() {
        NativeHomeActivity nativeHomeActivity = this.activity;
        // Cleared before the generation check, so even a discarded result ends the loading state.
        nativeHomeActivity._loadingInProgress = false;
        // A newer request has changed _requestSeq; unlike the mismatch case further down, no
        // reload is started here.
        if (this.generation != nativeHomeActivity._requestSeq) {
            return;
        }
        // Null when no playlist is active, which also sends control to the full reload at the end.
        LocalPlaylistMeta activePlaylist = nativeHomeActivity._activePlaylist;
        // The active playlist and the activity's itemType, selectedGroup and searchQuery must
        // still equal this task's playlistId, itemType, selectedGroup and searchQuery. If any
        // differs, the results are discarded and a full reload runs instead.
        if (activePlaylist != null && activePlaylist.playlistId == this.playlistId && kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._itemType, this.itemType) && kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._selectedGroup, this.selectedGroup) && kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._searchQuery, this.searchQuery)) {
            LocalPlaylistMeta playlist = this.playlist;
            // Type counts come from this task's playlist metadata, which at this point has the
            // same playlistId as the active playlist.
            nativeHomeActivity._typeCounts = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("live", playlist.liveCount), new kotlin.Pair("movie", playlist.movieCount), new kotlin.Pair("series", playlist.seriesCount));
            nativeHomeActivity._favoriteIds = this.favoriteIds;
            nativeHomeActivity._totalFilteredCount = this.totalFilteredCount;
            kotlin.jvm.internal.Ref.ObjectRef groupsRef = this.groups;
            int favoriteCount = this.favoriteCount;
            // With favoriteCount > 0, "Favoritos" is put ahead of the groups, e.g. [A, B] becomes
            // [Favoritos, A, B].
            nativeHomeActivity._groups = favoriteCount > 0 ? kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.listOf("Favoritos"), (Iterable) groupsRef.element) : (List) groupsRef.element;
            // Counts are built from the raw group list without the Favoritos entry, with
            // favoriteCount passed separately.
            nativeHomeActivity._groupCounts = nativeHomeActivity.buildGroupCounts(playlist, (List) groupsRef.element, favoriteCount, (Map) this.groupCounts.element);
            List items = this.items;
            // When resetList is true, the list replaces the channels. When it is false, the list is
            // added through appendChannels.
            if (this.resetList) {
                List channels = items;
                // Reordering applies only to a non-empty movie or series list, and only when
                // continueWatching has entries; live items keep their query order.
                if (!items.isEmpty() && (kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._itemType, "movie") || kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._itemType, "series"))) {
                    channels = items;
                    if (!nativeHomeActivity.continueWatching.isEmpty()) {
                        // sortedWith returns a new sorted list built from nested comparators that
                        // use the activity, leaving items itself in query order.
                        channels = kotlin.collections.CollectionsKt.sortedWith(items, new ContinueWatchingComparator(3, new LastWatchedComparator(new ContinueWatchingComparator(2, nativeHomeActivity), nativeHomeActivity)));
                    }
                }
                nativeHomeActivity._channels = channels;
                // The next page starts after the rows now shown, e.g. 120 rows gives an offset of
                // 120.
                nativeHomeActivity._pageOffset = channels.size();
                // A full page is taken to be 120 items, so a shorter result ends paging, e.g. 87
                // items sets this false.
                nativeHomeActivity._hasMoreChannels = items.size() >= 120;
                nativeHomeActivity.refreshChannelList();
                // pendingRefresh keeps repeated resets from queueing more than one delayed
                // HomeActionTask; the task is posted on mainHandler to run 1.5 s later.
                if (!nativeHomeActivity.pendingRefresh) {
                    nativeHomeActivity.pendingRefresh = true;
                    nativeHomeActivity.mainHandler.postDelayed(new HomeActionTask(nativeHomeActivity, 5), 1500L);
                }
            } else {
                // This task neither sorts the appended page nor updates _pageOffset itself.
                nativeHomeActivity.appendChannels(items);
            }
            // isRefreshing is set true at the end of this block, so while it stays true later
            // reset results skip these timing events.
            if (this.resetList && !nativeHomeActivity.isRefreshing) {
                long currentTimeMillis = System.currentTimeMillis();
                items.size();
                // Both values are elapsed times. For example, createdAtMs 1000 and now 4500 gives
                // appToFirstItemsMs 3500.
                nativeHomeActivity.firstCategoryItemsMs = currentTimeMillis - nativeHomeActivity.lastFilterMs;
                nativeHomeActivity.appToFirstItemsMs = currentTimeMillis - nativeHomeActivity._createdAtMs;
                nativeHomeActivity.firstCategory = this.itemType;
                nativeHomeActivity.firstItemsCount = items.size();
                // Copied into locals so the null checks and the unboxing below use the same
                // values.
                Long summaryLoadedMs = nativeHomeActivity.summaryLoadedMs;
                Long appToSummaryMs = nativeHomeActivity.appToSummaryMs;
                Long firstCategoryItemsMs = nativeHomeActivity.firstCategoryItemsMs;
                Long appToFirstItemsMs = nativeHomeActivity.appToFirstItemsMs;
                // The session line is written only when all four timings are set; summaryLoadedMs
                // and appToSummaryMs are read from the activity and may still be null here.
                if (summaryLoadedMs != null && appToSummaryMs != null && firstCategoryItemsMs != null && appToFirstItemsMs != null) {
                    LocalPlaylistMeta metricsPlaylist = nativeHomeActivity._activePlaylist;
                    // -1 stands for no active playlist in the metrics record.
                    long playlistIdForMetrics = metricsPlaylist != null ? metricsPlaylist.playlistId : -1L;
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
                    sb.append(summaryLoadedMs.longValue());
                    sb.append(",\"app_to_summary_ms\":");
                    sb.append(appToSummaryMs.longValue());
                    sb.append(",\"first_category_items_ms\":");
                    sb.append(firstCategoryItemsMs.longValue());
                    sb.append(",\"app_to_first_items_ms\":");
                    sb.append(appToFirstItemsMs.longValue());
                    sb.append(",\"first_category\":\"");
                    sb.append(nativeHomeActivity.firstCategory);
                    sb.append("\",\"first_items_count\":");
                    sb.append(nativeHomeActivity.firstItemsCount);
                    sb.append("}");
                    String json = sb.toString();
                    try {
                        // MODE_APPEND makes each session add one JSON line to the file.
                        FileOutputStream out = nativeHomeActivity.openFileOutput("metrics_sessions.jsonl", Context.MODE_APPEND);
                        try {
                            byte[] bytes = (json + '\n').getBytes(kotlin.text.Charsets.UTF_8);
                            out.write(bytes);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } catch (Throwable th2) {
                                kotlin.io.CloseableKt.closeFinally(out, th);
                                throw th2;
                            }
                        }
                        kotlin.io.CloseableKt.closeFinally(out, null);
                        nativeHomeActivity.getFilesDir().getAbsolutePath();
                        // Cast to int and floored at 0 for trackEvent, e.g. an elapsed value of
                        // -40 becomes 0.
                        int clampedAppToFirstItemsMs = (int) appToFirstItemsMs.longValue();
                        if (clampedAppToFirstItemsMs < 0) {
                            clampedAppToFirstItemsMs = 0;
                        }
                        Map timings = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("summary_loaded_ms", summaryLoadedMs), new kotlin.Pair("app_to_summary_ms", appToSummaryMs), new kotlin.Pair("first_category_items_ms", firstCategoryItemsMs), new kotlin.Pair("app_to_first_items_ms", appToFirstItemsMs), new kotlin.Pair("first_category", nativeHomeActivity.firstCategory), new kotlin.Pair("first_items_count", nativeHomeActivity.firstItemsCount));
                        Map deviceInfo = NativeHomeActivity.deviceInfo();
                        // Copied into a LinkedHashMap because mapOf returns a read-only map;
                        // deviceInfo entries are added after the timings and replace any with the
                        // same key.
                        LinkedHashMap timingsMap = new LinkedHashMap(timings);
                        timingsMap.putAll(deviceInfo);
                        nativeHomeActivity.trackEvent("catalog_session_timings", clampedAppToFirstItemsMs, timingsMap);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                // The same elapsed value as firstCategoryItemsMs, clamped at 0 in the same way.
                int clampedFirstItemsMs = (int) (currentTimeMillis - nativeHomeActivity.lastFilterMs);
                if (clampedFirstItemsMs < 0) {
                    clampedFirstItemsMs = 0;
                }
                // The event payload holds the item type as category and the number of items in
                // this result.
                Map firstItems = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("category", this.itemType), new kotlin.Pair("items", Integer.valueOf(items.size())));
                Map deviceInfo = NativeHomeActivity.deviceInfo();
                LinkedHashMap firstItemsMap = new LinkedHashMap(firstItems);
                firstItemsMap.putAll(deviceInfo);
                nativeHomeActivity.trackEvent("catalog_first_items_ready", clampedFirstItemsMs, firstItemsMap);
                nativeHomeActivity.isRefreshing = true;
            }
            // A pending reload request is consumed here and takes priority over loading the next
            // page.
            boolean reload = nativeHomeActivity.reloadRequested;
            nativeHomeActivity.reloadRequested = false;
            if (reload) {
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
