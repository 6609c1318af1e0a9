/*
 * Adapts an ExecutorService to the plain Executor interface. Each runnable is passed straight to
 * the service's execute method, so it runs on that service's threads and follows the service's
 * shutdown and rejection behaviour.
 */
package app.concurrent;

import app.scheduling.TaskScheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Executor que delega todas as submissões para um ExecutorService.
 */
public final class ExecutorDelegate implements Executor {

    public final ExecutorService executorService;
    public final TaskScheduler scheduler;

    public ExecutorDelegate(ExecutorService executorService, TaskScheduler taskScheduler) {
        this.executorService = executorService;
        this.scheduler = taskScheduler;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.executorService.execute(runnable);
    }
}
