package com.obnolin.tv;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.catalog.TvNativeStore;
import app.player.callbacks.AudioFocusListener;
import app.player.callbacks.FocusScaleListener;
import app.player.callbacks.MediaSessionCallback;
import app.player.callbacks.PlayerActionRunnable;
import app.player.callbacks.PlayerEventListener;
import app.player.callbacks.ProgressSaveTask;
import app.remote.ApiClient;
import app.sync.model.ApiError;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import tasks.DelayedAction;

/**
 * Plays one stream opened from home with the extras stream_url, title, stream_type, device_id,
 * playlist_id, content_id and resume_position_ms. Live streams ("live") keep no progress.
 */
public final class PlayerActivity extends AppCompatActivity {

    public final String TAG = "PlayerActivity";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ExoPlayer player;

    public TextView statusView;

    public String streamUrl = "";

    public String title = "";

    public String streamType = "";

    public String deviceId = "";

    public long playlistId = -1L;

    public String contentId = "";

    public boolean isOnDemand;

    public long resumePositionMs;

    public long pendingSeekMs;

    public int seekAttempts;

    public boolean retryPending;

    public int retryCount;

    public PlayerActionRunnable timeoutRunnable;

    public DelayedAction hideStatusRunnable;

    public boolean hasAudioFocus;

    public boolean resumeAfterFocus;

    public ApiClient apiClient;

    public TvNativeStore cacheStore;

    private MediaSession mediaSession;

    private AudioFocusListener audioFocusListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Intent intent = getIntent();
        this.streamUrl = stringExtra(intent, "stream_url");
        this.title = stringExtra(intent, "title");
        this.streamType = stringExtra(intent, "stream_type");
        this.deviceId = stringExtra(intent, "device_id");
        this.playlistId = intent.getLongExtra("playlist_id", -1L);
        this.contentId = stringExtra(intent, "content_id");
        this.resumePositionMs = intent.getLongExtra("resume_position_ms", 0L);
        this.isOnDemand = !"live".equals(this.streamType);

        TextView statusView = findViewById(R.id.playerStatus);
        this.statusView = statusView;
        // The title shows while the stream starts.
        statusView.setText(this.title);

        TvNativeStore cacheStore = this.cacheStore = new TvNativeStore(this);
        this.apiClient = new ApiClient(cacheStore::getDeviceToken);

