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
    public final int sortMode;
    public final long playlistId;
    public final boolean useRemote;
    public final Integer cachedCount;
    public final long requestId;
    public final LocalPlaylistMeta playlistMeta;

    public ItemCountLoader(String groupFilter, NativeHomeActivity activity, String itemType, String searchText,
            int sortMode, long playlistId, boolean useRemote, Integer cachedCount, long requestId,
            LocalPlaylistMeta playlistMeta) {
        this.groupFilter = groupFilter;
        this.activity = activity;
        this.itemType = itemType;
        this.searchText = searchText;
        this.sortMode = sortMode;
        this.playlistId = playlistId;
        this.useRemote = useRemote;
        this.cachedCount = cachedCount;
        this.requestId = requestId;
        this.playlistMeta = playlistMeta;
    }

    @Override
    public final Object invoke() {
        int noValue = NativeHomeActivity.NO_VALUE;
        String str = this.groupFilter;
        NativeHomeActivity mainActivity = this.activity;
        ArrayList items;
        if (Intrinsics.areEqual(str, "Favoritos")) {
            CatalogDatabase catalogDatabase = mainActivity.localStore;
            if (catalogDatabase == null) {
                Intrinsics.throwUninitializedPropertyAccessException("localStore");
                throw null;
            }
            items = catalogDatabase.queryFavoriteItems(mainActivity.deviceId, this.playlistId, this.itemType,
                    this.searchText, this.sortMode);
        } else {
            String group = Intrinsics.areEqual(str, "Todos") ? null : str;
            CatalogDatabase catalogDatabase = mainActivity.localStore;
            if (catalogDatabase == null) {
                Intrinsics.throwUninitializedPropertyAccessException("localStore");
                throw null;
            }
            items = catalogDatabase.queryItems(mainActivity.deviceId, this.playlistId, this.itemType, group,
                    this.searchText, this.sortMode);
        }
        boolean z = this.useRemote;
        Integer num = this.cachedCount;
        int count;
        // A cached count is reused only for a local load that has one; a remote load always
        // recounts, even when a cached count is present.
        if (!z && num != null) {
            count = num;
        } else {
            SQLiteOpenHelper sQLiteOpenHelper = mainActivity.localStore;
            if (sQLiteOpenHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("localStore");
                throw null;
            }
            String str2 = mainActivity.deviceId;
            String str4 = (!Intrinsics.areEqual(str, "Todos") && !Intrinsics.areEqual(str, "Favoritos")) ? str : null;
            boolean favoritesOnly = Intrinsics.areEqual(str, "Favoritos");
            String str5 = this.itemType;
            // The search is trimmed, so null, empty or whitespace-only text adds no LIKE clause at
            // all.
            String string = this.searchText != null ? StringsKt.trim((CharSequence) this.searchText).toString() : null;
            if (string == null) {
                string = "";
            }
            boolean hasSearch = string.length() > 0;
            Cursor cursor;
            if (favoritesOnly) {
                // Joining on device, playlist and content id means a favorite counts only if its
                // item exists in the same device's catalog for this playlist.
                StringBuilder sb = new StringBuilder("SELECT COUNT(1)\nFROM favorites f\nINNER JOIN catalog_items c\n    ON c.content_id = f.content_id\n    AND c.device_id = f.device_id\n    AND c.playlist_id = f.playlist_id\nWHERE f.device_id = ? AND f.playlist_id = ? AND c.type = ?");
                if (hasSearch) {
                    sb.append(" AND (LOWER(c.title) LIKE ? OR LOWER(c.group_name) LIKE ?)");
                }
                String sql = sb.toString();
                // The argument order must match the placeholders: device_id, playlist_id, type,
                // then the search pattern twice.
                Collection args = CollectionsKt.mutableListOf(new String[]{str2, String.valueOf(this.playlistId), str5});
                if (hasSearch) {
                    // Lowercased with Locale.ROOT to compare against LOWER(...) regardless of
                    // device locale; " News " becomes "%news%", bound once for the title and once
                    // for group_name.
                    String pattern = "%" + string.toLowerCase(Locale.ROOT) + "%";
                    args.add(pattern);
                    args.add(pattern);
                }
                cursor = sQLiteOpenHelper.getReadableDatabase().rawQuery(sql, (String[]) args.toArray(new String[0]));
            } else {
                Collection conditions = CollectionsKt.mutableListOf(new String[]{"device_id = ?", "playlist_id = ?", "type = ?"});
                Collection args = CollectionsKt.mutableListOf(new String[]{str2, String.valueOf(this.playlistId), str5});
                // A blank group name adds no condition; the group argument is added together with
                // its condition so that placeholders and arguments stay aligned.
                if (str4 != null && !StringsKt.isBlank(str4)) {
                    conditions.add("group_name = ?");
                    args.add(str4);
                }
                if (hasSearch) {
                    conditions.add("(LOWER(title) LIKE ? OR LOWER(group_name) LIKE ?)");
                    String pattern = "%" + string.toLowerCase(Locale.ROOT) + "%";
                    args.add(pattern);
                    args.add(pattern);
                }
                // With a group and a search this yields "device_id = ? AND playlist_id = ? AND
                // type = ? AND group_name = ? AND (LOWER(title) LIKE ? OR LOWER(group_name) LIKE
                // ?)".
                String sql = "\n            SELECT COUNT(1)\n            FROM catalog_items\n            WHERE "
                        + CollectionsKt.joinToString(conditions, " AND ", "", "", -1, "...", null) + "\n            ";
                cursor = sQLiteOpenHelper.getReadableDatabase().rawQuery(StringsKt.trimIndent(sql),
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
        // A remote load reads favorite ids from the database; otherwise the activity's in-memory
        // set is used as is.
        if (z) {
            CatalogDatabase catalogDatabase = mainActivity.localStore;
            if (catalogDatabase == null) {
                Intrinsics.throwUninitializedPropertyAccessException("localStore");
                throw null;
            }
            favorites = catalogDatabase.getFavoriteIds(mainActivity.deviceId, this.playlistId, this.itemType);
        } else {
            favorites = mainActivity._favoriteIds;
        }
        int favoriteCount = favorites.size();
        Pair groupsPair;
        if (z) {
            groupsPair = mainActivity.loadGroups(this.itemType, this.playlistId);
        } else {
            // The cached group list and counts are copied without the "Favoritos" entry;
            // LinkedHashMap keeps the order of groupCounts.
            Iterable groups = mainActivity._groups;
            ArrayList filteredGroups = new ArrayList<>();
            for (Object next : groups) {
                if (!Intrinsics.areEqual((String) next, "Favoritos")) {
                    filteredGroups.add(next);
                }
            }
            Map counts = (Map) mainActivity._groupCounts;
            AbstractMap filteredCounts = new LinkedHashMap<>();
            for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                if (!Intrinsics.areEqual((String) entry.getKey(), "Favoritos")) {
                    filteredCounts.put(entry.getKey(), entry.getValue());
                }
            }
            groupsPair = new Pair(filteredGroups, filteredCounts);
        }
        // These holders let the reload below replace both the group list and the counts before
        // they are passed on.
        Ref.ObjectRef objectRef = new Ref.ObjectRef();
        objectRef.element = groupsPair.getFirst();
        Ref.ObjectRef objectRef2 = new Ref.ObjectRef();
        objectRef2.element = groupsPair.getSecond();
        // On a remote load, groups that are empty while items exist trigger one cache invalidation
        // and reload; an empty second result is passed on unchanged.
        if (z && ((List) objectRef.element).isEmpty() && !items.isEmpty()) {
            mainActivity.invalidateCache(this.playlistId, this.itemType);
            Pair reloaded = mainActivity.loadGroups(this.itemType, this.playlistId);
            objectRef.element = reloaded.getFirst();
            objectRef2.element = reloaded.getSecond();
        }
        mainActivity.runOnUiThread(new CatalogUpdateTask(mainActivity, this.requestId, this.playlistId, this.itemType,
                str, this.searchText, this.playlistMeta, favorites, count, favoriteCount, objectRef, objectRef2, z,
                items));
        return Unit.INSTANCE;
    }
}
