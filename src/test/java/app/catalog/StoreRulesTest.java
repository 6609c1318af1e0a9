/*
 * Saves positions through TvNativeStore.savePlaybackPosition (device, playlist, content id, type,
 * title, position and duration in seconds). It reads them back with getPlaybackHistory for one
 * playlist, or for all playlists with null. history() turns entries into "contentId@position"
 * strings for comparison.
 */
package app.catalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.sync.model.ContinueWatchingItem;

import static org.junit.Assert.assertEquals;

/** TvNativeStore's local playback history: the near-end rule and what the history lists. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    private final TvNativeStore store = new TvNativeStore(RuntimeEnvironment.getApplication());

    private List<String> history(Long playlistId) {
        List<String> ids = new ArrayList<>();
        for (ContinueWatchingItem item : store.getPlaybackHistory(playlistId, "dev")) {
            ids.add(item.contentId + "@" + item.positionSeconds);
        }
        return ids;
    }

    @Test
    public void positionWithinTheLastFiveSecondsLeavesTheHistory() {
        store.savePlaybackPosition("dev", 1L, "a", "movie", "A", 100, 600);
        store.savePlaybackPosition("dev", 1L, "b", "movie", "B", 594, 600);
        // 600 of 600 is within the last 5 s, so "c" is not listed.
        store.savePlaybackPosition("dev", 1L, "c", "movie", "C", 600, 600);
        store.savePlaybackPosition("dev", 2L, "d", "movie", "D", 30, 600);
        // "e", a live entry with duration 0, is not listed either, so the count for all playlists
        // is 3: a, b and d.
        store.savePlaybackPosition("dev", 1L, "e", "live", "E", 40, 0);
        // The order of entries is not checked here, so the ids are sorted first.
        assertEquals(List.of("a@100", "b@594"), sorted(history(1L)));
        assertEquals(3, store.getPlaybackHistory(null, "dev").size());

        // reaching the last 5 s drops the stored entry; an earlier position replaces it
        store.savePlaybackPosition("dev", 1L, "a", "movie", "A", 595, 600);
        store.savePlaybackPosition("dev", 1L, "b", "movie", "B", 200, 600);
        assertEquals(List.of("b@200"), history(1L));

        // a playlist <= 0 or a blank content id changes nothing
        store.savePlaybackPosition("dev", 0L, "f", "movie", "F", 100, 600);
        store.savePlaybackPosition("dev", 1L, " ", "movie", "G", 100, 600);
        assertEquals(2, store.getPlaybackHistory(null, "dev").size());
    }

    private static List<String> sorted(List<String> list) {
        // A null comparator sorts the strings in natural order.
        list.sort(null);
        return list;
    }
}
