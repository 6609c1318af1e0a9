/*
 * Relays frame-rendered callbacks from a media codec onto the looper of the thread that built this
 * object, then applies them to the owning VideoRenderer. onFrameRendered packs the 64-bit
 * presentation time into two int message arguments, and handleMessage rebuilds it and calls
 * renderFrame. renderFrame updates the renderer, reports size changes and the first rendered
 * frame, counts rendered buffers, and stores any ExoPlaybackException on the renderer.
 */
package app.engine;

import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class RenderFrameHandler implements MediaCodecAdapter.OnFrameRenderedListener, Handler.Callback {
    public final VideoRenderer renderer;
    public final Handler handler;

    public RenderFrameHandler(VideoRenderer renderer, MediaCodecAdapter codec) {
        this.renderer = renderer;
        Handler callbackHandler = Util.createHandlerForCurrentLooper(this);
        this.handler = callbackHandler;
        codec.setOnFrameRenderedListener(this, callbackHandler);
    }

    @Override // androidx.media3.exoplayer.mediacodec.MediaCodecAdapter.OnFrameRenderedListener
    public final void onFrameRendered(MediaCodecAdapter codec, long presentationTimeUs, long nanoTime) {
        // A Message carries only two ints, so the high 32 bits go in arg1 and the low 32 bits in
        // arg2, e.g. 0x100000005 gives arg1 1 and arg2 5.
        Message.obtain(this.handler, 0, (int) (presentationTimeUs >> 32), (int) presentationTimeUs).sendToTarget();
    }

    public final void renderFrame(long frameTime) {
        VideoRenderer renderer = this.renderer;
        // Ignores callbacks for a handler the renderer no longer uses, or ones that arrive after
        // its codec was cleared.
        if (this != renderer.frameHandler || renderer.codec == null) {
            return;
        }
        // Long.MAX_VALUE marks the end of the stream
        if (frameTime == Long.MAX_VALUE) {
            renderer.outputStreamEnded = true;
            return;
        }
        try {
            renderer.updateForFrame(frameTime);
            VideoSize videoSize = renderer.videoSize;
            VideoRendererEventListener.EventDispatcher dispatcher = renderer.eventDispatcher;
            // An unset size (VideoSize.UNKNOWN) and repeats of the last reported size are not dispatched.
            if (!videoSize.equals(VideoSize.UNKNOWN) && !videoSize.equals(renderer.reportedVideoSize)) {
                renderer.reportedVideoSize = videoSize;
                dispatcher.videoSizeChanged(videoSize);
            }
            renderer.counters.renderedOutputBufferCount++;
            // The first frame is reported only when frameState marks this release as the first,
            // and only if there is an output surface.
            boolean firstRender = renderer.frameState.onFrameReleasedIsFirstFrame();
            if (firstRender) {
                Surface surface = renderer.outputSurface;
                if (surface != null) {
                    dispatcher.renderedFirstFrame(surface);
                    renderer.firstFrameReported = true;
                }
            }
            renderer.onFrameRendered(frameTime);
        } catch (ExoPlaybackException e) {
            // The exception is kept on the renderer instead of being thrown out of the message
            // callback.
            renderer.pendingException = e;
        }
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        if (message.what != 0) {
            return false;
        }
        int high = message.arg1;
        int low = message.arg2;
        // Util.toLong joins arg1 as the high half and arg2 as the low half, which undoes the split
        // made in onFrameRendered.
        renderFrame(Util.toLong(high, low));
        return true;
    }
}
