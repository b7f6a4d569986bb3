/*
 * Holds the one-time outcome of an asynchronous step: a result, an exception or a cancel. It
 * notifies every registered TaskListener once that outcome is set. Only the first of setResult,
 * setException or setCanceled counts, and later calls return without changing anything. Listeners
 * added before completion wait in the list, while listeners added afterwards run at once on the
 * caller's thread.
 */
package app.async;

import java.util.ArrayList;
import java.util.List;

public class PendingTask {

    private final List<TaskListener> listeners = new ArrayList<>();
    private boolean complete;
    public boolean canceled;
    public Object result;
    public Exception exception;

    public void addListener(TaskListener listener) {
        synchronized (listeners) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }

        // Reached only when the task is already complete, so the listener sees the stored outcome
        // right away, outside the lock.
        listener.onTaskFinished(this);
    }

    public boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    public void setResult(Object result) {
        finish(result, null, false);
    }

    public void setException(Exception exception) {
        finish(null, exception, false);
    }

    public void setCanceled() {
        finish(null, null, true);
    }

    private void finish(Object result, Exception exception, boolean canceled) {
        synchronized (listeners) {
            if (complete) {
                return;
            }

            complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
        }

        // Listeners run outside the lock. The list cannot grow any more, because once complete is
        // true addListener calls the listener directly instead of adding it.
        for (TaskListener listener : listeners) {
            listener.onTaskFinished(this);
        }
    }

}
