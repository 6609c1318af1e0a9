package sequence;

import kotlin.jvm.functions.Function1;

/**
 * Lambda chosen by kind. Kind 2, the only one its callers use, steps from a throwable to its cause,
 * so a sequence built from it walks the cause chain and ends where the cause is null.
 */
public final class CauseStep implements Function1<Throwable, Throwable> {

    public final int kind;

    public CauseStep(int kind) {
        this.kind = kind;
    }

    @Override
    public final Throwable invoke(Throwable throwable) {
        return throwable.getCause();
    }
}
