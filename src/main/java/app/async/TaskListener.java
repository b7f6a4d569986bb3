/*
 * Low-level callback that PendingTask calls once per listener when it finishes.
 */
package app.async;

public interface TaskListener {

    void onTaskFinished(PendingTask task);

}
