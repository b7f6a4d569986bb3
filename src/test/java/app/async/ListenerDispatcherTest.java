/*
 * Checks ListenerDispatcher against PendingTask using DirectExecutor, so every callback runs at
 * once and the order of the calls list is fixed. The first test shows each finished task reaching
 * only the listener for its outcome plus the complete listener. It also shows a second finish
 * being ignored and a late listener firing immediately. The second test covers continuations: the
 * chained task ends with the next task's result or exception, or with whatever the continuation
 * throws.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import executors.DirectExecutor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListenerDispatcherTest {

    private final DirectExecutor direct = new DirectExecutor();

    @Test
    public void finishedTaskReachesOnlyItsListeners() {
        List<String> calls = new ArrayList<>();
        PendingTask succeeded = new PendingTask(), failed = new PendingTask(), canceled = new PendingTask();

        for (PendingTask task : List.of(succeeded, failed, canceled)) {
            // Four dispatchers per task, one for each listener type, all on the same task.
            task.addListener(new ListenerDispatcher(direct, (SuccessListener) result -> calls.add("success " + result)));
            task.addListener(new ListenerDispatcher(direct, (FailureListener) e -> calls.add("failure " + e.getMessage())));
            task.addListener(new ListenerDispatcher(direct, (CancelListener) () -> calls.add("canceled")));
            task.addListener(new ListenerDispatcher(direct, (CompleteListener) t -> calls.add("complete")));
        }

        succeeded.setResult("r");
        failed.setException(new Exception("x"));
        canceled.setCanceled();
        // Second finish of a task that already succeeded. No cancel entry appears in the expected
        // list.
        succeeded.setCanceled();
        // Added after completion, so it runs immediately with the stored result r.
        succeeded.addListener(new ListenerDispatcher(direct, (SuccessListener) result -> calls.add("late " + result)));
        assertEquals(List.of("success r", "complete", "failure x", "complete", "canceled", "complete", "late r"), calls);
    }

    @Test
    public void continuationCompletesTheDispatchersTask() {
        PendingTask first = new PendingTask(), next = new PendingTask(), chained = new PendingTask();
        first.addListener(new ListenerDispatcher(direct, task -> next, chained));
        first.setResult(1);
        // first has finished, but chained waits until next finishes.
        assertFalse(chained.isSuccessful());
        next.setResult("done");
        assertEquals("done", chained.result);

        PendingTask failedNext = new PendingTask(), failed = new PendingTask();
        // first is already complete, so this dispatcher runs its continuation straight away.
        first.addListener(new ListenerDispatcher(direct, task -> failedNext, failed));
        failedNext.setException(new Exception("next failed"));
        assertEquals("next failed", failed.exception.getMessage());

        PendingTask throwing = new PendingTask(), thrown = new PendingTask();
        // The continuation throws, so the chained task fails with that exception and never waits
        // on a next task.
        throwing.addListener(new ListenerDispatcher(direct, task -> {
            throw new IllegalStateException("boom");
        }, thrown));
        throwing.setResult(2);
        assertEquals("boom", thrown.exception.getMessage());
    }

}
