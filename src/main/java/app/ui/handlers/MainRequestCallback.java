/*
 * Retrofit callback for two MainActivity requests: actionId 0 handles the logout reply, and any
 * other value handles a session check. A successful logout opens the login screen, and every
 * logout failure shows a logout error. A successful session keeps the Set-Cookie headers on the
 * activity and starts an UpdateCheckRunnable on a one-off background thread with a main-thread
 * Handler. Server error codes above 401 show a session error, and lower ones send the user back to
 * login.
 */
package app.ui.handlers;

import okhttp3.Response;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.models.StatusResponse;
import smsgateway.sms8.io.ui.MainActivity;

public final class MainRequestCallback implements Callback {

    public final MainActivity activity;
    public final int actionId;

    public MainRequestCallback(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call request, Throwable throwable) {
        switch (actionId) {
            case 0:
                // Parsing, illegal-state and end-of-stream errors are replaced by a generic
                // connection message; any other throwable shows its own message.
                if (throwable instanceof MalformedJsonException
                        || throwable instanceof JsonSyntaxException
                        || throwable instanceof IllegalStateException
                        || throwable instanceof EOFException) {

                    MainActivity.showLogoutError(activity, activity.getString(R.string.error_failed_to_establish_connection));
                } else {
                    MainActivity.showLogoutError(activity, throwable.getMessage());
                }

                break;

            default:
                // A call that was cancelled ends silently, with no error shown.
                if (request.isCanceled()) {
                    return;
                }

                if (throwable instanceof MalformedJsonException
                        || throwable instanceof JsonSyntaxException
                        || throwable instanceof IllegalStateException
                        || throwable instanceof EOFException) {

                    MainActivity.showSessionError(activity, false, activity.getString(R.string.error_failed_to_establish_connection));
                } else {
                    MainActivity.showSessionError(activity, true, throwable.getMessage());
                }

                break;
        }
    }

    @Override
    public void onResponse(Call request, retrofit2.Response response) {
        switch (actionId) {
            case 0:
                activity.showProgress(false);
                Response resultMeta = response.raw();

                if (resultMeta.isSuccessful()) {
                    StatusResponse login = (StatusResponse) response.body();

                    // A successful HTTP reply with no body returns without feedback, with the
                    // progress already hidden.
                    if (login == null) {
                        return;
                    }

                    if (login.isSuccess()) {
                        activity.openLoginScreen();
                    } else {
                        MainActivity.showLogoutError(activity, login.getError().getMessage());
                    }
                } else {
                    // Non-2xx replies show the HTTP reason phrase and code, for example Not Found
                    // 404.
                    MainActivity.showLogoutError(activity, resultMeta.message() + " " + resultMeta.code());
                }

                return;

            default:
                Response metadata = response.raw();

                if (metadata.isSuccessful()) {
                    StatusResponse login = (StatusResponse) response.body();

                    if (login == null) {
                        return;
                    }

                    if (login.isSuccess()) {
                        // Kept on the activity for CookieValueCallback, which copies each one into
                        // the CookieManager.
                        activity.cookies = metadata.headers().values("set-cookie");
                        // A fresh single-thread executor runs the update check; shutdown right
                        // after execute lets the queued task finish and then releases the thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(new UpdateCheckRunnable(this, handler, login, 4));
                        executor.shutdown();
                    } else if (login.getError().getCode() > 401) {
                        MainActivity.showSessionError(activity, false, login.getError().getMessage());
                    } else {
                        activity.openLoginScreen();
                    }
                } else {
                    MainActivity.showSessionError(activity, false, metadata.message() + " " + metadata.code());
                }

                return;
        }
    }

}
