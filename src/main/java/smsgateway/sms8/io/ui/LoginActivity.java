/*
 * Sign-in screen that gets a server address and an API key, either from the typed key field or
 * through a scan result. It stores both in the settings preferences and then opens MainActivity.
 * serverUrl starts from the saved PREF_SERVER value or a default, and only the scan handling,
 * which receives this activity, gets a chance to change it. The key field's editor action and both
 * buttons are wired to handler objects that call back into this activity.
 */
package smsgateway.sms8.io.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.handlers.LoginClickListener;
import app.ui.handlers.LoginEditorActionListener;
import app.ui.handlers.LoginResultCallback;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import smsgateway.sms8.io.R;

public class LoginActivity extends AppCompatActivity {

    public String serverUrl;
    public String apiKey;
    public ActivityResultLauncher<ScanOptions> scanLauncher;
    private SharedPreferences preferences;
    private EditText keyField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
        serverUrl = preferences.getString("PREF_SERVER", "https://app.example/");
        // Registered in onCreate, because AndroidX requires result launchers to be registered
        // before the activity starts.
        scanLauncher = registerForActivityResult(new ScanContract(), new LoginResultCallback(this));
        keyField = findViewById(R.id.api_key);
        keyField.setOnEditorActionListener(new LoginEditorActionListener(this));
        findViewById(R.id.sign_in).setOnClickListener(new LoginClickListener(this, 0));
        findViewById(R.id.scan).setOnClickListener(new LoginClickListener(this, 1));
    }

    public void submitLogin(View view) {
        // Spaces are trimmed first, so a key made only of spaces counts as empty and shows the
        // error without signing in.
        String key = keyField.getText().toString().trim();

        if (TextUtils.isEmpty(key)) {
            keyField.setError(getString(R.string.empty_key));
            return;
        }

        apiKey = key;
        login();
    }

    public void login() {
        // apply() updates the in-memory preferences at once and writes the file later, so
        // MainActivity reads the new key as soon as it starts. MainActivity returns to this screen
        // whenever PREF_KEY is missing.
        preferences.edit().putString("PREF_SERVER", serverUrl).putString("PREF_KEY", apiKey).apply();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes sign-in from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

}
