package app.engine;

import a0.d0_2;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

/**
 * Receives the codec's frame callbacks on its own handler and forwards each frame time to the
 * renderer.
 */
public final class RenderFrameHandler implements Handler.Callback {
    public final VideoRenderer player;
    public final Handler handler;

    public RenderFrameHandler(VideoRenderer renderer, o0.m_2 codec) {
        this.player = renderer;
        Handler callbackHandler = d0.x_2.m(this);
        this.handler = callbackHandler;
        codec.j(this, callbackHandler);
    }

    public final void renderFrame(long frameTime) {
        VideoRenderer renderer = this.player;
        // Callbacks from a replaced handler, or arriving after the codec is gone, are ignored.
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
            d0_2 videoSize = renderer.videoSize;
            j0.j_2 dispatcher = renderer.eventDispatcher;
            // An unset size (d0_2.d) and repeats of the last reported size are not dispatched.
            if (!videoSize.equals(d0_2.d) && !videoSize.equals(renderer.reportedVideoSize)) {
                renderer.reportedVideoSize = videoSize;
                dispatcher.c(videoSize);
            }
            renderer.counters.renderedFrames++;
            FrameRenderState frameState = renderer.frameState;
            // The surface-rendered event is posted only on the first render after state leaves 3.
            boolean firstRender = frameState.state != 3;
            frameState.state = 3;
            frameState.clock.getClass();
            frameState.lastRenderTime = d0.x_2.L(SystemClock.elapsedRealtime());
            if (firstRender) {
                Surface surface = renderer.outputSurface;
                if (surface != null) {
                    Handler dispatchHandler = dispatcher.b;
                    if (dispatchHandler != null) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        dispatchHandler.post(new SurfaceRenderedTask(dispatcher, surface, elapsedRealtime));
                    }
                    renderer.firstFrameReported = true;
                }
            }
            renderer.onFrameRendered(frameTime);
        } catch (h0.n_2 e) {
            // The exception is kept for later handling instead of being thrown on the handler
            // thread.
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
        int i3 = d0.x_2.a;
        // The frame time arrives split into arg1 (high) and arg2 (low). Masking stops sign
        // extension: high 1 and low -1 give 0x1FFFFFFFF.
        renderFrame((low & 4294967295L) | ((high & 4294967295L) << 32));
        return true;
    }
}
