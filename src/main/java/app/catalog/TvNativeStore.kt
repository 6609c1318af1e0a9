/*
 * Keeps per-device state for a TV client in two SharedPreferences files and sends catalog, metrics
 * and playlist-source requests through ApiClient. TvNativeStore holds a device token in a secure
 * preferences file, moving any copy found in the plain file across on read. It also keeps one JSON
 * array of playback positions per device, which is read, rebuilt and rewritten whole on every save
 * or removal. TvNativeCatalogApi parses the catalog response into a CatalogResponse and, only when
 * parsing succeeds, writes a re-serialized snapshot under a "catalog:" key straight into the
 * store's plain prefs. Most JSON parsing is wrapped so that malformed text yields an empty array,
 * null or an ApiError instead of an exception.
 */
package app.catalog

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import util.PlaybackProgress
import app.remote.ApiClient
import app.sync.model.ApiError
import app.sync.model.ApiResult
import app.sync.model.ApiSuccess
import app.sync.model.CatalogItem
import app.sync.model.CatalogPlaylist
import app.sync.model.CatalogResponse
import app.sync.model.ContinueWatchingItem
import app.sync.model.DeviceMetricEventPayload
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Local TV cache/preferences.
 */
class TvNativeStore internal constructor(
    /** SharedPreferences `ff_tv_native_store` (catálogo, playback, etc.). */
    @JvmField internal val prefs: SharedPreferences,
    /** EncryptedSharedPreferences Jetpack — sign-in token. */
    private val securePrefs: SharedPreferences,
) {
    /**
     * Picks the secure store. Below API level M it uses a plain private file named
     * ff_tv_native_secure_store. Otherwise it builds an AES256-GCM master key and opens an
     * EncryptedSharedPreferences file of that same name. If either step throws, it falls back to
     * the plain file of that name, so construction itself does not fail on keystore errors.
     */
    constructor(context: Context) : this(
        context.getSharedPreferences("ff_tv_native_store", Context.MODE_PRIVATE),
        kotlin.run {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                context.getSharedPreferences("ff_tv_native_secure_store", Context.MODE_PRIVATE)
            } else {
                kotlin.runCatching {
                    val key = MasterKey.Builder(context)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build()
                    EncryptedSharedPreferences.create(
                        context,
                        "ff_tv_native_secure_store",
                        key,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                    )
                }.getOrElse { context.getSharedPreferences("ff_tv_native_secure_store", Context.MODE_PRIVATE) }
            }
        },
    )

    /**
     * The key is "device_token:" plus the device id. The plain-file copy under the same key is
     * removed after the secure write, so each save leaves the token in the secure file only. Both
     * edits use apply(), which commits asynchronously.
     */
    fun saveDeviceToken(deviceId: String, token: String) {
        val key = "device_token:".plus(deviceId)
        securePrefs.edit().putString(key, token).apply()
        prefs.edit().remove(key).apply()
    }

    /**
     * A missing or blank secure value falls through to the plain file. When a plain value exists,
     * saveDeviceToken copies it and deletes the plain copy, so the next call is answered from the
     * secure file. The plain value is returned as found, and null comes back only when neither
     * file has the key.
     */
    fun getDeviceToken(deviceId: String): String? {
        val key = "device_token:".plus(deviceId)
        val secure = securePrefs.getString(key, null)
        if (!secure.isNullOrBlank()) return secure
        val legacy = prefs.getString(key, null)
        if (legacy != null) {
            // Moves the legacy plain token into the secure store
            saveDeviceToken(deviceId, legacy)
        }
        return legacy
    }

    /**
     * Upserts one entry per playlist and content id in the device's "playback_local:" array. Blank
     * ids or a non-positive playlist id make the call a no-op.
     */
    fun savePlaybackPosition(
        deviceId: String,
        playlistId: Long,
        contentId: String,
        contentType: String,
        title: String,
        positionSeconds: Int,
        durationSeconds: Int,
    ) {
        if (deviceId.isBlank() || playlistId <= 0L || contentId.isBlank()) return
        val key = "playback_local:" + deviceId
        val current = readLocalPlaybackArray(key)
        val updated = JSONArray()
        val nowMs = System.currentTimeMillis()
        // An entry counts as finished within five seconds of the end. For example, duration 1200
        // and position 1195 give nearEnd true. A duration of 0 never counts as near the end.
        val nearEnd = durationSeconds > 0 && positionSeconds >= durationSeconds - 5

        var replaced = false
        // Rebuilds the array in its original order, swapping every matching entry for a fresh one.
        // When nearEnd is true, matching entries are dropped instead, so finished items leave the
        // list.
        for (i in 0 until current.length()) {
            // Elements that are not JSON objects are skipped and not copied, so they disappear
            // from the rewritten array.
            val item = current.optJSONObject(i) ?: continue
            val samePlaylist = item.optLong("playlist_id", -1) == playlistId
            val sameItem = item.optString("content_id") == contentId
            if (samePlaylist && sameItem) {
                replaced = true
                if (!nearEnd) {
                    updated.put(
                        playbackEntry(
                            playlistId = playlistId,
                            contentId = contentId,
                            contentType = contentType,
                            title = title,
                            positionSeconds = positionSeconds,
                            durationSeconds = durationSeconds,
                            nowMs = nowMs,
                        ),
                    )
                }
            } else {
                updated.put(item)
            }
        }

        // A new entry is appended at the end only when nothing matched and playback is not near
        // the end.
        if (!replaced && !nearEnd) {
            updated.put(
                playbackEntry(
                    playlistId = playlistId,
                    contentId = contentId,
                    contentType = contentType,
                    title = title,
                    positionSeconds = positionSeconds,
                    durationSeconds = durationSeconds,
                    nowMs = nowMs,
                ),
            )
        }

        prefs.edit().putString(key, updated.toString()).apply()
    }

    /**
     * Returns continue-watching rows for one device, limited to one playlist when playlistId is
     * non-null. A null playlistId returns rows from every playlist.
     */
    fun getPlaybackHistory(playlistId: Long?, deviceId: String): List<ContinueWatchingItem> {
        if (deviceId.isBlank()) return emptyList()
        val key = "playback_local:" + deviceId
        val array = readLocalPlaybackArray(key)
        val rows = mutableListOf<Pair<Long, ContinueWatchingItem>>()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            if (playlistId != null && item.optLong("playlist_id", -1) != playlistId) continue
            // Negative stored values are clamped to 0, and the next check then skips them.
            val position = item.optInt("position_seconds", 0).coerceAtLeast(0)
            val duration = item.optInt("duration_seconds", 0).coerceAtLeast(0)
            if (duration <= 0 || position <= 0) continue
            // The stored percentage is preferred. PlaybackProgress recomputes it from position and
            // duration only when the key is absent, although that default is evaluated on every
            // row.
            val progress = item.optDouble("progress_percent", PlaybackProgress.progressPercent(position, duration))
            val lastWatched = item.optLong("last_watched_at_ms", 0L)
            val mapped = ContinueWatchingItem(
                item.optString("content_id"),
                item.optString("content_type"),
                item.optString("title"),
                position,
                duration,
                progress,
                lastWatched.toString(),
            )
            // Each row is paired with its numeric timestamp so the sort is by milliseconds, not by
            // the string form. Rows with no stored timestamp get 0 and sort last.
            rows.add(lastWatched to mapped)
        }
        rows.sortByDescending { it.first }
        // The constant 100 already lies inside 1..200, so the limit is always 100 rows, newest
        // first.
        val limit = 100.coerceIn(1, 200)
        return rows.take(limit).map { it.second }
    }

    /**
     * Rewrites the device's array without any entry matching both ids, under the same guards as
     * savePlaybackPosition. Non-object elements are dropped here too. When nothing matches, the
     * array is still rewritten with the remaining objects.
     */
    fun removePlayback(deviceId: String, playlistId: Long, contentId: String) {
        if (deviceId.isBlank() || playlistId <= 0L || contentId.isBlank()) return
        val key = "playback_local:" + deviceId
        val current = readLocalPlaybackArray(key)
        val filtered = JSONArray()
        for (i in 0 until current.length()) {
            val item = current.optJSONObject(i) ?: continue
            val samePlaylist = item.optLong("playlist_id", -1) == playlistId
            val sameItem = item.optString("content_id") == contentId
            if (samePlaylist && sameItem) continue
            filtered.put(item)
        }
        prefs.edit().putString(key, filtered.toString()).apply()
    }

    /**
     * Reads the JSON object stored under "activation:" plus the device id. It returns null when
     * the key is absent or its text does not parse as a JSON object.
     */
    fun getActivation(deviceId: String): JSONObject? {
        val raw = prefs.getString("activation:".plus(deviceId), null) ?: return null
        return runCatching { JSONObject(raw) }.getOrNull()
    }

    /**
     * Builds one playback record stamped with nowMs. Position and duration are clamped to zero or
     * above, while progress_percent is computed from the values as passed in.
     */
    private fun playbackEntry(
        playlistId: Long,
        contentId: String,
        contentType: String,
        title: String,
        positionSeconds: Int,
        durationSeconds: Int,
        nowMs: Long,
    ): JSONObject {
        val item = JSONObject()
        item.put("playlist_id", playlistId)
        item.put("content_id", contentId)
        item.put("content_type", contentType)
        item.put("title", title)
        item.put("position_seconds", positionSeconds.coerceAtLeast(0))
        item.put("duration_seconds", durationSeconds.coerceAtLeast(0))
        item.put("progress_percent", PlaybackProgress.progressPercent(positionSeconds, durationSeconds))
        item.put("last_watched_at_ms", nowMs)
        return item
    }

    /**
     * A missing key reads as "[]", giving an empty array. Unparseable text also yields an empty
     * array, so the next save replaces the stored value.
     */
    private fun readLocalPlaybackArray(key: String): JSONArray {
        return runCatching { JSONArray(prefs.getString(key, "[]")) }.getOrElse { JSONArray() }
    }
}

