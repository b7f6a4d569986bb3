/*
 * Serves file-input requests from the WebView by launching a chooser through the activity's
 * fileChooserLauncher. The picked files come back later through the ValueCallback stored on the
 * activity.
 */
package app.ui.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.ui.MainActivity;

public final class FileChooserChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public FileChooserChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback callback, FileChooserParams params) {
        // Stored before launching so that the activity result handler can deliver the selection;
        // it is cleared again if no app can handle the intent.
        activity.fileCallback = callback;
        Intent intent = params.createIntent();
        // Replaces the page's accepted types so that any file type can be picked.
        intent.setType("*/*");

        try {
            activity.fileChooserLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            activity.fileCallback = null;
            activity.showMessage(activity.getString(R.string.no_file_manager_installed));
            // Returning false tells WebView that the callback will not be invoked for this
            // request.
            return false;
        }

        return true;
    }

}
