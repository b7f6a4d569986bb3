/*
 * Step that takes a finished task and returns the next task to wait on. It may throw.
 */
package app.async;

public interface TaskContinuation {

    PendingTask then(PendingTask task) throws Exception;

}
