/*
 * Robolectric tests that drive the sign-in screen, MainActivity and SendMessagesService against a
 * MockWebServer. setUp makes the server log each path and decoded body and answer update.php with
 * updateVersion. Any body containing key=bad is refused, everything else is accepted, and every
 * reply sets an SID cookie. setUp then saves the server address, the key good and a disabled
 * default-app check. Login and update calls run on real threads with callbacks on the main looper,
 * so waitFor polls while idling that looper.
 */
package smsgateway.sms8.io;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import io.objectbox.Box;

import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import smsgateway.sms8.io.models.SmsRecord;
import smsgateway.sms8.io.services.SendMessagesService;
import smsgateway.sms8.io.ui.*;

import util.AppServices;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.UssdNetwork.class, AppTest.FilePicker.class})
public class AppTest {

    /** Telephony network stand-in: answers codes starting with *1, fails others. */
    @Implements(TelephonyManager.class)
    public static class UssdNetwork extends ShadowTelephonyManager {
        /**
         * Codes starting with *1 get a balance text, and all others report USSD_RETURN_FAILURE.
         */
        @Implementation
        protected void sendUssdRequest(String code, TelephonyManager.UssdResponseCallback callback, Handler handler) {
            // The answer is posted to the given handler, so it runs only when the main looper is
            // idled, for example by waitFor.
            handler.post(() -> {
                if (code.startsWith("*1")) callback.onReceiveUssdResponse(null, code, "Balance for " + code);
                else callback.onReceiveUssdResponseFailed(null, code, TelephonyManager.USSD_RETURN_FAILURE);
            });
        }
    }

