package app.catalog

import app.sync.model.CatalogItem
import android.os.SystemClock
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Importa playlists M3U em streaming, sem carregar o arquivo inteiro em memória.
 */
class PlaylistImporter(@JvmField val store: CatalogDatabase) {
  companion object {
    // Regexes pré-compiladas dos atributos da linha #EXTINF.
    val groupTitlePattern = Regex("group-title=\"([^\"]*)")
    /**
     * Each pattern captures up to the next double quote. If the quote is missing, the capture runs
     * to the end of the line.
     */
    val logoPattern       = Regex("tvg-logo=\"([^\"]*)")
    val tvgIdPattern      = Regex("tvg-id=\"([^\"]*)")

    // Padrões para classificação de séries vs filmes vs canais ao vivo
    // Detecta: s01 isolado
    val seasonEpisodePattern = Regex("\\bs\\d{1,2}\\b")
    val episodePattern        = Regex("\\bs\\d{1,2}e\\d{1,3}\\b")                    // S01E01
    val season02Pattern       = Regex("\\bs02\\b")                                       // S02 sozinho (sem E#)

    // Nomes de grupos (minúsculos) comparados por igualdade
    val excludedGroups = setOf(
      "band", "eua", "fran\u00e7a", "franca", "alemanha", "reino unido", "espanha",
      "italia", "portugal", "canada", "h265", "globo capital", "globo nordeste",
      "globo norte", "globo sul", "globo sudeste", "globo centro-oeste",
      "globo centro oeste", "noticias", "variedades", "religiosos", "ppv (esportes)",
      "adultos premium  | xxx"
    )

    // Palavras-chave de grupos
    val categoryKeywords = listOf(" band", "band ", "globo ", "esportes", "abertos", "noticias", "variedades", "relig", "adultos premium", "canal ao vivo")

    // Nomes de canais
    val premiumChannels = setOf(
      "record tv", "nba", "espn", "sportv", "cazetv", "lutas ufc",
      "\u26bd jogos do dia", "r\u00e1dios", "radios", "claro", "hbo",
      "sbt/sbt+", "cine sky"
    )

    // Primeiro grupo capturado, ou "" quando não há correspondência.
    fun extractFirstGroup(text: String, pattern: Regex): String =
      pattern.find(text)?.groupValues?.getOrNull(1) ?: ""
  }

