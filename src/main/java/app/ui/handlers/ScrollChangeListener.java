/*
 * Allows pull-to-refresh only while the WebView is scrolled to the top. Once the view scrolls away
 * it is disabled, unless a refresh is running, in which case it is left enabled so the refresh can
 * finish.
 */
package app.ui.handlers;

import android.view.ViewTreeObserver;

import smsgateway.sms8.io.ui.MainActivity;

public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

    public final MainActivity activity;

    public ScrollChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged() {
        if (activity.webView.getScrollY() == 0) {
            activity.swipeRefreshLayout.setEnabled(true);
        } else if (!activity.swipeRefreshLayout.isRefreshing()) {
            activity.swipeRefreshLayout.setEnabled(false);
        }
    }

}
