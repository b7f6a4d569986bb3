/*
 * Receives activity results for the main screen, with actionId naming the request. 1 answers the
 * pending WebView file chooser, 2 calls installUpdate on RESULT_OK, and any other value checks
 * whether this app is now the default SMS app.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Objects;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.ui.MainActivity;

public final class MainActivityResultCallback implements ActivityResultCallback {

    public final int actionId;
    public final MainActivity activity;

    public MainActivityResultCallback(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        Intent data;

        switch (actionId) {
            case 1:
                // The callback is answered once and then dropped; a cancelled or empty result
                // passes null, so the WebView's file input is not left waiting.
                if (activity.fileCallback != null) {
                    if (result.getResultCode() == Activity.RESULT_OK && (data = result.getData()) != null) {
                        activity.fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), data));
                    } else {
                        activity.fileCallback.onReceiveValue(null);
                    }

                    activity.fileCallback = null;
                }
                break;

            case 2:
                if (result.getResultCode() == Activity.RESULT_OK) {
                    activity.installUpdate();
                }
                break;

            default:
                // The battery-optimisation menu item is hidden only when the result is OK and this
                // app's package is now the default SMS package.
                if (result.getResultCode() == Activity.RESULT_OK && Objects.equals(Telephony.Sms.getDefaultSmsPackage(activity), activity.appPackageName)) {
                    activity.navigationView.getMenu()
                            .findItem(R.id.nd_ignore_battery_optimizations)
                            .setVisible(false);
                }
                break;
        }
    }
}
