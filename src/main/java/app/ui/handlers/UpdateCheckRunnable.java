/*
 * Must run on a worker thread, because getUpdateInfo uses the blocking execute(). The update info
 * is stored on the activity before anything is posted to the handler, so showSessionDialogs
 * already sees it when the posted step runs.
 */
package app.ui.handlers;

import android.os.Handler;
import android.webkit.CookieManager;

import java.io.IOException;

import smsgateway.sms8.io.models.StatusResponse;
import smsgateway.sms8.io.ui.MainActivity;

import util.AppServices;

/**
 * After a session sign-in: fetches the update info, then hands the session to the WebView on the main thread.
 */
public final class UpdateCheckRunnable implements Runnable {

    public final MainRequestCallback callback;
    public final Handler handler;

    public UpdateCheckRunnable(MainRequestCallback callback, Handler handler, StatusResponse login, int actionId) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        MainActivity activity = callback.activity;

        try {
            // Retrofit's body() is null for a non-2xx reply, so an error status also leaves
            // updateInfo null.
            activity.updateInfo = AppServices.getApi(activity.baseUrl).getUpdateInfo().execute().body();
        } catch (IOException | RuntimeException e) {
            // Any network, parse or URL failure clears updateInfo, which showSessionDialogs treats
            // as no update being available.
            activity.updateInfo = null;
        }

        handler.post(() -> {
            CookieManager cookieManager = CookieManager.getInstance();
            // Existing cookies are cleared first. removeAllCookies reports completion to
            // CookieValueCallback, which receives the manager and the drawer menu to carry on from
            // there.
            cookieManager.removeAllCookies(new CookieValueCallback(callback, cookieManager, activity.navigationView.getMenu()));
            activity.showSessionDialogs();
        });
    }

}
