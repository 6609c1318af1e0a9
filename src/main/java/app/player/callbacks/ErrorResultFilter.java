package app.player.callbacks;

import kotlin.jvm.functions.Function1;

import androidx.media3.datasource.HttpDataSource;

/**
 * Stateless predicate that is true only for media3's HTTP status error; one shared instance is enough.
 */
public final class ErrorResultFilter implements Function1<Object, Boolean> {

    public static final ErrorResultFilter INSTANCE = new ErrorResultFilter();

    @Override
    public final Boolean invoke(Object cause) {
        return Boolean.valueOf(cause instanceof HttpDataSource.InvalidResponseCodeException);
    }
}
