/*
 * Holds renderer state in public, mutable fields: the codec adapter, the output surface, the
 * current and reported video sizes, the event dispatcher, decoder counters and frame release
 * control. Subclasses implement two per-frame hooks, each taking a frame time.
 */
package app.engine;

import android.view.Surface;

import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.video.VideoFrameReleaseControl;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

/**
 * The renderer state that RenderFrameHandler reads and updates.
 */
public abstract class VideoRenderer {
    public RenderFrameHandler frameHandler;
    public MediaCodecAdapter codec;
    public boolean outputStreamEnded;
    public VideoSize videoSize;
    public VideoSize reportedVideoSize;
    public VideoRendererEventListener.EventDispatcher eventDispatcher;
    public DecoderCounters counters;
    public VideoFrameReleaseControl frameState;
    public Surface outputSurface;
    public boolean firstFrameReported;
    public ExoPlaybackException pendingException;

    /**
     * Both hooks may throw ExoPlaybackException, so callers must handle playback failures from
     * either one.
     */
    public abstract void updateForFrame(long frameTime) throws ExoPlaybackException;

    public abstract void onFrameRendered(long frameTime) throws ExoPlaybackException;
}
