package app.engine;

import common.ErrorInfo;

public final class EngineException extends Exception {
    public final ErrorInfo info;

    public EngineException(Exception e, ErrorInfo errorInfo) {
        super(e);
        this.info = errorInfo;
    }
}
