/*
 * Runs a CatalogUpdateTask directly on the test thread against a fully set-up NativeHomeActivity
 * and checks the activity fields it leaves behind. Each test first sets _requestSeq to the newest
 * request generation. It then builds a task with its own generation, tab type and page of items.
 * The first test shows that a full page of 120 keeps paging open and that a shorter page is
 * appended and closes it. The second shows that an older generation is ignored apart from ending
 * the load, and that a current result for another tab type clears the list and starts a new
 * request.
 */
package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import org.junit.Before;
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
import app.sync.model.CatalogItem;
import kotlin.jvm.internal.Ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** CatalogUpdateTask, which applies a loaded page on the UI thread: paging by 120, and discarding stale results. */
@RunWith(RobolectricTestRunner.class)
public class CatalogUpdateTaskTest {

    private NativeHomeActivity home;
    private final LocalPlaylistMeta playlist = new LocalPlaylistMeta(7, "Lista", true, 300, 0, 0, 1L);

    @Before
    public void setUp() {
        // setup() takes the activity through its start-up lifecycle, so adapters and fields exist
        // before the tests write to them.
        home = Robolectric.buildActivity(NativeHomeActivity.class).setup().get();
        home.deviceId = "dev";
        home._activePlaylist = playlist;
        // the first-items metrics and the delayed preloads are not what these tests look at
        home.isRefreshing = true;
        home.pendingRefresh = true;
    }

    private static ArrayList<CatalogItem> page(String prefix, int size) {
        ArrayList<CatalogItem> items = new ArrayList<>();
        // Each item's id is the prefix plus its index, so firstAndLast() shows which pages the
        // list holds, e.g. "a0..b118".
        for (int i = 0; i < size; i++) items.add(new CatalogItem(prefix + i, prefix + i, "G", "live", "http://s/" + i, "", ""));
        return items;
    }

    /** The result of request generation for the live list of group "Todos" without search. */
    private CatalogUpdateTask result(long generation, String type, boolean firstPage, ArrayList<CatalogItem> items) {
        // The task takes the group list and group counts through Kotlin Ref holders; counts is a
        // mutable LinkedHashMap copy of the immutable Map.of.
        Ref.ObjectRef<List<String>> groups = new Ref.ObjectRef<>();
        groups.element = List.of("G");
        Ref.ObjectRef<Map<String, Integer>> counts = new Ref.ObjectRef<>();
        counts.element = new LinkedHashMap<>(Map.of("G", 300));
        return new CatalogUpdateTask(home, generation, 7, type, "Todos", "", playlist, Collections.emptySet(), 300, 0,
                groups, counts, firstPage, items);
    }

    private String firstAndLast() {
        return ((CatalogItem) home._channels.get(0)).id + ".." + ((CatalogItem) home._channels.get(home._channels.size() - 1)).id;
    }

    @Test
    public void fullPageMeansMoreFollowAndNextPageIsAppended() {
        home._requestSeq = 1;
        home._loadingInProgress = true;
        result(1, "live", true, page("a", 120)).run();
        // One page of 120 moves the offset from 0 to 120 and fills both the list and the adapter.
        assertEquals(List.of(120, 120), List.of(home._channels.size(), home._pageOffset));
        assertTrue(home._hasMoreChannels);
        assertEquals(300, (int) home._totalFilteredCount);
        assertEquals("{Todos=300, G=300}", home._groupCounts.toString());
        assertEquals(120, home._channelAdapter.getItemCount());

        home._requestSeq = 2;
        // 119 is less than the page size of 120, so paging ends, and the offset becomes 120 + 119
        // = 239.
        result(2, "live", false, page("b", 119)).run();
        assertEquals("a0..b118", firstAndLast());
        assertEquals(List.of(239, 239), List.of(home._pageOffset, home._channelAdapter.getItemCount()));
        assertFalse(home._hasMoreChannels);
    }

    @Test
    public void staleResultsAreDroppedAndAChangedFilterReloads() {
        home._requestSeq = 1;
        result(1, "live", true, page("a", 120)).run();

        // an older request's page: ignored, but loading ends
        home._requestSeq = 3;
        home._loadingInProgress = true;
        // Generation 2 is below _requestSeq 3, so this page is not shown.
        result(2, "live", false, page("old", 120)).run();
        assertEquals("a0..a119", firstAndLast());
        assertFalse(home._loadingInProgress);

        // the newest request, but the tab changed meanwhile: not shown, a new first page is requested
        result(3, "movie", true, page("m", 10)).run();
        // The reload moves _requestSeq from 3 to 4, sets loading again and leaves the list empty
        // until the new first page arrives.
        assertEquals(4, home._requestSeq);
        assertTrue(home._loadingInProgress);
        assertTrue(home._channels.isEmpty());
    }
}
