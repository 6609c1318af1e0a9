package app.engine;

import androidx.media3.common.VideoSize;

/**
 * Action 1 calls onStop, action 0 only touches the listener, and any other value calls onStart.
 */
public final class RendererTask implements Runnable {
    public final int action;
    public final EngineListener renderer;

    public RendererTask(PatternHolder patternHolder, EngineListener engineListener, int action) {
        this.action = action;
        this.renderer = engineListener;
    }

    /**
     * This constructor always uses action 0.
     */
    public RendererTask(PatternHolder patternHolder, EngineListener engineListener, VideoSize videoSize) {
        this.action = 0;
        this.renderer = engineListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.renderer.getClass();
                return;
            case 1:
                this.renderer.onStop();
                return;
            default:
                this.renderer.onStart();
                return;
        }
    }
}
