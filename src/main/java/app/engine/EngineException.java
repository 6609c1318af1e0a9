/*
 * Checked exception that wraps an engine failure together with the media Format involved.
 */
package app.engine;

import androidx.media3.common.Format;

public final class EngineException extends Exception {
    public final Format format;

    public EngineException(Exception cause, Format format) {
        super(cause);
        this.format = format;
    }
}
