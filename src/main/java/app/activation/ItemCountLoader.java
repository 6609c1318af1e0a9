package app.activation;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.catalog.CatalogDatabase;
import app.catalog.LocalPlaylistMeta;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Runs off the UI thread: loads the items and a total count for one type, group and search, then
 * hands everything to CatalogUpdateTask on the UI thread.
 */
public final class ItemCountLoader implements Function0 {
    public final String groupFilter;
    public final NativeHomeActivity activity;
    public final String itemType;
    public final String searchText;
    public final int offset;
    public final long playlistId;
    public final boolean resetList;
    /**
     * Count from an earlier load, used only when resetList is false; null forces the COUNT query.
     */
    public final Integer cachedCount;
    public final long requestId;
    public final LocalPlaylistMeta playlistMeta;

    public ItemCountLoader(String groupFilter, NativeHomeActivity activity, String itemType, String searchText,
            int offset, long playlistId, boolean resetList, Integer cachedCount, long requestId,
            LocalPlaylistMeta playlistMeta) {
        this.groupFilter = groupFilter;
        this.activity = activity;
        this.itemType = itemType;
        this.searchText = searchText;
        this.offset = offset;
        this.playlistId = playlistId;
        this.resetList = resetList;
        this.cachedCount = cachedCount;
        this.requestId = requestId;
        this.playlistMeta = playlistMeta;
    }