/**
 * Catalog, metrics and playlist source requests; the catalog is cached in [TvNativeStore].
 */
class TvNativeCatalogApi(
    @JvmField val api: ApiClient,
    @JvmField val cache: TvNativeStore,
) {
    /**
     * Requests /catalog with the URL-encoded device id and summary_only=1. maxPagesPerPlaylist is
     * not used. Any non-success result is returned unchanged and nothing is cached.
     */
    fun fetchCatalog(deviceId: String, @Suppress("UNUSED_PARAMETER") maxPagesPerPlaylist: Int): ApiResult {
        val query = mutableListOf("device_id=${URLEncoder.encode(deviceId, "UTF-8")}")
        query.add("summary_only=1")
        val catalogResult = api.request("GET", "/catalog?${query.joinToString("&")}", deviceToken = deviceId)
        // The success payload is cast to String before parsing, and this cast sits outside any
        // runCatching.
        val catalogData = catalogResult as? ApiSuccess ?: return catalogResult
        val parsed = parseCatalog(catalogData.data as String, deviceId)
        // Only a successful parse updates the cache under "catalog:" plus the device id. A parse
        // error leaves the previous snapshot in place and is returned to the caller.
        if (parsed is ApiSuccess) {
            val response = parsed.data as CatalogResponse
            val payloadPlaylists = JSONArray()
            // The snapshot flattens the per-type counts into live_count, movie_count and
            // series_count. It writes no group_counts, so its shape differs from the server
            // response that parseCatalog reads.
            response.playlists.forEach { playlist ->
                val itemsArray = JSONArray()
                playlist.items.forEach { item ->
                    val itemPayload = JSONObject()
                    itemPayload.put("id", item.id)
                    itemPayload.put("title", item.title)
                    itemPayload.put("group_name", item.groupName)
                    itemPayload.put("type", item.type)
                    itemPayload.put("stream_url", item.streamUrl)
                    itemPayload.put("logo_url", item.logoUrl)
                    itemPayload.put("tvg_id", item.tvgId)
                    itemsArray.put(itemPayload)
                }
                val playlistPayload = JSONObject()
                playlistPayload.put("id", playlist.id)
                playlistPayload.put("status", playlist.status)
                playlistPayload.put("sync_frequency", playlist.syncFrequency)
                playlistPayload.put("last_sync_finished_at", playlist.lastSyncFinishedAt)
                playlistPayload.put("next_sync_due_at", playlist.nextSyncDueAt)
                playlistPayload.put("last_sync_status", playlist.lastSyncStatus)
                playlistPayload.put("favorites_sync_enabled", playlist.favoritesSyncEnabled)
                playlistPayload.put("playback_sync_enabled", playlist.playbackSyncEnabled)
                playlistPayload.put("favorites_last_pulled_at", playlist.favoritesLastPulledAt)
                playlistPayload.put("favorites_last_pushed_at", playlist.favoritesLastPushedAt)
                playlistPayload.put("name", playlist.name)
                playlistPayload.put("is_pin_protected", playlist.isPinProtected)
                playlistPayload.put("is_default", playlist.isDefault)
                playlistPayload.put("is_shared", playlist.isShared)
                playlistPayload.put("source_url", playlist.sourceUrl)
                playlistPayload.put("source_url_masked", playlist.sourceUrlMasked)
                playlistPayload.put("source_url_encrypted", playlist.sourceUrlEncrypted)
                playlistPayload.put("source_url_key_id", playlist.sourceUrlKeyId)
                playlistPayload.put("source_url_sig", playlist.sourceUrlSig)
                playlistPayload.put("source_url_sig_issued_at", playlist.sourceUrlSigIssuedAt)
                playlistPayload.put("source_url_sig_expires_at", playlist.sourceUrlSigExpiresAt)
                playlistPayload.put("source_url_sig_nonce", playlist.sourceUrlSigNonce)
                playlistPayload.put("epg_url", playlist.epgUrl)
                playlistPayload.put("live_count", playlist.liveCount)
                playlistPayload.put("movie_count", playlist.movieCount)
                playlistPayload.put("series_count", playlist.seriesCount)
                playlistPayload.put("filtered_total", playlist.filteredTotal)
                playlistPayload.put("has_more", playlist.hasMore)
                // Converts the list of group names into a JSON array of strings.
                playlistPayload.put("groups", org.json.JSONArray(playlist.groups))
                playlistPayload.put("items", itemsArray)
                payloadPlaylists.put(playlistPayload)
            }
            val root = JSONObject()
            root.put("device_id", response.deviceId)
            root.put("playlists", payloadPlaylists)
            // Adds the wall-clock time of the write in milliseconds alongside the cached
            // playlists.
            root.put("saved_at_ms", System.currentTimeMillis())
            cache.prefs
                .edit()
                .putString("catalog:" + deviceId, root.toString())
                .apply()
        }
        return parsed
    }

    /**
     * An empty event list returns ApiSuccess(Unit) without any request. Otherwise every event is
     * serialized into one POST body under the device id.
     */
    fun sendMetrics(deviceId: String, events: List<DeviceMetricEventPayload>): ApiResult {
        if (events.isEmpty()) return ApiSuccess(Unit)
        val body = JSONObject()
        body.put("device_id", deviceId)
        val eventsArray = JSONArray()
        events.forEach { event ->
            val item = JSONObject()
            item.put("name", event.name)
            item.put("count", event.count)
            item.put("duration_ms", event.durationMs)
            item.put("at", event.atSeconds)
            val metadata = JSONObject()
            // A null value is stored as JSONObject.NULL so the key is kept, because org.json's put
            // with a plain null removes the key. Booleans, numbers and strings pass through as
            // they are. Anything else is sent as its toString() form; a list, for example, becomes
            // its string form.
            event.metadata.forEach { (key, value) ->
                when (value) {
                    null -> metadata.put(key, JSONObject.NULL)
                    is Boolean, is Number, is String -> metadata.put(key, value)
                    else -> metadata.put(key, value.toString())
                }
            }
            item.put("metadata", metadata)
            eventsArray.put(item)
        }
        body.put("events", eventsArray)
        val result = api.request("POST", "/devices/metrics", body.toString(), deviceId)
        // Every non-error response collapses to ApiSuccess(Unit), so callers never see the
        // response body.
        return if (result is ApiError) result else ApiSuccess(Unit)
    }

    /**
     * POSTs the device id to the playlist's resolve-source-url endpoint and reads source_url from
     * the JSON reply, trimmed. A reply that is not JSON, or whose URL is blank, becomes an
     * ApiError carrying the raw body and the cause.
     */
    fun resolvePlaylistSourceUrl(deviceId: String, playlistId: Long): ApiResult {
        val body = JSONObject()
        body.put("device_id", deviceId)
        val result = api.request("POST", "/playlists/$playlistId/resolve-source-url", body.toString(), deviceId)
        val success = result as? ApiSuccess ?: return result
        return runCatching {
            val url = JSONObject(success.data as String).optString("source_url").trim()
            if (url.isBlank()) throw IllegalArgumentException("API não retornou uma URL de playlist")
            ApiSuccess(url)
        }.getOrElse {
            ApiError(null, "Falha ao converter URL da playlist", success.data as String, it)
        }
    }

    companion object {
        /**
         * Any exception during parsing turns into an ApiError holding the raw text. A body without
         * a playlists array still succeeds, with an empty playlist list.
         */
        private fun parseCatalog(raw: String, deviceId: String): ApiResult {
            return runCatching {
                val root = JSONObject(raw)
                val playlistsArray = root.optJSONArray("playlists") ?: JSONArray()
                val playlists = mutableListOf<CatalogPlaylist>()
                for (i in 0 until playlistsArray.length()) {
                    val playlistJson = playlistsArray.optJSONObject(i) ?: continue
                    val itemsArray = playlistJson.optJSONArray("items") ?: JSONArray()
                    val catalogItems = mutableListOf<CatalogItem>()
                    for (ii in 0 until itemsArray.length()) {
                        val itemJson = itemsArray.optJSONObject(ii) ?: continue
                        catalogItems.add(
                            CatalogItem(
                                itemJson.optString("id", itemJson.optString("stream_url")),
                                itemJson.optString("title"),
                                itemJson.optString("group_name"),
                                itemJson.optString("type"),
                                itemJson.optString("stream_url"),
                                itemJson.optString("logo_url"),
                                itemJson.optString("tvg_id")
                            )
                        )
                    }
                    val counts = playlistJson.optJSONObject("counts_by_type")
                    // filtered_total defaults to the number of items actually parsed. For example,
                    // three valid items and no field give 3.
                    val filteredTotal = playlistJson.optInt("filtered_total", catalogItems.size)
                    val hasMore = playlistJson.optBoolean("has_more", false)
                    val groupsArr = playlistJson.optJSONArray("groups") ?: JSONArray()
                    val groups = buildList {
                        for (i in 0 until groupsArr.length()) {
                            val groupName = groupsArr.optString(i)
                            // Blank group names are left out of the list.
                            if (groupName.isNotBlank()) add(groupName)
                        }
                    }
                    val groupCountsObj = playlistJson.optJSONObject("group_counts") ?: JSONObject()
                    val groupCountsMap = buildMap {
                        val keys = groupCountsObj.keys()
                        while (keys.hasNext()) {
                            val groupName = keys.next()
                            // A group count that is not a number becomes 0.
                            put(groupName, groupCountsObj.optInt(groupName, 0))
                        }
                    }
                    playlists.add(
                        CatalogPlaylist(
                            playlistJson.optLong("id"),
                            playlistJson.optString("status"),
                            playlistJson.optString("sync_frequency", "daily"),
                            playlistJson.optString("last_sync_finished_at"),
                            playlistJson.optString("next_sync_due_at"),
                            playlistJson.optString("last_sync_status"),
                            playlistJson.optBoolean("favorites_sync_enabled", false),
                            playlistJson.optBoolean("playback_sync_enabled", false),
                            playlistJson.optString("favorites_last_pulled_at"),
                            playlistJson.optString("favorites_last_pushed_at"),
                            playlistJson.optString("name", "Playlist ${playlistJson.optLong("id")}"),
                            playlistJson.optBoolean("is_pin_protected"),
                            playlistJson.optBoolean("is_default"),
                            playlistJson.optBoolean("is_shared"),
                            playlistJson.optString("source_url"),
                            playlistJson.optString("source_url_masked"),
                            playlistJson.optString("source_url_encrypted"),
                            playlistJson.optString("source_url_key_id"),
                            playlistJson.optString("source_url_sig"),
                            playlistJson.optLong("source_url_sig_issued_at", 0L),
                            playlistJson.optLong("source_url_sig_expires_at", 0L),
                            playlistJson.optString("source_url_sig_nonce"),
                            playlistJson.optString("epg_url"),
                            counts?.optInt("live") ?: 0,
                            counts?.optInt("movie") ?: 0,
                            counts?.optInt("series") ?: 0,
                            filteredTotal,
                            hasMore,
                            groups,
                            groupCountsMap,
                            catalogItems
                        )
                    )
                }
                // The device id in the response falls back to the one the caller passed when the
                // body has none.
                ApiSuccess(CatalogResponse(root.optString("device_id", deviceId), playlists))
            }.getOrElse { ApiError(null, "Falha ao converter catalogo", raw, it) }
        }
    }
}
