package app.ui.handlers;

import android.view.View;

import java.util.HashMap;

import k3.s_2;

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
                s_2 options = new s_2();
                Boolean disabled = Boolean.FALSE;
                HashMap extras = options.a;
                extras.put("SCAN_ORIENTATION_LOCKED", disabled);
                extras.put("BEEP_ENABLED", disabled);
                activity.scanLauncher.z(options);
                break;
        }
    }

}
