package app.player.callbacks;

import kotlin.jvm.functions.Function1;

import network.ErrorInfo;

/**
 * Stateless predicate that is true only for ErrorInfo; one shared instance is enough.
 */
public final class ErrorResultFilter implements Function1<Object, Object> {

    public static final ErrorResultFilter INSTANCE = new ErrorResultFilter();

    @Override
    public final Object invoke(Object obj) {
        return Boolean.valueOf(obj instanceof ErrorInfo);
    }
}
