/*
 * Executor that runs each task at once on the calling thread.
 */
package executors;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }

}
