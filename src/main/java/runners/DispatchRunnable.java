/*
 * Carries out one dispatch for a finished PendingTask, picked by the action code. Code 19 runs the
 * continuation held in dispatcher.lock and sends the outcome of the returned task back through the
 * same dispatcher, used as success, failure and cancel listener. Codes 16, 17 and 18 call the
 * complete, failure and success listener, and any other code calls the cancel listener. Nothing is
 * called when the dispatcher's listener is null.
 */
package runners;

import app.async.CancelListener;
import app.async.CompleteListener;
import app.async.FailureListener;
import app.async.ListenerDispatcher;
import app.async.PendingTask;
import app.async.SuccessListener;
import app.async.TaskContinuation;

import executors.DirectExecutor;

public final class DispatchRunnable implements Runnable {

    public final ListenerDispatcher dispatcher;
    public final int action;
    public final PendingTask task;

    public DispatchRunnable(ListenerDispatcher dispatcher, int action, PendingTask task) {
        this.dispatcher = dispatcher;
        this.action = action;
        this.task = task;
    }

    @Override
    public void run() {
        if (action == 19) {
            try {
                // In continuation mode the lock object is the TaskContinuation itself.
                PendingTask next = ((TaskContinuation) dispatcher.lock).then(task);
                DirectExecutor executor = new DirectExecutor();
                // DirectExecutor forwards each outcome on whichever thread finishes the next task,
                // adding no further hop.
                next.addListener(new ListenerDispatcher(executor, (SuccessListener) dispatcher));
                next.addListener(new ListenerDispatcher(executor, (FailureListener) dispatcher));
                next.addListener(new ListenerDispatcher(executor, (CancelListener) dispatcher));
            } catch (Exception e) {
                // A throwing continuation, including a NullPointerException from a null next task,
                // fails the dispatcher with that exception. The test expects the chained task to
                // end up holding it.
                dispatcher.onFailure(e);
            }

            return;
        }

        // The null check is made while holding dispatcher.lock. The listener call below runs after
        // the lock is released.
        synchronized (dispatcher.lock) {
            if (dispatcher.listener == null) {
                return;
            }
        }

        switch (action) {
            case 16:
                ((CompleteListener) dispatcher.listener).onComplete(task);
                break;

            case 17:
                ((FailureListener) dispatcher.listener).onFailure(task.exception);
                break;

            case 18:
                ((SuccessListener) dispatcher.listener).onSuccess(task.result);
                break;

            default:
                ((CancelListener) dispatcher.listener).onCanceled();
                break;
        }
    }

}
