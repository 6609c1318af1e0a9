/*
 * Runs the TV home screen: Live, Movies and Series tabs, a group list, a paged channel list read
 * from a local SQLite catalog, an on-screen search keyboard, a playlist picker and a sync progress
 * overlay. onCreate wires views, adapters and stores, reads the device id and, when it is present,
 * calls loadCatalog. Filter changes (selectType, setSearchQuery, toggleFavorite) reset state and
 * call loadChannels, which starts worker tasks. Paging goes through loadNextPage and
 * appendChannels, and refreshChannelList pushes the current fields into both adapters. Helper task
 * classes read and write the public fields directly, and the volatile ones are shared across
 * threads, so most loads need a non-blank deviceId and a non-null _activePlaylist first.
 */
package com.obnolin.tv.nativeapp.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolin.tv.PlayerActivity;

import app.activation.ApiSyncTask;
import app.activation.BackPressCallback;
import app.activation.BackgroundTask;
import app.activation.CatalogLoader;
import app.activation.ChannelActionCallback;
import app.activation.ChannelAdapter;
import app.activation.ChannelScrollListener;
import app.activation.DigitClickListener;
import app.activation.DismissListener;
import app.activation.DpadClickListener;
import app.activation.FavoriteSyncTask;
import app.activation.HomeActionTask;
import app.activation.HomeUiTask;
import app.activation.ItemCountLoader;
import app.activation.KeypadToggleListener;
import app.activation.ListSelectionRestorer;
import app.activation.MenuClickListener;
import app.activation.NavKeyListener;
import app.activation.PlaybackProgressJob;
import app.activation.PlaylistApplyClickListener;
import app.activation.MetricEventTask;
import app.activation.ScrollCallback;
import app.activation.SearchKeyClickListener;
import app.activation.SearchTextWatcher;
import app.activation.SyncTask;
import app.activation.TabFocusListener;

import app.catalog.CatalogDatabase;
import app.catalog.LocalPlaylistMeta;
import app.catalog.PlaylistImporter;
import app.catalog.PlaylistKeyStore;
import app.catalog.TvNativeCatalogApi;
import app.catalog.TvNativeStore;

import app.remote.ApiClient;
import app.remote.GroupsAdapter;

import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.CatalogItem;
import app.sync.model.CatalogPlaylist;
import app.sync.model.FavoriteSyncItem;

import app.update.UpdateDownloader;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is kept in public fields so the helper listeners and worker tasks built with a
 * reference to this activity can read and update it; fields read across threads are declared
 * volatile.
 */
public final class NativeHomeActivity extends AppCompatActivity {
    public int _syncTotalItems;
    public long lastProgressReportMs;
    public boolean _returningFromPlayer;
    public boolean favoriteKeyHeld;
    public boolean updateCheckStarted;
    /**
     * Prefetched next page; together with _cachedOffset, _cachedType, _cachedGroup and
     * _cachedPlaylistId it forms one cache slot, where offset -1, empty strings and playlist id -1
     * mean the slot is empty.
     */
    public volatile ArrayList _cachedChannels;
    public TextView _statusText;
    public ChannelAdapter _channelAdapter;
    public GroupsAdapter _groupAdapter;
    public HomeActionTask pendingRunnable;
    public TvNativeCatalogApi repository;
    public long _createdAtMs;
    public ApiClient apiClient;
    public long _lastRefreshMs;
    public CatalogDatabase localStore;
    public long _lastTickMs;
    public TvNativeStore cacheStore;
    public long lastFilterMs;
    public PlaylistImporter _playlistImporter;
    public boolean pendingRefresh;
    public Long appToSummaryMs;
    public RecyclerView groupsRecycler;
    public Long summaryLoadedMs;
    public RecyclerView channelsRecycler;
    public Long firstCategoryItemsMs;
    public Button _btnLive;
    public Long appToFirstItemsMs;
    public Button _btnMovies;
    public Button _btnSeries;
    public int firstItemsCount;
    public Button _btnPlaylists;
    public boolean _emptyCatalogReloaded;
    public EditText _searchInput;
    public AlertDialog _keyboardDialog;
    public View _syncOverlay;
    public TextView _syncPlaylistNameText;
    public boolean _symbolsMode;
    public TextView _syncTypeLabelText;
    public boolean isRefreshing;
    public TextView _syncItemsProgressText;
    /**
     * Increased by one for every load in loadChannels that is not served from the prefetch slot,
     * and handed to ItemCountLoader as that load's request id.
     */
    public long _requestSeq;
    public TextView _syncBytesProgressText;
    public boolean reloadRequested;
    public boolean scrollToTop;
    public UpdateDownloader updateManager;
    public Dialog updateState;
    public String selectedContentId;
    public boolean triggerGuide;
    /**
     * Null means the filtered total is not known yet; each filter change resets it, and
     * buildStatusText then falls back to the size of the loaded list.
     */
    public Integer _totalFilteredCount;
    public boolean _scrollPending;
    public long hiddenStartMs;
    public boolean _loadingInProgress;
    public boolean _hasMoreChannels;
    /**
     * Offset of the next page to load; appendChannels sets it to the number of loaded items, and a
     * reset puts it back to 0.
     */
    public int _pageOffset;
    public LocalPlaylistMeta _activePlaylist;
    /**
     * Volatile because waitForInitialSyncBeforeFavoriteBootstrap polls it from a thread other than
     * the one that sets it.
     */
    public volatile boolean _syncRunning;
    public long _syncBytesDone;
    public int _syncItemsDone;
    public final String _tag;
    public final PlaylistKeyStore _secureStore;
    public String deviceId;
    /**
     * Declared as Object, but every reader casts it to a List or Iterable of CatalogPlaylist.
     */
    public Object _playlists;
    public List _channels;
    public String _itemType;
    public String _selectedGroup;
    public String _searchQuery;
    /**
     * Map from item type to total count; the constructor seeds it with zero for the keys live,
     * movie and series.
     */
    public Object _typeCounts;
    public List _groups;
    public Object _groupCounts;
    public String _syncStage;
    public Set _favoriteIds;
    public volatile int _cachedOffset;
    public volatile String _cachedType;
    public volatile String _cachedGroup;
    public volatile long _cachedPlaylistId;
    public final Handler mainHandler;
    public String firstCategory;
    public String keyboardText;
    /**
     * Cache of group names and per-group counts, keyed "<playlistId>:<type>"; loadGroups fills it
     * and invalidateCache drops entries from it.
     */
    public final HashMap<String, Pair> _groupsCache;
    public Map continueWatching;
    public final HomeActionTask refreshTask;

    public NativeHomeActivity() {
        this._tag = "NativeHomeActivity";
        this._secureStore = new PlaylistKeyStore();
        this.deviceId = "";
        List emptyList = Collections.emptyList();
        this._playlists = emptyList;
        this._channels = emptyList;
        this._itemType = "live";
        this._selectedGroup = "Todos";
        this._searchQuery = "";
        Map<String, Integer> typeCounts = new LinkedHashMap<>();
        typeCounts.put("live", 0);
        typeCounts.put("movie", 0);
        typeCounts.put("series", 0);
        this._typeCounts = typeCounts;
        this._groups = emptyList;
        Map emptyMap = Collections.emptyMap();
        this._groupCounts = emptyMap;
        this._syncStage = "live";
        this._favoriteIds = Collections.emptySet();
        this._cachedOffset = -1;
        this._cachedType = "";
        this._cachedGroup = "";
        this._cachedPlaylistId = -1L;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.firstCategory = "";
        this.keyboardText = "";
        this._groupsCache = new HashMap<>();
        this.continueWatching = emptyMap;
        this.refreshTask = new HomeActionTask(this, 0);
    }

    /**
     * Formats with a fixed day/month/year hours:minutes pattern, the pt-BR locale and a fixed time
     * zone, so the text does not depend on the device's locale or zone settings.
     */
    public static String formatDateTime(long timeMs) {
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR"));
        format.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        return format.format(new Date(timeMs));
    }

