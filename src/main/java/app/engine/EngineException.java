package app.engine;

import androidx.media3.common.Format;

public final class EngineException extends Exception {
    public final Format info;

    public EngineException(Exception e, Format errorInfo) {
        super(e);
        this.info = errorInfo;
    }
}
