/*
 * Sends blocking JSON HTTP calls to a remote API to sync playback progress and favorites. Each
 * endpoint method builds a JSONObject and passes its text to request. request opens an
 * HttpURLConnection against baseUrl, may add a resolved device token, and returns either
 * ApiSuccess with the raw body or ApiError with the code, a readable message, the raw text and the
 * cause. Endpoint methods pass ApiError through unchanged and reshape ApiSuccess.
 */
package app.remote

import app.sync.model.ApiError
import app.sync.model.ApiResult
import app.sync.model.ApiSuccess
import app.sync.model.FavoriteSyncItem
import app.sync.model.PlaybackState

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

class ApiClient(
    // Turns a device id into the token sent in the X-Device-Token header
    private val deviceTokenResolver: (String) -> String?
) {

    /**
     * Returns ApiSuccess holding the body text for 2xx codes, else ApiError; exceptions thrown
     * while connecting or reading become ApiError with a null code instead of propagating.
     */
    fun request(
        method: String,
        path: String,
        body: String? = null,
        deviceToken: String? = null
    ): ApiResult {
        // A slash is inserted when the path lacks one, so "favorites" and "/favorites" yield the
        // same URL.
        val url = if (path.startsWith("/")) baseUrl() + path else "${baseUrl()}/$path"

        return runCatching {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 10_000
                readTimeout = 20_000
                setRequestProperty("Accept", "application/json")

                // The header is sent only when the given token is non-blank and the resolver maps
                // it to a non-blank value; otherwise the request goes out without it.
                val resolvedDeviceToken = deviceToken
                    ?.takeIf { it.isNotBlank() }
                    ?.let(deviceTokenResolver)
                if (!resolvedDeviceToken.isNullOrBlank()) {
                    setRequestProperty("X-Device-Token", resolvedDeviceToken)
                }

                // Without a body no output stream is opened and no Content-Type is set, as with
                // removeFavorite's DELETE.
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    outputStream.use { os ->
                        os.write(body.toByteArray(Charsets.UTF_8))
                    }
                }
            }

            // Reading the code sends the request and waits for the status line.
            val code = connection.responseCode
            // errorStream is null when an error response has no body; that body reads as "", so the
            // result still carries the HTTP code.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream ?: "".byteInputStream()
            val text = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }

            if (code !in 200..299) {
                // The message prefers a non-blank detail field, else joins every top-level key as
                // "key: value" with " | ", so {"title":"required","code":7} gives "title: required
                // | code: 7" in the order keys() yields; non-JSON bodies skip both.
                val errorJson = runCatching { JSONObject(text) }.getOrNull()
                val detail = errorJson?.optString("detail").orEmpty()
                val errorsText = errorJson?.let { json ->
                    json.keys().asSequence().mapNotNull { key ->
                        json.opt(key)?.let { value -> "$key: $value" }
                    }.joinToString(separator = " | ")
                }.orEmpty()

                val readableMessage = when {
                    detail.isNotBlank() -> detail
                    errorsText.isNotBlank() -> errorsText
                    text.contains("DisallowedHost", ignoreCase = true) ->
                        "API recusou host/IP deste dispositivo."
                    else -> "HTTP $code"
                }

                // Because runCatching is inline, this return exits request itself rather than only
                // the lambda.
                return ApiError(
                    code,
                    readableMessage,
                    text,
                    null
                )
            }

            ApiSuccess(text)
        }.getOrElse {
            // Failures such as a timeout or unknown host are kept as the cause, with no code and
            // an empty raw body.
            ApiError(null, "Falha de rede", "", it)
        }
    }

    fun sendPlaybackProgress(
        deviceId: String,
        playlistId: Long,
        contentId: String,
        contentType: String?,
        title: String?,
        positionSeconds: Int,
        durationSeconds: Int
    ): ApiResult {
        val json = JSONObject().apply {
            put("device_id", deviceId)
            put("playlist_id", playlistId)
            put("content_id", contentId)
            put("content_type", contentType)
            put("title", title)
            // Negative values are clamped, so -5 is sent as 0.
            put("position_seconds", positionSeconds.coerceAtLeast(0))
            put("duration_seconds", durationSeconds.coerceAtLeast(0))
        }

        // deviceId also serves as the token handed to the resolver.
        return when (val result = request("POST", "/playback/progress", json.toString(), deviceId)) {
            is ApiError -> result
            is ApiSuccess -> runCatching {
                // Only content_id, position, duration, progress and completion come from the
                // response, with absent numbers defaulting to zero; contentType and title are
                // echoed from the arguments, and a body that is not JSON becomes ApiError carrying
                // the raw text.
                val response = JSONObject(result.data as String)
                ApiSuccess(
                    PlaybackState(
                        true,
                        response.optString("content_id"),
                        contentType,
                        title,
                        response.optInt("position_seconds", 0),
                        response.optInt("duration_seconds", 0),
                        response.optDouble("progress_percent", 0.0),
                        response.optBoolean("is_completed", false)
                    )
                )
            }.getOrElse { err ->
                ApiError(
                    null,
                    "Falha ao converter grava\u00e7\u00e3o de progresso",
                    result.data as String,
                    err
                )
            }
        }
    }

    fun addFavorite(deviceId: String, playlistId: Long, item: FavoriteSyncItem): ApiResult {
        val json = JSONObject().apply {
            put("device_id", deviceId)
            put("playlist_id", playlistId)
            put("content_id", item.contentId)
            put("content_type", item.contentType)
            put("title", item.title)
            put("group_name", item.groupName)
            put("logo_url", item.logoUrl)
            put("tvg_id", item.tvgId)
        }

        // On success the response body is discarded and Unit is returned.
        return when (val result = request("POST", "/favorites", json.toString(), deviceId)) {
            is ApiError -> result
            is ApiSuccess -> ApiSuccess(Unit)
        }
    }

    fun removeFavorite(deviceId: String, playlistId: Long, contentId: String): ApiResult {
        // Encoding stops characters such as / or ? in contentId from reshaping the path, e.g.
        // "a/b" becomes "a%2Fb".
        val encodedContentId = URLEncoder.encode(contentId, "UTF-8")
        val encodedDeviceId = URLEncoder.encode(deviceId, "UTF-8")
        val encodedPlaylistId = URLEncoder.encode(playlistId.toString(), "UTF-8")
        val query = listOf("device_id" to encodedDeviceId, "playlist_id" to encodedPlaylistId)
            .joinToString("&") { (key, value) -> "$key=$value" }

        return when (val result = request("DELETE", "/favorites/$encodedContentId?$query", deviceToken = deviceId)) {
            is ApiError -> result
            is ApiSuccess -> ApiSuccess(Unit)
        }
    }

    companion object {
        private const val BASE_URL = "https://api.obnolin.example/api/v1"

        // The API base URL: the system property obnolin.api.base_url when set, else BASE_URL.
        @JvmStatic
        fun baseUrl(): String = System.getProperty("obnolin.api.base_url", BASE_URL)

        @JvmStatic
        fun JSONObject.optOptionalNonBlankString(key: String): String? {
            // Returns null for a missing key, JSON null, a value that trims to empty, or the text
            // "null" in any case; " x " yields "x".
            if (!has(key) || isNull(key)) return null
            return optString(key, "").trim()
                .takeIf { it.isNotEmpty() && !it.equals("null", ignoreCase = true) }
        }
    }
}
