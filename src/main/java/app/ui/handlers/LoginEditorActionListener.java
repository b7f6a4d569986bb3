/*
 * Submits the login on the keyboard's Done action or on IME_NULL, which Enter on a hardware
 * keyboard produces. Returning true marks the event as consumed, while other actions return false
 * and keep their default handling.
 */
package app.ui.handlers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import smsgateway.sms8.io.ui.LoginActivity;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {

    public final LoginActivity activity;

    public LoginEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            activity.submitLogin(textView);
            return true;
        }

        return false;
    }

}
