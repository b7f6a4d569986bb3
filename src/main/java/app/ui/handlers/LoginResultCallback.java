/*
 * Handles the result of a login barcode scan, whose contents must be a JSON object with a valid
 * server URL and a 40-character key. If every check passes, the key is stored on the activity and
 * login() is called. Any failed check throws into the single catch, which shows a scan-failed
 * toast.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.journeyapps.barcodescanner.ScanIntentResult;

import java.util.Objects;

import org.json.JSONObject;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.ui.LoginActivity;

public final class LoginResultCallback implements ActivityResultCallback {

    public final LoginActivity activity;

    public LoginResultCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object o) {
        ScanIntentResult result = (ScanIntentResult) o;

        // No contents, as when the scan is cancelled, ends quietly without the toast.
        if (result.getContents() == null) {
            return;
        }

        try {
            JSONObject scanResult = new JSONObject(result.getContents());

            if (scanResult.has("server") && scanResult.has("key")) {
                String server = scanResult.getString("server");

                // Each failed check throws a bare Exception only to reach the shared toast in the
                // catch below.
                if (!Patterns.WEB_URL.matcher(server).matches()) {
                    throw new Exception();
                }

                String key = scanResult.getString("key");

                if (key == null || key.length() != 40) {
                    throw new Exception();
                }

                if (TextUtils.isEmpty("https://app.example/")) {
                    activity.serverUrl = scanResult.getString("server") + "/";
                } else {
                    // The scanned server has to match the configured one, ignoring scheme and "www."
                    String getServer = activity.serverUrl.replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)", "");
                    String setServer = scanResult.getString("server").replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)", "") + "/";

                    if (!Objects.equals(getServer, setServer)) {
                        throw new Exception();
                    }
                }

                activity.apiKey = scanResult.getString("key");
                activity.login();
            } else {
                throw new Exception();
            }

        } catch (Exception e) {
            Toast.makeText(activity, R.string.ql_code_scan_failed, Toast.LENGTH_LONG).show();
        }

    }
}