    @Override
    public final Object invoke() {
        String groupFilter = this.groupFilter;
        NativeHomeActivity activity = this.activity;
        ArrayList items;
        // Intrinsics.areEqual is null-safe, so a null filter takes the general query with a null
        // group.
        if (Intrinsics.areEqual(groupFilter, "Favoritos")) {
            CatalogDatabase catalogDatabase = activity.localStore;
            if (catalogDatabase == null) {
                Intrinsics.throwUninitializedPropertyAccessException("localStore");
                throw null;
            }
            items = catalogDatabase.queryFavoriteItems(activity.deviceId, this.playlistId, this.itemType,
                    this.searchText, this.offset);
        } else {
            String group = Intrinsics.areEqual(groupFilter, "Todos") ? null : groupFilter;
            CatalogDatabase catalogDatabase = activity.localStore;
            if (catalogDatabase == null) {
                Intrinsics.throwUninitializedPropertyAccessException("localStore");
                throw null;
            }
            items = catalogDatabase.queryItems(activity.deviceId, this.playlistId, this.itemType, group,
                    this.searchText, this.offset);
        }
        boolean resetList = this.resetList;
        Integer cachedCount = this.cachedCount;
        int count;
        // Example: loading further into the same list with resetList false and cachedCount 250
        // reuses 250 and skips the COUNT query. A reset or a null count runs it.
        if (!resetList && cachedCount != null) {
            count = cachedCount;
        } else {
            SQLiteOpenHelper database = activity.localStore;
            if (database == null) {
                Intrinsics.throwUninitializedPropertyAccessException("localStore");
                throw null;
            }
            String deviceId = activity.deviceId;
            // Only a real group name narrows the count; both special filters count across every
            // group.
            String groupName = (!Intrinsics.areEqual(groupFilter, "Todos") && !Intrinsics.areEqual(groupFilter, "Favoritos")) ? groupFilter : null;
            boolean favoritesOnly = Intrinsics.areEqual(groupFilter, "Favoritos");
            String itemType = this.itemType;
            // The search is trimmed and null becomes empty, so input that is only whitespace
            // counts as no search.
            String search = this.searchText != null ? StringsKt.trim((CharSequence) this.searchText).toString() : null;
            if (search == null) {
                search = "";
            }
            boolean hasSearch = search.length() > 0;
            Cursor cursor;
            if (favoritesOnly) {
                // Favorites are counted through a join, so only favorites whose item still exists
                // in catalog_items for the same device, playlist and type are included. No group
                // is applied here.
                StringBuilder sb = new StringBuilder("SELECT COUNT(1)\nFROM favorites f\nINNER JOIN catalog_items c\n    ON c.content_id = f.content_id\n    AND c.device_id = f.device_id\n    AND c.playlist_id = f.playlist_id\nWHERE f.device_id = ? AND f.playlist_id = ? AND c.type = ?");
                if (hasSearch) {
                    sb.append(" AND (LOWER(c.title) LIKE ? OR LOWER(c.group_name) LIKE ?)");
                }
                String sql = sb.toString();
                Collection args = CollectionsKt.mutableListOf(new String[]{deviceId, String.valueOf(this.playlistId), itemType});
                if (hasSearch) {
                    // Example: search "News" gives the pattern "%news%", bound twice so it can
                    // match either the lowercased title or the lowercased group name.
                    String pattern = "%" + search.toLowerCase(Locale.ROOT) + "%";
                    args.add(pattern);
                    args.add(pattern);
                }
                cursor = database.getReadableDatabase().rawQuery(sql, (String[]) args.toArray(new String[0]));
            } else {
                // Conditions and arguments are appended in step so each ? keeps its matching
                // value. With both a group and a search, six values are bound.
                Collection conditions = CollectionsKt.mutableListOf(new String[]{"device_id = ?", "playlist_id = ?", "type = ?"});
                Collection args = CollectionsKt.mutableListOf(new String[]{deviceId, String.valueOf(this.playlistId), itemType});
                if (groupName != null && !StringsKt.isBlank(groupName)) {
                    conditions.add("group_name = ?");
                    args.add(groupName);
                }
                if (hasSearch) {
                    conditions.add("(LOWER(title) LIKE ? OR LOWER(group_name) LIKE ?)");
                    String pattern = "%" + search.toLowerCase(Locale.ROOT) + "%";
                    args.add(pattern);
                    args.add(pattern);
                }
                // The conditions are joined with " AND ", and trimIndent strips the leading blank
                // line and indentation before the query runs.
                String sql = "\n            SELECT COUNT(1)\n            FROM catalog_items\n            WHERE "
                        + CollectionsKt.joinToString(conditions, " AND ", "", "", -1, "...", null) + "\n            ";
                cursor = database.getReadableDatabase().rawQuery(StringsKt.trimIndent(sql),
                        (String[]) args.toArray(new String[0]));
            }
            // An empty result counts as zero; the cursor is closed on every path.
            count = 0;
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                kotlin.io.CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            kotlin.io.CloseableKt.closeFinally(cursor, null);
        }
        Set favorites;
        // On reset, favorite ids are read from the database for this device, playlist and type;
        // otherwise the activity's current set is reused.
        if (resetList) {
            CatalogDatabase catalogDatabase = activity.localStore;
            if (catalogDatabase == null) {
                Intrinsics.throwUninitializedPropertyAccessException("localStore");
                throw null;
            }
            favorites = catalogDatabase.getFavoriteIds(activity.deviceId, this.playlistId, this.itemType);
        } else {
            favorites = activity._favoriteIds;
        }
        // The favorite count passed on is the size of that id set, not the filtered COUNT above.
        int favoriteCount = favorites.size();
        Pair groupsPair;
        if (resetList) {
            groupsPair = activity.loadGroups(this.itemType, this.playlistId);
        } else {
            // The "Favoritos" entry is dropped from the reused group list and count map, and
            // LinkedHashMap keeps the remaining order.
            Iterable groups = activity._groups;
            ArrayList filteredGroups = new ArrayList<>();
            for (Object next : groups) {
                if (!Intrinsics.areEqual((String) next, "Favoritos")) {
                    filteredGroups.add(next);
                }
            }
            Map counts = (Map) activity._groupCounts;
            AbstractMap filteredCounts = new LinkedHashMap<>();
            for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                if (!Intrinsics.areEqual((String) entry.getKey(), "Favoritos")) {
                    filteredCounts.put(entry.getKey(), entry.getValue());
                }
            }
            groupsPair = new Pair(filteredGroups, filteredCounts);
        }
        // Ref holders let the reload below replace the group list and counts before both are
        // handed to the task.
        Ref.ObjectRef groupsRef = new Ref.ObjectRef();
        groupsRef.element = groupsPair.getFirst();
        Ref.ObjectRef groupCountsRef = new Ref.ObjectRef();
        groupCountsRef.element = groupsPair.getSecond();
        // A reset that finds items but no groups treats the group cache as stale. It invalidates
        // the cache and loads groups once more, and it passes on whatever that reload returns,
        // even if empty.
        if (resetList && ((List) groupsRef.element).isEmpty() && !items.isEmpty()) {
            activity.invalidateCache(this.playlistId, this.itemType);
            Pair reloaded = activity.loadGroups(this.itemType, this.playlistId);
            groupsRef.element = reloaded.getFirst();
            groupCountsRef.element = reloaded.getSecond();
        }
        // All results go to the UI thread in one task, together with the inputs that produced them
        // and the requestId.
        activity.runOnUiThread(new CatalogUpdateTask(activity, this.requestId, this.playlistId, this.itemType,
                groupFilter, this.searchText, this.playlistMeta, favorites, count, favoriteCount, groupsRef, groupCountsRef, resetList,
                items));
        return Unit.INSTANCE;
    }
}
