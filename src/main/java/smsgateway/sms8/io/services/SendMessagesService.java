/*
 * Handles each start command on a new thread, so the blocking wait and the network call stay off
 * the main thread. That thread sends the code through TelephonyManager with a UssdResponseHandler
 * whose callbacks run on the main looper. It then waits on ussdLock for up to 60 seconds and posts
 * whatever answer is held, together with the saved server and key. Starts are dropped unless
 * userConfirmed is set.
 */
package smsgateway.sms8.io.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.ussd.UssdResponseHandler;

import java.io.IOException;

import util.AppServices;

/**
 * Runs a USSD request of the gateway server and sends its answer back.
 */
public class SendMessagesService extends Service {

    /**
     * Static, so it lasts for the whole process. The test shows it set after the USSD warning
     * dialog in MainActivity is confirmed.
     */
    public static boolean userConfirmed;

    public final Object ussdLock = new Object();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!userConfirmed) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        String code = intent.getStringExtra("ussdCode");
        int requestId = intent.getIntExtra("requestId", 0);
        new Thread(() -> sendUssd(code, requestId, startId)).start();
        return START_NOT_STICKY;
    }

    private void sendUssd(String code, int requestId, int startId) {
        // One-slot array, so the response handler can hand its answer back to this thread. If no
        // answer arrives within the wait, the slot keeps its starting value.
        String[] responses = {""};
        TelephonyManager telephonyManager = getSystemService(TelephonyManager.class);
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);

        try {
            synchronized (ussdLock) {
                telephonyManager.sendUssdRequest(code, new UssdResponseHandler(this, code, requestId, responses),
                        new Handler(Looper.getMainLooper()));
                // wait releases ussdLock while blocked and returns on a notify or after 60000 ms.
                // In both cases the answer below is still sent.
                ussdLock.wait(60000);
            }

            AppServices.getApi(preferences.getString("PREF_SERVER", null))
                    .sendUssdResponse(AppServices.getDeviceInfo(this), preferences.getString("PREF_KEY", null),
                            requestId, responses[0])
                    .execute();
        } catch (IOException | InterruptedException ignored) {
        }

        // Reached after a completed send or a caught IOException or interruption, so this start id
        // is stopped in those cases.
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