        MediaSession session = new MediaSession(this, TAG);
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MediaSessionCallback(this));
        session.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, this.title).build());
        session.setActive(true);
        this.mediaSession = session;
        this.audioFocusListener = new AudioFocusListener(this);

        ExoPlayer player = new ExoPlayer.Builder(this).build();
        player.addListener(new PlayerEventListener(this));
        PlayerView playerView = findViewById(R.id.playerView);
        playerView.setPlayer(player);
        this.player = player;
        // The controller's buttons grow while they hold D-pad focus.
        FocusScaleListener focusListener = new FocusScaleListener(0);
        int[] controls = {androidx.media3.ui.R.id.exo_rew_with_amount, androidx.media3.ui.R.id.exo_play_pause, androidx.media3.ui.R.id.exo_ffwd_with_amount};
        for (int id : controls) {
            View control = playerView.findViewById(id);
            if (control != null) {
                control.setOnFocusChangeListener(focusListener);
            }
        }
        playerView.requestFocus();

        // The first session starts like a restart; the item is set first so prepare() does not
        // see an empty playlist and end at once.
        player.setMediaItem(createMediaItem(this.streamUrl));
        new PlayerActionRunnable(this, TAG).run();
    }

    @Override
    public void onStop() {
        ExoPlayer player = this.player;
        if (player != null) {
            // Leaving saves the position: pausing a playing item saves it through the listener, an
            // ended item was saved when it ended.
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
            } else if (player.getPlaybackState() != Player.STATE_ENDED) {
                saveProgress(false, false);
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        this.mainHandler.removeCallbacksAndMessages(null);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this.audioFocusListener);
        this.hasAudioFocus = false;
        MediaSession session = this.mediaSession;
        if (session != null) {
            session.release();
            this.mediaSession = null;
        }
        ExoPlayer player = this.player;
        if (player != null) {
            player.release();
            this.player = null;
        }
        super.onDestroy();
    }

    public final void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        this.hasAudioFocus = audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Saves the on-demand position in seconds through ProgressSaveTask on a worker thread. Without
     * force, a position still at 0 s is not saved, so leaving before playback moved keeps the
     * stored progress. Completed marks the item as fully watched.
     */
    public final void saveProgress(boolean force, boolean completed) {
        ExoPlayer player = this.player;
        if (player == null || !this.isOnDemand) {
            return;
        }
        long durationMs = player.getDuration();
        int duration = durationMs == C.TIME_UNSET ? 0 : (int) (durationMs / 1000L);
        Ref.IntRef position = new Ref.IntRef();
        position.element = (int) (player.getCurrentPosition() / 1000L);
        if (!force && position.element <= 0) {
            return;
        }
        ThreadsKt.thread(true, false, null, null, -1,
                new ProgressSaveTask(completed, duration, this, this.streamType, this.title, position));
    }

    /**
     * Moves a pending resume seek onto the player once the item can seek (retried every 500 ms,
     * at most 10 times), then reports the position to the media session.
     */
    public final void reportProgress() {
        ExoPlayer player = this.player;
        if (player == null) {
            return;
        }
        if (this.pendingSeekMs > 0) {
            if (player.isCurrentMediaItemSeekable()) {
                player.seekTo(this.pendingSeekMs);
                this.pendingSeekMs = 0;
            } else if (this.seekAttempts < 10) {
                this.seekAttempts++;
                this.mainHandler.postDelayed(new PlayerActionRunnable(this, 1), 500L);
            } else {
                this.pendingSeekMs = 0;
            }
        }
        updatePlaybackState();
    }

    public final void updatePlaybackState() {
        MediaSession session = this.mediaSession;
        if (session == null) {
            return;
        }
        ExoPlayer player = this.player;
        int state = PlaybackState.STATE_NONE;
        long position = 0L;
        if (player != null) {
            position = player.getCurrentPosition();
            int playbackState = player.getPlaybackState();
            if (playbackState == Player.STATE_BUFFERING) {
                state = PlaybackState.STATE_BUFFERING;
            } else if (playbackState == Player.STATE_READY) {
                state = player.getPlayWhenReady() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
            } else if (playbackState == Player.STATE_ENDED) {
                state = PlaybackState.STATE_STOPPED;
            }
        }
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_STOP)
                .setState(state, position, 1.0f)
                .build());
    }

    /**
     * Shows the message, reports the error name, and restarts the stream 3 s later, at most 3 times
     * in a row; reaching the ready state starts the count again. The startup timeout of the failed
     * attempt is dropped, and the restart posts its own.
     */
    public final void handlePlaybackError(String name, String message) {
        Log.w(TAG, name + ": " + message);
        PlayerActionRunnable timeout = this.timeoutRunnable;
        if (timeout != null) {
            this.mainHandler.removeCallbacks(timeout);
        }
        TextView statusView = this.statusView;
        if (statusView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusView");
            throw null;
        }
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(message);
        sendStatusBroadcast("error", name);
        if (!this.retryPending && this.retryCount < 3) {
            this.retryPending = true;
            this.retryCount++;
            this.mainHandler.postDelayed(new PlayerActionRunnable(this, 0), 3000L);
        }
    }

    /**
     * Broadcasts the player status inside the app: action com.obnolin.tv.PLAYER_STATUS with the
     * extras "status" and "message".
     */
    public final void sendStatusBroadcast(String status, String message) {
        sendBroadcast(new Intent("com.obnolin.tv.PLAYER_STATUS").setPackage(getPackageName())
                .putExtra("status", status)
                .putExtra("message", message));
    }

    public static MediaItem createMediaItem(String url) {
        return MediaItem.fromUri(url);
    }

    /**
     * A failure without a status (network), a timeout (408), a rate limit (429) or a server error
     * (5xx) may pass; the local copy is kept for those. Other statuses are final.
     */
    public static boolean isRecoverableError(ApiError error) {
        Integer status = error.statusCode;
        return status == null || status.intValue() == 408 || status.intValue() == 429 || status.intValue() >= 500;
    }

    private static String stringExtra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return value != null ? value : "";
    }
}