  fun importPlaylist(
    deviceId: String,
    playlistId: Long,
    sourceUrl: String,
    listener: (PlaylistImportProgress) -> Unit
  ): PlaylistImportResult {
    require(!sourceUrl.isNullOrBlank()) { "sourceUrl vazio" }

    // elapsedRealtime is monotonic, so wall-clock changes don't distort the duration.
    val startedAtMs     = SystemClock.elapsedRealtime()
    val tempFile        = File.createTempFile("ff_playlist_", ".m3u")
    var downloaded      = 0L
    var totalItems      = 0
    var totalMovies     = 0
    var totalSeries     = 0
    var totalChannels   = 0
    // Declarado fora do try para estar acessível no finally de tratamento de exceção.
    var transactionOpen = false

    try {
      // Baixa o M3U para arquivo temporário (parsing em 2ª passa, leve em RAM)
      (URL(sourceUrl).openConnection() as HttpURLConnection).apply {
        requestMethod  = "GET"
        connectTimeout = 20_000
        // readTimeout limits each blocking read, not the whole download.
        readTimeout    = 60_000
        setRequestProperty("User-Agent", "ObnoLin/1.0")
      }.inputStream.use { input ->
        tempFile.outputStream().use { output ->
          val buf = ByteArray(16_384)
          while (true) {
            val n = input.read(buf); if (n <= 0) break
            output.write(buf, 0, n)
            downloaded += n
            // This fires once per chunk of up to 16 KB, with totalItems still 0.
            listener.invoke(PlaylistImportProgress(downloaded, totalItems, "download"))
          }
        }
      }

      // Valida formato M3U antes de tocar no DB: exige uma URL depois de um #EXTINF.
      val hasExtinf = tempFile.bufferedReader().useLines { lines ->
        var sawExtinf = false
        // any() stops at the first URL line after an #EXTINF, so only a prefix of the file is
        // read. A URL that comes before any #EXTINF doesn't count.
        lines.any { raw ->
          val line = raw.trim()
          when {
            line.startsWith("#EXTINF", ignoreCase = true) -> { sawExtinf = true; false }
            sawExtinf && line.isNotBlank() && !line.startsWith("#") -> true
            else -> false
          }
        }
      }
      // This throws before the delete below, so on a non-M3U response the playlist's existing rows
      // stay untouched.
      require(hasExtinf) { "A fonte respondeu, mas nenhum item M3U foi reconhecido" }

      val db = store.writableDatabase
      db.execSQL("PRAGMA synchronous = NORMAL")
      // The delete and the index drops run inside the transaction, so a failed import rolls them
      // back with the new rows.
      db.beginTransaction()
      transactionOpen = true
      // Limpa playlist do dispositivo
      val deleted = store.writableDatabase.delete(
        "catalog_items",
        "device_id = ? AND playlist_id = ?",
        arrayOf(deviceId, playlistId.toString())
      )

      // 32 MB de page cache durante o INSERT em massa.
      db.execSQL("PRAGMA cache_size = -32768")
      // Drop de índices antes do INSERT em massa.
      db.execSQL("DROP INDEX IF EXISTS idx_items_content_id")
      db.execSQL("DROP INDEX IF EXISTS idx_items_device_playlist_type")
      db.execSQL("DROP INDEX IF EXISTS idx_items_device_playlist_group")
      db.execSQL("DROP INDEX IF EXISTS idx_items_logo_id")
      // Capacidade inicial ampla para listas grandes.
      val pendingItems = ArrayList<CatalogItem>(20_000)
      val groupToId   = java.util.HashMap<Pair<String, Int>, Int>()

      // Parsing em 2ª passa sobre o arquivo temporário
      var currentGroup      = ""
      var currentTitle      = ""
      var currentLogo       = ""
      var currentTvgId      = ""
      var currentType       = "live"

      tempFile.forEachLine(Charsets.UTF_8) { line ->
        val trimmed = line.trim(); if (trimmed.isEmpty()) return@forEachLine

        if (trimmed.startsWith("#EXTINF")) {
          // Extrai o group-title usado na classificação.
          val fullGroup = extractFirstGroup(trimmed, groupTitlePattern).orEmpty().trim()
          // The title is read first, because levels 2 and 3 classify by it. Without a comma it becomes "".
          currentTitle  = trimmed.substringAfterLast(",", "").trim()

          // Classificação em 3 níveis:
          // Nível 1: group-title
          // Nível 2: padrões de caminho no título
          // Nível 3: padrões de episódio no título
          currentType = when {
            // N1: group-title
            fullGroup.contains("series", ignoreCase = true) || fullGroup.contains("séries", ignoreCase = true) -> "series"
            fullGroup.contains("novela", ignoreCase = true) -> "series"
            fullGroup.contains("filme", ignoreCase = true) || fullGroup.contains("movie", ignoreCase = true) -> "movie"
            fullGroup.contains("desenho", ignoreCase = true) || fullGroup.contains("anime", ignoreCase = true) -> "movie"

            // N2: padrões de caminho
            currentTitle.contains("/series/", ignoreCase = true) -> "series"
            currentTitle.contains("/serie/", ignoreCase = true) -> "series"
            currentTitle.contains("/serier/", ignoreCase = true) -> "series"
            currentTitle.contains("/filmes/", ignoreCase = true) -> "movie"
            currentTitle.contains("/filme/", ignoreCase = true) -> "movie"

            // N3: padrões de episódio (S01E01, EP)
            Regex(" s\\d{1,2}e\\d{1,3}$", RegexOption.IGNORE_CASE).containsMatchIn(currentTitle) -> "series"
            // \b requires a word boundary before EP, so "Ep.12" and "EP 3" match but "DEEP 1"
            // doesn't.
            Regex("\\bEP\\.?\\s*\\d", RegexOption.IGNORE_CASE).containsMatchIn(currentTitle) -> "series"

            else -> "live"
          }
          // A blank group is stored as "Sem categoria" and takes part in the group-id key under
          // that name.
          currentGroup  = fullGroup.ifBlank { "Sem categoria" }
          currentLogo   = extractFirstGroup(trimmed, logoPattern).orEmpty().trim()
          currentTvgId  = extractFirstGroup(trimmed, tvgIdPattern).orEmpty().trim()
        } else if (!trimmed.startsWith("#")) {
          // The item id is the position within the current batch, 0 to 499. It restarts at 0 after
          // each flush; insertItems derives the stored content_id itself.
          pendingItems.add(CatalogItem(
            pendingItems.size.toString(),
            currentTitle,
            currentGroup,
            currentType,
            trimmed,
            currentLogo,
            currentTvgId
          ))
          // Group ids are handed out in first-seen order (0, 1, 2…). The same group name gets two
          // ids, one for live (0) and one for movie/series (1).
          groupToId.putIfAbsent(currentGroup to (if (currentType == "live") 0 else 1), groupToId.size)

          when (currentType) {
            "series"  -> { totalSeries++;  totalItems++ }
            "movie"   -> { totalMovies++;  totalItems++ }
            else      -> { totalChannels++; totalItems++ }
          }

          // Items are flushed every 500 rows. For example, 1,234 items give two flushes here and
          // 234 rows in the final insert.
          if (pendingItems.size >= 500) {
            store.insertItems(deviceId, playlistId, pendingItems, groupToId)
            pendingItems.clear()
            listener.invoke(PlaylistImportProgress(downloaded, totalItems, "import"))
          }
        }
      }

      // Insere itens restantes e commita
      if (pendingItems.isNotEmpty()) store.insertItems(deviceId, playlistId, pendingItems, groupToId)

      store.updateCounts(totalChannels, totalMovies, totalSeries, playlistId, deviceId)
      db.setTransactionSuccessful()
      db.endTransaction()
      store.createIndexes()
      transactionOpen = false

      val importDurationMs = SystemClock.elapsedRealtime() - startedAtMs
      // True when the replaced rows for this device and playlist numbered at least 50,000.
      return PlaylistImportResult(
        totalChannels, totalMovies, totalSeries,
        totalItems, deleted >= 50_000, importDurationMs
      )
    } finally {
      // Errors here are swallowed so they don't replace an exception thrown from the try block.
      if (transactionOpen) try {
        store.writableDatabase.endTransaction()
        // Restaura synchronous=FULL e cache_size padrão
        store.writableDatabase.execSQL("PRAGMA synchronous = FULL")
        // -2000 means 2,000 KiB, about 2 MB.
        store.writableDatabase.execSQL("PRAGMA cache_size = -2000")
      } catch (ignored: Throwable) {}
      // Limpa arquivo temporário independentemente de sucesso ou falha
      if (tempFile.exists() && !tempFile.delete()) {
        // Falha ao apagar o temporário é ignorada
      }
    }
  }
}
