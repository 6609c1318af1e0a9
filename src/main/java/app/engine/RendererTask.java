/*
 * Runs one listener callback on whatever thread executes it. Action 1 calls onStop, action 0 only
 * dereferences the listener, so a null listener throws, and any other value calls onStart.
 */
package app.engine;

import androidx.media3.common.VideoSize;

public final class RendererTask implements Runnable {
    public final int action;
    public final EngineListener listener;

    public RendererTask(PatternHolder patternHolder, EngineListener engineListener, int action) {
        this.action = action;
        this.listener = engineListener;
    }

    /**
     * This form always yields action 0, so running it only dereferences the listener.
     */
    public RendererTask(PatternHolder patternHolder, EngineListener engineListener, VideoSize videoSize) {
        this.action = 0;
        this.listener = engineListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.listener.getClass();
                return;
            case 1:
                this.listener.onStop();
                return;
            default:
                this.listener.onStart();
                return;
        }
    }
}
