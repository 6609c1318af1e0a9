package D2;

import kotlin.jvm.functions.Function0;

/**
 * Background thread that runs one task (a Function0) off the UI thread.
 */
public final class a_2 extends Thread {
    public final Function0 block;

    public a_2(Function0 block) {
        this.block = block;
    }

    @Override
    public final void run() {
        this.block.invoke();
    }
}
