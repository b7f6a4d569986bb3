package app.ui.handlers;

import U3.A_2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import m4.O_2;
import m4.d;
import m4.g_2;

import smsgateway.sms8.io.R;
import smsgateway.sms8.io.models.StatusResponse;
import smsgateway.sms8.io.ui.MainActivity;

public final class MainRequestCallback implements g_2 {

    public final MainActivity activity;
    public final int actionId;

    public MainRequestCallback(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void d(d request, Throwable throwable) {
        switch (actionId) {
            case 0:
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
                if (request.t()) {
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
    public void m(d request, O_2 response) {
        switch (actionId) {
            case 0:
                activity.showProgress(false);
                A_2 resultMeta = response.a;

                if (resultMeta.b()) {
                    StatusResponse login = (StatusResponse) response.b;

                    if (login == null) {
                        return;
                    }

                    if (login.isSuccess()) {
                        activity.openLoginScreen();
                    } else {
                        MainActivity.showLogoutError(activity, login.getError().getMessage());
                    }
                } else {
                    MainActivity.showLogoutError(activity, resultMeta.l + " " + resultMeta.k);
                }

                return;

            default:
                A_2 metadata = response.a;

                if (metadata.b()) {
                    StatusResponse login = (StatusResponse) response.b;

                    if (login == null) {
                        return;
                    }

                    if (login.isSuccess()) {
                        activity.cookies = metadata.n.e("set-cookie");
                        Executor executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(new androidx.emoji2.text.k_2(this, handler, login, 4));
                    } else if (login.getError().getCode() > 401) {
                        MainActivity.showSessionError(activity, false, login.getError().getMessage());
                    } else {
                        activity.openLoginScreen();
                    }
                } else {
                    MainActivity.showSessionError(activity, false, metadata.l + " " + metadata.k);
                }

                return;
        }
    }

}
