/*
 * Callback that receives the result object of a task that succeeded.
 */
package app.async;

public interface SuccessListener {

    void onSuccess(Object result);

}
