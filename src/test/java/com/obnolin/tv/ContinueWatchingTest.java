package com.obnolin.tv;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.activation.ApiSyncTask;
import app.activation.ContinueWatchingTask;
import app.sync.model.ApiError;
import app.sync.model.ApiSuccess;
import app.sync.model.CatalogItem;
import app.sync.model.ContinueWatchingItem;
import app.sync.model.PlaybackState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 9 (continue watching) against the stand-in, then the history merge order and the 30 s threshold. */
@RunWith(RobolectricTestRunner.class)
public class ContinueWatchingTest extends AppTestSupport {

    /**
     * View ids looked up with findViewById on the resume dialog: its continue button, its restart
     * button and its message text.
     */
    private static final int CONTINUE = 2131362222, RESTART = 2131362224, MESSAGE = 2131362223;

    /** The next intent that starts the player. */
    private static Intent nextPlayer() {
        // Drains the started-activity queue until a player intent turns up, so any other intents
        // before it are consumed and lost to later calls; returns null once the queue is empty.
        Intent intent;
        while ((intent = nextStarted()) != null) {
            if (intent.getComponent().getClassName().equals(PlayerActivity.class.getName())) return intent;
        }
        return null;
    }

    /** Opens the row with this title and waits for the resume dialog. */
    private static Dialog openAndWaitForDialog(NativeHomeActivity home, CatalogItem film) {
        // The dialog shown before the click is kept so the wait passes only for a newly created
        // dialog, not one left over from an earlier open.
        Dialog before = ShadowDialog.getLatestDialog();
        home.onChannelClick(film);
        waitFor("the resume dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 100);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void filmPlayedPartWayShowsProgressOffersResumeAndCanBeRemoved() {
        ActivityController<NativeHomeActivity> controller = activateAndOpenHome();
        NativeHomeActivity home = controller.get();
        String deviceId = api.deviceIds().get(0);
        long playlistId = api.defaultPlaylistId(deviceId);
        waitFor("channels", () -> !home._syncRunning && !home._channels.isEmpty(), 600);
        home._btnMovies.performClick();
        // The list may still hold live channels just after the tab click, so the wait also checks
        // that its first item is a film.
        waitFor("films", () -> !home._channels.isEmpty() && "movie".equals(((CatalogItem) home._channels.get(0)).type), 200);
        CatalogItem film = (CatalogItem) home._channels.get(0);

        // no progress yet: the film starts from 0; the player saves 125 s of 600 s (here and on the API), and home comes back
        home.onChannelClick(film);
        waitFor("the player", () -> {
            Intent player = nextPlayer();
            return player != null && player.getLongExtra("resume_position_ms", -1) == 0;
        }, 100);
        // Saved both in the local cache and on the API; 125 of 600 s is about 20.8%, shown on the
        // row as 20%, with 02:05 and 10:00 as the two times.
        home.cacheStore.savePlaybackPosition(deviceId, playlistId, film.id, "movie", film.title, 125, 600);
        api.setProgress(deviceId, playlistId, film.id, "movie", film.title, 125, 600);
        // Pausing and resuming home plays the return from the player; the wait below expects the
        // row to show the saved progress afterwards.
        controller.pause().resume();
        waitFor("the progress on the row", () -> screenText(home).contains("20% \u2022 02:05 / 10:00"), 100);

        Dialog dialog = openAndWaitForDialog(home, film);
        assertEquals("Deseja continuar de 02:05?", ((TextView) dialog.findViewById(MESSAGE)).getText().toString());
        dialog.findViewById(CONTINUE).performClick();
        assertEquals(125_000L, nextPlayer().getLongExtra("resume_position_ms", -1));

        // restart removes it here and on the stand-in, and plays from 0
        controller.pause().resume();
        dialog = openAndWaitForDialog(home, film);
        dialog.findViewById(RESTART).performClick();
        assertEquals(0L, nextPlayer().getLongExtra("resume_position_ms", -1));
        assertFalse(home.continueWatching.containsKey(film.id));
        assertTrue(home.cacheStore.getPlaybackHistory(playlistId, deviceId).isEmpty());
        waitFor("the reset on the stand-in", () -> api.progressSeconds(deviceId, playlistId, film.id) == -1, 100);
        assertTrue(api.requests().contains("POST /api/v1/playback/progress/reset"));
        // The condition never holds, so this just runs the looper for about a second, giving home
        // time to redraw the row before the check.
        waitUntil(() -> false, 10);
        assertFalse(screenText(home).contains("02:05 / 10:00"));
    }

    @Test
    public void apiItemsComeFirstAndLocalHistoryOnlyFillsTheRest() throws Exception {
        NativeHomeActivity home = activateAndOpenHome().get();
        String deviceId = api.deviceIds().get(0);
        long playlistId = api.defaultPlaylistId(deviceId);
        // Waits until home's own continue-watching request has gone out, so the direct runs below
        // do not race with it.
        waitFor("the app's own continue-watching load", () -> home._activePlaylist != null && api.requests().stream()
                .anyMatch(r -> r.startsWith("GET /api/v1/playback/continue-watching")), 600);
        home.cacheStore.savePlaybackPosition(deviceId, playlistId, "x", "movie", "X", 200, 600);
        // The short pause gives y a later save time than x, so local history orders them y then x,
        // newest first.
        Thread.sleep(5);
        home.cacheStore.savePlaybackPosition(deviceId, playlistId, "y", "movie", "Y", 100, 600);
        api.setProgress(deviceId, playlistId, "x", "movie", "X", 50, 600);

        new ApiSyncTask(home, deviceId, 0).invoke();
        // With the API up, its item x comes first and carries the API's 50 s over the local 200 s;
        // local y, absent on the API, follows it.
        assertEquals(Arrays.asList("x", "y"), new ArrayList<>(home.continueWatching.keySet()));
        assertEquals(50, ((ContinueWatchingItem) home.continueWatching.get("x")).positionSeconds);

        // without the API, local history alone, newest first
        api.failNext("GET", "/playback/continue-watching", 500, "Erro");
        new ApiSyncTask(home, deviceId, 0).invoke();
        // With the request failing, the map is local history alone: y, saved later, before x, and
        // x keeps its local 200 s.
        assertEquals(Arrays.asList("y", "x"), new ArrayList<>(home.continueWatching.keySet()));
        assertEquals(200, ((ContinueWatchingItem) home.continueWatching.get("x")).positionSeconds);
    }

    @Test
    public void underThirtySecondsPlaysFromZeroAndTheLargerSavedPositionIsOffered() {
        NativeHomeActivity home = Robolectric.buildActivity(NativeHomeActivity.class).setup().get();
        CatalogItem film = new CatalogItem("f1", "Filme", "Filmes", "movie", "http://127.0.0.1/f1.wav", "", "");
        ApiError offline = new ApiError(null, "offline", "", null);

        Dialog before = ShadowDialog.getLatestDialog();
        // 29 s is under the threshold, so the player starts at 0 ms with no dialog; a finished
        // remote item is treated the same way.
        new ContinueWatchingTask(offline, local(29), home, film, 1L).run();
        assertEquals(0L, nextPlayer().getLongExtra("resume_position_ms", -1));
        // a finished item on the server counts as nothing saved
        new ContinueWatchingTask(new ApiSuccess(remote(500, true)), null, home, film, 1L).run();
        assertEquals(0L, nextPlayer().getLongExtra("resume_position_ms", -1));
        assertSame(before, ShadowDialog.getLatestDialog());

        // Exactly 30 s is enough for the dialog, which shows the position as 00:30.
        new ContinueWatchingTask(offline, local(30), home, film, 1L).run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertEquals("Deseja continuar de 00:30?", ((TextView) dialog.findViewById(MESSAGE)).getText().toString());

        // the larger of the server's and the local position wins
        new ContinueWatchingTask(new ApiSuccess(remote(40, false)), local(95), home, film, 1L).run();
        ShadowDialog.getLatestDialog().findViewById(CONTINUE).performClick();
        assertEquals(95_000L, nextPlayer().getLongExtra("resume_position_ms", -1));
    }

    private static ContinueWatchingItem local(int seconds) {
        // A local item for f1 lasting 600 s; seconds / 6.0 is the percentage, so 30 s gives 5.0.
        return new ContinueWatchingItem("f1", "movie", "Filme", seconds, 600, seconds / 6.0, "0");
    }

    private static PlaybackState remote(int seconds, boolean finished) {
        return new PlaybackState(true, "f1", "movie", "Filme", seconds, 600, seconds / 6.0, finished);
    }
}
