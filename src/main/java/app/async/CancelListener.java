/*
 * Callback run with no arguments when a pending task ends canceled.
 */
package app.async;

public interface CancelListener {

    void onCanceled();

}
