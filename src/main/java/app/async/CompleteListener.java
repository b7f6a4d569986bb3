/*
 * Callback that receives the finished task itself, however that task ended.
 */
package app.async;

public interface CompleteListener {

    void onComplete(PendingTask task);

}
