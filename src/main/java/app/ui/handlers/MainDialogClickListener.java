/*
 * Dialog button handler for MainActivity, with actionId choosing the action and target holding the
 * activity it works on. The actions cover preference writes, clearing stored messages, logging
 * out, the default-SMS and battery-optimisation requests, installing an update and, by default,
 * finishing the activity. Logout is asynchronous: it switches the UI to logged-out at once and
 * sends a request whose reply returns through MainRequestCallback with action 0.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Objects;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.ui.MainActivity;

import util.AppServices;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {

    public final int actionId;
    public final Object target;

    public MainDialogClickListener(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        switch (actionId) {
            case 0:
                SharedPreferences.Editor editor = ((MainActivity) target).preferences.edit();
                // Stores false under PREF_CHECK_DEFAULT_APP; apply writes it in the background
                // without blocking the click.
                editor.putBoolean("PREF_CHECK_DEFAULT_APP", false);
                editor.apply();
                break;


            case 1:
                MainActivity activity = (MainActivity) target;
                // Removes every object from the app's box store. Then, only while this app is the
                // default SMS app, it deletes all rows of the system SMS provider. The toast is
                // shown even when that delete fails, since the failure is only logged.
                AppServices.getBoxStore(activity).removeAllObjects();
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity);

                if (Objects.equals(defaultSmsPackage, activity.appPackageName)) {
                    try {
                        activity.getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
                    } catch (Exception e) {
                        Log.e("MainActivity", "clearDb: ", e);
                    }
                }

                Toast.makeText(activity, R.string.immediately_cleared_deleted_sms_history, Toast.LENGTH_SHORT).show();
                break;

            case 2:
                MainActivity activity2 = (MainActivity) target;
                // The UI enters the logged-out state before the request goes out: any pending call
                // is cancelled, page loading stops and the drawer is locked closed while progress
                // shows.
                activity2.loggedIn = false;
                activity2.invalidateOptionsMenu();
                if (activity2.pendingCall != null) {
                    activity2.pendingCall.cancel();
                }
                activity2.webView.stopLoading();
                activity2.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                activity2.showProgress(true);

                // The reply is handled by MainRequestCallback with actionId 0, which hides the
                // progress and either opens the login screen or shows a logout error.
                AppServices.getApi(activity2.baseUrl)
                        .logout(AppServices.getDeviceInfo(activity2.getApplicationContext()), activity2.sessionToken)
                        .enqueue(new MainRequestCallback(activity2, 0));
                break;

            case 3:
                ((MainActivity) target).requestDefaultSmsApp();
                break;

            case 4:
                MainActivity updateActivity = ((MainActivity) target);
                // There are three routes. With no DownloadManager, the download URL opens in a
                // browser, and an error dialog appears if no browser exists. On Android 8 and
                // later without install permission, the unknown-sources settings screen opens
                // through installPermissionLauncher. Otherwise installUpdate runs at once.
                if (updateActivity.downloadManager == null) {
                    try {
                        updateActivity.startActivity(
                                new Intent("android.intent.action.VIEW", Uri.parse(updateActivity.updateInfo.getDownloadUrl())));
                    } catch (ActivityNotFoundException e) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(updateActivity);
                        builder.setMessage(R.string.error_browser_not_found);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok, new DialogChoiceListener(1));
                        builder.create().show();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !updateActivity.getPackageManager().canRequestPackageInstalls()) {
                    Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                            .setData(Uri.parse(String.format("package:%s", updateActivity.getPackageName())));
                    updateActivity.installPermissionLauncher.launch(settingsIntent);
                } else {
                    updateActivity.installUpdate();
                }
                break;

            case 5:
                MainActivity activity3 = (MainActivity) target;
                editor = activity3.preferences.edit();
                // Records the offered update's version code under PREF_SKIP_VERSION_CODE.
                editor.putLong("PREF_SKIP_VERSION_CODE", activity3.updateInfo.getVersionCode());
                editor.apply();
                break;

            case 6:
                ((MainActivity) target).requestIgnoreBatteryOptimizations();
                break;

            // Any other actionId finishes the target, which here only needs to be an Activity.
            default:
                ((Activity) target).finish();
                break;
        }
    }

}
