/*
 * Main screen that shows the server's pages in a WebView after checking the saved key with the
 * server. onCreate sends the user back to sign-in when no key is stored. Otherwise it sets up the
 * drawer, pull-to-refresh and the WebView handlers, starts the header-info thread and posts the
 * login request. The login reply comes back on the main thread in MainRequestCallback. Most dialog
 * buttons go to MainDialogClickListener, told apart by an int, and the two static error helpers
 * take the activity as an argument.
 */
package smsgateway.sms8.io.ui;

import android.app.DownloadManager;
import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.handlers.DialogChoiceListener;
import app.ui.handlers.FileChooserChromeClient;
import app.ui.handlers.FileDownloadListener;
import app.ui.handlers.HeaderInfoCallback;
import app.ui.handlers.MainActivityResultCallback;
import app.ui.handlers.MainDialogClickListener;
import app.ui.handlers.MainRequestCallback;
import app.ui.handlers.ScrollChangeListener;
import app.ui.handlers.WebNavigationClient;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.models.StatusResponse;
import smsgateway.sms8.io.models.UpdateInfo;
import smsgateway.sms8.io.services.SendMessagesService;

import util.AppServices;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Server root from PREF_SERVER. Page names are appended directly and Retrofit needs a trailing
     * slash here, so the value must end with one.
     */
    public String baseUrl;
    public List<String> cookies;
    public String deviceId;
    public String deviceName;
    public WebView webView;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Decides whether onCreateOptionsMenu adds the sign-out item. invalidateOptionsMenu must
     * follow any change for the menu to update.
     */
    public boolean loggedIn;
    public ValueCallback<Uri[]> fileCallback;
    public ActivityResultLauncher<Intent> fileChooserLauncher;
    public ActivityResultLauncher<Intent> installPermissionLauncher;
    public ActivityResultLauncher<Intent> defaultSmsAppLauncher;
    public DownloadManager downloadManager;
    /**
     * Page that last failed to load. onRefresh retries it once and then clears it.
     */
    public String failedUrl;
    public SharedPreferences preferences;
    public String appPackageName;
    public Call<StatusResponse> pendingCall;
    /**
     * Saved API key, sent as the key form field of the login call.
     */
    public String sessionToken;
    /**
     * Filled by UpdateCheckRunnable before showSessionDialogs runs. Null means there is no update
     * to offer.
     */
    public UpdateInfo updateInfo;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
        sessionToken = preferences.getString("PREF_KEY", null);

        // Without a key there is nothing to sign in with. The activity finishes into LoginActivity
        // before any view is set, and the return matters because the fields below would stay null.
        if (sessionToken == null) {
            openLoginScreen();
            return;
        }

        baseUrl = preferences.getString("PREF_SERVER", null);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        appPackageName = getPackageName();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Launchers must be registered before the activity starts. Each callback gets its own int
        // so one class can tell the three results apart.
        fileChooserLauncher = registerForActivityResult(new StartActivityForResult(), new MainActivityResultCallback(this, 1));
        installPermissionLauncher = registerForActivityResult(new StartActivityForResult(), new MainActivityResultCallback(this, 2));
        defaultSmsAppLauncher = registerForActivityResult(new StartActivityForResult(), new MainActivityResultCallback(this, 0));

        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        webView = findViewById(R.id.web_view);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        // The drawer stays locked closed until the session is accepted. showLogoutError is where
        // the code unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebNavigationClient(this));
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        webView.setDownloadListener(new FileDownloadListener(this));
        webView.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangeListener(this));

        // Header data is read on a separate thread, and HeaderInfoCallback posts the text back to
        // the UI thread.
        new Thread(new HeaderInfoCallback(this)).start();
        openSession();
    }

    /**
     * Shows the spinner and posts the login form with the device info and the key. The retry
     * button of showSessionError calls this again, replacing pendingCall.
     */
    private void openSession() {
        showProgress(true);
        pendingCall = AppServices.getApi(baseUrl).login(AppServices.getDeviceInfo(this), sessionToken);
        // enqueue returns at once. MainRequestCallback runs on the main looper through the
        // callback executor set in AppServices.getApi.
        pendingCall.enqueue(new MainRequestCallback(this, 1));
    }

    /**
     * Runs on the main thread after sign-in and holds two independent checks, so both dialogs can
     * appear. The first is a default-SMS-app prompt, shown unless it was turned off or this app is
     * already the default. The second is an update offer.
     */
    public void showSessionDialogs() {
        if (preferences.getBoolean("PREF_CHECK_DEFAULT_APP", true)
                && !Objects.equals(Telephony.Sms.getDefaultSmsPackage(this), appPackageName)) {
            confirm(R.string.confirm_default_sms_app, new MainDialogClickListener(3, this))
                    .setNeutralButton(R.string.dont_ask_again, new MainDialogClickListener(0, this))
                    .show();
        }

        long versionCode;

        try {
            // getLongVersionCode needs API 28. If the package cannot be found, the installed
            // version counts as 0, so any server version above 0 is offered.
            versionCode = getPackageManager().getPackageInfo(appPackageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }

        // Example: installed 3, server 5 and PREF_SKIP_VERSION_CODE 0 give an offer. Once 5 is
        // stored as skipped, the same reply stays silent until the server reports 6.
        if (updateInfo != null && updateInfo.getVersionCode() > versionCode
                && updateInfo.getVersionCode() != preferences.getLong("PREF_SKIP_VERSION_CODE", 0)) {
            new MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.update_available)
                    .setPositiveButton(R.string.update, new MainDialogClickListener(4, this))
                    .setNegativeButton(R.string.skip, new MainDialogClickListener(5, this))
                    .show();
        }
    }

    /**
     * Builds, without showing, a dialog with OK and Cancel, where Cancel only dismisses. Callers
     * may add a neutral button before calling show().
     */
    private MaterialAlertDialogBuilder confirm(int message, DialogInterface.OnClickListener listener) {
        return new MaterialAlertDialogBuilder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showProgress(boolean show) {
        swipeRefreshLayout.setRefreshing(show);
    }

    /**
     * Removes the saved key so the next MainActivity start goes straight to sign-in, then replaces
     * this screen.
     */
    public void openLoginScreen() {
        preferences.edit().remove("PREF_KEY").apply();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void onSignOutRequested() {
        confirm(R.string.confirm_sign_out, new MainDialogClickListener(2, this)).show();
    }

    public void requestDefaultSmsApp() {
        // RoleManager.createRequestRoleIntent needs API 29. The outcome returns through
        // defaultSmsAppLauncher.
        defaultSmsAppLauncher.launch(getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS));
    }

    public void requestIgnoreBatteryOptimizations() {
        // The system prompt is addressed to this app by a package: URI built from appPackageName.
        startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + appPackageName)));
    }

    /**
     * Needs updateInfo to be non-null. It queues a download of the update file into the app's
     * external Downloads folder as update.apk, with a notification when it completes.
     */
    public void installUpdate() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.getDownloadUrl()));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        downloadManager.enqueue(request);
    }

    /**
     * Stops the spinner, shows the message as a toast, unlocks the drawer and sets loggedIn, so
     * the sign-out item appears when the menu is rebuilt.
     */
    public static void showLogoutError(MainActivity activity, String message) {
        activity.showProgress(false);
        activity.showMessage(message);
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        activity.loggedIn = true;
        activity.invalidateOptionsMenu();
    }

    /**
     * The dialog cannot be dismissed, so the user must pick. With retry the login call is sent
     * again, and otherwise sign-in clears the key through openLoginScreen.
     */
    public static void showSessionError(MainActivity activity, boolean retry, String message) {
        activity.showProgress(false);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setMessage(message)
                .setCancelable(false);

        if (retry) {
            builder.setPositiveButton(R.string.retry, (dialog, which) -> activity.openSession());
        } else {
            builder.setPositiveButton(R.string.sign_in, (dialog, which) -> activity.openLoginScreen());
        }

        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only item added has no id, which is why onOptionsItemSelected treats any item the
        // drawer toggle does not take as sign out.
        if (loggedIn) {
            menu.add(R.string.sign_out);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button. Every other item is the sign-out entry.
        if (!drawerToggle.onOptionsItemSelected(item)) {
            onSignOutRequested();
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The drawer is closed before any page loads or dialog opens.
        drawerLayout.closeDrawers();

        if (id == R.id.nd_dashboard) {
            // Pages load by appending a file name to baseUrl, for example dashboard.php.
            webView.loadUrl(baseUrl + "dashboard.php");
        } else if (id == R.id.nd_messages) {
            webView.loadUrl(baseUrl + "messages.php");
        } else if (id == R.id.nd_send_ussd) {
            // The USSD warning shows only while userConfirmed is false, and the page loads either
            // way.
            if (!SendMessagesService.userConfirmed) {
                confirm(R.string.confirm_ussd, new DialogChoiceListener(0)).show();
            }

            webView.loadUrl(baseUrl + "ussd.php");
        } else if (id == R.id.nd_ignore_battery_optimizations) {
            confirm(R.string.confirm_ignore_battery_optimizations, new MainDialogClickListener(6, this)).show();
        } else {
            confirm(R.string.confirm_clear_sms_history, new MainDialogClickListener(1, this)).show();
        }

        return true;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current page unless a load has failed. In that case the
        // failed address is loaded once and then forgotten.
        if (failedUrl == null) {
            webView.reload();
        } else {
            webView.loadUrl(failedUrl);
            failedUrl = null;
        }
    }

}
