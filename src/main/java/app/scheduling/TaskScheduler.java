/*
 * Declares an empty final class with no state or behavior.
 */
package app.scheduling;

public final class TaskScheduler {
}
