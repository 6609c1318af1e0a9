/*
 * Exercises favorites on an activated home. The first test adds favorites with a long OK press and
 * checks that a send the API rejects waits in a queue in shared preferences until the next catalog
 * load sends it. The second seeds that queue by hand to check what a failed remove adds and what a
 * retry keeps or drops. The third clears the per-playlist bootstrap flag to check that local
 * favorites are uploaded once and the server list is taken afterwards. Every test calls
 * openHomeWithChannels first, which sets the three fields the helpers read.
 */
package com.obnolin.tv;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.activation.FavoriteSyncTask;
import app.activation.NativeHomeTask;
import app.sync.model.CatalogItem;
import app.sync.model.CatalogPlaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7 (favorites) against the stand-in, then the pending-op queue and the bootstrap flag. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTestSupport {

    private NativeHomeActivity home;
    private String deviceId;
    private long playlistId;

    /** Home after the first import, once the first sync's favorites bootstrap has pulled the server list. */
    private void openHomeWithChannels() {
        home = activateAndOpenHome().get();
        deviceId = api.deviceIds().get(0);
        playlistId = api.defaultPlaylistId(deviceId);
        waitFor("channels", () -> !home._syncRunning && home.channelsRecycler.getChildCount() > 1, 600);
        // Waits for both the bootstrap flag and the favorites GET, then idles a second so the
        // reload that follows has begun before the next wait checks that it is done.
        waitFor("favorites bootstrap", () -> prefs().getBoolean(bootstrapKey(), false)
                && api.requests().stream().anyMatch(r -> r.startsWith("GET /api/v1/favorites")), 300);
        waitUntil(() -> false, 10);
        waitFor("the list reloaded after the bootstrap", () -> !home._loadingInProgress && home.channelsRecycler.getChildCount() > 1, 300);
    }

    private SharedPreferences prefs() {
        return (SharedPreferences) home.cacheStore.prefs;
    }

    private String bootstrapKey() {
        // One flag per device and playlist; the third test removes it so that the next catalog
        // load bootstraps again.
        return "favorites_bootstrap:" + deviceId + ":" + playlistId;
    }

    private String pendingOps() {
        // The queue is kept per device only; a missing key reads as "[]", so an absent queue and
        // an emptied one compare equal below.
        return prefs().getString("favorites_pending_ops:" + deviceId, "[]");
    }

    private long count(String prefix) {
        // Counts logged requests by their "METHOD /path" prefix.
        return api.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    private CatalogItem channel(int index) {
        return (CatalogItem) home._channels.get(index);
    }

    /** A long OK press on the channel row at this position. */
    private void longPressOk(int row) {
        home.channelsRecycler.getChildAt(row).requestFocus();
        // The second down event has repeat count 1, marking the key as held, which makes the press
        // a long one before the release.
        home.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        home.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1));
        home.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
    }

    @Test
    public void longOkAddsFavoriteSendsItAndQueuesAFailedSendUntilTheNextCatalogLoad() {
        openHomeWithChannels();
        CatalogItem first = channel(0);
        longPressOk(0);
        assertEquals("Canal adicionado aos favoritos", home._statusText.getText().toString());
        // screenText joins texts with " | ", so a group title followed by its count reads
        // "Favoritos | 1".
        waitFor("the Favoritos group with its count", () -> screenText(home).contains("Favoritos | 1"), 50);
        waitFor("the favorite on the stand-in", () -> api.favorites(deviceId, playlistId).contains(first.id), 100);

        // the API fails: the change is queued, and the next catalog load sends it
        api.failNext("POST", "/favorites", 503, "Servico indisponivel");
        CatalogItem second = channel(1);
        longPressOk(1);
        // The rejected add is queued and missing on the API, yet home still counts it in
        // Favoritos.
        waitFor("the queued op", () -> pendingOps().contains(second.id), 100);
        assertFalse(api.favorites(deviceId, playlistId).contains(second.id));
        waitFor("both in Favoritos", () -> screenText(home).contains("Favoritos | 2"), 50);

        // The catalog load flushes the queue, sending the second favorite and leaving "[]".
        home.loadCatalog();
        waitFor("the queued favorite on the stand-in", () -> api.favorites(deviceId, playlistId).contains(second.id), 100);
        waitFor("an empty queue", () -> pendingOps().equals("[]"), 50);
    }

    @Test
    public void pendingOpsKeepOnlyFailedSendsAndDropIncompleteOnes() throws Exception {
        openHomeWithChannels();
        // a failed remove is queued after what is already there, with the item's fields
        prefs().edit().putString("favorites_pending_ops:" + deviceId, "[{\"op\":\"upsert\",\"playlist_id\":" + playlistId
                + ",\"content_id\":\"a1\",\"title\":\"A\"}, {\"op\":\"upsert\",\"content_id\":\"no-playlist\"},"
                + " {\"op\":\"upsert\",\"playlist_id\":" + playlistId + ",\"content_id\":\" \"}, \"junk\"]").commit();
        api.failNext("DELETE", "/favorites/", 500, "Erro");
        // Runs the remove of channel 2 synchronously; its DELETE fails, so it is appended as the
        // fifth entry, carrying the channel's title.
        new FavoriteSyncTask(false, home, playlistId, channel(2)).invoke();
        JSONArray queued = new JSONArray(pendingOps());
        assertEquals(5, queued.length());
        assertEquals("delete", queued.getJSONObject(4).getString("op"));
        assertEquals(channel(2).title, queued.getJSONObject(4).getString("title"));

        // the retry sends the complete ops; the one that fails again stays, incomplete ones are dropped
        api.failNext("DELETE", "/favorites/", 503, "Erro");
        // The flush sends a1, which succeeds, and the delete, which fails again and stays; the
        // incomplete entries and the string are dropped, leaving one entry.
        home.flushPendingFavoriteOps();
        assertEquals(Arrays.asList("a1"), api.favorites(deviceId, playlistId));
        queued = new JSONArray(pendingOps());
        assertEquals(1, queued.length());
        assertEquals(channel(2).id, queued.getJSONObject(0).getString("content_id"));

        home.flushPendingFavoriteOps();
        assertEquals("[]", pendingOps());
        // Three DELETEs: the first attempt, the failed retry and this last one.
        assertEquals(3, count("DELETE /api/v1/favorites/"));
    }

    @Test
    public void bootstrapUploadsLocalFavoritesOnceThenTakesTheServerList() {
        openHomeWithChannels();
        assertEquals("nothing local to upload on the first sync", 0, count("PUT /api/v1/favorites/bulk"));
        CatalogPlaylist playlist = null;
        for (Object p : (List) home._playlists) {
            if (((CatalogPlaylist) p).id == playlistId) playlist = (CatalogPlaylist) p;
        }
        // a favorite made here before the flag, and one made on another device
        CatalogItem local = channel(0), remote = channel(3), later = channel(4);
        // Clearing the flag and writing a row straight into the local database gives a favorite
        // the server has never seen.
        prefs().edit().remove(bootstrapKey()).commit();
        ContentValues row = new ContentValues();
        row.put("device_id", deviceId);
        row.put("playlist_id", playlistId);
        row.put("content_id", local.id);
        home.localStore.getWritableDatabase().insert("favorites", null, row);
        api.addFavorite(deviceId, playlistId, remote.id, "live", remote.title);

        // Runs the catalog load synchronously: it uploads once, sets the flag again, and the
        // server and local lists both end up with the remote and the local favorite.
        new NativeHomeTask(home, playlist, 1).invoke();
        assertEquals(1, count("PUT /api/v1/favorites/bulk"));
        assertTrue(prefs().getBoolean(bootstrapKey(), false));
        assertEquals(Arrays.asList(remote.id, local.id), api.favorites(deviceId, playlistId));
        assertEquals(2, home.localStore.getFavoriteIds(deviceId, playlistId, "live").size());
        waitFor("the refreshed list with Favoritos", () -> screenText(home).contains("Favoritos | 2"), 300);

        // a new home's catalog load takes a favorite the server gained since; the local list is not uploaded again
        api.addFavorite(deviceId, playlistId, later.id, "live", later.title);
        // The local row is removed, so the new home's count can only reach 3 by taking the
        // server's list, which still has it.
        home.localStore.getWritableDatabase().delete("favorites", "content_id = ?", new String[]{local.id});
        NativeHomeActivity again = Robolectric.buildActivity(NativeHomeActivity.class, home.getIntent()).setup().get();
        waitFor("the server's list in Favoritos", () -> screenText(again).contains("Favoritos | 3"), 300);
        // The bulk upload count stays at 1 because the flag is set.
        assertEquals(1, count("PUT /api/v1/favorites/bulk"));
    }
}
