package com.obnolin.tv.nativeapp.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.catalog.LocalPlaylistMeta;
import app.sync.model.CatalogPlaylist;

import static org.junit.Assert.assertEquals;

/** The home screen's rules: the groups column's counts, the status line, and the item type names. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    private final NativeHomeActivity home = Robolectric.buildActivity(NativeHomeActivity.class).get();

    private static CatalogPlaylist playlist(long id, String frequency, String lastSync, String nextSync) {
        return new CatalogPlaylist(id, "active", frequency, lastSync, nextSync, "success", false, false, "", "", "Lista",
                false, true, false, "", "", "", "", "", 0L, 0L, "", "", 0, 0, 0, 0, false, Collections.emptyList(),
                Collections.emptyMap(), Collections.emptyList());
    }

    private String status(String frequency, String lastSync, String nextSync, long localSyncMs) {
        home._playlists = List.of(playlist(9, frequency, lastSync, nextSync));
        home._activePlaylist = new LocalPlaylistMeta(9, "Lista", true, 1, 0, 0, localSyncMs);
        return home.buildStatusText();
    }

    @Test
    public void groupCountsStartWithTodosThenFavoritesThenEachGroup() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("Filmes | Acao", 8);
        counts.put("Filmes | Drama", 4);
        home._itemType = "movie";
        LocalPlaylistMeta meta = new LocalPlaylistMeta(1, "Lista", true, 100, 24, 6, 0);

        Map<?, ?> withFavorites = home.buildGroupCounts(meta, List.of("Filmes | Acao", "Filmes | Drama", "Vazio"), 2, counts);
        assertEquals("{Todos=24, Favoritos=2, Filmes | Acao=8, Filmes | Drama=4, Vazio=0}", withFavorites.toString());

        // without a stored total for the type, Todos is the sum of the groups; no favorites, no Favoritos row
        home._itemType = "series";
        Map<?, ?> noTotal = home.buildGroupCounts(new LocalPlaylistMeta(1, "Lista", true, 100, 24, 0, 0),
                new ArrayList<>(counts.keySet()), 0, counts);
        assertEquals("{Todos=12, Filmes | Acao=8, Filmes | Drama=4}", noTotal.toString());
    }

    @Test
    public void statusShowsFrequencyLastAndNextUpdate() {
        // a local import newer than the server's: next update = local import + the frequency (Sao Paulo time)
        assertEquals("Playlist: Lista | Frequência: A cada 7 dias | Atualizada: 10/01/2024 09:00 | Próxima Atualização: 17/01/2024 09:00",
                status("weekly", "2024-01-01T00:00:00Z", "2024-01-02T00:00:00Z", NativeHomeActivity.parseIsoDateTime("2024-01-10T12:00:00Z")));
        // only the server's times (fractions past milliseconds allowed): its next due time
        assertEquals("Playlist: Lista | Frequência: A cada 3 dias | Atualizada: 01/03/2024 07:00 | Próxima Atualização: 04/03/2024 08:30",
                status("EVERY_3_DAYS", "2024-03-01T10:00:00.123456Z", "2024-03-04T11:30:00+00:00", 0L));
        // no next due time: server's last update + the frequency
        assertEquals("Playlist: Lista | Frequência: Mensal | Atualizada: 01/03/2024 07:00 | Próxima Atualização: 31/03/2024 07:00",
                status("monthly", "2024-03-01T10:00:00Z", "", 0L));
        // unknown frequency is daily; no times at all
        assertEquals("Playlist: Lista | Frequência: Diária | Atualizada: - | Próxima Atualização: -",
                status("hourly", "", null, 0L));

        home._searchQuery = "aurora";
        home._totalFilteredCount = 7;
        assertEquals("Playlist: Lista | Frequência: Diária | Atualizada: - | Próxima Atualização: - | Busca: \"aurora\" (7 resultado(s))",
                status("daily", "", "", 0L));
    }

    @Test
    public void typeNamesNormalizeToLiveMovieOrSeries() {
        String[][] cases = {{"MOVIE", "movie"}, {"vod", "movie"}, {"series_vod", "movie"}, {"Series", "series"},
                {"live", "live"}, {"serie", "live"}, {"", "live"}};
        for (String[] c : cases) assertEquals(c[0], c[1], NativeHomeActivity.normalizeType(c[0]));
    }
}
