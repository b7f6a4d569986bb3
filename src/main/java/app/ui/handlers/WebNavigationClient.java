/*
 * Controls navigation in the WebView: it shows progress while pages load, checks the matching
 * drawer item and decides which links stay in the app. Links under baseUrl load in place, the
 * site's index.php triggers sign-out, and every other link goes to an external app. Main-frame
 * load errors record the failing URL and show a bundled error page.
 */
package app.ui.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.ui.MainActivity;

public final class WebNavigationClient extends WebViewClient {

    public final MainActivity activity;

    public WebNavigationClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.showProgress(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        activity.showProgress(true);

        // messages.php is matched anywhere in the URL, but ussd.php must end it, so a query string
        // after ussd.php leaves the menu unchanged.
        if (url.contains("messages.php")) {
            MenuItem item = activity.navigationView.getMenu().findItem(R.id.nd_messages);

            if (item != null) {
                item.setChecked(true);
            }
        } else if (url.endsWith("ussd.php")) {
            Menu menu = activity.navigationView.getMenu();

            if (menu.findItem(R.id.nd_send_ussd) != null) {
                menu.findItem(R.id.nd_send_ussd).setChecked(true);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String urlSanitized = url.replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)", "");
        String urlBaseSanitized = activity.baseUrl
                .replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)", "");

        if (urlSanitized.equals(urlBaseSanitized + "index.php")) {
            activity.onSignOutRequested();
            return true;
        }

        // This uses contains rather than startsWith, so any URL whose text includes the stripped
        // base anywhere stays in the WebView.
        if (urlSanitized.contains(urlBaseSanitized)) {
            return false;
        }

        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            activity.showMessage(activity.getString(R.string.no_app_installed));
        } catch (Exception e) {
            activity.showMessage(e.getLocalizedMessage());
        }

        // Returns true for every outside link, even one no app could open, so the WebView never
        // loads it itself.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The failing address is kept on the activity before the bundled error page replaces it in
        // the WebView.
        activity.failedUrl = failingUrl;
        activity.webView.loadUrl("file:///android_asset/error.html");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // This overload defers to the string version, so both entry points apply the same rules.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors on subresources are ignored; only a main-frame failure swaps in the error page.
        if (request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(),
                    error.getDescription().toString(), request.getUrl().toString());
        }
    }

}
