package androidx.emoji2.text;

import android.os.Handler;
import android.webkit.CookieManager;

import app.ui.handlers.CookieValueCallback;
import app.ui.handlers.MainRequestCallback;

import java.io.IOException;

import smsgateway.sms8.io.models.StatusResponse;
import smsgateway.sms8.io.ui.MainActivity;

import util.AppServices;

/**
 * Runs after a successful session sign-in: fetches the update info off the main thread,
 * then hands the session to the WebView on it.
 */
public final class k_2 implements Runnable {

    public final MainRequestCallback callback;
    public final Handler handler;
    public final StatusResponse login;
    public final int actionId;

    public k_2(MainRequestCallback callback, Handler handler, StatusResponse login, int actionId) {
        this.callback = callback;
        this.handler = handler;
        this.login = login;
        this.actionId = actionId;
    }

    @Override
    public void run() {
        MainActivity activity = callback.activity;

        try {
            activity.updateInfo = AppServices.getApi(activity.baseUrl).getUpdateInfo().execute().body();
        } catch (IOException | RuntimeException e) {
            activity.updateInfo = null;
        }

        handler.post(() -> {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(new CookieValueCallback(callback, cookieManager, activity.navigationView.getMenu()));
            activity.showSessionDialogs();
        });
    }

}
