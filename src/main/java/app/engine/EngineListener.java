/*
 * Start and stop callbacks for the engine, plus an interface-wide NONE progress constant.
 */
package app.engine;

import progress.PlaybackProgress;

public interface EngineListener {
    PlaybackProgress NONE = new PlaybackProgress(25);

    void onStop();

    void onStart();
}
