/*
 * Keeps a per-device catalog of playlist items, logos, favorites and playlist metadata in a SQLite
 * database, and builds the schema or migrates it to the current layout. Items are written in bulk
 * by insertItems and read back a page at a time by queryItems and queryFavoriteItems, both of
 * which map rows through readItems. Favorites do not point at item rows; they hold the content id
 * that makeContentId derives from type, title and stream URL. Because of that, a favorite still
 * matches after its items are deleted and inserted again, as long as the same values produce the
 * same id. The group listings put adult groups after all other groups.
 */
package app.catalog;

import app.sync.model.CatalogItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CatalogDatabase extends SQLiteOpenHelper {

    public static final int INITIAL_VERSION = 0;

    /**
     * The version passed in decides whether SQLiteOpenHelper calls onCreate for a new file or
     * onUpgrade for an older one.
     */
    public CatalogDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // onCreate builds the latest layout directly, so catalog_items already has content_id and
        // logo_url here, and onUpgrade only adds them to older files.
        db.execSQL("CREATE TABLE playlist_meta (\n    device_id TEXT NOT NULL,\n    playlist_id INTEGER NOT NULL,\n    name TEXT NOT NULL,\n    is_default INTEGER NOT NULL DEFAULT 0,\n    live_count INTEGER NOT NULL DEFAULT 0,\n    movie_count INTEGER NOT NULL DEFAULT 0,\n    series_count INTEGER NOT NULL DEFAULT 0,\n    synced_at INTEGER NOT NULL DEFAULT 0,\n    PRIMARY KEY (device_id, playlist_id)\n)");
        db.execSQL("CREATE TABLE catalog_logos (\n    id INTEGER PRIMARY KEY AUTOINCREMENT,\n    url TEXT NOT NULL UNIQUE\n)");
        db.execSQL("CREATE TABLE catalog_items (\n    id INTEGER PRIMARY KEY AUTOINCREMENT,\n    device_id TEXT NOT NULL,\n    playlist_id INTEGER NOT NULL,\n    title TEXT NOT NULL,\n    group_name TEXT NOT NULL,\n    type TEXT NOT NULL,\n    stream_url TEXT NOT NULL,\n    content_id TEXT NOT NULL DEFAULT '',\n    logo_id INTEGER,\n    logo_url TEXT NOT NULL DEFAULT '',\n    tvg_id TEXT\n)");
        db.execSQL("CREATE INDEX idx_items_content_id ON catalog_items(device_id, playlist_id, content_id)");
        db.execSQL("CREATE INDEX idx_items_device_playlist_type ON catalog_items(device_id, playlist_id, type)");
        db.execSQL("CREATE INDEX idx_items_device_playlist_group ON catalog_items(device_id, playlist_id, group_name)");
        db.execSQL("CREATE INDEX idx_items_logo_id ON catalog_items(logo_id)");
        db.execSQL("CREATE TABLE favorites (\n    device_id TEXT NOT NULL,\n    playlist_id INTEGER NOT NULL,\n    content_id TEXT NOT NULL,\n    created_at INTEGER NOT NULL DEFAULT 0,\n    PRIMARY KEY (device_id, playlist_id, content_id)\n)");
        db.execSQL("CREATE INDEX idx_favorites_lookup ON favorites(device_id, playlist_id)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are cumulative, so a database at version 4 runs this block and then the
        // version-6 block below, in that order.
        if (oldVersion < 5) {
            // All of the version-5 steps share one transaction, so a failure at any point leaves
            // no half-filled content_id column and no half-rebuilt favorites table.
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE catalog_items ADD COLUMN content_id TEXT NOT NULL DEFAULT ''");
                try (Cursor cursor = db.rawQuery("SELECT id, type, title, stream_url\nFROM catalog_items", new String[0])) {
                    while (cursor.moveToNext()) {
                        String type;
                        String title;
                        String streamUrl;
                        long id = cursor.getLong(0);
                        type = cursor.getString(1);
                        if (type == null) {
                            type = "";
                        }
                        title = cursor.getString(2);
                        if (title == null) {
                            title = "";
                        }
                        streamUrl = cursor.getString(3);
                        if (streamUrl == null) {
                            streamUrl = "";
                        }
                        // This backfill uses the same makeContentId as insertItems, with nulls
                        // turned into "". Migrated rows therefore get the same ids that a later
                        // sync would produce.
                        db.execSQL("UPDATE catalog_items SET content_id = ? WHERE id = ?",
                                new Object[]{makeContentId(type, title, streamUrl), Long.valueOf(id)});
                    }
                }
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_items_content_id ON catalog_items(device_id, playlist_id, content_id)");
                // The favorites table is rebuilt because the old one keys rows by catalog_item_id
                // and the new one keys them by content_id. SQLite cannot change a primary key in
                // place.
                db.execSQL("CREATE TABLE favorites_v5 (\n    device_id TEXT NOT NULL,\n    playlist_id INTEGER NOT NULL,\n    content_id TEXT NOT NULL,\n    created_at INTEGER NOT NULL DEFAULT 0,\n    PRIMARY KEY (device_id, playlist_id, content_id)\n)");
                try (Cursor favoritesCursor = db.rawQuery("SELECT f.device_id, f.playlist_id, c.content_id, f.created_at\nFROM favorites f\nINNER JOIN catalog_items c\n    ON c.id = f.catalog_item_id\n    AND c.device_id = f.device_id\n    AND c.playlist_id = f.playlist_id\nWHERE c.content_id <> ''", new String[0])) {
                    while (favoritesCursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        String deviceId = favoritesCursor.getString(0);
                        if (deviceId == null) {
                            deviceId = "";
                        }
                        values.put("device_id", deviceId);
                        values.put("playlist_id", Long.valueOf(favoritesCursor.getLong(1)));
                        String contentId = favoritesCursor.getString(2);
                        if (contentId == null) {
                            contentId = "";
                        }
                        values.put("content_id", contentId);
                        values.put("created_at", Long.valueOf(favoritesCursor.getLong(3)));
                        // Several old favorites can resolve to one content id, for example two
                        // item rows with the same type, title and URL. CONFLICT_IGNORE keeps the
                        // first of these and drops the rest instead of failing the migration.
                        db.insertWithOnConflict("favorites_v5", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
                // The old table can only be dropped after the copy above, because the copy reads
                // from it.
                db.execSQL("DROP TABLE IF EXISTS favorites");
                db.execSQL("ALTER TABLE favorites_v5 RENAME TO favorites");
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_favorites_lookup ON favorites(device_id, playlist_id)");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion < 6) {
            // For a file that had logos only as references into catalog_logos, this copies each
            // referenced URL into the new inline column. Rows without a matching logo get ''
            // through COALESCE.
            db.execSQL("ALTER TABLE catalog_items ADD COLUMN logo_url TEXT NOT NULL DEFAULT ''");
            db.execSQL("UPDATE catalog_items\nSET logo_url = COALESCE(\n    (SELECT url FROM catalog_logos WHERE catalog_logos.id = catalog_items.logo_id),\n    ''\n)\nWHERE logo_id IS NOT NULL");
        }
    }

    @Override
    public final void onConfigure(SQLiteDatabase db) {
        // Write-ahead logging must be switched on here, before the connection is opened, and it
        // lets reads proceed while a write is in progress.
        db.enableWriteAheadLogging();
    }

    // Los grupos para adultos se reconocen por su nombre.
    public static boolean isAdultGroup(String groupName) {
        // The match is a case-insensitive substring test, so "Canales ADULTOS" becomes "canales
        // adultos" and is treated as adult. groupName must not be null.
        String lower = groupName.toLowerCase(Locale.ROOT);
        return lower.contains("adulto") || lower.contains("adult");
    }

    // Borra los datos de las playlists que no estan en el conjunto y luego los logos huerfanos.
    public static void deleteDeviceData(SQLiteDatabase db, String deviceId, Set playlistIds) {
        // An empty set removes every favorite and item of the device. The playlist_meta rows are
        // not touched on either path.
        if (playlistIds.isEmpty()) {
            db.delete("favorites", "device_id = ?", new String[]{deviceId});
            db.delete("catalog_items", "device_id = ?", new String[]{deviceId});
        } else {
            // One placeholder per playlist id. For the set {3, 7} the clause is "device_id = ? AND
            // playlist_id NOT IN (?,?)" with the arguments ["d", "3", "7"].
            String whereClause = "device_id = ? AND playlist_id NOT IN ("
                    + String.join(",", Collections.nCopies(playlistIds.size(), "?")) + ")";
            ArrayList<String> args = new ArrayList<>();
            args.add(deviceId);
            ArrayList<String> ids = new ArrayList<>(playlistIds.size());
            Iterator iterator = playlistIds.iterator();
            while (iterator.hasNext()) {
                // Each element of the set must be a Number. Any other type fails this cast.
                ids.add(String.valueOf(((Number) iterator.next()).longValue()));
            }
            args.addAll(ids);
            String[] whereArgs = args.toArray(new String[0]);
            db.delete("favorites", whereClause, whereArgs);
            db.delete("catalog_items", whereClause, whereArgs);
        }
        // Logos are pruned across all devices, not just this one, once the deletes above are done.
        // The IS NOT NULL filter is needed because a NULL inside a NOT IN list makes the test
        // unknown for every row, and then nothing would be deleted.
        db.execSQL("DELETE FROM catalog_logos\nWHERE id NOT IN (\n    SELECT DISTINCT logo_id\n    FROM catalog_items\n    WHERE logo_id IS NOT NULL\n)");
    }

    // Id estable: tipo normalizado + "_" + hash FNV-1a de 32 bits (8 digitos hex) de tipo|titulo|url.
    public static String makeContentId(String type, String title, String streamUrl) {
        // A blank or empty type becomes "live". All three parts are lowercased so that case
        // differences produce the same id.
        String normalizedType = (isBlank(type) ? "live" : type).toLowerCase(Locale.ROOT);
        String normalizedTitle = trimWhitespace(title).toLowerCase(Locale.ROOT);
        String normalizedUrl = trimWhitespace(streamUrl).toLowerCase(Locale.ROOT);
        String key = normalizedType + "|" + normalizedTitle + "|" + normalizedUrl;
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        int hash = -2128831035;
        for (byte b : bytes) {
            // Since & binds tighter than ^, each byte is masked to 0..255 before the XOR, which
            // stops a byte such as -61 from spreading sign bits into the hash. The multiply may
            // overflow int, and it wraps modulo 2^32.
            hash = (hash ^ b & 0xff) * 16777619;
        }
        // Masking into a long gives the unsigned value, so the hex text never starts with a minus
        // sign.
        String hex = Long.toString(hash & 0xffffffffL, 16);
        StringBuilder padded = new StringBuilder(8);
        // Left-pads to exactly 8 digits, so "3a7f" becomes "00003a7f" and the id reads, for
        // example, "movie_00003a7f".
        for (int i = hex.length(); i < 8; i++) {
            padded.append('0');
        }
        padded.append(hex);
        return normalizedType + "_" + padded.toString();
    }

    public final int countItems(String deviceId, long playlistId, String type) {
        String sql = "SELECT COUNT(1)\nFROM catalog_items\nWHERE device_id = ? AND playlist_id = ? AND type = ?";
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{deviceId, String.valueOf(playlistId), type})) {
            // COUNT(1) always returns one row, 0 when nothing matches, so this branch only
            // protects against an empty cursor.
            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        }
    }

    public final LocalPlaylistMeta getPlaylistMeta(String deviceId) {
        // The default playlist wins over the others, and among equal defaults the most recently
        // synced row is chosen. The method returns null when the device has no metadata row.
        String sql = "SELECT playlist_id, name, is_default, live_count, movie_count, series_count, synced_at\nFROM playlist_meta\nWHERE device_id = ?\nORDER BY is_default DESC, synced_at DESC\nLIMIT 1";
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{deviceId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String name = cursor.getString(1);
            if (name == null) {
                name = "";
            }
            // is_default counts as true only when it is exactly 1.
            return new LocalPlaylistMeta(cursor.getLong(0), name, cursor.getInt(2) == 1,
                    cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getLong(6));
        }
    }

    public final LinkedHashSet<String> getFavoriteIds(String deviceId, long playlistId, String itemType) {
        // The inner join leaves out favorites whose item is gone or has a different type. It also
        // repeats a favorite once per matching item row that shares its content id.
        String sql = "SELECT f.content_id\nFROM favorites f\nINNER JOIN catalog_items c\n    ON c.content_id = f.content_id\n    AND c.device_id = f.device_id\n    AND c.playlist_id = f.playlist_id\nWHERE f.device_id = ? AND f.playlist_id = ? AND c.type = ?\nORDER BY f.created_at DESC";
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{deviceId, String.valueOf(playlistId), itemType})) {
            // The set removes those repeats and keeps the newest-first order from the query.
            LinkedHashSet<String> ids = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                String contentId = cursor.getString(0);
                if (contentId != null && !isBlank(contentId)) {
                    ids.add(contentId);
                }
            }
            return ids;
        }
    }

    public final void createIndexes() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // IF NOT EXISTS lets this run again on a database that already has some or all of the
        // indexes.
        writableDatabase.beginTransaction();
        try {
            writableDatabase.execSQL("CREATE INDEX IF NOT EXISTS idx_items_content_id ON catalog_items(device_id, playlist_id, content_id)");
            writableDatabase.execSQL("CREATE INDEX IF NOT EXISTS idx_items_device_playlist_type ON catalog_items(device_id, playlist_id, type)");
            writableDatabase.execSQL("CREATE INDEX IF NOT EXISTS idx_items_device_playlist_group ON catalog_items(device_id, playlist_id, group_name)");
            writableDatabase.execSQL("CREATE INDEX IF NOT EXISTS idx_items_logo_id ON catalog_items(logo_id)");
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.execSQL("PRAGMA synchronous = FULL");
            writableDatabase.execSQL("PRAGMA cache_size = -2000");
        }
    }

    // Conteo por grupo, en orden de aparicion y con los grupos para adultos al final.
    public final LinkedHashMap<String, Integer> getGroupCounts(String deviceId, long playlistId, String itemType) {
        // Ids grow with each insert, so ordering by MIN(id) lists groups in the order they first
        // appeared in the synced data.
        String sql = "SELECT group_name, COUNT(1), MIN(id) AS first_item_id\nFROM catalog_items\nWHERE device_id = ? AND playlist_id = ? AND type = ? AND group_name <> ''\nGROUP BY group_name\nORDER BY first_item_id ASC";
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{deviceId, String.valueOf(playlistId), itemType})) {
            ArrayList<Map.Entry<String, Integer>> groups = new ArrayList<>();
            while (cursor.moveToNext()) {
                String groupName = cursor.getString(0);
                if (groupName == null) {
                    groupName = "";
                }
                // SQL already leaves out '', and this check also drops names made only of
                // whitespace.
                if (!isBlank(groupName)) {
                    groups.add(new AbstractMap.SimpleEntry<>(groupName, cursor.getInt(1)));
                }
            }
            // The list is split in two and joined again, keeping order inside each part. Items
            // with ids 1 "News", 2 "Adult", 3 "Sports" give News, Sports, Adult.
            ArrayList<Map.Entry<String, Integer>> regularGroups = new ArrayList<>();
            for (Map.Entry<String, Integer> group : groups) {
                if (!isAdultGroup(group.getKey())) {
                    regularGroups.add(group);
                }
            }
            ArrayList<Map.Entry<String, Integer>> adultGroups = new ArrayList<>();
            for (Map.Entry<String, Integer> group : groups) {
                if (isAdultGroup(group.getKey())) {
                    adultGroups.add(group);
                }
            }
            ArrayList<Map.Entry<String, Integer>> ordered = new ArrayList<>(regularGroups);
            ordered.addAll(adultGroups);
            LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
            for (Map.Entry<String, Integer> group : ordered) {
                counts.put(group.getKey(), group.getValue().intValue());
            }
            return counts;
        }
    }

    // Nombres de grupo en orden de aparicion, con los grupos para adultos al final.
    public final ArrayList<String> getGroupNames(String deviceId, long playlistId, String itemType) {
        // Same grouping and order as getGroupCounts. Names made only of whitespace are kept in
        // this list.
        String sql = "SELECT group_name, MIN(id) AS first_item_id\nFROM catalog_items\nWHERE device_id = ? AND playlist_id = ? AND type = ? AND group_name <> ''\nGROUP BY group_name\nORDER BY first_item_id ASC";
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{deviceId, String.valueOf(playlistId), itemType})) {
            ArrayList<String> names = new ArrayList<>();
            while (cursor.moveToNext()) {
                String groupName = cursor.getString(0);
                if (groupName == null) {
                    groupName = "";
                }
                names.add(groupName);
            }
            ArrayList<String> regularNames = new ArrayList<>();
            for (String name : names) {
                if (!isAdultGroup(name)) {
                    regularNames.add(name);
                }
            }
            ArrayList<String> adultNames = new ArrayList<>();
            for (String name : names) {
                if (isAdultGroup(name)) {
                    adultNames.add(name);
                }
            }
            ArrayList<String> ordered = new ArrayList<>(regularNames);
            ordered.addAll(adultNames);
            return ordered;
        }
    }

    public final void insertItems(String deviceId, long playlistId, ArrayList catalogItems, HashMap logoIdsByUrl) {
        // An empty list returns before a writable database is opened.
        if (catalogItems.isEmpty()) {
            return;
        }
        // One compiled statement is reused for every row. No transaction is opened here, so unless
        // the caller holds one on this database, each insert commits on its own.
        try (SQLiteStatement statement =
                getWritableDatabase().compileStatement("INSERT INTO catalog_items(\n    device_id, playlist_id, title, group_name, type,\n    stream_url, content_id, logo_id, logo_url, tvg_id\n) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            Iterator iterator = catalogItems.iterator();
            while (iterator.hasNext()) {
                CatalogItem item = (CatalogItem) iterator.next();

                // Clearing removes bindings left from the previous row, so a value from one item
                // cannot carry over into the next.
                statement.clearBindings();
                statement.bindString(1, deviceId);
                statement.bindLong(2, playlistId);

                String tvgId = item.tvgId;
                String streamUrl = item.streamUrl;
                String type = item.type;

                // bindString rejects null, and makeContentId trims title and URL. So title,
                // groupName, type, streamUrl and logoUrl must all be non-null.
                statement.bindString(3, item.title);
                statement.bindString(4, item.groupName);
                statement.bindString(5, type);
                statement.bindString(6, streamUrl);
                statement.bindString(7, makeContentId(type, item.title, streamUrl));

                // New rows never get a logo_id. The logo is stored inline in logo_url, which the
                // queries read first.
                statement.bindNull(8);
                statement.bindString(9, item.logoUrl);

                // tvgId must be non-null because isBlank reads its length. A whitespace-only value
                // is stored as NULL, and the queries read it back as ''.
                if (isBlank(tvgId)) statement.bindNull(10);
                else statement.bindString(10, tvgId);

                statement.executeInsert();
            }
        }
    }

    public final ArrayList<CatalogItem> queryItems(String deviceId, long playlistId, String itemType, String normalizedGroup, String query, int offset) {
        // A null or whitespace-only query means no text filter. "  News " becomes the pattern
        // "%news%".
        String trimmedQuery = query != null ? trimWhitespace(query) : null;
        if (trimmedQuery == null) trimmedQuery = "";
        boolean hasQuery = trimmedQuery.length() > 0;

        // Each condition appended here has its argument appended to args in the same order, which
        // keeps placeholders and values aligned. LIMIT and OFFSET always come last.
        List<String> conditions = new ArrayList<>(Arrays.asList(new String[]{"c.device_id = ?", "c.playlist_id = ?", "c.type = ?"}));

        List<String> args = new ArrayList<>(Arrays.asList(new String[]{deviceId, String.valueOf(playlistId), itemType}));

        // The group filter is an exact match on the stored name.
        if (normalizedGroup != null && !isBlank(normalizedGroup)) {
            conditions.add("c.group_name = ?");
            args.add(normalizedGroup);
        }
        if (hasQuery) {
            conditions.add("(LOWER(c.title) LIKE ? OR LOWER(c.group_name) LIKE ?)");
            String pattern = "%" + trimmedQuery.toLowerCase(Locale.ROOT) + "%";
            args.add(pattern);
            args.add(pattern);
        }

        // The logo column prefers a non-empty inline logo_url, then the joined catalog_logos URL,
        // then ''. It is the sixth column that readItems expects.
        String sql = "SELECT c.content_id, c.title, c.group_name, c.type, c.stream_url, COALESCE(NULLIF(c.logo_url, ''), l.url, ''), COALESCE(c.tvg_id, '')\nFROM catalog_items c\nLEFT JOIN catalog_logos l ON l.id = c.logo_id\nWHERE "
                + String.join(" AND ", conditions)
                + "\nORDER BY c.id ASC\nLIMIT ? OFFSET ?";

        // Pages hold 120 rows and offset counts rows, so offset 240 gives the third page. Ordering
        // by c.id keeps the pages stable between calls.
        args.add(String.valueOf(120));
        args.add(String.valueOf(offset));
        String[] selectionArgs = args.toArray(new String[0]);

        try (Cursor cursor = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            return readItems(cursor);
        }
    }

    public final ArrayList<CatalogItem> queryFavoriteItems(String deviceId, long playlistId, String itemType, String query, int offset) {
        String trimmedQuery = query != null ? trimWhitespace(query) : null;
        if (trimmedQuery == null) trimmedQuery = "";

        int hasQuery = 1;
        if (trimmedQuery.length() <= 0) hasQuery = 0;

        // Results come from joined favorites, newest favorite first, with no group filter. The
        // column list matches the one in queryItems.
        StringBuilder sb = new StringBuilder("SELECT c.content_id, c.title, c.group_name, c.type, c.stream_url, COALESCE(NULLIF(c.logo_url, ''), l.url, ''), COALESCE(c.tvg_id, '')\nFROM favorites f\nINNER JOIN catalog_items c\n    ON c.content_id = f.content_id\n    AND c.device_id = f.device_id\n    AND c.playlist_id = f.playlist_id\nLEFT JOIN catalog_logos l ON l.id = c.logo_id\nWHERE f.device_id = ? AND f.playlist_id = ? AND c.type = ?");
        if (hasQuery != 0) sb.append(" AND (LOWER(c.title) LIKE ? OR LOWER(c.group_name) LIKE ?)");
        sb.append(" ORDER BY f.created_at DESC LIMIT ? OFFSET ?");
        String sql = sb.toString();

        List<String> args = new ArrayList<>(Arrays.asList(new String[]{deviceId, String.valueOf(playlistId), itemType}));
        if (hasQuery != 0) {
            String pattern = "%" + trimmedQuery.toLowerCase(Locale.ROOT) + "%";
            args.add(pattern);
            args.add(pattern);
        }
        args.add(String.valueOf(120));
        args.add(String.valueOf(offset));
        String[] selectionArgs = args.toArray(new String[0]);

        try (Cursor cursor = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            return readItems(cursor);
        }
    }

    /**
     * This only updates an existing metadata row. If the device and playlist have none, no row
     * changes and nothing is created. synced_at is set to the current time in milliseconds.
     */
    public final void updateCounts(int liveCount, int movieCount, int seriesCount, long playlistId, String deviceId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("live_count", Integer.valueOf(liveCount));
        contentValues.put("movie_count", Integer.valueOf(movieCount));
        contentValues.put("series_count", Integer.valueOf(seriesCount));
        contentValues.put("synced_at", Long.valueOf(System.currentTimeMillis()));
        getWritableDatabase().update("playlist_meta", contentValues, "device_id = ? AND playlist_id = ?", new String[]{deviceId, String.valueOf(playlistId)});
    }

    // Columnas: content_id, title, group_name, type, stream_url, logo, tvg_id; null pasa a "".
    private static ArrayList<CatalogItem> readItems(Cursor cursor) {
        // Both query methods select these seven columns in this order, so a change to either
        // SELECT must keep the same positions.
        ArrayList<CatalogItem> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            items.add(new CatalogItem(stringOrEmpty(cursor, 0),
                    stringOrEmpty(cursor, 1),
                    stringOrEmpty(cursor, 2),
                    stringOrEmpty(cursor, 3),
                    stringOrEmpty(cursor, 4),
                    stringOrEmpty(cursor, 5),
                    stringOrEmpty(cursor, 6)));
        }
        return items;
    }

    private static String stringOrEmpty(Cursor cursor, int column) {
        String value = cursor.getString(column);
        return value == null ? "" : value;
    }

    // Espacio en blanco en el sentido de Unicode (incluye separadores de espacio).
    private static boolean isWhitespaceChar(char c) {
        // isSpaceChar adds Unicode space separators such as the no-break space U+00A0, which
        // isWhitespace does not count.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * An empty string counts as blank. A null value throws.
     */
    private static boolean isBlank(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (!isWhitespaceChar(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static String trimWhitespace(String value) {
        int start = 0;
        int end = value.length();
        while (start < end && isWhitespaceChar(value.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespaceChar(value.charAt(end - 1))) {
            end--;
        }
        return value.substring(start, end);
    }
}
