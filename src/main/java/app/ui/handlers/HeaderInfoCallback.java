/*
 * Reads the device-name setting and builds a model plus Android release string on the thread that
 * runs it, which MainActivity starts as a background thread. Both strings are then posted to the
 * activity's UI thread as two TitleUpdateRunnable jobs, one created with 0 and one with 1. The UI
 * changes happen only on the UI thread, while the settings read stays off it.
 */
package app.ui.handlers;

import android.os.Build;
import android.provider.Settings;

import smsgateway.sms8.io.ui.MainActivity;

public final class HeaderInfoCallback implements Runnable {

    public final MainActivity activity;

    public HeaderInfoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String name = Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
        String info = Build.MODEL + " - Android " + Build.VERSION.RELEASE;
        activity.runOnUiThread(new TitleUpdateRunnable(this, name, 0));
        activity.runOnUiThread(new TitleUpdateRunnable(this, info, 1));
    }

}
