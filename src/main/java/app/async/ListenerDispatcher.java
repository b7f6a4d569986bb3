/*
 * Passes a finished PendingTask on to one kind of listener, chosen by which constructor built it
 * and recorded in mode. onTaskFinished checks the task's state. When that state matches the
 * listener's kind and a listener is present, it hands a DispatchRunnable carrying this dispatcher
 * and the task to the stored executor. In mode 4 the object pairs a TaskContinuation with a
 * PendingTask, and its success, failure and cancel callbacks write the outcome into that
 * PendingTask.
 */
package app.async;

import executors.DirectExecutor;

import java.util.concurrent.Executor;

import runners.DispatchRunnable;

public final class ListenerDispatcher implements TaskListener, SuccessListener, FailureListener, CancelListener {

    // Selects which kind of listener this instance dispatches to.
    public final int mode;
    public final Executor executor;
    public final Object listener;
    /**
     * For modes 0 to 3 this is a private monitor made in the constructor; in mode 4 it is the
     * TaskContinuation passed in rather than a fresh object.
     */
    public final Object lock;

    public ListenerDispatcher(DirectExecutor executor, CancelListener listener) {
        this.mode = 0;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public ListenerDispatcher(Executor executor, CompleteListener listener) {
        this.mode = 1;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public ListenerDispatcher(DirectExecutor executor, FailureListener listener) {
        this.mode = 2;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public ListenerDispatcher(Executor executor, SuccessListener listener) {
        this.mode = 3;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public ListenerDispatcher(Executor executor, TaskContinuation lock, PendingTask listener) {
        this.mode = 4;
        this.executor = executor;
        this.lock = lock;
        this.listener = listener;
    }

    /**
     * These three callbacks cast listener to PendingTask, which matches only the mode-4
     * constructor; each forwards one outcome into that task.
     */
    @Override
    public void onCanceled() {
        ((PendingTask) listener).setCanceled();
    }

    @Override
    public void onFailure(Exception exception) {
        ((PendingTask) listener).setException(exception);
    }

    @Override
    public void onSuccess(Object result) {
        ((PendingTask) listener).setResult(result);
    }

    /**
     * Completion is reported whatever the outcome, so only a missing listener stops the dispatch.
     */
    private void notifyOnComplete(PendingTask task) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }

        executor.execute(new DispatchRunnable(this, 16, task));
    }

    private void notifyOnFailure(PendingTask task) {
        // A failure is reported only when the task neither succeeded nor was canceled.
        if (task.isSuccessful() || task.canceled) {
            return;
        }

        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }

        executor.execute(new DispatchRunnable(this, 17, task));
    }

    private void notifyOnSuccess(PendingTask task) {
        if (task.isSuccessful()) {
            synchronized (lock) {
                if (listener == null) {
                    return;
                }
            }

            executor.execute(new DispatchRunnable(this, 18, task));
        }
    }

    /**
     * Mode picks which state to report: 0 cancel, 1 completion, 2 failure, 3 success. Every report
     * goes through executor rather than calling the listener directly.
     */
    @Override
    public void onTaskFinished(PendingTask task) {
        switch (mode) {
            case 0:
                if (task.canceled) {
                    synchronized (lock) {
                        if (listener == null) {
                            return;
                        }
                    }

                    executor.execute(new DispatchRunnable(this, 26, task));
                }
                break;

            case 1:
                notifyOnComplete(task);
                break;

            case 2:
                notifyOnFailure(task);
                break;

            case 3:
                notifyOnSuccess(task);
                break;

            default:
                // Mode 4 forwards every finished task, whatever its state.
                executor.execute(new DispatchRunnable(this, 19, task));
                break;
        }
    }

}
