package app.engine;

/**
 * Wraps an IllegalStateException together with its accompanying info for o0.o_2.
 */
public final class RendererStateException extends o0.o_2 {
    public RendererStateException(IllegalStateException illegalStateException, o0.p_2 info) {
        super(illegalStateException, info);
    }
}