    /** WebView provider stand-in: gives the chosen file. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class FilePicker {
        /**
         * Returns the chosen data Uri as a one-element array.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return new Uri[] {data.getData()};
        }
    }

    private final MockWebServer server = new MockWebServer();
    // CopyOnWriteArrayList, because the server thread appends while the test thread reads.
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private String base;
    // Read on every update.php request, so a test can change it between starts. It is 0 unless
    // set.
    private long updateVersion;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = URLDecoder.decode(request.getBody().readUtf8(), UTF_8);
                requests.add(request.getPath() + " " + body);
                // Refused logins get success false with code 401, and the rest get success true.
                String json = request.getPath().endsWith("update.php")
                        ? "{\"versionCode\":" + updateVersion + ",\"downloadUrl\":\"" + base + "app.apk\"}"
                        : body.contains("key=bad") ? "{\"success\":false,\"error\":{\"code\":401}}" : "{\"success\":true}";
                return new MockResponse().addHeader("Set-Cookie", "SID=s1").setBody(json);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getPort() + "/";
        Context app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is fixed to dev1 so device fields and the cookie check are predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        preferences = app.getSharedPreferences("settings", 0);
        // The default-app prompt is off so it does not stack on top of the dialogs under test.
        preferences.edit().putString("PREF_SERVER", base).putString("PREF_KEY", "good").putBoolean("PREF_CHECK_DEFAULT_APP", false).apply();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // Polls up to 250 times at 20 ms each, about 5 seconds, idling the main looper every round so
    // posted callbacks run. It fails if the condition still does not hold.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // Done when the session is either accepted (loggedIn) or refused (the activity is finishing).
    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.loggedIn || activity.isFinishing());
        return activity;
    }

    // Presses a button on the most recent dialog, then runs what the press posted.
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String opened(Activity activity) {
        // Throws NullPointerException if no activity was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    // Picks a drawer item and confirms the dialog it opens.
    private static void select(MainActivity activity, int item) {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(item));
        click(BUTTON_POSITIVE);
    }

    @Test
    public void typedOrScannedKeySignsIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText key = login.findViewById(R.id.api_key);
        // An empty key shows a field error and starts nothing.
        login.findViewById(R.id.sign_in).performClick();
        assertNotNull(key.getError());
        assertNull(shadowOf(login).getNextStartedActivity());
        key.setText("typed");
        login.findViewById(R.id.sign_in).performClick();
        assertEquals(MainActivity.class.getName(), opened(login));
        assertEquals("typed", preferences.getString("PREF_KEY", null));

        String scanned = "k".repeat(40);
        login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        String code = "{\"server\":\"%s\",\"key\":\"" + scanned + "\"}";
        // With another server the scan is refused with the failure toast. With the mock server's
        // address minus its trailing slash, it signs in and stores the scanned key.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", String.format(code, "http://example.org")));
        assertEquals(login.getString(R.string.ql_code_scan_failed), ShadowToast.getTextOfLatestToast());
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", String.format(code, base.replaceAll("/$", ""))));
        assertEquals(MainActivity.class.getName(), opened(login));
        assertEquals(scanned, preferences.getString("PREF_KEY", null));
    }

    @Test
    public void goodKeyOpensDashboardAndSignOutEndsIt() throws Exception {
        MainActivity activity = start();
        WebView web = activity.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Sign-in lands on dashboard.php under the server root.
        assertEquals(base + "dashboard.php", shadowOf(web).getLastLoadedUrl());
        // The session cookie from the login reply plus a DEVICE_ID cookie for the server.
        assertEquals("SID=s1; DEVICE_ID=dev1", CookieManager.getInstance().getCookie(base));
        // 0 is DrawerLayout.LOCK_MODE_UNLOCKED, so sign-in unlocked the drawer.
        assertEquals(0, activity.drawerLayout.getDrawerLockMode(activity.navigationView));
        TextView name = activity.navigationView.getHeaderView(0).findViewById(R.id.nav_nameInfo);
        // The header text comes from the background thread, so the test waits for it.
        waitFor(() -> name.getText().toString().equals(activity.deviceName + " [dev1]"));

        // A link off the server is handed to an ACTION_VIEW intent instead of loading in the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/help"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // A failed load shows the bundled error page, and refresh then loads the failed URL again.
        client.onReceivedError(web, -2, "offline", base + "messages.php");
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        activity.onRefresh();
        assertEquals(base + "messages.php", shadowOf(web).getLastLoadedUrl());

        Uri[][] chosen = new Uri[1][];
        // The chooser's callback gets the Uri from the activity result, parsed by FilePicker.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = (Uri[]) uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/a.txt")));
        assertEquals("content://files/a.txt", chosen[0][0].toString());

        // A server file download is queued as one DownloadManager request.
        shadowOf(web).getDownloadListener().onDownloadStart(base + "report", "agent", "attachment; filename=r.csv", "text/csv", 3);
        assertEquals(1, shadowOf(activity.downloadManager).getRequestCount());

        // Opening index.php asks to sign out. Confirming posts logout.php, clears the key and
        // returns to sign-in.
        client.shouldOverrideUrlLoading(web, base + "index.php");
        click(BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertTrue(requests.get(requests.size() - 1).startsWith("/services/logout.php"));
        assertEquals(LoginActivity.class.getName(), opened(activity));
        assertNull(preferences.getString("PREF_KEY", null));
    }

    @Test
    public void refusedOrMissingKeyOpensSignIn() throws Exception {
        // A refused key must also end in LoginActivity, and this is checked on two consecutive
        // starts.
        preferences.edit().putString("PREF_KEY", "bad").apply();
        assertEquals(LoginActivity.class.getName(), opened(start()));
        assertEquals(LoginActivity.class.getName(), opened(start()));
    }

    @Test
    public void drawerAsksForBatteryExemptionAndClearsHistory() throws Exception {
        MainActivity activity = start();
        select(activity, R.id.nd_ignore_battery_optimizations);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // Skips the history part where ObjectBox's JVM library cannot load.
        Assume.assumeTrue("ObjectBox serves its JVM library for x86-64 only", "amd64".equals(System.getProperty("os.arch")));
        Box<SmsRecord> box = AppServices.getBoxStore(activity).boxFor(SmsRecord.class);
        box.put(new SmsRecord());
        select(activity, R.id.nd_clear_sms_history);
        // Clearing empties the SmsRecord box and shows a toast.
        assertEquals(0, box.count());
        assertEquals(activity.getString(R.string.immediately_cleared_deleted_sms_history), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultSmsAppDialogAsksUntilToldNot() throws Exception {
        preferences.edit().putBoolean("PREF_CHECK_DEFAULT_APP", true).apply();
        start();
        // The neutral button turns the default-app check off.
        click(BUTTON_NEUTRAL);
        assertFalse(preferences.getBoolean("PREF_CHECK_DEFAULT_APP", true));

        preferences.edit().putBoolean("PREF_CHECK_DEFAULT_APP", true).apply();
        MainActivity activity = start();
        click(BUTTON_POSITIVE);
        // OK asks for the SMS role through RoleManager.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.app.role.action.REQUEST_ROLE", request.getAction());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // Once this app is the default, the battery item is hidden in the drawer.
        assertFalse(activity.navigationView.getMenu().findItem(R.id.nd_ignore_battery_optimizations).isVisible());
    }

    @Test
    public void newerVersionOffersUpdateUnlessSkipped() throws Exception {
        updateVersion = 5;
        start();
        // Skip stores the offered version 5, so the next start shows no new dialog. The only one
        // counted is the first.
        click(BUTTON_NEGATIVE);
        assertEquals(5, preferences.getLong("PREF_SKIP_VERSION_CODE", 0));
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Version 6 passes the skip check again, and after Update and its activity result the
        // server's app.apk download is queued.
        updateVersion = 6;
        MainActivity activity = start();
        click(BUTTON_POSITIVE);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(base + "app.apk", shadowOf(shadowOf(activity.downloadManager).getRequest(0)).getUri().toString());
    }

    @Test
    public void ussdAnswersReachTheServerOnceConfirmed() throws Exception {
        SendMessagesService.userConfirmed = false;
        // Before confirmation the service drops the request, so requestId 7 never reaches the
        // server.
        runUssd("*100#", 7);
        select(start(), R.id.nd_send_ussd);
        assertTrue(SendMessagesService.userConfirmed);
        // *100# gets a balance answer, while *0# fails and its failure text is sent instead.
        runUssd("*100#", 8);
        runUssd("*0#", 9);
        waitFor(() -> requests.stream().filter(r -> r.startsWith("/services/ussd-response.php")).count() == 2);
        String answers = String.join("\n", requests);
        assertTrue(answers, answers.contains("requestId=8&response=Balance for *100#"));
        assertTrue(answers, answers.contains("requestId=9&response=USSD request failed."));
        assertFalse(answers, answers.contains("requestId=7"));
    }

    private static void runUssd(String code, int requestId) {
        Intent intent = new Intent().putExtra("ussdCode", code).putExtra("requestId", requestId);
        // Creates the service and delivers one start with flags 0 and start id 1. The USSD work
        // continues on the service's own thread.
        Robolectric.buildService(SendMessagesService.class, intent).create().startCommand(0, 1);
    }

}