    /**
     * Shows hours only when there are any. For example, 3725 seconds gives 1 h, 2 min, 5 s and so
     * "01:02:05", while 125 seconds gives "02:05".
     */
    public static String formatDuration(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{hours, minutes, seconds}, 3));
        }
        return String.format("%02d:%02d", Arrays.copyOf(new Object[]{minutes, seconds}, 2));
    }

    /**
     * Maps a raw type label to one of the three tab types. An exact "movie", or any text
     * containing "vod", gives movie; an exact "series" gives series; anything else gives live. For
     * example, "VOD_Filmes" gives movie but "Series Kids" gives live. A null argument throws.
     */
    public static String normalizeType(String type) {
        String lowerCase = type.toLowerCase(Locale.ROOT);
        String result = "movie";
        if (!lowerCase.equals("movie") && !lowerCase.contains("vod")) {
            result = "series";
            if (!lowerCase.equals("series")) {
                result = "live";
            }
        }
        return result;
    }

    /**
     * Shows the typed keyboard text, or the placeholder when it is blank or only whitespace.
     */
    public static final void updateSearchHint(TextView queryView, NativeHomeActivity activity) {
        String hint = activity.keyboardText;
        queryView.setText(StringsKt.isBlank(hint) ? "Buscar Canais" : hint);
    }

    /**
     * Rebuilds the key grid from scratch, so it can be called again when _symbolsMode flips. Each
     * row is one string, and each character in it becomes a button.
     */
    public static final void buildKeyboard(LinearLayout keysLayout, NativeHomeActivity activity, TextView queryView) {
        // Removes the old keys first; otherwise toggling modes would stack a second grid under the
        // first.
        keysLayout.removeAllViews();
        List<String> rows = activity._symbolsMode
                ? Arrays.asList("1234567890", "@#$%&*+-=", ".,:;!?/\\|", "()[]{}<>_~")
                : Arrays.asList("1234567890", "QWERTYUIOP", "ASDFGHJKL-", "ZXCVBNM._");
        for (String row : rows) {
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = rowLayout.getResources().getDimensionPixelSize(2131165378);
            rowLayout.setLayoutParams(rowParams);
            for (int i = 0; i < row.length(); i++) {
                char key = row.charAt(i);
                Button button = new Button(activity);
                button.setText(String.valueOf(key));
                button.setTextSize(14.0F);
                button.setTextColor(ResourcesCompat.getColor(button.getResources(), android.R.color.white, activity.getTheme()));
                button.setBackground(button.getResources().getDrawable(2131230854, activity.getTheme()));
                button.setAllCaps(false);
                button.setFocusable(true);
                button.setFocusableInTouchMode(true);
                // Width 0 with weight 1 splits each row evenly, so a 10-key row gives each key a
                // tenth of the row, less its end margin.
                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(0,
                        button.getResources().getDimensionPixelSize(2131165377), 1.0F);
                keyParams.setMarginEnd(button.getResources().getDimensionPixelSize(2131165376));
                button.setLayoutParams(keyParams);
                button.setOnClickListener(new DigitClickListener(activity, button, queryView));
                button.setOnKeyListener(new DpadClickListener());
                rowLayout.addView(button);
            }
            keysLayout.addView(rowLayout);
        }
    }

    /**
     * Returns epoch milliseconds, or null for null, blank or unparseable input. The first pattern
     * in the list that parses wins.
     */
    public static Long parseIsoDateTime(String value) {
        String trimmed;
        if (value != null) {
            trimmed = StringsKt.trim((CharSequence) value).toString();
        } else {
            trimmed = null;
        }
        if (trimmed == null) {
            trimmed = "";
        }
        if (StringsKt.isBlank(trimmed)) {
            return null;
        }
        // SimpleDateFormat understands at most milliseconds, so extra fraction digits are dropped
        Pattern pattern = Pattern.compile("(\\.\\d{3})\\d+(Z|[+-]\\d{2}:?\\d{2})$");
        // For example, a value ending ".1234567+03:00" becomes ".123+03:00". The regex only
        // matches when the fraction is followed by Z or an offset, so other forms pass through
        // unchanged.
        String normalized = pattern.matcher(trimmed).replaceAll("$1$2");
        List<String> formats = Arrays.asList("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss");
        for (String formatPattern : formats) {
            DateFormat format = new SimpleDateFormat(formatPattern, Locale.US);
            // UTC applies to patterns that carry no offset, namely the literal 'Z' and the
            // space-separated form; patterns with X take their offset from the text.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(true);
            Date date;
            // A failed parse is caught and the next pattern is tried.
            try {
                date = format.parse(normalized);
            } catch (Throwable e) {
                date = null;
            }
            if (date != null) {
                return date.getTime();
            }
        }
        return null;
    }

    /**
     * Matching is case-sensitive, so callers lowercase the value first; unknown or empty values
     * fall back to one day. For example, "every_3_days" gives 3 × 86,400,000 = 259,200,000 ms, and
     * "monthly" gives 30 days.
     */
    public static long frequencyToMillis(String frequency) {
        long days;
        switch (frequency) {
            case "weekly":
                days = 7L;
                break;
            case "every_2_days":
                days = 2L;
                break;
            case "every_3_days":
                days = 3L;
                break;
            case "every_4_days":
                days = 4L;
                break;
            case "every_5_days":
                days = 5L;
                break;
            case "every_6_days":
                days = 6L;
                break;
            case "every_7_days":
                days = 7L;
                break;
            case "monthly":
                days = 30L;
                break;
            default:
                days = 1L;
                break;
        }
        return days * DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Builds the device fields added to analytics events. Insertion order is kept, and any null
     * Build string is replaced with "".
     */
    public static Map deviceInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("app_version", "1.0.14");
        info.put("app_version_code", 368);
        String manufacturer = Build.MANUFACTURER;
        // The platform label depends only on a case-insensitive check of the manufacturer string.
        info.put("platform", "amazon".equalsIgnoreCase(manufacturer) ? "fire_tv" : "android_tv");
        info.put("os_name", "Android");
        String release = Build.VERSION.RELEASE;
        info.put("os_version", release == null ? "" : release);
        info.put("sdk_int", Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        info.put("device_model", model == null ? "" : model);
        info.put("device_manufacturer", manufacturer == null ? "" : manufacturer);
        String brand = Build.BRAND;
        info.put("device_brand", brand != null ? brand : "");
        return info;
    }

    /**
     * When bit 1 of mask is set, the playlist id is dropped and the whole group cache is cleared.
     * For example, mask 1 gives invalidateCache(null, null), and mask 0 drops only the entries for
     * that playlist.
     */
    public static void clearGroupsCacheFor(NativeHomeActivity activity, Long playlistId, int mask) {
        activity.invalidateCache((mask & 1) != 0 ? null : playlistId, null);
    }

    /**
     * Records when the refresh started, then hands the catalog work to a BackgroundTask on a
     * WorkerThread.
     */
    public final void loadCatalog() {
        this._lastRefreshMs = System.currentTimeMillis();
        BackgroundTask task = new BackgroundTask(this, 0);
        new workers.WorkerThread(task).start();
    }

    /**
     * Replays favorite add and delete operations queued in preferences under a key made per device
     * id. Each entry is sent through apiClient in turn, and the queue is then rewritten with only
     * the entries that failed.
     */
    public final void flushPendingFavoriteOps() {
        String key = "favorites_pending_ops:".concat(this.deviceId);

        JSONArray array;
        try {
            // Corrupt JSON is treated as an empty queue rather than an error.
            array = new JSONArray(this.cacheStore.prefs.getString(key, "[]"));
        } catch (Throwable ignored) {
            array = new JSONArray();
        }
        if (array.length() == 0) {
            return;
        }

        // operations that still fail stay queued for the next attempt
        JSONArray retained = new JSONArray();
        int length = array.length();
        for (int index = 0; index < length; index++) {
            JSONObject op = array.optJSONObject(index);
            if (op == null) {
                continue;
            }
            long playlistId = op.optLong("playlist_id", -1L);
            String contentId = op.optString("content_id");

            // Entries without a positive playlist id or a non-blank content id are skipped and not
            // retained, so they leave the queue for good.
            if (playlistId <= 0L || StringsKt.isBlank(contentId)) {
                continue;
            }

            ApiResult result;
            // Any op value other than "delete" is treated as an add.
            if ("delete".equals(op.optString("op"))) {
                result = this.apiClient.removeFavorite(this.deviceId, playlistId, contentId);
            } else {
                String contentType = op.optString("content_type");
                if (StringsKt.isBlank(contentType)) {
                    contentType = "live";
                }
                result = this.apiClient.addFavorite(this.deviceId, playlistId, new FavoriteSyncItem(
                        contentId,
                        contentType,
                        op.optString("title"),
                        op.optString("group_name"),
                        op.optString("logo_url"),
                        op.optString("tvg_id")));
            }

            // Only an ApiError result keeps the entry; any other result counts as done.
            if (result instanceof ApiError) {
                retained.put(op);
            }
        }

        String key2 = "favorites_pending_ops:".concat(this.deviceId);
        this.cacheStore.prefs.edit()
                .putString(key2, retained.toString())
                .apply();
    }

    /**
     * Blocks the calling thread in 500 ms steps until _syncRunning is cleared. If interrupted, it
     * restores the interrupt flag and returns at once without waiting further.
     */
    public final void waitForInitialSyncBeforeFavoriteBootstrap() {
        // the bootstrap reads favorites joined with the local catalog, so a running import finishes first
        while (this._syncRunning) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Returns the cached Pair of group names and group counts for the playlist and type, querying
     * localStore and caching the result on a miss. For example, playlist 42 with type movie uses
     * the key "42:movie", the same form invalidateCache parses.
     */
    public final Pair loadGroups(String type, long playlistId) {
        String key = playlistId + ":" + type;
        HashMap<String, Pair> groupsCache = this._groupsCache;

        Pair cached = groupsCache.get(key);
        if (cached != null) {
            return cached;
        }

        ArrayList groupNames = this.localStore.getGroupNames(this.deviceId, playlistId, type);
        LinkedHashMap groupCounts = this.localStore.getGroupCounts(this.deviceId, playlistId, type);

        Pair result = new Pair(groupNames, groupCounts);

        groupsCache.put(key, result);
        return result;
    }

    /**
     * Loads the first page (resetList true) or the next page (false) for the current type, group
     * and query. The work runs on a worker thread, and results come back through the loader tasks.
     */
    public final void loadChannels(boolean resetList) {
        if (StringsKt.isBlank(this.deviceId)) {
            return;
        }

        // Only one load runs at a time. A reset asked for meanwhile is recorded in
        // reloadRequested; a paging request is simply dropped.
        if (this._loadingInProgress) {
            if (resetList) {
                this.reloadRequested = true;
            }
            return;
        }

        LocalPlaylistMeta session = this._activePlaylist;
        if (session == null) {
            return;
        }

        // The filter fields are copied now, so the task gets the values as they are at the moment
        // of the request.
        long playlistId = session.playlistId;
        String currentType = this._itemType;
        String currentGroup = this._selectedGroup;
        String currentQuery = this._searchQuery;

        // While pendingRefresh is set, a reset does not restamp lastFilterMs.
        if (resetList && !this.pendingRefresh) {
            this.lastFilterMs = System.currentTimeMillis();
        }

        if (resetList) {
            // A reset means the filter changed, so the prefetched page no longer applies and is
            // thrown away.
            this._cachedChannels = null;
            this._cachedOffset = -1;
            this._cachedType = "";
            this._cachedGroup = "";
            this._cachedPlaylistId = -1L;
        } else {
            // a prefetched next page for the same filter can be used directly
            ArrayList cached;
            // The slot is checked for offset, type, group and playlist only; on a match it is
            // emptied before use, so the same page cannot be appended twice.
            boolean cacheHit = this._cachedOffset == this._pageOffset
                    && Objects.equals(this._cachedType, currentType)
                    && Objects.equals(this._cachedGroup, currentGroup)
                    && this._cachedPlaylistId == playlistId;

            if (cacheHit) {
                cached = this._cachedChannels;
                this._cachedChannels = null;
                this._cachedOffset = -1;
                this._cachedType = "";
                this._cachedGroup = "";
                this._cachedPlaylistId = -1L;
            } else {
                cached = null;
            }
            if (cached != null) {
                // Favorites are reread so the appended rows show the current marks; the prefetch
                // for the following page then starts straight away.
                this._favoriteIds = this.localStore.getFavoriteIds(this.deviceId, playlistId, currentType);
                appendChannels(cached);
                loadNextPage(playlistId);
                return;
            }
        }

        long requestId = this._requestSeq + 1L;
        this._requestSeq = requestId;

        // Set before the worker starts so that calls during the load take the early return above.
        this._loadingInProgress = true;

        // When a scroll is pending, the old rows stay on screen until the new first page arrives,
        // instead of clearing the list and flashing empty.
        boolean keepItems = resetList && this._scrollPending;
        if (resetList) {
            this._pageOffset = 0;
            this._hasMoreChannels = false;
            this._totalFilteredCount = null;
            if (!keepItems) {
                List emptyChannels = Collections.emptyList();
                this._channels = emptyChannels;
                Set emptyFavorites = Collections.emptySet();
                this._favoriteIds = emptyFavorites;
                ChannelAdapter adapter = this._channelAdapter;
                adapter.items = emptyChannels;
                adapter.selectedId = null;
                adapter.favorites = emptyFavorites;
                adapter.continueWatching = this.continueWatching;
                adapter.notifyDataSetChanged();
            }
        }

        int offset = this._pageOffset;
        Integer totalFiltered = this._totalFilteredCount;

        // The status line is refreshed now so it shows the reset search count, which falls back to
        // the loaded size while _totalFilteredCount is null.
        this._statusText.setText(buildStatusText());

        ItemCountLoader task = new ItemCountLoader(
                currentGroup,
                this,
                currentType,
                currentQuery,
                offset,
                playlistId,
                resetList,
                totalFiltered,
                requestId,
                session);
        new workers.WorkerThread(task).start();
    }

    /**
     * Prefetches the page at _pageOffset into the cache slot. It does nothing when no more items
     * are expected, when a load is running, or when the slot already holds that page.
     */
    public final void loadNextPage(long playlistId) {
        if (this._hasMoreChannels && !this._loadingInProgress) {
            // After appendChannels this is the number of loaded items, so with 120 rows loaded the
            // prefetch starts at item 120.
            int offset = this._pageOffset;
            String type = this._itemType;
            String group = this._selectedGroup;

            boolean cacheHit = this._cachedOffset == offset
                    && Objects.equals(this._cachedType, type)
                    && Objects.equals(this._cachedGroup, group)
                    && this._cachedPlaylistId == playlistId;

            if (cacheHit) {
                return;
            }
            CatalogLoader task = new CatalogLoader(group, this, type, offset, playlistId);
            new workers.WorkerThread(task).start();
        }
    }

    /**
     * Live items play at once from position 0. Movies and series first look up saved progress
     * through PlaybackProgressJob when a playlist is active, and play from 0 otherwise.
     */
    public final void onChannelClick(CatalogItem item) {
        // A blank stream URL only shows a message; nothing is started.
        if (StringsKt.isBlank(item.streamUrl)) {
            this._statusText.setText("Canal sem URL de stream");
            return;
        }
        if (!"movie".equals(this._itemType) && !"series".equals(this._itemType)) {
            startPlayback(item, 0L);
            return;
        }
        LocalPlaylistMeta session = this._activePlaylist;
        if (session != null) {
            this._statusText.setText("Carregando progresso...");
            PlaybackProgressJob task = new PlaybackProgressJob(this, session.playlistId, item, 0);
            new workers.WorkerThread(task).start();
            return;
        }
        startPlayback(item, 0L);
    }

    /**
     * Shows a single-choice list of playlists with the default one marked. Picking an entry goes
     * to PlaylistApplyClickListener.
     */
    public final void showPlaylistPicker() {
        List playlists = (List) this._playlists;
        if (playlists.isEmpty()) {
            this._statusText.setText("Nenhuma playlist disponivel");
            return;
        }

        // Finds the index of the first playlist flagged as default, or -1 if there is none, which
        // then becomes 0. For example, [A, B (default), C] gives 1.
        int checkedIndex = 0;
        Iterator iterator = playlists.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                checkedIndex = -1;
                break;
            }
            if (((CatalogPlaylist) iterator.next()).isDefault) {
                break;
            }
            checkedIndex++;
        }
        if (checkedIndex < 0) {
            checkedIndex = 0;
        }

        ArrayList<String> labels = new ArrayList<>(playlists.size());
        for (Object candidate : playlists) {
            CatalogPlaylist playlist = (CatalogPlaylist) candidate;
            // Suffixes are added in a fixed order, so a default, PIN-protected playlist named X
            // shows as "X (padrão) [PIN]".
            String defaultSuffix = playlist.isDefault ? " (padr\u00e3o)" : "";
            String sharedSuffix = playlist.isShared ? " (Compartilhada)" : "";
            String pinSuffix = playlist.isPinProtected ? " [PIN]" : "";
            labels.add(playlist.name + defaultSuffix + sharedSuffix + pinSuffix);
        }
        String[] items = labels.toArray(new String[0]);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, 2131558448, items);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Selecionar playlist")
                .setAdapter(adapter, new PlaylistApplyClickListener(this))
                .setNegativeButton("Cancelar", null)
                .create();
        // The index is applied through ListSelectionRestorer when the dialog is shown.
        dialog.setOnShowListener(new ListSelectionRestorer(dialog, this, checkedIndex));
        dialog.show();
    }

    /**
     * Opens the custom bottom-sheet keyboard dialog over the search field. While one is already
     * showing, a second call does nothing.
     */
    public final void showSearchKeyboard() {
        Dialog existing = this._keyboardDialog;
        if (existing != null && existing.isShowing()) {
            return;
        }

        // Editing starts from the current query, in letter mode.
        this.keyboardText = this._searchQuery;
        this._symbolsMode = false;

        View dialogView = getLayoutInflater().inflate(2131558450, null);

        TextView queryView = (TextView) dialogView.findViewById(2131362083);
        LinearLayout keysLayout = (LinearLayout) dialogView.findViewById(2131362084);
        Button backspaceButton = (Button) dialogView.findViewById(2131362078);
        Button spaceButton = (Button) dialogView.findViewById(2131362081);
        Button symbolsButton = (Button) dialogView.findViewById(2131362082);
        Button clearButton = (Button) dialogView.findViewById(2131362079);
        Button searchButton = (Button) dialogView.findViewById(2131362077);
        Button closeButton = (Button) dialogView.findViewById(2131362080);

        // Every key gets the same DpadClickListener, and each control gets its own click listener,
        // with the int argument choosing the variant.
        backspaceButton.setOnKeyListener(new DpadClickListener());
        backspaceButton.setOnClickListener(new SearchKeyClickListener(this, queryView, 1));
        spaceButton.setOnKeyListener(new DpadClickListener());
        spaceButton.setOnClickListener(new SearchKeyClickListener(this, queryView, 2));
        symbolsButton.setOnKeyListener(new DpadClickListener());
        symbolsButton.setOnClickListener(new KeypadToggleListener(this, symbolsButton, keysLayout, backspaceButton, queryView));
        clearButton.setOnKeyListener(new DpadClickListener());
        clearButton.setOnClickListener(new SearchKeyClickListener(this, queryView, 0));
        searchButton.setOnKeyListener(new DpadClickListener());
        searchButton.setOnClickListener(new MenuClickListener(this, 0));
        closeButton.setOnKeyListener(new DpadClickListener());
        closeButton.setOnClickListener(new MenuClickListener(this, 1));

        updateSearchHint(queryView, this);
        buildKeyboard(keysLayout, this, queryView);

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DismissListener(this));
        dialog.show();

        // Window size, gravity and dim are applied after show(), so the dialog fills the width,
        // sits at the bottom and dims what lies behind it lightly.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.2f);
        }

        this._keyboardDialog = dialog;
        // Focus goes to the first key of the first row, or to backspace if the grid came out
        // empty.
        View firstRowView = keysLayout.getChildAt(0);
        LinearLayout firstRow = firstRowView instanceof LinearLayout ? (LinearLayout) firstRowView : null;
        View focusTarget = firstRow != null ? firstRow.getChildAt(0) : null;
        if (focusTarget == null) {
            focusTarget = backspaceButton;
        }
        focusTarget.requestFocus();
    }

    /**
     * Picks the tab that matches _itemType, with anything other than movie or series mapping to
     * Live, and posts the focus work to that tab's queue so it runs after pending layout.
     */
    public final void focusSelectedTab() {
        String itemType = this._itemType;
        View tab;
        if ("movie".equals(itemType)) {
            tab = this._btnMovies;
        } else if ("series".equals(itemType)) {
            tab = this._btnSeries;
        } else {
            tab = this._btnLive;
        }
        tab.post(new HomeUiTask(16, this, tab));
    }

    /**
     * Pushes the group list, the channel list, the selection and the status text into the
     * adapters. It can also start a one-time playlist resync, or a deferred scroll.
     */
    public final void refreshChannelList() {
        List channels = this._channels;

        ArrayList combinedGroups = new ArrayList<>();
        combinedGroups.add("Todos");
        combinedGroups.addAll(this._groups);

        GroupsAdapter groupAdapter = this._groupAdapter;
        String selectedGroup = this._selectedGroup;
        Object groupCounts = this._groupCounts;
        List oldItems = (List) groupAdapter.items;
        String oldSelected = (String) groupAdapter.selectedGroup;
        Object oldCounts = groupAdapter.counts;
        groupAdapter.items = combinedGroups;
        groupAdapter.selectedGroup = selectedGroup;
        groupAdapter.counts = groupCounts;
        // When the list and counts are unchanged, only the rows whose selection changed are
        // redrawn; any other change redraws the whole list.
        boolean sameItems = Objects.equals(oldItems, combinedGroups);
        boolean sameCounts = Objects.equals(oldCounts, groupCounts);
        if (sameItems && sameCounts) {
            // only the selection moved: redraw the old and the new row
            if (!Objects.equals(oldSelected, selectedGroup)) {
                int oldIndex = ((List) groupAdapter.items).indexOf(oldSelected);
                Integer oldPosition = oldIndex >= 0 ? oldIndex : null;
                int newIndex = ((List) groupAdapter.items).indexOf(selectedGroup);
                Integer newPosition = newIndex >= 0 ? newIndex : null;
                if (oldPosition != null) {
                    groupAdapter.notifyItemChanged(oldPosition);
                }
                // The new row is skipped if it is the same position as the old one, so no row is
                // notified twice.
                if (newPosition != null && !newPosition.equals(oldPosition)) {
                    groupAdapter.notifyItemChanged(newPosition);
                }
            }
        } else {
            groupAdapter.notifyDataSetChanged();
        }

        boolean selectedVisible = false;
        for (Object item : channels) {
            if (((CatalogItem) item).id.equals(this.selectedContentId)) {
                selectedVisible = true;
                break;
            }
        }
        // If the remembered selection is not among the loaded items, it moves to the first item,
        // or to null when the list is empty.
        if (!selectedVisible) {
            CatalogItem firstItem = channels.isEmpty() ? null : (CatalogItem) channels.get(0);
            this.selectedContentId = firstItem != null ? firstItem.id : null;
        }

        ChannelAdapter adapter = this._channelAdapter;
        adapter.items = channels;
        adapter.selectedId = this.selectedContentId;
        adapter.favorites = this._favoriteIds;
        adapter.continueWatching = this.continueWatching;
        adapter.notifyDataSetChanged();

        int displayedCount;
        if ("Todos".equals(this._selectedGroup)) {
            Integer typeTotal = (Integer) ((Map) this._typeCounts).get(this._itemType);
            displayedCount = typeTotal != null ? typeTotal : 0;
            if (displayedCount <= 0) {
                displayedCount = channels.size();
            }
        } else if ("Favoritos".equals(this._selectedGroup)) {
            displayedCount = this._favoriteIds.size();
        } else {
            displayedCount = channels.size();
        }

        this._statusText.setText(buildStatusText());

        if (!this._syncRunning
                && !this._emptyCatalogReloaded
                && "Todos".equals(this._selectedGroup)
                && channels.isEmpty()
                && displayedCount > 0) {
            this._emptyCatalogReloaded = true;
            this._statusText.setText("Cat\u00e1logo local vazio. Recarregando playlist...");
            startPlaylistSync();
            return;
        }
        // The pending scroll flag is cleared before the scroll task is posted, so the scroll runs
        // once.
        if (this._scrollPending) {
            this._scrollPending = false;
            this.channelsRecycler.post(new HomeActionTask(this, 1));
        }
    }

    /**
     * Makes the overlay visible and fills it from the sync counters. The "optimize" stage shows
     * only the downloaded bytes.
     */
    public final void updateSyncOverlay(String playlistName) {
        this._syncOverlay.setVisibility(View.VISIBLE);

        // Converts bytes to MiB, so 3,145,728 bytes show as 3.00.
        double bytesMb = this._syncBytesDone / 1024.0 / 1024.0;
        this._syncPlaylistNameText.setText("Playlist: ".concat(playlistName));

        String stage = this._syncStage;
        String typeLabel = "download".equals(stage)
                ? "Etapa atual: Baixando playlist"
                : "optimize".equals(stage)
                ? "Etapa atual: Otimizando armazenamento"
                : "Etapa atual: Importando playlist";
        this._syncTypeLabelText.setText(typeLabel);

        if ("optimize".equals(this._syncStage)) {
            this._syncItemsProgressText.setText("Finalizando catalogo local...");
            this._syncBytesProgressText.setText("Dados baixados: " + String.format("%.2f", bytesMb) + " MB");
            return;
        }

        int totalItems = this._syncTotalItems;
        if (totalItems > 0) {
            int itemsDone = this._syncItemsDone;
            // total size is extrapolated from the bytes per item seen so far
            double estimatedTotalMb;
            // For example, 2,000,000 bytes after 100 of 1,000 items extrapolates to 20,000,000
            // bytes, shown as about 19.07 MB. With no items done yet the estimate is 0.
            if (itemsDone > 0) {
                estimatedTotalMb = (double) this._syncBytesDone / itemsDone * totalItems / 1024.0 / 1024.0;
            } else {
                estimatedTotalMb = 0.0;
            }
            // The percentage is clamped to 0–100, so 1,500 done out of 1,000 shows 100.0%.
            double progressPercent = kotlin.ranges.RangesKt.coerceIn(itemsDone * 100.0 / totalItems, 0.0d, 100.0d);

            this._syncItemsProgressText.setText("Itens: " + this._syncItemsDone + " / " + this._syncTotalItems + " ("
                    + String.format("%.1f", progressPercent) + "%)");
            // String.format uses the default locale here, so the decimal separator follows the
            // device settings.
            this._syncBytesProgressText.setText("Dados: " + String.format("%.2f", bytesMb) + " MB / ~"
                    + String.format("%.2f", estimatedTotalMb) + " MB");
        } else {
            // Without a known total, only the running counts are shown.
            this._syncItemsProgressText.setText("Itens importados: " + this._syncItemsDone);
            this._syncBytesProgressText.setText("Dados baixados: " + String.format("%.2f", bytesMb) + " MB");
        }
    }

    /**
     * Does nothing while deviceId is blank; otherwise the event is sent by MetricEventTask on a
     * worker thread.
     */
    public final void trackEvent(String eventName, int value, Map metadata) {
        String deviceId = this.deviceId;
        if (StringsKt.isBlank(deviceId)) {
            return;
        }
        MetricEventTask task = new MetricEventTask(this, deviceId, eventName, value, metadata);
        new workers.WorkerThread(task).start();
    }

    /**
     * Finds the row that holds the focused view and returns its item. It returns null when nothing
     * in the list has focus or the adapter position is unknown or out of range.
     */
    public final CatalogItem getFocusedChannel() {
        RecyclerView channelsRecycler = this.channelsRecycler;
        View focused = channelsRecycler.findFocus();
        RecyclerView.ViewHolder holder;
        if (focused != null) {
            View itemView = channelsRecycler.findContainingItemView(focused);
            holder = itemView != null ? channelsRecycler.getChildViewHolder(itemView) : null;
        } else {
            holder = null;
        }
        int adapterPosition = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return null;
        }

        List items = this._channelAdapter.items;
        return (CatalogItem) (adapterPosition >= 0 && adapterPosition < items.size() ? items.get(adapterPosition) : null);
    }

    /**
     * Posting defers the task until the recycler has handled its pending work.
     */
    public final void scrollChannelsToTop() {
        this.channelsRecycler.post(new HomeActionTask(this, 6));
    }

    public final void setTabsFocusable(boolean focusable) {
        this._btnLive.setFocusable(focusable);
        this._btnMovies.setFocusable(focusable);
        this._btnSeries.setFocusable(focusable);
        this._btnPlaylists.setFocusable(focusable);
    }

    /**
     * Works out the playlist's source URL, then marks the sync as running, resets the counters,
     * shows the overlay and starts SyncTask. It does nothing while a sync is running or when no
     * playlist is active.
     */
    public final void startPlaylistSync() {
        try {
            if (this._syncRunning) {
                return;
            }

            LocalPlaylistMeta session = this._activePlaylist;
            if (session == null) {
                return;
            }

            CatalogPlaylist playlistMeta = null;
            // The metadata is found by id in _playlists. Without a match, sourceUrl becomes null
            // here and then "".
            for (Object candidate : (Iterable) this._playlists) {
                if (((CatalogPlaylist) candidate).id == session.playlistId) {
                    playlistMeta = (CatalogPlaylist) candidate;
                    break;
                }
            }

            String sourceUrl;
            if (playlistMeta != null) {
                String deviceId = this.deviceId;
                PlaylistKeyStore secureStore = this._secureStore;
                // A non-blank plain URL is used as it is, and the whole encrypted branch is
                // skipped.
                sourceUrl = StringsKt.trim((CharSequence) playlistMeta.sourceUrl).toString();

                // without a plain URL the playlist carries an AES-GCM encrypted one
                if (StringsKt.isBlank(sourceUrl)) {
                    String encryptedUrl = playlistMeta.sourceUrlEncrypted;
                    String encryptedConfig = StringsKt.trim((CharSequence) encryptedUrl).toString();
                    String keyId = StringsKt.trim((CharSequence) playlistMeta.sourceUrlKeyId).toString();
                    // Both the ciphertext and the key id must be present, or the URL stays empty.
                    if (!StringsKt.isBlank(encryptedConfig) && !StringsKt.isBlank(keyId)) {
                        long nowSeconds = System.currentTimeMillis() / 1000L;
                        long expiresAt = playlistMeta.sourceUrlSigExpiresAt;
                        // An expiry of 0 or less means the signature never expires; otherwise the
                        // current time in seconds must not be past it.
                        if (expiresAt <= 0L || nowSeconds <= expiresAt) {
                            String signature = StringsKt.trim((CharSequence) playlistMeta.sourceUrlSig).toString();
                            boolean signatureValid;
                            Lazy signingKey;
                            if (!StringsKt.isBlank(signature)
                                    && !StringsKt.isBlank((String) (signingKey = (Lazy) secureStore.signingKey).getValue())) {
                                // The HMAC-SHA256 input joins the device id, playlist id,
                                // untrimmed ciphertext, issue time, expiry and nonce with ":". The
                                // digest is formatted by HexByteFormatter and compared with the
                                // given signature, ignoring case.
                                List<String> parts = Arrays.asList(
                                        deviceId,
                                        String.valueOf(playlistMeta.id),
                                        encryptedUrl,
                                        String.valueOf(playlistMeta.sourceUrlSigIssuedAt),
                                        String.valueOf(expiresAt),
                                        playlistMeta.sourceUrlSigNonce);
                                String payload = TextUtils.join(":", parts);
                                Mac mac = Mac.getInstance("HmacSHA256");
                                String secret = (String) signingKey.getValue();
                                Charset charset = StandardCharsets.UTF_8;
                                mac.init(new SecretKeySpec(secret.getBytes(charset), "HmacSHA256"));
                                byte[] digest = mac.doFinal(payload.getBytes(charset));
                                signatureValid = kotlin.collections.ArraysKt.joinToString(digest, "", "", "", -1, "...", new hex.HexByteFormatter(10)).equalsIgnoreCase(signature);
                            } else {
                                signatureValid = true;
                            }
                            if (signatureValid) {
                                // The key text is looked up by key id in the secure store's map; a
                                // missing or blank entry leaves the URL empty.
                                String keyValue = (String) ((Map) ((Lazy) secureStore.prefs).getValue()).get(keyId);
                                String keyMaterial;
                                if (keyValue != null) {
                                    keyMaterial = StringsKt.trim((CharSequence) keyValue).toString();
                                } else {
                                    keyMaterial = null;
                                }
                                if (keyMaterial == null) {
                                    keyMaterial = "";
                                }
                                if (!StringsKt.isBlank(keyMaterial)) {
                                    MessageDigest sha = MessageDigest.getInstance("SHA-256");
                                    Charset charset = StandardCharsets.UTF_8;
                                    // SHA-256 of the trimmed key text gives the 32-byte AES key,
                                    // and the trimmed ciphertext is decoded as URL-safe Base64.
                                    byte[] aesKey = sha.digest(keyMaterial.getBytes(charset));
                                    byte[] data = Base64.decode(encryptedConfig, Base64.URL_SAFE | Base64.NO_WRAP);
                                    // first 12 bytes are the GCM nonce
                                    if (data.length > 12) {
                                        byte[] iv = Arrays.copyOfRange(data, 0, 12);
                                        byte[] cipherText = Arrays.copyOfRange(data, 12, data.length);
                                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                        // GCM uses a 128-bit tag. A tag mismatch makes doFinal
                                        // throw, and the error leaves this method through
                                        // sneakyThrow.
                                        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
                                        byte[] plain = cipher.doFinal(cipherText);
                                        sourceUrl = new String(plain, charset);
                                    } else {
                                        sourceUrl = "";
                                    }
                                } else {
                                    sourceUrl = "";
                                }
                            } else {
                                sourceUrl = "";
                            }
                        } else {
                            sourceUrl = "";
                        }
                    } else {
                        sourceUrl = "";
                    }
                }
            } else {
                sourceUrl = null;
            }
            if (sourceUrl == null) {
                sourceUrl = "";
            }

            // a blank plain URL without an encrypted one is resolved by SyncTask (resolve-source-url)
            if (StringsKt.isBlank(sourceUrl) && playlistMeta != null && !StringsKt.isBlank(playlistMeta.sourceUrlEncrypted)) {
                this._statusText.setText("Playlist sem URL v\u00e1lida para sincronizar");
                return;
            }

            // Set before the worker starts, so a second call returns early and
            // waitForInitialSyncBeforeFavoriteBootstrap sees the sync as running.
            this._syncRunning = true;
            this.lastProgressReportMs = 0L;
            this._syncBytesDone = 0L;
            this._syncItemsDone = 0;
            // The expected total is the sum of the session's three type counts, with a negative
            // sum clamped to 0; a total of 0 switches the overlay to its count-only form.
            int totalItems = session.liveCount + session.movieCount + session.seriesCount;
            this._syncTotalItems = totalItems < 0 ? 0 : totalItems;
            this._syncStage = "download";

            updateSyncOverlay(session.name);
            this._statusText.setText(buildStatusText());

            SyncTask task = new SyncTask(this, sourceUrl, session, 0);
            new workers.WorkerThread(task).start();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Logs a playback event and opens PlayerActivity with the stream, ids and resume position.
     * _returningFromPlayer tells onResume to refresh when the user comes back.
     */
    public final void startPlayback(CatalogItem item, long resumePositionMs) {
        this._returningFromPlayer = true;
        String mediaEvent = "live".equals(this._itemType) ? "playback_start_live" : "playback_start_vod";

        Map<String, Object> baseParams = new LinkedHashMap<>();
        baseParams.put("category", this._itemType);
        // Title and group are cut to 100 characters before they are sent with the event.
        baseParams.put("title", StringsKt.take(item.title, 100));
        baseParams.put("group_name", StringsKt.take(item.groupName, 100));

        Map deviceDetails = deviceInfo();
        // The device fields are added after the base fields, so a key present in both would take
        // the device value.
        LinkedHashMap combinedParams = new LinkedHashMap<>(baseParams);
        combinedParams.putAll(deviceDetails);

        trackEvent(mediaEvent, 0, combinedParams);

        Intent playbackIntent = new Intent(this, PlayerActivity.class)
                .putExtra("stream_url", item.streamUrl)
                .putExtra("title", item.title)
                .putExtra("stream_type", this._itemType)
                .putExtra("device_id", this.deviceId);
        LocalPlaylistMeta session = this._activePlaylist;
        // The playlist id is -1 when no playlist is active.
        startActivity(playbackIntent.putExtra("playlist_id", session != null ? session.playlistId : -1L)
                .putExtra("content_id", item.id)
                .putExtra("resume_position_ms", resumePositionMs));
    }

    /**
     * Adds or removes the item as a favorite in the local database, then rebuilds the group list
     * and counts and updates the view. The change is mirrored to the server only for playlists
     * with favorite sync enabled.
     */
    public final void toggleFavorite(CatalogItem item) {
        LocalPlaylistMeta session = this._activePlaylist;
        if (session == null) {
            return;
        }
        long playlistId = session.playlistId;

        CatalogPlaylist playlistMeta = null;
        for (Object candidate : (Iterable) this._playlists) {
            if (((CatalogPlaylist) candidate).id == playlistId) {
                playlistMeta = (CatalogPlaylist) candidate;
                break;
            }
        }

        String contentId = item.id;
        // The toggled item becomes the selection, so it stays highlighted after the redraw.
        this.selectedContentId = contentId;

        SQLiteOpenHelper localStore = this.localStore;
        String deviceId = this.deviceId;
        String itemType = this._itemType;

        boolean added;
        if (!StringsKt.isBlank(contentId)) {
            boolean exists;
            try (Cursor cursor = localStore.getReadableDatabase()
                    .rawQuery("SELECT 1 FROM favorites\nWHERE device_id = ? AND playlist_id = ? AND content_id = ?\nLIMIT 1",
                            new String[]{deviceId, String.valueOf(playlistId), contentId})) {
                exists = cursor.moveToFirst();
            }

            // An existing row is deleted; otherwise a row is inserted only if the catalog holds
            // the item under the current tab type.
            if (exists) {
                localStore.getWritableDatabase()
                        .delete("favorites", "device_id = ? AND playlist_id = ? AND content_id = ?",
                                new String[]{deviceId, String.valueOf(playlistId), contentId});
                added = false;
            } else {
                // only items present in the local catalog can be added
                boolean inCatalog;
                try (Cursor cursor = localStore.getReadableDatabase()
                        .rawQuery("SELECT 1\nFROM catalog_items\nWHERE content_id = ? AND device_id = ? AND playlist_id = ? AND type = ?\nLIMIT 1",
                                new String[]{contentId, deviceId, String.valueOf(playlistId), itemType})) {
                    inCatalog = cursor.moveToFirst();
                }

                if (inCatalog) {
                    ContentValues values = new ContentValues();
                    values.put("device_id", deviceId);
                    values.put("playlist_id", Long.valueOf(playlistId));
                    values.put("content_id", contentId);
                    values.put("created_at", Long.valueOf(System.currentTimeMillis()));
                    localStore.getWritableDatabase().insert("favorites", null, values);
                    added = true;
                } else {
                    added = false;
                }
            }
        } else {
            added = false;
        }

        // Favorites and groups are reread from the database, not patched in memory, so the counts
        // match what is stored.
        this._favoriteIds = this.localStore.getFavoriteIds(this.deviceId, playlistId, this._itemType);
        ArrayList groupNames = this.localStore.getGroupNames(this.deviceId, playlistId, this._itemType);
        LinkedHashMap groupCounts = this.localStore.getGroupCounts(this.deviceId, playlistId, this._itemType);

        int favoriteCount = this._favoriteIds.size();
        // "Favoritos" is listed first only while at least one favorite exists.
        if (favoriteCount > 0) {
            ArrayList withFavorites = new ArrayList<>();
            withFavorites.add("Favoritos");
            withFavorites.addAll(groupNames);
            this._groups = withFavorites;
        } else {
            this._groups = groupNames;
        }
        this._groupCounts = buildGroupCounts(session, groupNames, favoriteCount, groupCounts);

        // On the favorites group, the list's contents changed, so it is reloaded; on other groups
        // only the marks change, so a redraw is enough.
        if ("Favoritos".equals(this._selectedGroup)) {
            loadChannels(true);
        } else {
            refreshChannelList();
            scrollChannelsToTop();
        }

        this._statusText.setText(added ? "Canal adicionado aos favoritos" : "Canal removido dos favoritos");

        if (playlistMeta != null && playlistMeta.favoritesSyncEnabled) {
            FavoriteSyncTask task = new FavoriteSyncTask(added, this, session.playlistId, item);
            new workers.WorkerThread(task).start();
        }
    }

    /**
     * Copies _searchQuery into the search field only when the text differs, since setText fires
     * the field's text watcher. The cursor is then moved to the end.
     */
    public final void syncSearchInput() {
        EditText searchInput = this._searchInput;
        if (searchInput == null) {
            return;
        }
        Editable text = searchInput.getText();
        String current = text != null ? text.toString() : null;
        if (!(current != null ? current : "").equals(this._searchQuery)) {
            searchInput.setText(this._searchQuery);
            CharSequence newText = searchInput.getText();
            searchInput.setSelection(newText != null ? newText.length() : 0);
        }
    }

    /**
     * The playlists tab is never shown as selected, because it opens a picker rather than a list.
     */
    public final void updateTabSelection() {
        this._btnLive.setSelected("live".equals(this._itemType));
        this._btnMovies.setSelected("movie".equals(this._itemType));
        this._btnSeries.setSelected("series".equals(this._itemType));
        this._btnPlaylists.setSelected(false);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    event.getKeyCode();
                    System.currentTimeMillis();
                    break;
                default:
                    break;
            }
        }
        // The search key moves focus to the field and opens the on-screen keyboard, and the event
        // is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            this._searchInput.requestFocus();
            showSearchKeyboard();
            return true;
        }
        // a long press on OK toggles the favorite state of the current channel
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // A repeated ACTION_DOWN means OK is being held. Only the first repeat toggles,
            // because favoriteKeyHeld blocks the later repeats until the key is released.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() > 0) {
                CatalogItem item = getFocusedChannel();
                // When focus is not on a row, the item falls back to the one matching
                // selectedContentId among the loaded channels.
                if (item == null) {
                    String selectedId = this.selectedContentId;
                    if (selectedId != null && !StringsKt.isBlank(selectedId)) {
                        Iterator it = this._channels.iterator();
                        while (it.hasNext()) {
                            Object next = it.next();
                            if (((CatalogItem) next).id.equals(selectedId)) {
                                item = (CatalogItem) next;
                                break;
                            }
                        }
                    }
                }
                if (item != null) {
                    if (!this.favoriteKeyHeld) {
                        toggleFavorite(item);
                        this.favoriteKeyHeld = true;
                    }
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && this.favoriteKeyHeld) {
                this.favoriteKeyHeld = false;
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds the screen in a fixed order: views, then adapters and listeners, then the stores and
     * API client, then the device id. Nothing loads until the device id is known.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this._createdAtMs = System.currentTimeMillis();
        setContentView(2131558428);
        this._statusText = (TextView) findViewById(2131362051);
        this.groupsRecycler = (RecyclerView) findViewById(2131362044);
        this.channelsRecycler = (RecyclerView) findViewById(2131361900);
        this._btnLive = (Button) findViewById(2131361882);
        this._btnMovies = (Button) findViewById(2131361883);
        this._btnSeries = (Button) findViewById(2131361885);
        this._btnPlaylists = (Button) findViewById(2131361884);
        this._searchInput = (EditText) findViewById(2131362243);
        this._syncOverlay = findViewById(2131362295);
        this._syncPlaylistNameText = (TextView) findViewById(2131362296);
        this._syncTypeLabelText = (TextView) findViewById(2131362298);
        this._syncItemsProgressText = (TextView) findViewById(2131362294);
        this._syncBytesProgressText = (TextView) findViewById(2131362293);
        this.groupsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.channelsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Item animations are turned off for the groups list only.
        this.groupsRecycler.setItemAnimator(null);

        this._groupAdapter = new GroupsAdapter(new ChannelActionCallback(this, 0));
        this._channelAdapter = new ChannelAdapter(
                new ChannelActionCallback(this, 1),
                new ChannelActionCallback(this, 2),
                new ChannelActionCallback(this, 3),
                new ChannelActionCallback(this, 4),
                new ScrollCallback(this));

        this.groupsRecycler.setAdapter(this._groupAdapter);
        this.channelsRecycler.setAdapter(this._channelAdapter);
        this.channelsRecycler.addOnScrollListener(new ChannelScrollListener(1, this));

        this.groupsRecycler.setOnKeyListener(new NavKeyListener(this, 1));
        this.channelsRecycler.setOnKeyListener(new NavKeyListener(this, 2));

        // The repository wraps the same ApiClient and TvNativeStore instances that the activity
        // keeps in its own fields.
        TvNativeStore cacheStore = this.cacheStore = new TvNativeStore(this);
        ApiClient apiClient = this.apiClient = new ApiClient(new ChannelActionCallback(this, 5));
        this.repository = new TvNativeCatalogApi(apiClient, cacheStore);

        // Opens the local catalog database at schema version 6.
        this.localStore = new CatalogDatabase(this, "ff_tv_local_catalog.db", null, 6);
        this._playlistImporter = new PlaylistImporter(this.localStore);
        this.updateManager = new UpdateDownloader(this, this.apiClient);
        this.updateManager.listener = new ChannelActionCallback(this, 6);

        this._btnLive.setOnClickListener(new MenuClickListener(this, 2));
        this._btnMovies.setOnClickListener(new MenuClickListener(this, 3));
        this._btnSeries.setOnClickListener(new MenuClickListener(this, 4));
        this._btnPlaylists.setOnClickListener(new MenuClickListener(this, 5));

        // One listener instance is shared by all four tabs.
        NavKeyListener dpadListener = new NavKeyListener(this, 0);
        this._btnLive.setOnKeyListener(dpadListener);
        this._btnMovies.setOnKeyListener(dpadListener);
        this._btnSeries.setOnKeyListener(dpadListener);
        this._btnPlaylists.setOnKeyListener(dpadListener);

        TabFocusListener tabFocusListener = new TabFocusListener(2, this);
        this._btnLive.setOnFocusChangeListener(tabFocusListener);
        this._btnMovies.setOnFocusChangeListener(tabFocusListener);
        this._btnSeries.setOnFocusChangeListener(tabFocusListener);
        this._btnPlaylists.setOnFocusChangeListener(tabFocusListener);

        updateTabSelection();

        // the search field only opens the on-screen keyboard dialog
        this._searchInput.setFocusableInTouchMode(true);
        this._searchInput.setShowSoftInputOnFocus(false);
        this._searchInput.setCursorVisible(false);
        this._searchInput.setInputType(InputType.TYPE_NULL);
        this._searchInput.setLongClickable(false);
        this._searchInput.setOnClickListener(new MenuClickListener(this, 6));
        this._searchInput.setOnKeyListener(new NavKeyListener(this, 3));
        this._searchInput.addTextChangedListener(new SearchTextWatcher(this));
        syncSearchInput();

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 2));

        // Without the extra the id becomes "". The screen then only shows an error, because
        // loadCatalog and the other loaders need a non-blank id.
        String deviceId = getIntent().getStringExtra("extra_device_id");
        if (deviceId == null) {
            deviceId = "";
        }
        this.deviceId = deviceId;

        if (StringsKt.isBlank(deviceId)) {
            this._statusText.setText("Device invalido");
        } else {
            this._statusText.setText("Carregando catalogo...");
            loadCatalog();
        }
    }

    /**
     * Cancels the posted pending task and stops the update manager's polling and receiver before
     * the activity goes away.
     */
    @Override
    public final void onDestroy() {
        HomeActionTask pending = this.pendingRunnable;
        if (pending != null) {
            this.mainHandler.removeCallbacks(pending);
        }
        this.pendingRunnable = null;
        UpdateDownloader updateManager = this.updateManager;
        updateManager.cancelPoll();
        if (updateManager.receiverRegistered) {
            try {
                // An unregister error is ignored, and the flag is cleared either way.
                updateManager.activity.unregisterReceiver(updateManager.receiver);
            } catch (Exception ignored) {
                // the receiver may already be gone
            }
            updateManager.receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        focusSelectedTab();
    }

    /**
     * After the player closes, data is synced through ApiSyncTask when a device id is set and the
     * list scrolls to the top, and the tab is not refocused. Any other resume refocuses the
     * current tab.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this._returningFromPlayer) {
            this._returningFromPlayer = false;
            String deviceId = this.deviceId;
            if (!StringsKt.isBlank(deviceId)) {
                ApiSyncTask task = new ApiSyncTask(this, deviceId, 0);
                new workers.WorkerThread(task).start();
            }
            scrollChannelsToTop();
            return;
        }
        focusSelectedTab();
    }

    /**
     * Adds a page to the loaded list and to the adapter. An empty page ends paging.
     */
    public final void appendChannels(List newItems) {
        if (newItems.isEmpty()) {
            this._hasMoreChannels = false;
            this._statusText.setText(buildStatusText());
            return;
        }

        // A new list is built rather than adding in place, because _channels may be an immutable
        // empty list.
        ArrayList merged = new ArrayList<>(this._channels);
        merged.addAll(newItems);
        this._channels = merged;
        this._pageOffset = merged.size();
        // a full page means more items may follow
        this._hasMoreChannels = newItems.size() >= 120;

        ChannelAdapter adapter = this._channelAdapter;
        String selectedId = this.selectedContentId;
        if (!newItems.isEmpty()) {
            // Only the new range is announced, starting at the adapter's previous size, so rows
            // already on screen are not rebound.
            int start = adapter.items.size();
            ArrayList adapterItems = new ArrayList<>(adapter.items);
            adapterItems.addAll(newItems);
            adapter.items = adapterItems;
            adapter.selectedId = selectedId;
            adapter.notifyItemRangeInserted(start, newItems.size());
        }

        this._statusText.setText(buildStatusText());
    }

    /**
     * Needs a device id. The playlist and the optional PIN go to SyncTask on a worker thread.
     */
    public final void applyPlaylist(CatalogPlaylist playlist, String pin) {
        if (StringsKt.isBlank(this.deviceId)) {
            return;
        }
        this._statusText.setText("Aplicando playlist " + playlist.name + "...");
        SyncTask task = new SyncTask(this, playlist, pin);
        new workers.WorkerThread(task).start();
    }

    public final void setSearchQuery(String query) {
        String normalized = StringsKt.trim((CharSequence) query).toString();
        if (normalized.equals(this._searchQuery)) {
            return;
        }
        this._searchQuery = normalized;
        this._totalFilteredCount = null;
        this._selectedGroup = "Todos";
        this.selectedContentId = null;
        this._scrollPending = false;
        syncSearchInput();
        loadChannels(true);
    }

    public final LinkedHashMap buildGroupCounts(LocalPlaylistMeta session, List groups, int favoriteCount, Map groupCounts) {
        String itemType = this._itemType;
        int typeTotal;
        if ("movie".equals(itemType)) {
            typeTotal = session.movieCount;
        } else if ("series".equals(itemType)) {
            typeTotal = session.seriesCount;
        } else {
            typeTotal = session.liveCount;
        }

        int sum = 0;
        for (Object value : groupCounts.values()) {
            sum += ((Number) value).intValue();
        }
        int allCount = typeTotal <= 0 ? (sum < 0 ? 0 : sum) : typeTotal;

        LinkedHashMap counts = new LinkedHashMap<>();
        counts.put("Todos", allCount);
        if (favoriteCount > 0) {
            counts.put("Favoritos", favoriteCount);
        }
        for (Object group : groups) {
            Integer value = (Integer) groupCounts.get(group);
            counts.put(group, value != null ? value.intValue() : 0);
        }
        return counts;
    }

    /**
     * Builds the one-line status: playlist name, sync frequency, last update and next update, plus
     * a search result count while a query is set.
     */
    public final String buildStatusText() {
        LocalPlaylistMeta session = this._activePlaylist;
        String nextDisplay = "-";
        String sessionLabel;
        if (session != null) {
            sessionLabel = session.name;
            if (StringsKt.isBlank(sessionLabel)) {
                sessionLabel = null;
            }
            if (sessionLabel == null) {
                sessionLabel = "-";
            }
        } else {
            sessionLabel = "-";
        }

        CatalogPlaylist playlistMeta = null;
        for (Object candidate : (Iterable) this._playlists) {
            if (session != null && ((CatalogPlaylist) candidate).id == session.playlistId) {
                playlistMeta = (CatalogPlaylist) candidate;
                break;
            }
        }

        // last update is the newer of the server timestamp and the local sync time
        Long configUpdate = parseIsoDateTime(playlistMeta != null ? playlistMeta.lastSyncFinishedAt : null);
        Long localUpdate = session != null ? session.syncedAtMs : null;
        if (localUpdate == null || localUpdate <= 0L) {
            localUpdate = null;
        }
        Long effectiveUpdate = null;
        for (Long candidate : new Long[]{configUpdate, localUpdate}) {
            if (candidate == null) {
                continue;
            }
            if (effectiveUpdate == null || effectiveUpdate.compareTo(candidate) < 0) {
                effectiveUpdate = candidate;
            }
        }
        String updateDisplay = effectiveUpdate != null ? formatDateTime(effectiveUpdate) : "-";

        String configNext = playlistMeta != null ? playlistMeta.nextSyncDueAt : null;
        String configLast = playlistMeta != null ? playlistMeta.lastSyncFinishedAt : null;
        Long syncCandidate = session != null ? session.syncedAtMs : null;
        String frequency = playlistMeta != null ? playlistMeta.syncFrequency : null;
        Long lastCandidate = parseIsoDateTime(configLast);
        if (syncCandidate == null || syncCandidate <= 0L) {
            syncCandidate = null;
        }

        // A local sync newer than the server's last finish predicts the next run as local time
        // plus the interval; for example, "every_2_days" adds 172,800,000 ms.
        if (syncCandidate != null && (lastCandidate == null || syncCandidate > lastCandidate)) {
            String normalizedFreq = (frequency == null ? "" : frequency).toLowerCase(Locale.ROOT);
            long intervalMs = frequencyToMillis(normalizedFreq);
            nextDisplay = formatDateTime(syncCandidate + intervalMs);
        } else {
            // Otherwise the server's due time is used when it parses, and failing that, the
            // server's last finish plus the interval.
            Long nextConfig = parseIsoDateTime(configNext);
            String nextConfigFormatted;
            if (nextConfig != null) {
                nextConfigFormatted = formatDateTime(nextConfig);
            } else {
                nextConfigFormatted = "-";
            }
            if (!nextConfigFormatted.equals("-")) {
                nextDisplay = nextConfigFormatted;
            } else if (lastCandidate != null) {
                String normalizedFreq = (frequency == null ? "" : frequency).toLowerCase(Locale.ROOT);
                nextDisplay = formatDateTime(frequencyToMillis(normalizedFreq) + lastCandidate);
            } else if (syncCandidate != null) {
                String normalizedFreq = (frequency == null ? "" : frequency).toLowerCase(Locale.ROOT);
                nextDisplay = formatDateTime(frequencyToMillis(normalizedFreq) + syncCandidate);
            }
        }

        String autoUpdateRaw = playlistMeta != null ? playlistMeta.syncFrequency : null;
        String normalizedFrequency = StringsKt.trim((CharSequence) (autoUpdateRaw != null ? autoUpdateRaw : ""))
                .toString().toLowerCase(Locale.ROOT);
        String frequencyLabel;
        // Unknown or empty frequencies show as daily, matching the one-day fallback in
        // frequencyToMillis.
        switch (normalizedFrequency) {
            case "weekly":
                frequencyLabel = "A cada 7 dias";
                break;
            case "every_2_days":
                frequencyLabel = "A cada 2 dias";
                break;
            case "every_3_days":
                frequencyLabel = "A cada 3 dias";
                break;
            case "every_4_days":
                frequencyLabel = "A cada 4 dias";
                break;
            case "every_5_days":
                frequencyLabel = "A cada 5 dias";
                break;
            case "every_6_days":
                frequencyLabel = "A cada 6 dias";
                break;
            case "every_7_days":
                frequencyLabel = "A cada 7 dias";
                break;
            case "monthly":
                frequencyLabel = "Mensal";
                break;
            default:
                frequencyLabel = "Di\u00e1ria";
                break;
        }

        String baseStatus = "Playlist: " + sessionLabel + " | Frequ\u00eancia: " + frequencyLabel + " | Atualizada: "
                + updateDisplay + " | Pr\u00f3xima Atualiza\u00e7\u00e3o: " + nextDisplay;
        if (StringsKt.isBlank(this._searchQuery)) {
            return baseStatus;
        }

        Integer totalFiltered = this._totalFilteredCount;
        // The count shows the full filtered total once known, and the loaded size before that,
        // with negatives shown as 0.
        int count = totalFiltered != null ? totalFiltered : this._channels.size();
        int resultCount = count >= 0 ? count : 0;
        return baseStatus + " | Busca: \"" + this._searchQuery + "\" (" + resultCount + " resultado(s))";
    }

    /**
     * Choosing the current tab again only refreshes the tab highlight. A new type resets group,
     * selection and count, and reloads from page 0.
     */
    public final void selectType(String type) {
        if (Objects.equals(this._itemType, type)) {
            updateTabSelection();
            return;
        }
        this._itemType = type;
        this._selectedGroup = "Todos";
        this.selectedContentId = null;
        this._totalFilteredCount = null;
        this._scrollPending = false;
        syncSearchInput();
        updateTabSelection();
        loadChannels(true);
    }

    /**
     * Drops cached group entries matching the playlist id and type, where null means any; with
     * both null the whole cache is cleared. For example, (42, null) removes "42:live" and
     * "42:movie" and keeps "7:live".
     */
    public final void invalidateCache(Long playlistId, String type) {
        HashMap<String, Pair> groupsCache = this._groupsCache;
        if (playlistId == null && type == null) {
            groupsCache.clear();
            return;
        }

        ArrayList<String> matching = new ArrayList<>();
        for (String key : groupsCache.keySet()) {
            // keys have the form "<playlistId>:<type>"
            String[] parts = key.split(":", 2);
            if (parts.length == 2) {
                Long keyPlaylistId;
                try {
                    keyPlaylistId = Long.parseLong(parts[0]);
                } catch (NumberFormatException e) {
                    keyPlaylistId = null;
                }
                String keyType = parts[1];
                boolean playlistMatches = playlistId == null || Objects.equals(keyPlaylistId, playlistId);
                boolean typeMatches = type == null || Objects.equals(keyType, type);
                if (!playlistMatches || !typeMatches) {
                    continue;
                }
            }
            matching.add(key);
        }
        // Keys are collected first and removed afterwards, because removing during the key
        // iteration would throw ConcurrentModificationException.
        for (String key : matching) {
            groupsCache.remove(key);
        }
    }

    /**
     * The unchecked cast to a generic type is erased at runtime, which lets a checked exception
     * escape a method that does not declare it; the RuntimeException return type only lets callers
     * write "throw".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
