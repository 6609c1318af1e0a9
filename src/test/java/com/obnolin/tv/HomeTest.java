package com.obnolin.tv;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;
import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 3-6 and 12: home imports the stand-in's M3U, browses tabs, groups and pages, searches, and reports metrics. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /** Opens home on a new device; waits for the import's first live page and the first favorites sync's reload. */
    static NativeHomeActivity openImportedHome(AppTestSupport test) {
        NativeHomeActivity home = test.activateAndOpenHome().get();
        // The test instance is passed in for its API and its activation helper, since this method
        // is static.
        waitFor("the favorites sync", () -> test.api.requests().stream().anyMatch(r -> r.startsWith("GET /api/v1/favorites")), 300);
        int[] steady = {0};
        // steady counts consecutive polls where the overlay is gone, nothing is loading and the
        // list holds 120 rows, and falls back to 0 on any miss; ten in a row, about a second, keep
        // a pause between import stages from passing.
        waitFor("the import and the first page", () -> (steady[0] = home._syncOverlay.getVisibility() == View.GONE
                && !home._loadingInProgress && listSize(home) == 120 ? steady[0] + 1 : 0) >= 10, 400);
        return home;
    }

    static int listSize(NativeHomeActivity home) {
        RecyclerView.Adapter<?> adapter = home.channelsRecycler.getAdapter();
        // Zero while no adapter is set yet.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The groups column as shown, "title count" per row. */
    private static String shownGroups(NativeHomeActivity home) {
        StringBuilder rows = new StringBuilder();
        // Only rows currently laid out are read, each as "title count, ", as in the expected
        // string of the first test.
        for (int i = 0; i < home.groupsRecycler.getChildCount(); i++) {
            View row = home.groupsRecycler.getChildAt(i);
            rows.append(text(row, R.id.groupTitle)).append(' ').append(text(row, R.id.groupCount)).append(", ");
        }
        return rows.toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View groupRow(NativeHomeActivity home, String group) {
        for (int i = 0; i < home.groupsRecycler.getChildCount(); i++) {
            View row = home.groupsRecycler.getChildAt(i);
            if (text(row, R.id.groupTitle).equals(group)) return row;
        }
        throw new AssertionError("no group row " + group);
    }

    /** Titles of the channel rows on screen. */
    private static String shownTitles(NativeHomeActivity home) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < home.channelsRecycler.getChildCount(); i++) {
            out.append(text(home.channelsRecycler.getChildAt(i), R.id.itemTitle)).append('\n');
        }
        return out.toString();
    }

    @Test
    public void importsPlaylistThenBrowsesTabsGroupsAndPages() {
        NativeHomeActivity home = openImportedHome(this);
        String deviceId = api.deviceIds().get(0);

        // the overlay showed the playlist, the stages up to optimize and the bytes, and is hidden now
        View overlay = home._syncOverlay;
        // The overlay keeps its last texts after it hides: the playlist name, the final stage, and
        // a downloaded size under 1 MB with either a dot or a comma as decimal mark.
        assertEquals("Playlist: Lista Principal", text(overlay, R.id.syncPlaylistName));
        assertEquals("Etapa atual: Otimizando armazenamento", text(overlay, R.id.syncTypeLabel));
        assertTrue(text(overlay, R.id.syncBytesProgress).matches("Dados baixados: 0[.,]\\d\\d MB"));
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("GET /files/playlist/")));

        assertTrue(home._statusText.getText().toString().matches(
                "Playlist: Lista Principal \\| Frequência: Diária \\| Atualizada: [0-9/: ]+ \\| Próxima Atualização: [0-9/: ]+"));

        assertEquals("Todos 164, Canais | Abertos 150, Canais | Esportes 8, Canais | Noticias 6, ", shownGroups(home));
        assertTrue(shownTitles(home).startsWith("Aberto 001\nAberto 002\n"));

        // scrolling down the first page of 120 loads the rest
        home.channelsRecycler.scrollBy(0, 100_000);
        waitFor("the second page", () -> listSize(home) == 164, 200);

        assertTrue(groupRow(home, "Canais | Esportes").performClick());
        waitFor("the sports group", () -> listSize(home) == 8, 200);
        assertTrue(shownTitles(home).startsWith("Esporte Arena\nEsporte Placar\n"));

        home._btnMovies.performClick();
        // Waiting for the group titles too keeps the check from passing while the list has changed
        // but the groups column has not.
        waitFor("the movies tab", () -> listSize(home) == 24 && shownGroups(home).contains("Filmes"), 200);
        assertEquals("Todos 24, Filmes | Acao 8, Filmes | Comedia 8, Filmes | Drama 8, ", shownGroups(home));

        home._btnSeries.performClick();
        waitFor("the series tab", () -> listSize(home) == 24 && shownGroups(home).contains("Series"), 200);
        // OK on a group row: the key-down alone changes nothing, the release chooses the group
        View comedy = groupRow(home, "Series | Comedia");
        assertTrue(comedy.requestFocus());
        assertTrue(comedy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        waitUntil(() -> false, 5);
        assertEquals("Todos", home._selectedGroup);
        assertTrue(comedy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        waitFor("a series group chosen with OK", () -> listSize(home) == 12, 200);
        assertTrue(shownTitles(home).startsWith("Dupla Face S01E01\n"));

        // metrics of the session, the import and the first items, and the heartbeat
        waitFor("the metrics", () -> api.metricNames(deviceId).containsAll(List.of("app_open", "session_start",
                "sync_success", "catalog_first_items_ready", "catalog_session_timings")) && api.heartbeats(deviceId) > 0, 200);
        assertTrue(home.getFileStreamPath("metrics_sessions.jsonl").length() > 0);
    }

    @Test
    public void searchKeyboardFiltersTheListAndShowsTheCount() {
        NativeHomeActivity home = openImportedHome(this);
        home._searchInput.performClick();
        View keyboard = home._keyboardDialog.findViewById(R.id.keyboardKeys);
        TextView query = home._keyboardDialog.findViewById(R.id.keyboardQuery);
        // Before typing, the query shows the prompt for the channels tab.
        assertEquals("Buscar Canais", query.getText().toString());

        for (String key : new String[] {"E", "S", "P", "O", "R", "T", "E"}) key(keyboard, key).performClick();
        home._keyboardDialog.findViewById(R.id.keyboardSpace).performClick();
        key(keyboard, "A").performClick();
        assertEquals("ESPORTE A", query.getText().toString());
        // ESPORTE A matches one channel; the status bar ends with the query and the count.
        waitFor("one result", () -> listSize(home) == 1, 200);
        assertTrue(home._statusText.getText().toString(), home._statusText.getText().toString().endsWith(" | Busca: \"ESPORTE A\" (1 resultado(s))"));

        home._keyboardDialog.findViewById(R.id.keyboardBackspace).performClick();
        // Backspace drops the A; the status then shows ESPORTE with no trailing space, and after
        // Search the wait expects the dialog field to be null.
        home._keyboardDialog.findViewById(R.id.keyboardSearch).performClick();
        waitFor("the keyboard to close and eight results", () -> home._keyboardDialog == null && listSize(home) == 8, 200);
        // "Esporte Arena\n" is 14 characters, so this compares the first title exactly.
        assertEquals("Esporte Arena\n", shownTitles(home).substring(0, 14));
        assertTrue(home._statusText.getText().toString(), home._statusText.getText().toString().endsWith(" | Busca: \"ESPORTE\" (8 resultado(s))"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sourceThatIsNoM3uEndsInTheSyncError() {
        ActivityController<NativeShellActivity>[] shell = new ActivityController[1];
        String deviceId = startActivationScreen(shell);
        api.activate(api.activationToken(deviceId));
        api.setPlaylistSource(deviceId, api.defaultPlaylistId(deviceId), api.siteUrl() + "/");
        Intent[] opened = new Intent[1];
        // Any started intent is taken here, unlike activateAndOpenHome, which checks that it is
        // home.
        waitFor("home to open", () -> (opened[0] = nextStarted()) != null, 200);
        NativeHomeActivity home = Robolectric.buildActivity(NativeHomeActivity.class, opened[0]).setup().get();

        waitFor("the sync error", () -> home._statusText.getText().toString().equals(
                "Falha ao sincronizar playlist: A fonte respondeu, mas nenhum item M3U foi reconhecido"), 300);
        // The failure leaves the overlay hidden, no rows, and a sync_error metric without
        // sync_success.
        assertEquals(View.GONE, home._syncOverlay.getVisibility());
        assertEquals(0, listSize(home));
        waitFor("the sync_error metric", () -> api.metricNames(deviceId).contains("sync_error"), 200);
        assertFalse(api.metricNames(deviceId).contains("sync_success"));
    }

    /** The on-screen key with that label. */
    private static Button key(View keys, String label) {
        ViewGroup rows = (ViewGroup) keys;
        // The keys view holds rows, and every child of a row must be a Button or the cast throws.
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                Button b = (Button) row.getChildAt(i);
                if (b.getText().toString().equals(label)) return b;
            }
        }
        throw new AssertionError("no key " + label);
    }
}
