package workers;

import kotlin.jvm.functions.Function0;

/**
 * Runs one background task on its own thread.
 */
public final class WorkerThread extends Thread {
    public final Function0 task;

    public WorkerThread(Function0 task) {
        this.task = task;
    }

    @Override // java.lang.Thread
    public final void run() {
        this.task.invoke();
    }
}
