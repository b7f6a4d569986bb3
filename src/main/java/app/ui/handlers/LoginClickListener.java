/*
 * Click handler for the login screen. actionId 0 submits the login form. Any other value starts a
 * barcode scan through the activity's scanLauncher, with orientation unlocked and the beep turned
 * off.
 */
package app.ui.handlers;

import android.view.View;

import com.journeyapps.barcodescanner.ScanOptions;

import java.util.Map;

import smsgateway.sms8.io.ui.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {

    public final LoginActivity activity;
    public final int actionId;

    public LoginClickListener(LoginActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (actionId) {
            case 0:
                activity.submitLogin(view);
                break;

            default:
                ScanOptions options = new ScanOptions();
                Map extras = options.getMoreExtras();
                extras.put("SCAN_ORIENTATION_LOCKED", false);
                extras.put("BEEP_ENABLED", false);
                activity.scanLauncher.launch(options);
                break;
        }
    }

}
