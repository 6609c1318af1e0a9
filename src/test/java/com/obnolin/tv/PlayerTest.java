package com.obnolin.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;
import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import app.activation.ChannelAdapter;
import app.player.callbacks.PlayerEventListener;
import app.sync.model.ApiError;
import app.sync.model.CatalogItem;
import app.sync.model.ContinueWatchingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestSupport {

    /**
     * Steps to wait for a stream to play: the app's 10 s start-up timeout, its restart 3 s later and the restarted
     * start-up, since media3 under Robolectric now and then stalls at a stream's start.
     */
    private static final int PLAYING_STEPS = 300;

    /** Job 10: a channel and a film chosen on home play; a film left part-way is saved and resumes there. */
    @Test
    public void channelAndFilmFromHomePlayAndFilmResumesWhereLeft() {
        ActivityController<NativeHomeActivity> home = openHomeWithLongFilms();
        NativeHomeActivity h = home.get();
        waitFor("channels", () -> h.channelsRecycler.getChildCount() > 0, 600);
        ActivityController<PlayerActivity> live = playFirstRow(home, "live");
        assertTrue(live.get().streamUrl.startsWith(api.siteUrl() + "/media/live/"));
        leave(home, live);

        h._btnMovies.performClick();
        // The adapter may still hold live rows after the tab click, so the wait checks that its
        // first item is a film.
        waitFor("films", () -> h.channelsRecycler.getChildCount() > 0 && !h._channelAdapter.items.isEmpty()
                && "movie".equals(((CatalogItem) h._channelAdapter.items.get(0)).type), 300);
        CatalogItem film = (CatalogItem) h._channelAdapter.items.get(0);
        ActivityController<PlayerActivity> player = playFirstRow(home, "movie");
        PlayerActivity p = player.get();
        // Waits until the player reports at least 60 s, past the 30 s that home needs before it
        // asks to resume.
        waitFor("a minute played", () -> p.player.getCurrentPosition() >= 60_000, 300);
        player.pause().stop();
        // Read after stop, in whole seconds: a position of 61 750 ms gives 61, and both the API
        // and local history must hold exactly that.
        int seconds = (int) (p.player.getCurrentPosition() / 1000);
        long playlistId = p.playlistId;
        waitFor("progress on the stand-in", () -> api.progressSeconds(h.deviceId, playlistId, film.id) == seconds, 100);
        leave(home, player);
        ContinueWatchingItem local = h.cacheStore.getPlaybackHistory(playlistId, h.deviceId).get(0);
        assertEquals(film.id, local.contentId);
        assertEquals(seconds, local.positionSeconds);
        // The row shows the percentage, then the saved time as ChannelAdapter formats it.
        waitFor("the film's progress on home",
                () -> screenText(h).contains("% • " + ChannelAdapter.formatDuration(seconds)), 200);

        // The film is still the first row, and its saved position brings up the resume question.
        h.channelsRecycler.getChildAt(0).performClick();
        waitFor("the resume question",
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 100);
        ShadowDialog.getLatestDialog().findViewById(R.id.resumeContinue).performClick();
        Intent resume = nextStarted();
        assertEquals(seconds * 1000L, resume.getLongExtra("resume_position_ms", 0));
        // Only created here, so the listener is in place before start and resume, and a seek made
        // then is not missed.
        ActivityController<PlayerActivity> again = Robolectric.buildActivity(PlayerActivity.class, resume).create();
        List<Long> seeks = new ArrayList<>();
        again.get().player.addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo old, Player.PositionInfo now, int reason) {
                // Only seeks are kept, by the position they land on.
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks.add(now.positionMs);
            }
        });
        again.start().resume().visible();
        waitFor("the resume seek", () -> !seeks.isEmpty(), 100);
        // The first seek lands exactly on the saved position in milliseconds.
        assertEquals(Long.valueOf(seconds * 1000L), seeks.get(0));
        again.pause().stop().destroy();
    }

    /** A stream the stand-in answers with 404: the name carries the HTTP code, and three retries 3 s apart follow. */
    @Test
    public void missingStreamReportsHttp404AndRetriesThreeTimes() {
        // Registered before the player exists, so its first status is caught.
        List<String> reported = recordStatusBroadcasts();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                playerIntent("/media/missing/fora-do-ar/60.wav")).setup();
        PlayerActivity p = player.get();
        waitFor("the error", () -> !reported.isEmpty(), 200);
        // The error name ends with the HTTP status, 404, found in the error's cause chain.
        assertEquals("error:ERROR_CODE_IO_BAD_HTTP_STATUS_HTTP_404", reported.get(0));
        assertEquals("Falha ao reproduzir", p.statusView.getText().toString());
        assertEquals(View.VISIBLE, p.statusView.getVisibility());
        // Four reports: the first failure and three retries, 3 s apart, within 40 s.
        waitFor("three retries", () -> reported.size() == 4, 400);
        // Fifteen more seconds must bring no fifth report, so retries stop at three.
        waitUntil(() -> reported.size() > 4, 150);
        assertEquals(4, reported.size());
        assertEquals(3, p.retryCount);

        // without an HTTP status in the cause chain the name stays as it is
        new PlayerEventListener(p).onPlayerError(new PlaybackException("io", new IOException(),
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED));
        // The wait lets the main looper deliver the broadcast.
        waitFor("the plain name", () -> reported.size() == 5, 10);
        assertEquals("error:ERROR_CODE_IO_NETWORK_CONNECTION_FAILED", reported.get(4));
        player.pause().stop().destroy();
    }

    /** Without audio focus the channel is prepared but never plays: after 10 s "Canal não iniciou". */
    @Test
    public void channelThatDoesNotStartTimesOutAfterTenSeconds() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The next audio-focus request fails, so the prepared channel never starts playing.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        List<String> reported = recordStatusBroadcasts();
        // Robolectric's uptime clock, which idleFor advances along with the looper.
        long start = SystemClock.uptimeMillis();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                playerIntent("/media/live/aberto1/3600.wav")).setup();
        PlayerActivity p = player.get();
        // The player reaches the ready state within 8 s despite the failed focus request, but does
        // not play.
        waitFor("the ready state", () -> p.player.getPlaybackState() == Player.STATE_READY, 80);
        assertFalse(p.player.isPlaying());
        // Runs to 9.9 s after the start: no status yet, and the next 300 ms must bring the
        // timeout.
        waitUntil(() -> SystemClock.uptimeMillis() >= start + 9_900, 100);
        assertTrue(reported.isEmpty());
        waitFor("the timeout", () -> !reported.isEmpty(), 3);
        assertEquals("error:STARTUP_TIMEOUT", reported.get(0));
        assertEquals("Canal não iniciou", p.statusView.getText().toString());
        player.pause().stop().destroy();
    }

    /** Duck lowers the volume, a short loss pauses and the gain resumes, a full loss pauses for good. */
    @Test
    public void audioFocusTransitions() {
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                playerIntent("/media/live/aberto1/3600.wav")).setup();
        PlayerActivity p = player.get();
        waitFor("playing", () -> p.player.isPlaying(), PLAYING_STEPS);
        AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
        // The listener the player passed with its last focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // Ducking lowers the volume to 0.2 and keeps playing; the gain brings it back to 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, p.player.getVolume(), 0.001f);
        assertTrue(p.player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, p.player.getVolume(), 0.001f);

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(p.player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(p.player.getPlayWhenReady());

        // After a full loss the gain no longer resumes, and the status view explains the pause.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(p.player.getPlayWhenReady());
        assertEquals("Reprodução pausada por perda de foco de áudio", p.statusView.getText().toString());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(p.player.getPlayWhenReady());
        player.pause().stop().destroy();
    }

    /** Network failures, 408, 429 and 5xx may pass; other statuses are final. */
    @Test
    public void recoverableErrors() {
        // A null status, as for a network failure, and 408, 429, 500 and 503 are recoverable.
        for (Integer status : new Integer[] {null, 408, 429, 500, 503}) {
            assertTrue(String.valueOf(status), PlayerActivity.isRecoverableError(new ApiError(status, "x", "", null)));
        }
        // 400, 401, 404 and 499 are not, 499 being the last code below 500.
        for (Integer status : new Integer[] {400, 401, 404, 499}) {
            assertFalse(String.valueOf(status), PlayerActivity.isRecoverableError(new ApiError(status, "x", "", null)));
        }
    }

    /**
     * Activates a device whose playlist has ten-hour films and opens home. Under Robolectric media3 plays as fast as
     * the stand-in's data arrives, so a short film could end before the test backs out of it.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<NativeHomeActivity> openHomeWithLongFilms() {
        ActivityController<NativeShellActivity>[] shell = new ActivityController[1];
        String deviceId = startActivationScreen(shell);
        // Activation is called with false, and the default playlists are added explicitly before
        // the playlist source is changed.
        api.activate(api.activationToken(deviceId), false);
        api.addDefaultPlaylists(deviceId);
        // The source is a parameter string; movie_seconds=36000 gives the ten-hour films.
        api.setPlaylistSource(deviceId, api.defaultPlaylistId(deviceId),
                "live=3&movies=2&shows=1&episodes=1&movie_seconds=36000");
        Intent[] home = new Intent[1];
        // Takes the first started intent without checking its class.
        waitFor("home to open", () -> (home[0] = nextStarted()) != null, 200);
        return Robolectric.buildActivity(NativeHomeActivity.class, home[0]).setup();
    }

    /** Opens the first row on home and starts the player it asks for; the title shows while the stream starts. */
    private ActivityController<PlayerActivity> playFirstRow(ActivityController<NativeHomeActivity> home, String type) {
        home.get().channelsRecycler.getChildAt(0).performClick();
        Intent[] started = new Intent[1];
        waitFor("the player to open", () -> (started[0] = nextStarted()) != null, 100);
        assertEquals(PlayerActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(type, started[0].getStringExtra("stream_type"));
        // Home is paused and stopped as it would be behind the player.
        home.pause().stop();
        ActivityController<PlayerActivity> player =
                Robolectric.buildActivity(PlayerActivity.class, started[0]).create().start().resume();
        PlayerActivity p = player.get();
        // Before the stream plays, the status view shows the intent's title.
        assertEquals(started[0].getStringExtra("title"), p.statusView.getText().toString());
        assertEquals(View.VISIBLE, p.statusView.getVisibility());
        player.visible();
        // Up to 30 s to reach the ready, playing state, after which the status view is hidden.
        waitFor("playing", () -> p.player.getPlaybackState() == Player.STATE_READY && p.player.isPlaying(), PLAYING_STEPS);
        assertEquals(View.GONE, p.statusView.getVisibility());
        return player;
    }

    private static void leave(ActivityController<NativeHomeActivity> home, ActivityController<PlayerActivity> player) {
        // finish and then destroy end the player; home goes through restart, start and resume, as
        // on returning to it.
        player.get().finish();
        player.pause().stop().destroy();
        home.restart().start().resume();
    }

    private Intent playerIntent(String mediaPath) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("stream_url", api.siteUrl() + mediaPath).putExtra("title", "Canal")
                .putExtra("stream_type", "live").putExtra("device_id", "dev").putExtra("playlist_id", 1L)
                .putExtra("content_id", "c1").putExtra("resume_position_ms", 0L);
    }

    private static List<String> recordStatusBroadcasts() {
        List<String> reported = new ArrayList<>();
        // Registered on the application context for the player's status action, not exported; each
        // status is stored as "status:message", e.g. "error:STARTUP_TIMEOUT".
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(intent.getStringExtra("status") + ":" + intent.getStringExtra("message"));
            }
        }, new IntentFilter("com.obnolin.tv.PLAYER_STATUS"), Context.RECEIVER_NOT_EXPORTED);
        return reported;
    }
}
