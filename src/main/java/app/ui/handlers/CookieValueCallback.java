/*
 * Runs when the CookieManager call it was given completes, and ignores the value passed in. It
 * copies the session cookies kept on the activity, plus a DEVICE_ID cookie, onto the server
 * origin, then opens the dashboard and switches the UI into its logged-in state.
 */
package app.ui.handlers;

import android.net.Uri;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Iterator;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.ui.MainActivity;

public final class CookieValueCallback implements ValueCallback {

    public final MainRequestCallback handler;
    public final CookieManager cookieManager;
    public final Menu menu;

    public CookieValueCallback(MainRequestCallback handler, CookieManager cookieManager, Menu menu) {
        this.handler = handler;
        this.cookieManager = cookieManager;
        this.menu = menu;
    }

    @Override
    public void onReceiveValue(Object value) {
        MainActivity activity = handler.activity;
        Uri uri = Uri.parse(activity.baseUrl);
        String url = uri.getScheme() + "://" + uri.getHost();
        Iterator iterator = activity.cookies.iterator();

        while (iterator.hasNext()) {
            cookieManager.setCookie(url, (String) iterator.next());
        }

        cookieManager.setCookie(url, "DEVICE_ID=" + activity.deviceId);

        activity.webView.loadUrl(activity.baseUrl + "dashboard.php");
        menu.findItem(R.id.nd_dashboard).setChecked(true);
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Set before invalidateOptionsMenu so that the rebuilt options menu reflects the logged-in
        // state.
        activity.loggedIn = true;
        activity.invalidateOptionsMenu();
    }

}
