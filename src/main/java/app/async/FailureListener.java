/*
 * Callback that receives the exception a pending task failed with.
 */
package app.async;

public interface FailureListener {

    void onFailure(Exception exception);

}
