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

    public CatalogUpdateTask(NativeHomeActivity activity, long generation, long playlistId, String categoryId, String query, String sortOrder, LocalPlaylistMeta playlist, Set hiddenIds, int pageIndex, int limit, N2.j_2 favorites, N2.j_2 categoryCounts, boolean append, ArrayList items) {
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
    public final N2.j_2 favorites;
    public final N2.j_2 categoryCounts;
    public final ArrayList items;

    @Override // java.lang.Runnable
    public final void run() {
        NativeHomeActivity nativeHomeActivity = this.activity;
        // Cleared before the generation check so that a stale result still ends the loading state.
        nativeHomeActivity.loadingInProgress = false;
        // Only the newest request, whose generation equals requestCounter, may change activity
        // state.
        if (this.generation != nativeHomeActivity.requestCounter) {
            return;
        }
        LocalPlaylistMeta localPlaylistMeta = nativeHomeActivity.activePlaylist;
        // The active playlist and the activity's itemType, selectedGroup and searchQuery must
        // still equal this task's playlistId, categoryId, query and sortOrder. If any differs, the
        // results are discarded and a full reload runs instead.
        if (localPlaylistMeta != null && localPlaylistMeta.playlistId == this.playlistId && N2.d.a(nativeHomeActivity.itemType, this.categoryId) && N2.d.a(nativeHomeActivity.selectedGroup, this.query) && N2.d.a(nativeHomeActivity.searchQuery, this.sortOrder)) {
            LocalPlaylistMeta localPlaylistMeta2 = this.playlist;
            nativeHomeActivity.typeCounts = A2.u_2.j0(new z2.b_2("live", localPlaylistMeta2.liveCount), new z2.b_2("movie", localPlaylistMeta2.movieCount), new z2.b_2("series", localPlaylistMeta2.seriesCount));
            nativeHomeActivity.favoriteIds = this.hiddenIds;
            nativeHomeActivity.searchResultCount = this.pageIndex;
            N2.j_2 holder = this.favorites;
            int i = this.limit;
            // With limit > 0, "Favoritos" is put ahead of the groups, e.g. [A, B] becomes
            // [Favoritos, A, B].
            nativeHomeActivity.groups = i > 0 ? A2.j_2.r0(android.support.v4.media.session.b_2.X("Favoritos"), (Iterable) holder.n) : (List) holder.n;
            nativeHomeActivity.groupCounts = nativeHomeActivity.buildGroupCounts(localPlaylistMeta2, (List) holder.n, i, (Map) this.categoryCounts.n);
            List list = this.items;
            // When append is true, the list replaces the channels. When it is false, the list is
            // added through appendChannels.
            if (this.append) {
                List list2 = list;
                // Movie and series pages are re-sorted only when the page is non-empty and
                // continueWatching has entries.
                if (!list.isEmpty() && (N2.d.a(nativeHomeActivity.itemType, "movie") || N2.d.a(nativeHomeActivity.itemType, "series"))) {
                    list2 = list;
                    if (!nativeHomeActivity.continueWatching.isEmpty()) {
                        list2 = A2.j_2.s0(list, new E1.d(3, new TitleComparator(new E1.d(2, nativeHomeActivity), nativeHomeActivity)));
                    }
                }
                nativeHomeActivity.channels = list2;
                nativeHomeActivity.pageOffset = list2.size();
                // A page of 120 items means more may follow, e.g. 120 means more remain and 119
                // means the end.
                nativeHomeActivity.hasMoreChannels = list.size() >= 120;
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
                nativeHomeActivity.lastOpenedMs = currentTimeMillis - nativeHomeActivity.createdAtMs;
                nativeHomeActivity.pendingQuery = this.categoryId;
                nativeHomeActivity.lastSelectedIndex = list.size();
                Long l = nativeHomeActivity.firstSeenMs;
                Long l2 = nativeHomeActivity.lastSyncMs;
                Long l3 = nativeHomeActivity.lastPlayedMs;
                Long l4 = nativeHomeActivity.lastOpenedMs;
                // The session line is written only when all four timings are known.
                if (l != null && l2 != null && l3 != null && l4 != null) {
                    LocalPlaylistMeta localPlaylistMeta3 = nativeHomeActivity.activePlaylist;
                    // Uses -1 when there is no active playlist.
                    long playlistIdForMetrics = localPlaylistMeta3 != null ? localPlaylistMeta3.playlistId : -1L;
                    long currentTimeMillis2 = System.currentTimeMillis();
                    StringBuilder sb = new StringBuilder("{\"ts_ms\":");
                    sb.append(currentTimeMillis2);
                    sb.append(",\"version\":\"1.0.14\",\"version_code\":368,\"platform\":\"");
                    sb.append(U2.m_2.F0(Build.MANUFACTURER, "amazon") ? "fire_tv" : "android_tv");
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
                            byte[] bytes = (json + '\n').getBytes(U2.a_2.a);
                            openFileOutput.write(bytes);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } catch (Throwable th2) {
                                android.support.v4.media.session.b_2.n(openFileOutput, th);
                                throw th2;
                            }
                        }
                        android.support.v4.media.session.b_2.n(openFileOutput, null);
                        nativeHomeActivity.getFilesDir().getAbsolutePath();
                        // The value is cast to int and clamped so that a negative duration is
                        // reported as 0.
                        int i3 = (int) l4.longValue();
                        if (i3 < 0) {
                            i3 = 0;
                        }
                        Map j0 = A2.u_2.j0(new z2.b_2("summary_loaded_ms", l), new z2.b_2("app_to_summary_ms", l2), new z2.b_2("first_category_items_ms", l3), new z2.b_2("app_to_first_items_ms", l4), new z2.b_2("first_category", nativeHomeActivity.pendingQuery), new z2.b_2("first_items_count", nativeHomeActivity.lastSelectedIndex));
                        Map deviceInfo = NativeHomeActivity.deviceInfo();
                        LinkedHashMap linkedHashMap = new LinkedHashMap(j0);
                        linkedHashMap.putAll(deviceInfo);
                        nativeHomeActivity.recordMetric("catalog_session_timings", i3, linkedHashMap);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                int i2 = (int) (currentTimeMillis - nativeHomeActivity.lastFilterMs);
                if (i2 < 0) {
                    i2 = 0;
                }
                Map firstItems = A2.u_2.j0(new z2.b_2("category", this.categoryId), new z2.b_2("items", Integer.valueOf(list.size())));
                Map deviceInfo = NativeHomeActivity.deviceInfo();
                LinkedHashMap firstItemsMap = new LinkedHashMap(firstItems);
                firstItemsMap.putAll(deviceInfo);
                nativeHomeActivity.recordMetric("catalog_first_items_ready", i2, firstItemsMap);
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
