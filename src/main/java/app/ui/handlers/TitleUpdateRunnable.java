/*
 * Writes text into the navigation drawer header, with actionId choosing the field. 0 sets the name
 * line, and any other value sets the device info line to title exactly as given.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.widget.TextView;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.ui.MainActivity;

public final class TitleUpdateRunnable implements Runnable {

    public final HeaderInfoCallback host;
    public final String title;
    public final int actionId;

    public TitleUpdateRunnable(HeaderInfoCallback host, String title, int actionId) {
        this.actionId = actionId;
        this.host = host;
        this.title = title;
    }

    @Override
    public void run() {
        switch (actionId) {
            case 0:
                MainActivity activity = host.activity;
                TextView deviceView = activity.navigationView.getHeaderView(0)
                        .findViewById(R.id.nav_nameInfo);

                // An empty or null title falls back to the activity's deviceName; either way the
                // device id is appended, for example Phone [42].
                if (TextUtils.isEmpty(title)) {
                    deviceView.setText(activity.deviceName + " [" + activity.deviceId + "]");
                } else {
                    deviceView.setText(title + " [" + activity.deviceId + "]");
                }

                break;

            default:
                TextView view = host.activity.navigationView.getHeaderView(0)
                        .findViewById(R.id.nav_deviceInfo);
                view.setText(title);
                break;
        }
    }

}
