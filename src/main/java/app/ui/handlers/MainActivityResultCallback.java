package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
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
        Uri[] results = null;

        switch (actionId) {
            case 1:
                if (activity.fileCallback != null) {
                    if (result.getResultCode() == -1 && (data = result.getData()) != null) {
                        results = WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), data);
                        activity.fileCallback.onReceiveValue(results);
                    } else {
                        activity.fileCallback.onReceiveValue(null);
                    }

                    activity.fileCallback = null;
                }
                break;

            case 2:
                if (result.getResultCode() == -1) {
                    activity.installUpdate();
                }
                break;

            default:
                if (result.getResultCode() == -1 && Objects.equals(Telephony.Sms.getDefaultSmsPackage(activity), activity.appPackageName)) {
                    activity.navigationView.getMenu()
                            .findItem(R.id.nd_ignore_battery_optimizations)
                            .setVisible(false);
                }
                break;
        }
    }
}
